// Stand-in for Minecraft's Blocks: the vanilla blocks the mod names (and the few its jobs stand on), registered by id.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.material.Fluids;

public final class Blocks {
    public static final Block AIR = register("air", new Block(Properties.of().air()));
    public static final Block STONE = register("stone", new Block(Properties.of()));
    public static final Block DIRT = register("dirt", new Block(Properties.of()));
    public static final Block SAND = register("sand", new Block(Properties.of()));
    public static final Block WATER = register("water", new LiquidBlock(Fluids.WATER, Properties.of().replaceable().noCollission()));
    public static final Block LAVA = register("lava", new LiquidBlock(Fluids.LAVA, Properties.of().replaceable().noCollission()));
    public static final Block LADDER = register("ladder", new Block(Properties.of()));
    public static final Block VINE = register("vine", new Block(Properties.of().replaceable().noCollission()));
    public static final Block SUSPICIOUS_SAND = register("suspicious_sand", new BrushableBlock(SAND, Properties.of()));
    /**
     * Plain blocks in this stub; in Minecraft both sensors are block classes of their own that
     * carry a block entity.
     */
    public static final Block SCULK_SENSOR = register("sculk_sensor", new Block(Properties.of()));
    public static final Block CALIBRATED_SCULK_SENSOR = register("calibrated_sculk_sensor", new Block(Properties.of()));

    private Blocks() {}

    private static Block register(String name, Block block) {
        return Registry.register(BuiltInRegistries.BLOCK, name, block);
    }
}
