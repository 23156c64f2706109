// Stand-in for LambDynamicLights' main class: here only the light an entity gives off from the items it holds and wears.
package dev.lambdaurora.lambdynlights;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public final class LambDynLights {
    private LambDynLights() {}

    /** The brightest light (0-15) among the entity's hand and head items. */
    public static int getLivingEntityLuminanceFromItems(LivingEntity entity) {
        int luminance = 0;
        for (EquipmentSlot slot : new EquipmentSlot[]{EquipmentSlot.MAINHAND, EquipmentSlot.OFFHAND, EquipmentSlot.HEAD}) {
            luminance = Math.max(luminance, getLuminanceFromItemStack(entity.getItemBySlot(slot)));
        }
        return luminance;
    }

    /** An item's light comes from the item light sources that resource packs define; none are loaded here, so items give none. */
    public static int getLuminanceFromItemStack(ItemStack stack) {
        return 0;
    }
}
