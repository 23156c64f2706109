// Stand-in for Minecraft's BundleContents: the bundle component, the stacks a bundle holds.
package net.minecraft.world.item.component;

import com.mojang.serialization.Codec;
import java.util.List;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;

/**
 * No contents weight is computed or kept, unlike Minecraft, whose bundle contents track how full
 * the bundle is.
 */
public final class BundleContents {
    public static final BundleContents EMPTY = new BundleContents(List.of());
    public static final Codec<BundleContents> CODEC = ItemStack.CODEC.listOf().xmap(BundleContents::new, b -> b.items);
    public static final StreamCodec<RegistryFriendlyByteBuf, BundleContents> STREAM_CODEC = ItemStack.STREAM_CODEC
            .apply(ByteBufCodecs.list()).map(BundleContents::new, b -> b.items);

    private final List<ItemStack> items;

    public BundleContents(List<ItemStack> items) { this.items = items.stream().map(ItemStack::copy).toList(); }

    @Override public boolean equals(Object o) { return o instanceof BundleContents other && ItemStack.listMatches(items, other.items); }

    @Override public int hashCode() { return ItemStack.hashStackList(items); }
}
