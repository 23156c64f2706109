// Stand-in for Minecraft's Block: a kind of block, registered by id, with its one block state.
package net.minecraft.world.level.block;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;

public class Block extends BlockBehaviour implements net.minecraft.world.level.ItemLike {
    private final BlockState defaultState;
    private Item item;

    public Block(BlockBehaviour.Properties properties) {
        super(properties);
        this.defaultState = new BlockState(this);
    }

    public final BlockState defaultBlockState() { return defaultState; }

    /** The fluid inside this block's state; only liquid blocks hold one. */
    public FluidState getFluidState(BlockState state) { return Fluids.EMPTY.defaultFluidState(); }

    public Holder<Block> builtInRegistryHolder() { return BuiltInRegistries.BLOCK.wrapAsHolder(this); }

    public void setItem(Item item) { this.item = item; }

    // Looked up lazily: Blocks may load before Items.
    @Override public Item asItem() { return item != null ? item : net.minecraft.world.item.Items.AIR; }

    @Override public String toString() {
        Object id = BuiltInRegistries.BLOCK.getKey(this);
        return "Block{" + (id == null ? "unregistered" : id) + "}";
    }
}
