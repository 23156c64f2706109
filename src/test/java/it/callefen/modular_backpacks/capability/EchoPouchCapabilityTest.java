/*
 * Checks that an echo pouch with no link keeps its items in an attachment on the player, not on
 * the pouch stack. Items are put in by clicks in the backpack menu's pouch tab and then read from
 * the attachment. The test also saves and loads the player, reads the store through another
 * unlinked pouch, and checks that the store is resized to the configured slot count.
 */
package it.callefen.modular_backpacks.capability;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import it.callefen.modular_backpacks.TestGame;
import it.callefen.modular_backpacks.client.menu.BackpackMenu;
import it.callefen.modular_backpacks.config.ModConfig;
import it.callefen.modular_backpacks.items.BackpackItem;
import it.callefen.modular_backpacks.network.Networking;
import it.callefen.modular_backpacks.network.packets.ToggleModuleTabPacket;
import it.callefen.modular_backpacks.registry.ItemRegistry;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.items.ItemStackHandler;

import org.junit.jupiter.api.Test;

class EchoPouchCapabilityTest {
    @Test
    void unlinkedPouchOpensThePlayersOwnStorageWhichIsSavedWithThePlayer() {
        ServerPlayer player = TestGame.newPlayer();
        ItemStack pack = new ItemStack(ItemRegistry.BACKPACK.get());
        // The pouch is written into module slot 0 of the pack stack before the pack is worn and
        // opened.
        BackpackCapabilityProvider.createHandlerFor(pack, player.registryAccess()).setStackInSlot(0, new ItemStack(ItemRegistry.ECHO_POUCH.get()));
        player.setItemSlot(EquipmentSlot.CHEST, pack);
        BackpackItem.openEquippedBackpack(player);
        BackpackMenu menu = (BackpackMenu) player.containerMenu;
        // Selects module tab 0, the pouch, so the menu shows the pouch's slots from
        // getModuleMenuStart onward.
        Networking.sendToServer(new ToggleModuleTabPacket(0));
        int content = menu.getModuleMenuStart();
        menu.setCarried(new ItemStack(Items.DIRT, 20));
        // A left-click with 20 dirt carried places all of it in the pouch's slot 14.
        menu.clicked(content + 14, 0, ClickType.PICKUP, player);
        menu.setCarried(new ItemStack(ItemRegistry.BACKPACK.get()));
        // A carried backpack clicked on the pouch's first slot must stay out; this is checked on
        // the attachment below.
        menu.clicked(content, 0, ClickType.PICKUP, player);

        ItemStackHandler own = player.getData(ModAttachments.ECHO_POUCH).getInventory();
        assertEquals(ModConfig.COMMON.echoPouchSlots.get(), own.getSlots());
        assertEquals(20, own.getStackInSlot(14).getCount());
        assertTrue(own.getStackInSlot(0).isEmpty(), "a backpack is refused");

        ServerPlayer loaded = TestGame.newPlayer();
        // Copies the player through saveWithoutId and load into a second player, so the attachment
        // must be serialized with the player.
        loaded.load(player.saveWithoutId(new CompoundTag()));
        // A brand-new unlinked pouch stack reaches the same store, so the store belongs to the
        // player and not to a stack.
        ItemStackHandler reloaded = EchoPouchCapability.getStackHandler(loaded, new ItemStack(ItemRegistry.ECHO_POUCH.get()));
        assertEquals(20, reloaded.getStackInSlot(14).getCount(), "any unlinked pouch of that player");

        int slots = ModConfig.COMMON.echoPouchSlots.get();
        ModConfig.COMMON.echoPouchSlots.set(9);
        try {
            // Only the slot count is checked; slot 14 is past the nine slots.
            assertEquals(9, EchoPouchCapability.getStackHandler(loaded).getSlots(), "shrinking drops the last slots");
        } finally {
            ModConfig.COMMON.echoPouchSlots.set(slots);
        }
    }
}
