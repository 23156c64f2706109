// Stand-in for Minecraft's BrushableBlockEntity: suspicious sand/gravel holding a loot table, brushed out over ten strokes.
package net.minecraft.world.level.block.entity;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Containers;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.BrushableBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.Vec3;

public class BrushableBlockEntity extends BlockEntity {
    private static final int STROKES_TO_COMPLETE = 10;
    private static final int TICKS_BETWEEN_STROKES = 10;

    private int brushCount;
    private long coolDownEndsAtTick;
    private ResourceKey<LootTable> lootTable;
    private long lootTableSeed;
    private ItemStack item = ItemStack.EMPTY;
    private Direction hitDirection;

    public BrushableBlockEntity(BlockPos pos, BlockState state) {
        super(pos, state);
    }

    /** One brush stroke; strokes closer than the cool-down do nothing. True when this stroke uncovered the item. */
    public boolean brush(long startTick, Player player, Direction hitDirection) {
        if (this.hitDirection == null) this.hitDirection = hitDirection;
        if (startTick < coolDownEndsAtTick || !(level instanceof ServerLevel)) return false;
        coolDownEndsAtTick = startTick + TICKS_BETWEEN_STROKES;
        unpackLootTable(player);
        // Progress only grows here; in Minecraft, brushing that stops for 40 ticks loses its
        // progress, and each stroke also advances the block's dusted stage.
        brushCount++;
        if (brushCount >= STROKES_TO_COMPLETE) {
            brushingCompleted();
            return true;
        }
        setChanged();
        return false;
    }

    /** Rolls the loot table once, keeping its first item. */
    public void unpackLootTable(Player player) {
        if (lootTable == null || !(level instanceof ServerLevel serverLevel)) return;
        LootTable table = serverLevel.getServer().reloadableRegistries().getLootTable(lootTable);
        LootParams.Builder params = new LootParams.Builder(serverLevel)
                .withParameter(LootContextParams.ORIGIN, Vec3.atCenterOf(worldPosition));
        if (player != null) params.withLuck(player.getLuck()).withParameter(LootContextParams.THIS_ENTITY, player);
        ObjectArrayList<ItemStack> rolled = table.getRandomItems(params.create(LootContextParamSets.ARCHAEOLOGY), lootTableSeed);
        item = rolled.isEmpty() ? ItemStack.EMPTY : rolled.get(0);
        lootTable = null;
        setChanged();
    }

    private void brushingCompleted() {
        Direction face = hitDirection == null ? Direction.UP : hitDirection;
        if (!item.isEmpty()) {
            double x = worldPosition.getX() + 0.5 + face.getStepX() * 0.65;
            double y = worldPosition.getY() + 0.5 + face.getStepY() * 0.65;
            double z = worldPosition.getZ() + 0.5 + face.getStepZ() * 0.65;
            Containers.dropItemStack(level, x, y, z, item.split(item.getCount()));
            item = ItemStack.EMPTY;
        }
        BlockState state = getBlockState();
        BlockState after = state.getBlock() instanceof BrushableBlock brushable
                ? brushable.getTurnsInto().defaultBlockState() : Blocks.AIR.defaultBlockState();
        // Minecraft also plays the brushing-finished sound and particles at this point; this stub
        // only swaps the block.
        level.setBlock(worldPosition, after, 3);
    }
}
