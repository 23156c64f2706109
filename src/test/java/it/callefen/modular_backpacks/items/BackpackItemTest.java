/*
 * Exercises the backpack and its modules in a running test game: buckler armour, Linking across
 * death and respawn, the armour-swap guard, pickup into quiver, sack and Packing storage, Mending
 * of modules, the chest-slot lock and elytra gliding. Backpacks are built by writing stacks
 * through the capability handler, and each check reads state back the same way or from the player,
 * the level or the config. Tests that change a config value or game rule put it back in a finally
 * block so later tests see the usual value.
 */
package it.callefen.modular_backpacks.items;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import it.callefen.modular_backpacks.TestGame;
import it.callefen.modular_backpacks.capability.BackpackCapabilityProvider;
import it.callefen.modular_backpacks.config.ModConfig;
import it.callefen.modular_backpacks.registry.EnchantmentRegistry;
import it.callefen.modular_backpacks.registry.ItemRegistry;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.GameRules;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.items.ItemStackHandler;

import org.junit.jupiter.api.Test;

class BackpackItemTest {
    /** A backpack whose handler slots 0.. hold the given stacks (0-3 modules, 4.. storage). */
    private static ItemStack backpack(ItemStack... slots) {
        ItemStack backpack = new ItemStack(ItemRegistry.BACKPACK.get());
        // The handler is dropped after the loop, so the helper relies on each setStackInSlot
        // writing into this backpack stack; the tests later read contents back with a new handler
        // made from the worn stack.
        ItemStackHandler handler = BackpackCapabilityProvider.createHandlerFor(backpack, TestGame.game().server.registryAccess());
        for (int i = 0; i < slots.length; i++) {
            handler.setStackInSlot(i, slots[i]);
        }
        return backpack;
    }

    private static Holder<Enchantment> enchantment(ResourceKey<Enchantment> key) {
        return TestGame.game().server.registryAccess().registryOrThrow(Registries.ENCHANTMENT).getHolderOrThrow(key);
    }

