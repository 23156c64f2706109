// Stand-in for Cobblemon's PokedexUsageContext: the client's Pokedex scan session (type, scan screen open, ticks used).
package com.cobblemon.mod.common.pokedex.scanner;

import com.cobblemon.mod.common.client.pokedex.PokedexType;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

public class PokedexUsageContext {
    private PokedexType type = PokedexType.RED;
    private boolean scanningGuiOpen;
    private int useTicks;

    public PokedexType getType() { return type; }

    public void setType(PokedexType type) { this.type = type; }

    public boolean getScanningGuiOpen() { return scanningGuiOpen; }

    public void tryOpenScanGui(int ticksInUse, boolean inUse) {
        if (inUse && !scanningGuiOpen) scanningGuiOpen = true;
    }

    public void useTick(Player user, int ticksInUse, boolean inUse) {
        if (inUse && scanningGuiOpen) useTicks++;
    }

    /** Ends the session; speciesId is what was being scanned, if anything. */
    public void stopUsing(int ticksInUse, ResourceLocation speciesId) {
        resetState(false);
    }

    public void resetState(boolean resetType) {
        scanningGuiOpen = false;
        useTicks = 0;
        if (resetType) type = PokedexType.RED;
    }

    private int overlayFrames;

    // Draws the scan overlay in Cobblemon; here the frames it is drawn in are counted.
    public void renderUpdate(GuiGraphics guiGraphics, DeltaTracker tickCounter) { overlayFrames++; }

    public int getOverlayFrames() { return overlayFrames; }
}
