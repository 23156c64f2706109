// Stand-in for Minecraft's MultiPlayerGameMode: the client's actions on the world; a container click runs on the player's open menu.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import org.jetbrains.annotations.Nullable;

public class MultiPlayerGameMode {
    /** The host's server side of a click (in single player the server runs the same click); null = client only. */
    @Nullable private ClickForwarder clickForwarder;

    public void handleInventoryMouseClick(int containerId, int slotId, int mouseButton, ClickType clickType, Player player) {
        AbstractContainerMenu menu = player.containerMenu;
        if (containerId != menu.containerId) return;
        menu.clicked(slotId, mouseButton, clickType, player);
        if (clickForwarder != null) clickForwarder.clicked(containerId, slotId, mouseButton, clickType);
    }
    public void setClickForwarder(@Nullable ClickForwarder forwarder) { this.clickForwarder = forwarder; }

    @FunctionalInterface
    public interface ClickForwarder { void clicked(int containerId, int slotId, int mouseButton, ClickType clickType); }
}
