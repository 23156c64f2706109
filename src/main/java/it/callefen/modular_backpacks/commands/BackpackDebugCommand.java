/*
 * Registers the debug command backpackcache, which lists or clears the PackedItems list in the
 * custom data of the item in the caller's chest slot. Both handlers need a player source and a
 * non-empty chest item, and both work on a copy of the custom data tag. Clearing writes the edited
 * copy back and then refreshes the equipped backpack. Listing sends one line per entry with its
 * display name and stored count. Both return 0 on failure and 1 otherwise, including when there is
 * nothing to show or clear.
 */
package it.callefen.modular_backpacks.commands;

import com.mojang.brigadier.CommandDispatcher;

import it.callefen.modular_backpacks.items.BackpackItem;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

public final class BackpackDebugCommand {
    private static final String PACKED_ITEMS_KEY = "PackedItems";
    private static final String PACKED_ENTRY_STACK_KEY = "Stack";
    private static final String PACKED_ENTRY_COUNT_KEY = "StoredCount";

    private BackpackDebugCommand() {
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Permission level 0 lets any player run it. The bare command lists the cache, and the
        // clear subcommand removes it.
        dispatcher.register(
                Commands.literal("backpackcache")
                        .requires(source -> source.hasPermission(0))
                        .executes(ctx -> showBackpackCache(ctx.getSource()))
                        .then(Commands.literal("clear")
                                .executes(ctx -> clearBackpackCache(ctx.getSource())))
        );
    }

    private static CompoundTag getTag(ItemStack stack) {
        // copyTag hands back a copy, so edits stay off the stack until saveTag writes them back.
        return stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
    }

    private static void saveTag(ItemStack stack, CompoundTag tag) {
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }

    private static int clearBackpackCache(CommandSourceStack source) {
        if (source.getPlayer() == null) {
            source.sendFailure(Component.literal("Player only."));
            return 0;
        }

        ItemStack chest = source.getPlayer().getItemBySlot(EquipmentSlot.CHEST);
        if (chest.isEmpty()) {
            source.sendFailure(Component.literal("No item in chest slot."));
            return 0;
        }

        CompoundTag tag = getTag(chest);
        // The type check means a PackedItems key holding something other than a list counts as
        // absent and is left untouched.
        if (!tag.contains(PACKED_ITEMS_KEY, Tag.TAG_LIST)) {
            source.sendSuccess(() -> Component.literal("No cache to clear."), false);
            return 1;
        }

        tag.remove(PACKED_ITEMS_KEY);
        // Both flags go into the same copied tag as the removal, so a single saveTag call stores
        // all three changes together.
        tag.putBoolean("DirtyFlag", true);
        tag.putBoolean("SyncFlag", true);
        saveTag(chest, tag);
        // The refresh runs after saveTag, so it sees the stack with the cache already gone.
        BackpackItem.refreshEquippedBackpack(source.getPlayer());
        source.sendSuccess(() -> Component.literal("Backpack cache cleared."), false);
        return 1;
    }

    private static int showBackpackCache(CommandSourceStack source) {
        if (source.getPlayer() == null) {
            source.sendFailure(Component.literal("Player only."));
            return 0;
        }

        ItemStack chest = source.getPlayer().getItemBySlot(EquipmentSlot.CHEST);
        if (chest.isEmpty()) {
            source.sendFailure(Component.literal("No item in chest slot."));
            return 0;
        }

        CompoundTag tag = getTag(chest);
        if (!tag.contains(PACKED_ITEMS_KEY, Tag.TAG_LIST)) {
            source.sendSuccess(() -> Component.literal("No PackedItems found on chest item."), false);
            return 1;
        }

        // If the list's elements are not compounds, getList returns an empty list, so such data is
        // reported as "PackedItems is empty."
        ListTag list = tag.getList(PACKED_ITEMS_KEY, Tag.TAG_COMPOUND);
        if (list.isEmpty()) {
            source.sendSuccess(() -> Component.literal("PackedItems is empty."), false);
            return 1;
        }

        source.sendSuccess(() -> Component.literal("Packed cache entries: " + list.size()), false);

        for (int i = 0; i < list.size(); i++) {
            // A per-iteration final copy of i is needed because the message lambda cannot capture
            // the changing loop variable.
            final int index = i;
            CompoundTag entryTag = list.getCompound(i);
            if (!entryTag.contains(PACKED_ENTRY_STACK_KEY, Tag.TAG_COMPOUND)) {
                source.sendSuccess(() -> Component.literal("[" + index + "] Missing stack data"), false);
                continue;
            }

            // parseOptional yields an empty stack for unreadable data, which is then printed as
            // "empty" instead of failing the command.
            ItemStack entryStack = ItemStack.parseOptional(source.registryAccess(), entryTag.getCompound(PACKED_ENTRY_STACK_KEY));
            // The stored count comes from its own key, not from the parsed stack's count, and
            // reads as 0 when the key is missing.
            int count = entryTag.getInt(PACKED_ENTRY_COUNT_KEY);

            String itemName = entryStack.isEmpty() ? "empty" : entryStack.getHoverName().getString();
            source.sendSuccess(() -> Component.literal("[" + index + "] " + itemName + " x" + count), false);
        }

        return 1;
    }
}
