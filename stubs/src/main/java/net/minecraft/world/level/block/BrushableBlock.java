// Stand-in for Minecraft's BrushableBlock: suspicious sand or gravel, turning into its plain block when brushed out.
package net.minecraft.world.level.block;

public class BrushableBlock extends Block implements EntityBlock {
    private final Block turnsInto;

    public BrushableBlock(Block turnsInto, Properties properties) {
        super(properties);
        this.turnsInto = turnsInto;
    }

    public Block getTurnsInto() { return turnsInto; }

    @Override
    public net.minecraft.world.level.block.entity.BlockEntity newBlockEntity(net.minecraft.core.BlockPos pos, net.minecraft.world.level.block.state.BlockState state) {
        return new net.minecraft.world.level.block.entity.BrushableBlockEntity(pos, state);
    }
}
