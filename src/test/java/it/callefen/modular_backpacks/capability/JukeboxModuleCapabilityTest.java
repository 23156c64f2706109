/*
 * Tests JukeboxModuleCapability, a nine-slot disc store kept on a jukebox item stack. It accepts
 * discs, refuses other items and holds one disc per slot. The same store is reachable through the
 * stack's item handler capability. Each new JukeboxModuleCapability over the same stack reads what
 * earlier instances saved.
 */
package it.callefen.modular_backpacks.capability;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import it.callefen.modular_backpacks.TestGame;

import net.minecraft.core.RegistryAccess;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;

import org.junit.jupiter.api.Test;

class JukeboxModuleCapabilityTest {
    private static RegistryAccess access() {
        return TestGame.game().level.registryAccess();
    }

    @Test
    void jukeboxModuleTakesADiscAndRefusesDirt() {
        ItemStack jukebox = new ItemStack(Items.JUKEBOX);
        JukeboxModuleCapability discs = new JukeboxModuleCapability(jukebox, access());
        assertEquals(9, discs.getSlots());

        // The single disc is taken whole, so the remainder is empty.
        assertTrue(discs.insertItem(0, new ItemStack(Items.MUSIC_DISC_CAT), false).isEmpty());
        // All four dirt come back as remainder.
        assertEquals(4, discs.insertItem(1, new ItemStack(Items.DIRT, 4), false).getCount());
        assertTrue(new JukeboxModuleCapability(jukebox, access()).getStackInSlot(0).is(Items.MUSIC_DISC_CAT), "saved on the jukebox stack");
    }

    @Test
    void oneDiscPerSlotAndOtherModsWriteThroughTheCapability() {
        ItemStack jukebox = new ItemStack(Items.JUKEBOX);
        JukeboxModuleCapability discs = new JukeboxModuleCapability(jukebox, access());
        discs.insertItem(0, new ItemStack(Items.MUSIC_DISC_CAT), false);
        // Slot 0 already holds a disc, so the second disc is returned whole.
        assertEquals(1, discs.insertItem(0, new ItemStack(Items.MUSIC_DISC_13), false).getCount(), "slot 0 is full");

        // The capability lookup on the plain jukebox stack gives a view over the same saved discs.
        IItemHandler view = jukebox.getCapability(Capabilities.ItemHandler.ITEM);
        assertTrue(view.getStackInSlot(0).is(Items.MUSIC_DISC_CAT));
        view.insertItem(1, new ItemStack(Items.MUSIC_DISC_13), false);
        assertTrue(new JukeboxModuleCapability(jukebox, access()).getStackInSlot(1).is(Items.MUSIC_DISC_13), "saved on the jukebox stack");
    }
}
