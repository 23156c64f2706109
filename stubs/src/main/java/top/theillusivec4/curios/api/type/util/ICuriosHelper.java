// Stand-in for Curios' ICuriosHelper (deprecated in Curios 9, still served): entity-level curio lookups and writes.
package top.theillusivec4.curios.api.type.util;

import java.util.Optional;
import java.util.function.Predicate;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import top.theillusivec4.curios.api.SlotResult;

public interface ICuriosHelper {
    Optional<SlotResult> findFirstCurio(LivingEntity livingEntity, Predicate<ItemStack> filter);

    void setEquippedCurio(LivingEntity livingEntity, String identifier, int index, ItemStack stack);
}
