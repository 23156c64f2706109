// Stand-in for Minecraft's CommandSourceStack: who runs a command, where, with which permission; collects the feedback.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;
import net.minecraft.ChatFormatting;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import org.jetbrains.annotations.Nullable;

public class CommandSourceStack {
    public static final SimpleCommandExceptionType ERROR_NOT_PLAYER =
            new SimpleCommandExceptionType(Component.translatableWithFallback("permission.requires.player", "A player is required to run this command here"));
    public static final SimpleCommandExceptionType ERROR_NOT_ENTITY =
            new SimpleCommandExceptionType(Component.translatableWithFallback("permission.requires.entity", "An entity is required to run this command here"));

    /** One line of feedback: a success (sendSuccess) or a failure (sendFailure). */
    public record Feedback(boolean success, Component message) {
        public String text() { return message.getString(); }
    }

    private final CommandSource source;
    private final Vec3 position;
    @Nullable private final ServerLevel level;
    private final int permissionLevel;
    private final String textName;
    private final Component displayName;
    @Nullable private final MinecraftServer server;
    @Nullable private final Entity entity;
    private final boolean silent;
    // Shared by every copy made with the with* methods, so the host reads all feedback of one command line.
    private final List<Feedback> feedback;

    /** The real constructor also takes the rotation; the stand-in leaves it out. */
    public CommandSourceStack(CommandSource source, Vec3 position, @Nullable ServerLevel level, int permissionLevel, String textName,
                              Component displayName, @Nullable MinecraftServer server, @Nullable Entity entity) {
        this(source, position, level, permissionLevel, textName, displayName, server, entity, false, new ArrayList<>());
    }

    private CommandSourceStack(CommandSource source, Vec3 position, @Nullable ServerLevel level, int permissionLevel, String textName,
                               Component displayName, @Nullable MinecraftServer server, @Nullable Entity entity, boolean silent, List<Feedback> feedback) {
        this.source = source;
        this.position = position;
        this.level = level;
        this.permissionLevel = permissionLevel;
        this.textName = textName;
        this.displayName = displayName;
        this.server = server;
        this.entity = entity;
        this.silent = silent;
        this.feedback = feedback;
    }

    public CommandSourceStack withSource(CommandSource newSource) {
        return new CommandSourceStack(newSource, position, level, permissionLevel, textName, displayName, server, entity, silent, feedback);
    }

    public CommandSourceStack withEntity(Entity newEntity) {
        return new CommandSourceStack(source, position, level, permissionLevel, textName, displayName, server, newEntity, silent, feedback);
    }

    public CommandSourceStack withPosition(Vec3 newPosition) {
        return new CommandSourceStack(source, newPosition, level, permissionLevel, textName, displayName, server, entity, silent, feedback);
    }

    public CommandSourceStack withLevel(ServerLevel newLevel) {
        return new CommandSourceStack(source, position, newLevel, permissionLevel, textName, displayName, server, entity, silent, feedback);
    }

    public CommandSourceStack withPermission(int newPermissionLevel) {
        return new CommandSourceStack(source, position, level, newPermissionLevel, textName, displayName, server, entity, silent, feedback);
    }

    public CommandSourceStack withMaximumPermission(int maxPermissionLevel) {
        return maxPermissionLevel > permissionLevel ? withPermission(maxPermissionLevel) : this;
    }

    public CommandSourceStack withSuppressedOutput() {
        return new CommandSourceStack(source, position, level, permissionLevel, textName, displayName, server, entity, true, feedback);
    }

    public boolean hasPermission(int level) { return permissionLevel >= level; }
    public int getPermissionLevel() { return permissionLevel; }
    public String getTextName() { return textName; }
    public Component getDisplayName() { return displayName; }
    public Vec3 getPosition() { return position; }
    @Nullable public ServerLevel getLevel() { return level; }
    @Nullable public MinecraftServer getServer() { return server; }
    @Nullable public Entity getEntity() { return entity; }
    public CommandSource getSource() { return source; }
    public boolean isSilent() { return silent; }

    public Entity getEntityOrException() throws CommandSyntaxException {
        if (entity == null) throw ERROR_NOT_ENTITY.create();
        return entity;
    }

    @Nullable
    public ServerPlayer getPlayer() { return entity instanceof ServerPlayer player ? player : null; }

    public boolean isPlayer() { return entity instanceof ServerPlayer; }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer player) return player;
        throw ERROR_NOT_PLAYER.create();
    }

    /** The server's registries; without a server only the built-in ones. */
    public RegistryAccess registryAccess() { return server != null ? server.registryAccess() : RegistryAccess.EMPTY; }

    public void sendSuccess(Supplier<Component> message, boolean allowLogging) {
        if (silent) return;
        Component text = message.get();
        feedback.add(new Feedback(true, text));
        if (source.acceptsSuccess()) source.sendSystemMessage(text);
    }

    public void sendFailure(Component message) {
        if (silent) return;
        feedback.add(new Feedback(false, message));
        if (source.acceptsFailure()) source.sendSystemMessage(Component.empty().append(message).withStyle(ChatFormatting.RED));
    }

    public void sendSystemMessage(Component message) {
        if (silent) return;
        feedback.add(new Feedback(true, message));
        source.sendSystemMessage(message);
    }

    /** Every line sent so far, in order. */
    public List<Feedback> getFeedback() { return Collections.unmodifiableList(feedback); }

    public void clearFeedback() { feedback.clear(); }
}
