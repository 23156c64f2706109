// Stand-in for Minecraft's ItemEntity: a dropped stack lying in the level, picked up when a player touches it.
package net.minecraft.world.entity.item;

import java.util.UUID;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemEntity extends Entity {
    private static final int LIFETIME = 6000;
    private ItemStack item = ItemStack.EMPTY;
    private int age;
    private int pickupDelay;
    private UUID target;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
        super(type, level);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(EntityType.ITEM, level);
        setPos(x, y, z);
        setItem(stack);
    }

    public ItemStack getItem() { return item; }
    public void setItem(ItemStack stack) { this.item = stack; }

    public boolean hasPickUpDelay() { return pickupDelay > 0; }
    public void setPickUpDelay(int ticks) { pickupDelay = ticks; }
    /**
     * The body is empty, so the thrower is dropped; Minecraft's ItemEntity records it.
     */
    public void setThrower(Entity entity) { }

    @Override
    public void tick() {
        super.tick();
        if (item.isEmpty()) {
            discard();
            return;
        }
        if (pickupDelay > 0 && pickupDelay != Short.MAX_VALUE) pickupDelay--;
        // Minecraft keeps an item with age -32768 forever, and its items also move and merge with
        // nearby stacks; this stub does neither.
        if (!level().isClientSide() && ++age >= LIFETIME) discard();
    }

    /** A touching player takes what fits in its inventory; the entity goes once empty. */
    @Override
    public void playerTouch(Player player) {
        if (level().isClientSide() || hasPickUpDelay() || isRemoved()) return;
        if (target != null && !target.equals(player.getUUID())) return;
        int before = item.getCount();
        if (player.getInventory().add(item)) {
            player.take(this, before);
            discard();
        } else if (item.getCount() < before) {
            player.take(this, before - item.getCount());
        }
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putShort("Age", (short) age);
        tag.putShort("PickupDelay", (short) pickupDelay);
        if (!item.isEmpty()) tag.put("Item", item.save(registryAccess()));
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        age = tag.getShort("Age");
        pickupDelay = tag.getShort("PickupDelay");
        if (tag.contains("Item", 10)) item = ItemStack.parseOptional(registryAccess(), tag.getCompound("Item"));
    }
}
