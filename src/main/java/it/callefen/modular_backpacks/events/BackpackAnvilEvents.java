/*
 * Listens for anvil updates and, when the left slot holds a backpack, merges enchantments from a
 * second backpack or an enchanted book into a copy of it. Both merge paths use the same rules:
 * they skip enchantments the backpack can't hold or that clash with ones already on it, raise a
 * level by one when both sides match, otherwise keep the higher level, and cap the result at the
 * enchantment's max level. An output is set only when at least one level rises.
 */
package it.callefen.modular_backpacks.events;

import it.callefen.modular_backpacks.items.BackpackItem;
import it.callefen.modular_backpacks.registry.EnchantmentRegistry;
import it.unimi.dsi.fastutil.objects.Object2IntMap;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.AnvilUpdateEvent;

@EventBusSubscriber(modid = "modular_backpacks")
public final class BackpackAnvilEvents {
    private BackpackAnvilEvents() {}

    @SubscribeEvent
    public static void onAnvilUpdate(AnvilUpdateEvent event) {
        ItemStack left = event.getLeft();
        ItemStack right = event.getRight();

        if (!(left.getItem() instanceof BackpackItem)) {
            return;
        }

        if (right.getItem() instanceof BackpackItem) {
            handleBackpackPlusBackpack(event, left, right);
            return;
        }

        if (right.is(Items.ENCHANTED_BOOK)) {
            handleBackpackPlusBook(event, left, right);
        }
    }

    /**
     * Reads the right backpack's enchantments. One without any, or one that changes nothing,
     * returns without setting an output, so the right backpack is not consumed for nothing.
     */
    private static void handleBackpackPlusBackpack(AnvilUpdateEvent event, ItemStack left, ItemStack right) {
        ItemEnchantments rightEnchantments = right.getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY);

        if (rightEnchantments.isEmpty()) {
            return;
        }

        ItemStack result = left.copy();

        ItemEnchantments existing = result.getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY);
        ItemEnchantments.Mutable mutable = new ItemEnchantments.Mutable(existing);
        boolean changed = false;

        for (Object2IntMap.Entry<Holder<Enchantment>> entry : rightEnchantments.entrySet()) {
            Holder<Enchantment> adding = entry.getKey();
            int rightLevel = entry.getIntValue();

            if (!result.supportsEnchantment(adding)) {
                continue;
            }

            // The check runs against the enchantments being built, so one added earlier in this
            // loop also counts when the next one is checked.
            if (!isCompatibleWithAll(mutable, adding)) {
                continue;
            }

            int currentLevel = mutable.getLevel(adding);
            int newLevel;
            // Examples: current 2 and right 2 give 3, current 1 and right 3 give 3, and an absent
            // enchantment (level 0) with right 1 gives 1.
            if (currentLevel == rightLevel) {
                newLevel = rightLevel + 1;
            } else {
                newLevel = Math.max(currentLevel, rightLevel);
            }

            // Capping after the merge means a pair already at max yields no rise: with max 3,
            // current 3 and right 3 give 4, which is capped to 3, not above 3, so nothing changes.
            newLevel = Math.min(newLevel, adding.value().getMaxLevel());
            if (newLevel > currentLevel) {
                mutable.set(adding, newLevel);
                changed = true;
            }
        }

        if (!changed) {
            return;
        }

        result.set(DataComponents.ENCHANTMENTS, mutable.toImmutable());
        event.setOutput(result);
        // The cost is a flat four levels, and a material cost of one takes a single item from the
        // right slot.
        event.setCost(4L);
        event.setMaterialCost(1);
    }

    private static void handleBackpackPlusBook(AnvilUpdateEvent event, ItemStack left, ItemStack right) {
        // Reads the enchantments the book stores rather than ones applied to the book itself.
        ItemEnchantments bookEnchantments = EnchantmentHelper.getEnchantmentsForCrafting(right);
        if (bookEnchantments.isEmpty()) {
            return;
        }

        ItemStack result = left.copy();

        ItemEnchantments existing = result.getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY);
        ItemEnchantments.Mutable mutable = new ItemEnchantments.Mutable(existing);
        boolean changed = false;

        for (Object2IntMap.Entry<Holder<Enchantment>> entry : bookEnchantments.entrySet()) {
            Holder<Enchantment> adding = entry.getKey();
            int bookLevel = entry.getIntValue();

            if (!result.supportsEnchantment(adding)) {
                continue;
            }

            if (!isCompatibleWithAll(mutable, adding)) {
                continue;
            }

            int currentLevel = mutable.getLevel(adding);
            int newLevel;
            // Uses the same level rule as the backpack path: equal levels step up by one,
            // otherwise the higher level is kept, before the max-level cap.
            if (currentLevel == bookLevel) {
                newLevel = bookLevel + 1;
            } else {
                newLevel = Math.max(bookLevel, currentLevel);
            }

            newLevel = Math.min(newLevel, adding.value().getMaxLevel());
            if (newLevel > currentLevel) {
                mutable.set(adding, newLevel);
                changed = true;
            }
        }

        if (!changed) {
            return;
        }

        result.set(DataComponents.ENCHANTMENTS, mutable.toImmutable());
        event.setOutput(result);
        event.setCost(4L);
        event.setMaterialCost(1);
    }

    /**
     * An enchantment already on the item is allowed against itself so its level can rise, and any
     * other enchantment that clashes rejects the addition.
     */
    private static boolean isCompatibleWithAll(ItemEnchantments.Mutable mutable, Holder<Enchantment> adding) {
        for (Holder<Enchantment> existing : mutable.keySet()) {
            if (!existing.equals(adding) && !isCompatible(existing, adding)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Linking and packing are rejected in either order before falling back to the enchantments'
     * own compatibility rules.
     */
    private static boolean isCompatible(Holder<Enchantment> existing, Holder<Enchantment> adding) {
        if (existing.is(EnchantmentRegistry.LINKING) && adding.is(EnchantmentRegistry.PACKING)) {
            return false;
        }
        if (existing.is(EnchantmentRegistry.PACKING) && adding.is(EnchantmentRegistry.LINKING)) {
            return false;
        }
        return Enchantment.areCompatible(existing, adding);
    }
}
