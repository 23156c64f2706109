// Stand-in for Minecraft's CreativeModeTab: a tab of the creative inventory and its listed items.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.ItemLike;

public class CreativeModeTab {
    private final DisplayItemsGenerator displayItemsGenerator;
    private List<ItemStack> displayItems = List.of();

    CreativeModeTab(DisplayItemsGenerator displayItemsGenerator) {
        this.displayItemsGenerator = displayItemsGenerator;
    }

    public static Builder builder() { return new Builder(); }

    /** Runs the tab's generator, as the game does when the creative screen opens. */
    public void buildContents(ItemDisplayParameters parameters) {
        List<ItemStack> parent = new ArrayList<>();
        List<ItemStack> search = new ArrayList<>();
        displayItemsGenerator.accept(parameters, (stack, visibility) -> {
            if (stack.getCount() != 1) throw new IllegalArgumentException("The stack count must be 1");
            if (visibility != TabVisibility.SEARCH_TAB_ONLY) addUnique(parent, stack);
            if (visibility != TabVisibility.PARENT_TAB_ONLY) addUnique(search, stack);
        });
        this.displayItems = List.copyOf(parent);
    }

    private static void addUnique(List<ItemStack> list, ItemStack stack) {
        for (ItemStack present : list) {
            if (ItemStack.isSameItemSameComponents(present, stack)) {
                throw new IllegalStateException("Accidentally adding the same item stack twice " + stack + " to a Creative Mode Tab");
            }
        }
        list.add(stack);
    }

    /** Stand-in helper for the host: builds the tab without a world and returns what it lists, in order. */
    public List<ItemStack> listDisplayItems() {
        buildContents(new ItemDisplayParameters());
        return displayItems;
    }

    // The game's parameters also carry the enabled feature flags; nothing here has features.
    public record ItemDisplayParameters() {
    }

    @FunctionalInterface
    public interface DisplayItemsGenerator {
        void accept(ItemDisplayParameters parameters, Output output);
    }

    @FunctionalInterface
    public interface Output {
        void accept(ItemStack stack, TabVisibility visibility);

        default void accept(ItemLike item) { accept(new ItemStack(item), TabVisibility.PARENT_AND_SEARCH_TABS); }
    }

    public enum TabVisibility { PARENT_AND_SEARCH_TABS, PARENT_TAB_ONLY, SEARCH_TAB_ONLY }

    public static class Builder {
        private DisplayItemsGenerator displayItemsGenerator = (parameters, output) -> {};

        public Builder title(Component title) { return this; }

        public Builder icon(Supplier<ItemStack> icon) { return this; }

        public Builder displayItems(DisplayItemsGenerator generator) { this.displayItemsGenerator = generator; return this; }

        public CreativeModeTab build() { return new CreativeModeTab(displayItemsGenerator); }
    }
}
