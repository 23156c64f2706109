// Stand-in for Minecraft's ItemContainerContents: the container component, an immutable list of stacks by slot.
package net.minecraft.world.item.component;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;

public final class ItemContainerContents {
    public static final int NUMBER_OF_SLOTS = 256;
    public static final ItemContainerContents EMPTY = new ItemContainerContents(List.of());

    private record Slot(int index, ItemStack item) {
        static final Codec<Slot> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.intRange(0, NUMBER_OF_SLOTS - 1).fieldOf("slot").forGetter(Slot::index),
                ItemStack.CODEC.fieldOf("item").forGetter(Slot::item)
        ).apply(i, Slot::new));
    }

    public static final Codec<ItemContainerContents> CODEC = Slot.CODEC.sizeLimitedListOf(NUMBER_OF_SLOTS)
            .xmap(ItemContainerContents::fromSlots, ItemContainerContents::asSlots);
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemContainerContents> STREAM_CODEC = ItemStack.OPTIONAL_STREAM_CODEC
            .apply(ByteBufCodecs.list(NUMBER_OF_SLOTS)).map(ItemContainerContents::new, c -> c.items);

    // Stacks up to the last non-empty one; each is a private copy.
    private final List<ItemStack> items;

    /**
     * The list size is not checked here, unlike Minecraft, which throws when given more than 256
     * stacks.
     */
    private ItemContainerContents(List<ItemStack> stacks) {
        int last = stacks.size() - 1;
        while (last >= 0 && stacks.get(last).isEmpty()) last--;
        List<ItemStack> copy = new ArrayList<>(last + 1);
        for (int i = 0; i <= last; i++) copy.add(stacks.get(i).copy());
        this.items = copy;
    }

    public static ItemContainerContents fromItems(List<ItemStack> items) { return items.isEmpty() ? EMPTY : new ItemContainerContents(items); }

    private static ItemContainerContents fromSlots(List<Slot> slots) {
        int size = slots.stream().mapToInt(Slot::index).max().orElse(-1) + 1;
        List<ItemStack> stacks = new ArrayList<>(java.util.Collections.nCopies(size, ItemStack.EMPTY));
        for (Slot slot : slots) stacks.set(slot.index(), slot.item());
        return fromItems(stacks);
    }

    private List<Slot> asSlots() {
        List<Slot> out = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) if (!items.get(i).isEmpty()) out.add(new Slot(i, items.get(i)));
        return out;
    }

    @Override public boolean equals(Object o) { return o instanceof ItemContainerContents other && ItemStack.listMatches(items, other.items); }

    @Override public int hashCode() { return ItemStack.hashStackList(items); }

    @Override public String toString() { return "ItemContainerContents" + items; }
}
