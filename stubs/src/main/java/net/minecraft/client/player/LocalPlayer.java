// Stand-in for Minecraft's LocalPlayer: the client's own player; its movement input posts MovementInputUpdateEvent, closing a container closes the screen.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import java.util.function.IntConsumer;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.neoforged.neoforge.client.event.MovementInputUpdateEvent;
import net.neoforged.neoforge.common.NeoForge;
import org.jetbrains.annotations.Nullable;

public class LocalPlayer extends AbstractClientPlayer {
    protected final Minecraft minecraft;
    public Input input;
    /** The host's "container closed" message to the server (vanilla sends a packet); null = none. */
    @Nullable public IntConsumer containerCloseSender;

    public LocalPlayer(Minecraft minecraft, ClientLevel level, GameProfile profile) {
        super(level, profile);
        this.minecraft = minecraft;
        this.input = new KeyboardInput(minecraft.options);
    }
    @Override public boolean isLocalPlayer() { return true; }

    @Override
    public void closeContainer() {
        if (containerCloseSender != null) containerCloseSender.accept(containerMenu.containerId);
        clientSideCloseContainer();
    }
    public void clientSideCloseContainer() {
        containerMenu = inventoryMenu;
        minecraft.setScreen(null);
    }

    /** The movement-input step of the client tick: reads the keys, then lets NeoForge listeners change the input. */
    public void updateInput() {
        input.tick(isShiftKeyDown(), 0.3F);
        NeoForge.EVENT_BUS.post(new MovementInputUpdateEvent(this, input));
    }
}
