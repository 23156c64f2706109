// Stand-in for Minecraft's LocalPlayer: the client's own player; its movement input posts MovementInputUpdateEvent and its sneak key reaches the server, closing a container closes the screen.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import java.util.function.Consumer;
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
    /** The host's "sneak key pressed / released" command to the server (vanilla sends a packet); null = none. */
    @Nullable public Consumer<Boolean> shiftKeySender;
    private boolean wasShiftKeyDown;

    public LocalPlayer(Minecraft minecraft, ClientLevel level, GameProfile profile) {
        super(level, profile);
        this.minecraft = minecraft;
        this.input = new KeyboardInput(minecraft.options);
    }

    @Override
    public void closeContainer() {
        if (containerCloseSender != null) containerCloseSender.accept(containerMenu.containerId);
        clientSideCloseContainer();
    }
    public void clientSideCloseContainer() {
        containerMenu = inventoryMenu;
        minecraft.setScreen(null);
    }

    /** A sound only this player hears: played at once by its client. */
    @Override
    public void playNotifySound(net.minecraft.sounds.SoundEvent sound, net.minecraft.sounds.SoundSource source, float volume, float pitch) {
        level().playLocalSound(getX(), getY(), getZ(), sound, source, volume, pitch, false);
    }

    /** The client's own player sneaks while its input says so. */
    @Override public boolean isShiftKeyDown() { return input != null && input.shiftKeyDown; }

    /** The movement-input step of the client tick: reads the keys, lets NeoForge listeners change the input, tells the server of a sneak change. */
    public void updateInput() {
        input.tick(isShiftKeyDown(), 0.3F);
        NeoForge.EVENT_BUS.post(new MovementInputUpdateEvent(this, input));
        if (isShiftKeyDown() != wasShiftKeyDown) {
            wasShiftKeyDown = isShiftKeyDown();
            if (shiftKeySender != null) shiftKeySender.accept(wasShiftKeyDown);
        }
    }
}
