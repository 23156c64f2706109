// Stand-in for Minecraft's CommandSourceStack: who runs a command, with which permission; collects the feedback.
package net.minecraft.commands;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;
import net.minecraft.ChatFormatting;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import org.jetbrains.annotations.Nullable;

public class CommandSourceStack {
    /** One line of feedback: a success (sendSuccess) or a failure (sendFailure). */
    public record Feedback(Component message) {
    }

    private final CommandSource source;
    private final int permissionLevel;
    @Nullable private final MinecraftServer server;
    @Nullable private final Entity entity;
    private final boolean silent;
    // Shared by every copy made with the with* methods, so the host reads all feedback of one command line.
    private final List<Feedback> feedback;

    /** The real constructor also takes the rotation; the stand-in leaves it out. */
    public CommandSourceStack(CommandSource source, int permissionLevel, @Nullable MinecraftServer server, @Nullable Entity entity) {
        this(source, permissionLevel, server, entity, false, new ArrayList<>());
    }

    private CommandSourceStack(CommandSource source, int permissionLevel, @Nullable MinecraftServer server, @Nullable Entity entity, boolean silent, List<Feedback> feedback) {
        this.source = source;
        this.permissionLevel = permissionLevel;
        this.server = server;
        this.entity = entity;
        this.silent = silent;
        this.feedback = feedback;
    }

    public boolean hasPermission(int level) { return permissionLevel >= level; }

    @Nullable
    public ServerPlayer getPlayer() { return entity instanceof ServerPlayer player ? player : null; }

    /** The server's registries; without a server only the built-in ones. */
    public RegistryAccess registryAccess() { return server != null ? server.registryAccess() : RegistryAccess.EMPTY; }

    public void sendSuccess(Supplier<Component> message, boolean allowLogging) {
        if (silent) return;
        Component text = message.get();
        feedback.add(new Feedback(text));
        if (source.acceptsSuccess()) source.sendSystemMessage(text);
    }

    public void sendFailure(Component message) {
        if (silent) return;
        feedback.add(new Feedback(message));
        if (source.acceptsFailure()) source.sendSystemMessage(Component.empty().append(message).withStyle(ChatFormatting.RED));
    }

    /** Every line sent so far, in order. */
    public List<Feedback> getFeedback() { return Collections.unmodifiableList(feedback); }
}
