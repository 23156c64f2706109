// Stand-in for Minecraft's AbstractArrow: a shot arrow; once stuck in the ground a player touching it may pick it up.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class AbstractArrow extends Entity {
    protected boolean inGround;
    public Pickup pickup = Pickup.DISALLOWED;
    private ItemStack pickupItemStack = ItemStack.EMPTY;

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, Level level) {
        super(type, level);
    }

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, Level level, ItemStack pickupItem) {
        this(type, level);
        this.pickupItemStack = pickupItem.copy();
        this.pickup = Pickup.ALLOWED;
    }

    protected abstract ItemStack getDefaultPickupItem();

    protected ItemStack getPickupItem() { return pickupItemStack.isEmpty() ? getDefaultPickupItem() : pickupItemStack.copy(); }
    /** Stand-in helper: what landing does in the game (no physics here). */
    public void setInGround(boolean inGround) { this.inGround = inGround; }

    /** Grounded, pickable arrows go into the toucher's inventory (creative-only ones just vanish). */
    @Override
    public void playerTouch(Player player) {
        if (level().isClientSide() || !inGround) return;
        boolean taken = switch (pickup) {
            case ALLOWED -> player.getInventory().add(getPickupItem());
            case CREATIVE_ONLY -> player.hasInfiniteMaterials();
            case DISALLOWED -> false;
        };
        if (taken) {
            player.take(this, 1);
            discard();
        }
    }

    public enum Pickup {
        DISALLOWED,
        ALLOWED,
        CREATIVE_ONLY
    }
}
