/*
 * Posts AnvilUpdateEvent straight on the NeoForge bus, with a backpack on the left and a book or a
 * second backpack on the right. It then reads the output stack, the level cost and the material
 * cost that the mod's handler sets. The helpers resolve enchantments through the test level's
 * registry, so they work for vanilla and for the mod's own keys.
 */
package it.callefen.modular_backpacks.events;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import it.callefen.modular_backpacks.TestGame;
import it.callefen.modular_backpacks.registry.EnchantmentRegistry;
import it.callefen.modular_backpacks.registry.ItemRegistry;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AnvilUpdateEvent;

import org.junit.jupiter.api.Test;

/** Enchanting a backpack in an anvil: the AnvilUpdateEvent the anvil menu posts for its two inputs. */
class AnvilTest {
    /**
     * Throws if the key is missing from the level's enchantment registry.
     */
    private static Holder<Enchantment> holder(ResourceKey<Enchantment> key) {
        return TestGame.game().level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(key);
    }

    /**
     * A null key gives a plain backpack; the level is then ignored.
     */
    private static ItemStack backpack(ResourceKey<Enchantment> key, int level) {
        ItemStack backpack = new ItemStack(ItemRegistry.BACKPACK.get());
        if (key != null) backpack.enchant(holder(key), level);
        return backpack;
    }

    /**
     * Books keep their enchantments in STORED_ENCHANTMENTS rather than as applied enchantments, so
     * the book is built that way.
     */
    private static ItemStack book(ResourceKey<Enchantment> key, int level) {
        ItemEnchantments.Mutable stored = new ItemEnchantments.Mutable(ItemEnchantments.EMPTY);
        stored.set(holder(key), level);
        ItemStack book = new ItemStack(Items.ENCHANTED_BOOK);
        book.set(DataComponents.STORED_ENCHANTMENTS, stored.toImmutable());
        return book;
    }

    private static AnvilUpdateEvent anvil(ItemStack left, ItemStack right) {
        // An empty name and a base cost of 0; post returns the same event, with whatever the
        // handlers set.
        return NeoForge.EVENT_BUS.post(new AnvilUpdateEvent(left, right, "", 0L, TestGame.game().player));
    }

    @Test
    void packingBookEnchantsABackpackAtAFlatCost() {
        AnvilUpdateEvent event = anvil(backpack(null, 0), book(EnchantmentRegistry.PACKING, 1));
        assertEquals(1, event.getOutput().getEnchantmentLevel(holder(EnchantmentRegistry.PACKING)));
        assertEquals(4L, event.getCost());
        assertEquals(1, event.getMaterialCost());
    }

    @Test
    void exclusiveUnsupportedMaxedOrMissingEnchantmentsGiveNoOutput() {
        // Empty output in each case. Linking and packing exclude each other in both directions.
        // Protection and fire protection exclude each other. Mending on a plain backpack gives
        // nothing. Rationing 2 plus 2 is the maxed case. A lower level on the right gives nothing.
        // Two plain backpacks have nothing to add. Protection 3 plus a protection 1 backpack gives
        // nothing.
        assertTrue(anvil(backpack(EnchantmentRegistry.LINKING, 1), book(EnchantmentRegistry.PACKING, 1)).getOutput().isEmpty());
        assertTrue(anvil(backpack(EnchantmentRegistry.PACKING, 1), book(EnchantmentRegistry.LINKING, 1)).getOutput().isEmpty());
        assertTrue(anvil(backpack(Enchantments.PROTECTION, 1), book(Enchantments.FIRE_PROTECTION, 1)).getOutput().isEmpty());
        assertTrue(anvil(backpack(null, 0), book(Enchantments.MENDING, 1)).getOutput().isEmpty());
        assertTrue(anvil(backpack(EnchantmentRegistry.RATIONING, 2), book(EnchantmentRegistry.RATIONING, 2)).getOutput().isEmpty());
        assertTrue(anvil(backpack(Enchantments.PROTECTION, 3), book(Enchantments.PROTECTION, 1)).getOutput().isEmpty());
        assertTrue(anvil(backpack(null, 0), backpack(null, 0)).getOutput().isEmpty());
        assertTrue(anvil(backpack(Enchantments.PROTECTION, 3), backpack(Enchantments.PROTECTION, 1)).getOutput().isEmpty());
    }

    @Test
    void equalLevelsMergeOneHigherFromABookOrAnotherBackpack() {
        // Equal levels merge to one higher: rationing 1 + 1 gives 2, and protection 2 + 2 from a
        // second backpack gives 3. The cost stays 4, the same as the packing book.
        AnvilUpdateEvent fromBook = anvil(backpack(EnchantmentRegistry.RATIONING, 1), book(EnchantmentRegistry.RATIONING, 1));
        assertEquals(2, fromBook.getOutput().getEnchantmentLevel(holder(EnchantmentRegistry.RATIONING)));

        AnvilUpdateEvent fromBackpack = anvil(backpack(Enchantments.PROTECTION, 2), backpack(Enchantments.PROTECTION, 2));
        assertEquals(3, fromBackpack.getOutput().getEnchantmentLevel(holder(Enchantments.PROTECTION)));
        assertEquals(4L, fromBackpack.getCost());
    }
}
