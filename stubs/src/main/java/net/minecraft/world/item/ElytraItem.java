// Stand-in for Minecraft's ElytraItem: chest-worn wings that let the wearer glide while not broken.
package net.minecraft.world.item;

import net.minecraft.core.Holder;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;

public class ElytraItem extends Item implements Equipable {
    public ElytraItem(Properties properties) { super(properties); }

    /** Usable while at least one durability point is left. */
    public static boolean isFlyEnabled(ItemStack stack) { return stack.getDamageValue() < stack.getMaxDamage() - 1; }

    @Override public boolean isValidRepairItem(ItemStack stack, ItemStack repair) { return repair.is(Items.PHANTOM_MEMBRANE); }

    @Override public EquipmentSlot getEquipmentSlot() { return EquipmentSlot.CHEST; }

    @Override public Holder<SoundEvent> getEquipSound() { return SoundEvents.ARMOR_EQUIP_GENERIC; }

    @Override public boolean canElytraFly(ItemStack stack, LivingEntity entity) { return isFlyEnabled(stack); }

    /** On the server, one point of wear every 20 flight ticks. */
    @Override public boolean elytraFlightTick(ItemStack stack, LivingEntity entity, int flightTicks) {
        if (!entity.level().isClientSide() && (flightTicks + 1) % 20 == 0) stack.hurtAndBreak(1, entity, EquipmentSlot.CHEST);
        return true;
    }
}
