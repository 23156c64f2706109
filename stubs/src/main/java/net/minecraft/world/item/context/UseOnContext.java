// Stand-in for Minecraft's UseOnContext: what a player used an item on (block, face, hit point).
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;

public class UseOnContext {
    private final BlockHitResult hitResult;
    private final Level level;
    private final ItemStack itemStack;

    /**
     * The player and hand are dropped here, unlike Minecraft, which keeps both for getPlayer and
     * getHand.
     */
    public UseOnContext(Player player, InteractionHand hand, BlockHitResult hitResult) {
        this(player.level(), player.getItemInHand(hand), hitResult);
    }

    public UseOnContext(Level level, ItemStack itemStack, BlockHitResult hitResult) {
        this.hitResult = hitResult;
        this.itemStack = itemStack;
        this.level = level;
    }

    public BlockPos getClickedPos() { return hitResult.getBlockPos(); }

    public ItemStack getItemInHand() { return itemStack; }

    public Level getLevel() { return level; }
}
