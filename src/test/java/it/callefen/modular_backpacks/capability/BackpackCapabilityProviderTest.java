/*
 * Tests the item handler that BackpackCapabilityProvider builds over a backpack stack: four module
 * slots followed by the configured storage slots. It covers per-slot insertion rules, writing
 * every change into the stack's custom data, and resizing when the configured slot count changes.
 * It also covers serializeInventorySafely, which merges a fresh inventory with the old saved tag.
 * Every handler is created from the stack and the server's registry access, so separate handlers
 * over the same stack read the same saved contents.
 */
package it.callefen.modular_backpacks.capability;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import it.callefen.modular_backpacks.TestGame;
import it.callefen.modular_backpacks.config.ModConfig;
import it.callefen.modular_backpacks.registry.DataComponentRegistry;
import it.callefen.modular_backpacks.registry.EnchantmentRegistry;
import it.callefen.modular_backpacks.registry.ItemRegistry;
import it.callefen.modular_backpacks.registry.ModTags;

import java.util.List;

import net.minecraft.core.RegistryAccess;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.items.ItemStackHandler;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class BackpackCapabilityProviderTest {
    /**
     * Starts the shared test game once, before any test reads config values or registries.
     */
    @BeforeAll
    static void start() {
        TestGame.game();
    }

    private static RegistryAccess access() {
        return TestGame.game().server.registryAccess();
    }

    private static ItemStackHandler handler(ItemStack backpack) {
        return BackpackCapabilityProvider.createHandlerFor(backpack, access());
    }

    private static ListTag packed(ItemStack backpack) {
        // Reads the "PackedItems" list of compound tags (tag type 10); a stack without custom data
        // gives an empty list.
        return backpack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag().getList("PackedItems", 10);
    }

    @Test
    void slotsRefuseBackpacksTakeOneModuleEachAndStorageKeepsTheBlacklistOut() {
        ItemStack pack = new ItemStack(ItemRegistry.BACKPACK.get());
        ItemStackHandler slots = handler(pack);
        // For example, a configured storage size of 27 gives 31 slots.
        assertEquals(4 + ModConfig.COMMON.baseBackpackSlots.get(), slots.getSlots());

        ItemStack other = new ItemStack(ItemRegistry.BACKPACK.get());
        // insertItem returns the remainder, so a count of 1 means the single backpack was refused
        // whole.
        assertEquals(1, slots.insertItem(0, other, false).getCount(), "no backpack in a module slot");
        assertEquals(1, slots.insertItem(4, other, false).getCount(), "no backpack in storage");
        assertEquals(5, slots.insertItem(0, new ItemStack(Items.DIRT, 5), false).getCount(), "dirt is no module");
        // Of four lanterns only one is taken, leaving three.
        assertEquals(3, slots.insertItem(0, new ItemStack(Items.LANTERN, 4), false).getCount(), "one module a slot");
        assertEquals(0, slots.insertItem(1, new ItemStack(ItemRegistry.POUCH.get()), false).getCount());

        // Binds the blacklist tag to obsidian at runtime; the finally rebinds it to empty so later
        // tests see no blacklist.
        BuiltInRegistries.ITEM.bindTag(ModTags.Items.BACKPACK_BLACKLIST, List.of(Items.OBSIDIAN));
        try {
            assertEquals(1, slots.insertItem(4, new ItemStack(Items.OBSIDIAN), false).getCount(), "a data pack's blacklist");
        } finally {
            BuiltInRegistries.ITEM.bindTag(ModTags.Items.BACKPACK_BLACKLIST, List.of());
        }
        assertEquals(0, slots.insertItem(4, new ItemStack(Items.DIRT, 5), false).getCount());
        // A second handler over the same stack reads the five dirt, so each insert is written to
        // the stack at once.
        assertEquals(5, handler(pack).getStackInSlot(4).getCount(), "each change is saved in the backpack");

        // The stack is enchanted after the handler was made, and the same handler refuses
        // afterwards, so Packing is read from the stack at insert time.
        pack.enchant(access().registryOrThrow(Registries.ENCHANTMENT).getHolderOrThrow(EnchantmentRegistry.PACKING), 1);
        assertEquals(5, slots.insertItem(5, new ItemStack(Items.DIRT, 5), false).getCount(), "Packing closes storage");
        assertEquals(0, slots.insertItem(2, new ItemStack(Items.SPYGLASS), false).getCount(), "but not module slots");
    }

    @Test
    void aSaveOfAnotherSizeMovesTheOverflowIntoPackingOnce() {
        ItemStack pack = new ItemStack(ItemRegistry.BACKPACK.get());
        int slots = ModConfig.COMMON.baseBackpackSlots.get();
        try {
            // With 27 storage slots the handler has 31 slots; stone goes in slot 5 and ten dirt in
            // each of slots 16 to 30, fifteen slots in all.
            ModConfig.COMMON.baseBackpackSlots.set(27);
            ItemStackHandler big = handler(pack);
            big.setStackInSlot(5, new ItemStack(Items.STONE, 3));
            for (int slot = 16; slot <= 30; slot++) big.setStackInSlot(slot, new ItemStack(Items.DIRT, 10));

            // Shrinking to 12 gives 4 + 12 = 16 slots, indices 0 to 15, so slots 16 to 30 no
            // longer exist.
            ModConfig.COMMON.baseBackpackSlots.set(12);
            ItemStackHandler small = handler(pack);
            assertEquals(16, small.getSlots());
            assertEquals(3, small.getStackInSlot(5).getCount(), "a slot that still exists keeps its item");
            // The fifteen lost slots of ten dirt each become one packed entry with StoredCount 15
            // × 10 = 150.
            assertEquals(150, packed(pack).getCompound(0).getInt("StoredCount"), "slots 16-30 are packed");

            // Loading again must not repack the same overflow; the count stays 150 rather than
            // reaching 300.
            handler(pack);
            assertEquals(150, packed(pack).getCompound(0).getInt("StoredCount"), "a second load packs nothing again");
        } finally {
            ModConfig.COMMON.baseBackpackSlots.set(slots);
        }
    }

    @Test
    void safeSaveKeepsOnlyUnreadableComponentsTheFreshSnapshotLacksAndNeverAnOldTankFluid() {
        ItemStack pack = new ItemStack(ItemRegistry.BACKPACK.get());
        ItemStack named = new ItemStack(Items.DIRT, 2);
        named.set(DataComponents.CUSTOM_NAME, Component.literal("Old"));
        ItemStack fullTank = new ItemStack(ItemRegistry.COPPER_TANK.get());
        // Fills the copper tank with 1000 mB of water, kept on the tank stack itself.
        fullTank.getCapability(Capabilities.FluidHandler.ITEM).fill(new FluidStack(Fluids.WATER, 1000), IFluidHandler.FluidAction.EXECUTE);
        ItemStackHandler old = handler(pack);
        old.setStackInSlot(4, named);
        old.setStackInSlot(5, fullTank);
        // copyTag returns a copy, so the edited tag is written back with set further down.
        CompoundTag saved = pack.get(DataComponents.CUSTOM_DATA).copyTag();
        // Slots 0 to 3 are empty, so the first saved entry is the named dirt; "othermod:charge" is
        // not a registered component and cannot be decoded into an ItemStack.
        saved.getCompound("Inventory").getList("Items", 10).getCompound(0).getCompound("components").putInt("othermod:charge", 3);
        pack.set(DataComponents.CUSTOM_DATA, CustomData.of(saved));

        // The fresh handler sits on a new backpack stack, so its plain dirt and empty tank are
        // built without any of the old saved data.
        ItemStackHandler fresh = BackpackCapabilityProvider.createHandlerFor(new ItemStack(ItemRegistry.BACKPACK.get()), access());
        fresh.setStackInSlot(4, new ItemStack(Items.DIRT, 2));
        fresh.setStackInSlot(5, new ItemStack(ItemRegistry.COPPER_TANK.get()));
        // Merges the fresh contents with the old tag saved on pack, which keeps the unreadable
        // component that the fresh dirt lacks.
        CompoundTag inventory = BackpackCapabilityProvider.serializeInventorySafely(pack, fresh, access());
        ItemStackHandler reloaded = new ItemStackHandler();
        // Decoding into a plain ItemStackHandler shows what the merged tag will load as.
        reloaded.deserializeNBT(access(), inventory);

        assertEquals(3, inventory.getList("Items", 10).getCompound(0).getCompound("components").getInt("othermod:charge"), "another mod's component survives");
        assertNull(reloaded.getStackInSlot(4).get(DataComponents.CUSTOM_NAME), "the plain dirt put in its place takes no old name");
        assertNull(reloaded.getStackInSlot(5).get(DataComponentRegistry.COPPER_TANK_FLUID.get()), "a drained tank stays drained");
    }
}
