/*
 * Clicks items into the content slots of a storage module's open tab and reads the module back the
 * way another mod would, through its item handler capability on the stack held in the worn
 * backpack. Each test wears a fresh backpack with one module in slot 0, opens the backpack and
 * that module's tab with packets, and checks what each module accepts, which slots it has, and how
 * its saved size reacts to changed config. Config changes are undone in finally blocks.
 */
package it.callefen.modular_backpacks.modules;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import it.callefen.modular_backpacks.TestGame;
import it.callefen.modular_backpacks.capability.BackpackCapabilityProvider;
import it.callefen.modular_backpacks.client.menu.BackpackMenu;
import it.callefen.modular_backpacks.config.ModConfig;
import it.callefen.modular_backpacks.items.PotionPouchItem;
import it.callefen.modular_backpacks.items.PouchItem;
import it.callefen.modular_backpacks.network.packets.ToggleBackpackPacket;
import it.callefen.modular_backpacks.network.packets.ToggleModuleTabPacket;
import it.callefen.modular_backpacks.registry.ItemRegistry;
import it.callefen.modular_backpacks.registry.ModTags;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.alchemy.Potions;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemStackHandler;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Pouch, sack, quiver and potion pouch: items clicked into a worn module's tab of the backpack menu. */
class StorageModulesTest {
    private ServerPlayer player;
    /**
     * The menu opened by open; click works on it, so open must come first.
     */
    private BackpackMenu menu;

    @BeforeAll
    static void start() {
        TestGame.game();
    }

    /** A fresh player wears a backpack with this module in module slot 0 and opens its tab. */
    private void open(ItemStack module) {
        player = TestGame.newPlayer();
        ItemStack backpack = new ItemStack(ItemRegistry.BACKPACK.get());
        BackpackCapabilityProvider.createHandlerFor(backpack, player.registryAccess()).setStackInSlot(0, module);
        player.setItemSlot(EquipmentSlot.CHEST, backpack);
        // The first packet opens the worn backpack's menu and the second opens the tab of module
        // slot 0, so containerMenu is a BackpackMenu afterwards.
        PacketDistributor.sendToServer(new ToggleBackpackPacket(true));
        PacketDistributor.sendToServer(new ToggleModuleTabPacket(0));
        menu = (BackpackMenu) player.containerMenu;
    }

    /** Left-clicks the stack into content slot i of the open tab; returns what stays on the cursor. */
    private ItemStack click(int i, ItemStack stack) {
        menu.setCarried(stack);
        // Content slot i of the open tab sits at the module menu start plus i.
        menu.clicked(menu.getModuleMenuStart() + i, 0, ClickType.PICKUP, player);
        return menu.getCarried();
    }

    /** Slot i of the module the worn backpack holds in module slot 0, as other mods read it. */
    private IItemHandler wornModule() {
        ItemStack backpack = player.getItemBySlot(EquipmentSlot.CHEST);
        ItemStack module = BackpackCapabilityProvider.createHandlerFor(backpack, player.registryAccess(), false).getStackInSlot(0);
        // Reads the module through the item handler capability on the stack saved in the worn
        // backpack's module slot 0.
        return module.getCapability(Capabilities.ItemHandler.ITEM);
    }

    @Test
    void pouchStoresClickedItemsInItsConfiguredSlots() {
        // Four slots make content slot 4 fall outside the pouch. The usual 6 is restored in
        // finally.
        ModConfig.COMMON.pouchSlots.set(4);
        try {
            open(new ItemStack(ItemRegistry.POUCH.get()));
            assertTrue(click(3, new ItemStack(Items.DIRT, 10)).isEmpty());
            assertEquals(10, wornModule().getStackInSlot(3).getCount());
            assertEquals(4, wornModule().getSlots());
            assertEquals(5, click(4, new ItemStack(Items.DIRT, 5)).getCount(), "slot 4 is past the configured size");
        } finally {
            ModConfig.COMMON.pouchSlots.set(6);
        }
    }

    @Test
    void pouchRefusesBlacklistedItemsAndKeepsItsSavedSize() {
        open(new ItemStack(ItemRegistry.POUCH.get()));
        ItemStack backpack = new ItemStack(ItemRegistry.BACKPACK.get());
        // A backpack is refused both by a click into the tab and by a direct insertItem through
        // the capability.
        assertEquals(backpack.getItem(), click(0, backpack).getItem());
        assertEquals(backpack.getItem(), wornModule().insertItem(0, backpack, false).getItem());
        // A data pack adds bundles to the tag (the mod ships it empty).
        BuiltInRegistries.ITEM.bindTag(ModTags.Items.BACKPACK_BLACKLIST, List.of(Items.BUNDLE));
        try {
            assertEquals(1, wornModule().insertItem(0, new ItemStack(Items.BUNDLE), false).getCount(), "a tagged item is refused");
        } finally {
            BuiltInRegistries.ITEM.bindTag(ModTags.Items.BACKPACK_BLACKLIST, List.of());
        }

        ItemStack pouch = new ItemStack(ItemRegistry.POUCH.get());
        PouchItem.createInventory(pouch, player.registryAccess()).setStackInSlot(5, new ItemStack(Items.DIRT));
        // Lowering the configured size to 3 does not shrink a pouch that already saved 6 slots, so
        // the dirt in slot 5 is still there.
        ModConfig.COMMON.pouchSlots.set(3);
        try {
            ItemStackHandler saved = PouchItem.createInventory(pouch, player.registryAccess());
            assertEquals(6, saved.getSlots());
            assertTrue(saved.getStackInSlot(5).is(Items.DIRT));
        } finally {
            ModConfig.COMMON.pouchSlots.set(6);
        }
    }

