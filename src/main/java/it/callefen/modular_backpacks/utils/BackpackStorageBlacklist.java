/*
 * Decides whether an item stack is refused from backpack storage. Backpacks are always refused,
 * and other items are refused when they are in the backpack_blacklist tag.
 */
package it.callefen.modular_backpacks.utils;

import it.callefen.modular_backpacks.items.BackpackItem;
import it.callefen.modular_backpacks.registry.ModTags;

import net.minecraft.world.item.ItemStack;

public final class BackpackStorageBlacklist {
    private BackpackStorageBlacklist() {
    }

    public static boolean isBlacklisted(ItemStack stack) {
        // Empty stacks return false before any item or tag check.
        if (stack.isEmpty()) {
            return false;
        }

        // Backpacks can never be stored inside a backpack
        if (stack.getItem() instanceof BackpackItem) {
            return true;
        }

        // For non-backpack items, tag membership alone decides the result.
        return stack.is(ModTags.Items.BACKPACK_BLACKLIST);
    }
}