    /** Right-click in the air as ServerPlayerGameMode.useItem does it: NeoForge's RightClickItem first, then the item's use. */
    private static InteractionResult use(ServerPlayer player) {
        // Posting the event first gives the mod's handler the chance to cancel the use, and its
        // cancellation result is then returned; this is how the non-empty swap test gets FAIL.
        PlayerInteractEvent.RightClickItem event = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(player, InteractionHand.MAIN_HAND));
        if (event.isCanceled()) {
            return event.getCancellationResult();
        }
        var result = player.getMainHandItem().use(player.level(), player, InteractionHand.MAIN_HAND);
        // The stack from the use result replaces the hand item, so an armour swap shows up as the
        // backpack in the hand.
        player.setItemInHand(InteractionHand.MAIN_HAND, result.getObject());
        return result.getResult();
    }

    private static long dropped(ItemStack stack) {
        // Counts only live item entities whose stack matches exactly (item, count and components);
        // callers compare against a count taken earlier, so entities already in the level do not
        // matter.
        return TestGame.game().level.getAllEntities().stream()
                .filter(e -> e instanceof ItemEntity item && !item.isRemoved() && ItemStack.matches(item.getItem(), stack)).count();
    }

    /**
     * Wears the backpack, is killed and respawned as the game does it; onClone sees the new player on
     * PlayerEvent.Clone, as another mod would. The new player then leaves.
     */
    private static ServerPlayer dieAndRespawn(ServerPlayer player, ItemStack worn, Consumer<ServerPlayer> onClone) {
        Consumer<PlayerEvent.Clone> listener = event -> {
            // Reacts only to clones of this player.
            if (event.getOriginal() == player) {
                onClone.accept((ServerPlayer) event.getEntity());
            }
        };
        NeoForge.EVENT_BUS.addListener(listener);
        try {
            // A copy is worn, so worn stays untouched and can be compared afterwards.
            player.setItemSlot(EquipmentSlot.CHEST, worn.copy());
            // genericKill with Float.MAX_VALUE kills in one hit.
            player.hurt(player.damageSources().genericKill(), Float.MAX_VALUE);
            ServerPlayer fresh = TestGame.game().server.getPlayerList().respawn(player, false);
            // The respawned player is taken out of the player list so it does not stay in the game
            // for later tests.
            TestGame.game().server.getPlayerList().remove(fresh);
            return fresh;
        } finally {
            // Unregistering in finally keeps the listener out of later tests even if a step
            // throws.
            NeoForge.EVENT_BUS.unregister(listener);
        }
    }

    @Test
    void bucklersInModuleSlotsAddArmourUpToTheCaps() {
        ServerPlayer player = TestGame.newPlayer();
        player.setItemSlot(EquipmentSlot.CHEST, backpack(new ItemStack(ItemRegistry.NETHERITE_BUCKLER.get())));
        // One tick lets the mod apply its attribute modifiers before they are read.
        TestGame.tick(1);
        assertEquals(5.0, player.getAttributeValue(Attributes.ARMOR));
        assertEquals(1.5, player.getAttributeValue(Attributes.ARMOR_TOUGHNESS));

        ItemStack netherite = new ItemStack(ItemRegistry.NETHERITE_BUCKLER.get());
        // Three netherite bucklers would pass the caps: armour and toughness stop at the values
        // below, and knockback resistance comes out at 0.10.
        player.setItemSlot(EquipmentSlot.CHEST, backpack(netherite, netherite.copy(), netherite.copy()));
        TestGame.tick(1);
        assertEquals(2.0 + 6.0, player.getAttributeValue(Attributes.ARMOR), "reinforced cap 6");
        assertEquals(3.0, player.getAttributeValue(Attributes.ARMOR_TOUGHNESS));
        assertEquals(0.10, player.getAttributeValue(Attributes.KNOCKBACK_RESISTANCE), 1e-9);

        ItemStack plain = new ItemStack(ItemRegistry.BUCKLER.get());
        player.setItemSlot(EquipmentSlot.CHEST, backpack(plain, plain.copy(), plain.copy()));
        TestGame.tick(1);
        assertEquals(2.0 + 4.0, player.getAttributeValue(Attributes.ARMOR), "plain cap 4");
        assertEquals(0.0, player.getAttributeValue(Attributes.ARMOR_TOUGHNESS));

        // Emptying the chest and ticking must remove every modifier, so armour drops back to 0.
        player.setItemSlot(EquipmentSlot.CHEST, ItemStack.EMPTY);
        TestGame.tick(1);
        assertEquals(0.0, player.getAttributeValue(Attributes.ARMOR), "taking it off removes the modifiers");
    }

    @Test
    void linkingBackpackIsWornAgainAfterDeathAndRespawn() {
        ServerPlayer player = TestGame.newPlayer();
        // Slot 4 is the first storage slot; the dirt makes the backpack non-empty and lets the
        // match below prove that its contents survive.
        ItemStack worn = backpack(ItemStack.EMPTY, ItemStack.EMPTY, ItemStack.EMPTY, ItemStack.EMPTY, new ItemStack(Items.DIRT));
        worn.enchant(enchantment(EnchantmentRegistry.LINKING), 1);
        long before = dropped(worn);

        ServerPlayer fresh = dieAndRespawn(player, worn, p -> { });
        assertTrue(player.isDeadOrDying());
        // No new matching item entity means the death drops skipped the backpack.
        assertEquals(before, dropped(worn), "the Linking backpack is not dropped");
        // ItemStack.matches compares components too, so this also checks the stored dirt.
        assertTrue(ItemStack.matches(worn, fresh.getItemBySlot(EquipmentSlot.CHEST)), "worn again, with its dirt");
    }

    @Test
    void linkingRestoreFallsBackOrStandsAside() {
        ItemStack worn = backpack(new ItemStack(ItemRegistry.POUCH.get()));
        worn.enchant(enchantment(EnchantmentRegistry.LINKING), 1);

        // The chest is taken on respawn (here by another mod's clone hook): the backpack goes to the inventory.
        ServerPlayer fresh = dieAndRespawn(TestGame.newPlayer(), worn,
                p -> p.setItemSlot(EquipmentSlot.CHEST, new ItemStack(Items.IRON_CHESTPLATE)));
        assertTrue(fresh.getItemBySlot(EquipmentSlot.CHEST).is(Items.IRON_CHESTPLATE));
        assertTrue(fresh.getInventory().items.stream().anyMatch(s -> ItemStack.matches(s, worn)));

        // Linking switched off in the config: it drops like any item and is not restored.
        ModConfig.COMMON.enableLinkingEnchant.set(false);
        try {
            long before = dropped(worn);
            fresh = dieAndRespawn(TestGame.newPlayer(), worn, p -> { });
            // One more matching item entity: the backpack dropped like any item.
            assertEquals(before + 1, dropped(worn));
            assertTrue(fresh.getItemBySlot(EquipmentSlot.CHEST).isEmpty());
        } finally {
            ModConfig.COMMON.enableLinkingEnchant.set(true);
        }

        // keepInventory: the mod leaves the backpack where it is and the game keeps it.
        GameRules.BooleanValue keep = TestGame.game().level.getGameRules().getRule(GameRules.RULE_KEEPINVENTORY);
        keep.set(true, TestGame.game().server);
        try {
            ServerPlayer player = TestGame.newPlayer();
            fresh = dieAndRespawn(player, worn, p -> { });
            // The dying player still wears it, so the mod did not move it; the game's
            // keep-inventory copy carries it to the new player.
            assertTrue(ItemStack.matches(worn, player.getItemBySlot(EquipmentSlot.CHEST)), "not taken off the dying player");
            assertTrue(ItemStack.matches(worn, fresh.getItemBySlot(EquipmentSlot.CHEST)));
        } finally {
            keep.set(false, TestGame.game().server);
        }
    }

    @Test
    void nonEmptyBackpackIsNotSwappedForAChestplate() {
        ServerPlayer player = TestGame.newPlayer();
        player.setItemSlot(EquipmentSlot.CHEST, backpack(ItemStack.EMPTY, ItemStack.EMPTY, ItemStack.EMPTY, ItemStack.EMPTY, new ItemStack(Items.DIRT)));
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_CHESTPLATE));

        // The mod cancels the right click because the backpack holds dirt, so use() returns the
        // cancellation result and the chestplate's own use never runs.
        assertEquals(InteractionResult.FAIL, use(player));
        assertInstanceOf(BackpackItem.class, player.getItemBySlot(EquipmentSlot.CHEST).getItem());
        assertTrue(player.getMainHandItem().is(Items.IRON_CHESTPLATE));
    }

    @Test
    void emptyBackpackIsSwappedForAChestplate() {
        ServerPlayer player = TestGame.newPlayer();
        player.setItemSlot(EquipmentSlot.CHEST, backpack());
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_CHESTPLATE));

        // With an empty backpack the event is not cancelled, and the chestplate's use swaps it
        // with the chest slot.
        use(player);
        assertTrue(player.getItemBySlot(EquipmentSlot.CHEST).is(Items.IRON_CHESTPLATE));
        assertInstanceOf(BackpackItem.class, player.getMainHandItem().getItem());
    }

    private static int count(ItemStackHandler handler, net.minecraft.world.item.Item item) {
        int n = 0;
        for (int i = 0; i < handler.getSlots(); i++) {
            // Sums the counts of matching stacks over every slot, module slots included.
            n += handler.getStackInSlot(i).is(item) ? handler.getStackInSlot(i).getCount() : 0;
        }
        return n;
    }

    @Test
    void anArrowLyingInTheGroundGoesIntoTheQuiverModule() {
        ServerPlayer player = TestGame.newPlayer();
        Arrow arrow = TestGame.atFeetOf(player, new Arrow(player.level(), 0, 0, 0, new ItemStack(Items.ARROW), null));
        TestGame.tick(1);
        assertFalse(arrow.isRemoved(), "an arrow in flight is not picked up");
        // Only an arrow marked as in the ground can be picked up.
        arrow.setInGround(true);
        TestGame.tick(1);
        assertEquals(1, player.getInventory().countItem(Items.ARROW), "no backpack: the inventory takes it");

        player.setItemSlot(EquipmentSlot.CHEST, backpack(new ItemStack(ItemRegistry.QUIVER.get())));
        arrow = TestGame.atFeetOf(player, new Arrow(player.level(), 0, 0, 0, new ItemStack(Items.ARROW), null));
        arrow.setInGround(true);
        TestGame.tick(1);
        assertTrue(arrow.isRemoved());
        // Still 1: that is the first arrow, and the second went into the quiver.
        assertEquals(1, player.getInventory().countItem(Items.ARROW));
        ItemStackHandler slots = BackpackCapabilityProvider.createHandlerFor(player.getItemBySlot(EquipmentSlot.CHEST), player.registryAccess());
        // The quiver's own inventory is read from the module stack in slot 0.
        assertEquals(1, count(QuiverItem.createInventory(slots.getStackInSlot(0), player.registryAccess()), Items.ARROW));
    }

    @Test
    void touchedItemsGoIntoASackAlreadyHoldingThemThenBaseSlots() {
        ServerPlayer player = TestGame.newPlayer();
        ItemStack sack = new ItemStack(ItemRegistry.SACK.get());
        // The sack's single dirt is written into the sack stack before the sack goes into the
        // backpack.
        SackItem.createInventory(sack, player.registryAccess()).setStackInSlot(0, new ItemStack(Items.DIRT));
        player.setItemSlot(EquipmentSlot.CHEST, backpack(sack));

        ItemEntity dirt = TestGame.atFeetOf(player, new ItemEntity(player.level(), 0, 0, 0, new ItemStack(Items.DIRT, 5)));
        TestGame.atFeetOf(player, new ItemEntity(player.level(), 0, 0, 0, new ItemStack(Items.STONE, 5)));
        // Dirt matches what the sack holds and goes there, 1 + 5 = 6; stone has no matching sack
        // and lands in the backpack's own slots.
        TestGame.tick(1);

        assertTrue(dirt.isRemoved());
        ItemStackHandler slots = BackpackCapabilityProvider.createHandlerFor(player.getItemBySlot(EquipmentSlot.CHEST), player.registryAccess());
        ItemStackHandler sackSlots = SackItem.createInventory(slots.getStackInSlot(0), player.registryAccess());
        assertEquals(6, count(sackSlots, Items.DIRT));
        assertEquals(0, count(sackSlots, Items.STONE));
        // The sack in slot 0 is not stone, so these 5 are in the storage slots.
        assertEquals(5, count(slots, Items.STONE));
    }

    @Test
    void packingStoresTheBaseSlotsOnTheNextTick() {
        ServerPlayer player = TestGame.newPlayer();
        ItemStack worn = backpack(ItemStack.EMPTY, ItemStack.EMPTY, ItemStack.EMPTY, ItemStack.EMPTY, new ItemStack(Items.COBBLESTONE, 40));
        worn.enchant(enchantment(EnchantmentRegistry.PACKING), 1);
        player.setItemSlot(EquipmentSlot.CHEST, worn);

        // Packing acts on a tick, so one tick has to pass before the base slots are packed.
        TestGame.tick(1);
        List<String> feedback = TestGame.game().runCommand("backpackcache");
        // The expected line uses the item's hover name, so it follows the active language.
        String name = new ItemStack(Items.COBBLESTONE).getHoverName().getString();
        assertEquals(List.of("Packed cache entries: 1", "[0] " + name + " x40"), feedback);

        ItemStack chest = player.getItemBySlot(EquipmentSlot.CHEST);
        // 10 is the NBT type id of compound tags, so this reads the first entry compound under
        // PackedItems.
        CompoundTag entry = chest.get(DataComponents.CUSTOM_DATA).copyTag().getList("PackedItems", 10).getCompound(0);
        assertEquals(40, entry.getInt("StoredCount"));
        // The 40 cobblestone have left the handler's slots and exist only as the packed entry's
        // count.
        assertEquals(0, count(BackpackCapabilityProvider.createHandlerFor(chest, player.registryAccess()), Items.COBBLESTONE));
    }

    @Test
    void packingPickupStopsAtCapacityAndRefusesModules() {
        ServerPlayer player = TestGame.newPlayer();
        ItemStack worn = backpack();
        worn.enchant(enchantment(EnchantmentRegistry.PACKING), 1);
        player.setItemSlot(EquipmentSlot.CHEST, worn);
        int capacity = ModConfig.COMMON.packedBackpackCapacity.get();
        // The capacity is set to a known 64 and restored in finally; the pickup happens during the
        // tick, before the restore.
        ModConfig.COMMON.packedBackpackCapacity.set(64);
        try {
            TestGame.atFeetOf(player, new ItemEntity(player.level(), 0, 0, 0, new ItemStack(ItemRegistry.POUCH.get())));
            // 100 cobblestone: 64 fit under the capacity and the remaining 36 go to the inventory.
            TestGame.atFeetOf(player, new ItemEntity(player.level(), 0, 0, 0, new ItemStack(Items.COBBLESTONE, 100)));
            TestGame.tick(1);
        } finally {
            ModConfig.COMMON.packedBackpackCapacity.set(capacity);
        }
        // A module item is not packed, so the pouch ends up in the inventory.
        assertEquals(1, player.getInventory().countItem(ItemRegistry.POUCH.get()), "modules are refused: the inventory takes it");
        assertEquals(36, player.getInventory().countItem(Items.COBBLESTONE), "the inventory takes what the capacity leaves");
        CompoundTag tag = player.getItemBySlot(EquipmentSlot.CHEST).get(DataComponents.CUSTOM_DATA).copyTag();
        assertEquals(1, tag.getList("PackedItems", 10).size());
        assertEquals(64, tag.getList("PackedItems", 10).getCompound(0).getInt("StoredCount"));
    }

    @Test
    void mendingModuleIsRepairedByExperience() {
        ServerPlayer player = TestGame.newPlayer();
        ItemStack buckler = new ItemStack(ItemRegistry.BUCKLER.get());
        buckler.enchant(enchantment(Enchantments.MENDING), 1);
        buckler.setDamageValue(10);
        player.setItemSlot(EquipmentSlot.CHEST, backpack(buckler));

        // An orb worth 3 repairs 6 and spends all its points.
        ExperienceOrb orb = TestGame.atFeetOf(player, new ExperienceOrb(player.level(), 0, 0, 0, 3));
        TestGame.tick(1);
        // All of the orb's points went into the repair, so none reach the player and total
        // experience stays 0.
        assertTrue(orb.isRemoved());
        assertEquals(0, player.totalExperience);

        ItemStackHandler slots = BackpackCapabilityProvider.createHandlerFor(player.getItemBySlot(EquipmentSlot.CHEST), player.registryAccess());
        // 10 − 6 = 4.
        assertEquals(4, slots.getStackInSlot(0).getDamageValue());
    }

    @Test
    void theChestSlotKeepsABackpackHoldingItemsUnlessTheConfigAllowsRemovingIt() {
        ServerPlayer player = TestGame.newPlayer();
        player.setItemSlot(EquipmentSlot.CHEST, backpack(ItemStack.EMPTY, ItemStack.EMPTY, ItemStack.EMPTY, ItemStack.EMPTY, new ItemStack(Items.DIRT)));
        // Slot 6 of the player's inventory menu is the chest armour slot; while the backpack holds
        // dirt, a pickup click leaves nothing carried.
        player.inventoryMenu.clicked(6, 0, ClickType.PICKUP, player);
        assertTrue(player.inventoryMenu.getCarried().isEmpty());
        // The seventh slot of another menu, such as a chest's, is no chest slot.
        Slot chestMenuSlot = new Slot(new SimpleContainer(27), 6, 0, 0);
        // The index is set by hand to match the chest slot, so only the container differs from the
        // inventory menu's chest slot.
        chestMenuSlot.index = 6;
        chestMenuSlot.set(player.getItemBySlot(EquipmentSlot.CHEST).copy());
        // The lock is tied to the player's chest slot, not to any slot with index 6.
        assertTrue(chestMenuSlot.mayPickup(player));

        ModConfig.COMMON.allowRemovingBackpackWithItems.set(true);
        try {
            // With removal allowed, the same click succeeds; the config is reset to false in
            // finally.
            player.inventoryMenu.clicked(6, 0, ClickType.PICKUP, player);
        } finally {
            ModConfig.COMMON.allowRemovingBackpackWithItems.set(false);
        }
        assertInstanceOf(BackpackItem.class, player.inventoryMenu.getCarried().getItem());
        assertTrue(player.getItemBySlot(EquipmentSlot.CHEST).isEmpty());
    }

    @Test
    void elytraModuleLetsThePlayerGlideAndWearsIt() {
        ServerPlayer player = TestGame.newPlayer();
        player.setItemSlot(EquipmentSlot.CHEST, backpack());
        // A backpack without an elytra module does not start gliding.
        assertFalse(player.tryToStartFallFlying(), "no elytra module");

        player.setItemSlot(EquipmentSlot.CHEST, backpack(new ItemStack(Items.ELYTRA)));
        assertTrue(player.tryToStartFallFlying());
        // 20 ticks of flight cost the elytra module one point of durability.
        TestGame.tick(20);
        assertTrue(player.isFallFlying());
        ItemStackHandler slots = BackpackCapabilityProvider.createHandlerFor(player.getItemBySlot(EquipmentSlot.CHEST), player.registryAccess());
        assertEquals(1, slots.getStackInSlot(0).getDamageValue(), "one point of wear per 20 flight ticks");
    }
}