    @Test
    void sackHoldsOneItemTypeDecidedByItsFirstFilledSlot() {
        open(new ItemStack(ItemRegistry.SACK.get()));
        // The cobblestone in slot 1 decides the sack's item type, so dirt is refused even in the
        // empty slot 0 while more cobblestone is taken.
        assertTrue(click(1, new ItemStack(Items.COBBLESTONE, 8)).isEmpty());
        assertEquals(4, click(0, new ItemStack(Items.DIRT, 4)).getCount(), "dirt refused");
        assertTrue(click(0, new ItemStack(Items.COBBLESTONE, 2)).isEmpty());
        assertEquals(2, wornModule().getStackInSlot(0).getCount());
        assertEquals(15, wornModule().getSlots());
    }

    @Test
    void quiverTakesStewsThenAmmoAndGildedDoublesEachSection() {
        open(new ItemStack(ItemRegistry.QUIVER.get()));
        // On the plain quiver, slots 0 to 2 take stews and slots 3 to 5 take ammo. Arrows and
        // firework rockets both count as ammo.
        assertEquals(1, click(3, new ItemStack(Items.DIRT)).getCount(), "dirt refused in the ammo slot");
        assertEquals(1, click(0, new ItemStack(Items.ARROW)).getCount(), "arrows refused in the stew slot");
        assertTrue(click(3, new ItemStack(Items.ARROW, 16)).isEmpty());
        assertTrue(click(5, new ItemStack(Items.FIREWORK_ROCKET)).isEmpty());
        assertTrue(click(0, new ItemStack(Items.SUSPICIOUS_STEW)).isEmpty());
        assertEquals(16, wornModule().getStackInSlot(3).getCount());

        // The gilded quiver doubles each section: slots 0 to 5 take stews and slots 6 to 11 take
        // ammo.
        open(new ItemStack(ItemRegistry.GILDED_QUIVER.get()));
        assertEquals(1, click(5, new ItemStack(Items.ARROW)).getCount(), "slot 5 is still a stew slot");
        assertTrue(click(11, new ItemStack(Items.ARROW)).isEmpty());
        assertEquals(1, wornModule().getStackInSlot(11).getCount());
    }

    @Test
    void potionPouchTakesOnlyPotions() {
        open(new ItemStack(ItemRegistry.POTION_POUCH.get()));
        assertEquals(1, click(0, new ItemStack(Items.DIRT)).getCount(), "dirt refused");
        // Both splash and regular potions are accepted, and the pouch has 3 slots.
        assertTrue(click(0, PotionContents.createItemStack(Items.SPLASH_POTION, Potions.WATER)).isEmpty());
        assertTrue(click(2, PotionContents.createItemStack(Items.POTION, Potions.WATER)).isEmpty());
        assertTrue(wornModule().getStackInSlot(0).is(Items.SPLASH_POTION));
        assertEquals(3, wornModule().getSlots());
    }

    @Test
    void potionPouchTrimsItsSavedInventoryToTheConfiguredSize() {
        ItemStack pouch = new ItemStack(ItemRegistry.POTION_POUCH.get());
        ItemStack potion = PotionContents.createItemStack(Items.POTION, Potions.WATER);
        ItemStackHandler inventory = PotionPouchItem.createInventory(pouch, TestGame.game().level.registryAccess());
        inventory.setStackInSlot(1, potion.copy());
        inventory.setStackInSlot(2, potion.copy());
        // Unlike the pouch, the potion pouch reads its saved inventory at the configured size, so
        // lowering it to 2 drops slot 2 from the view while slot 1 keeps its potion.
        ModConfig.COMMON.potionPouchSlots.set(2);
        try {
            ItemStackHandler read = PotionPouchItem.createInventory(pouch, TestGame.game().level.registryAccess());
            assertEquals(2, read.getSlots());
            assertTrue(read.getStackInSlot(1).is(Items.POTION));
        } finally {
            ModConfig.COMMON.potionPouchSlots.set(3);
        }
    }
}
