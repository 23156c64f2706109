// Stand-in for Curios' ICuriosItemHandler: an entity's whole curios inventory, by slot type.
package top.theillusivec4.curios.api.type.capability;

import java.util.Optional;
import java.util.function.Predicate;
import net.minecraft.world.item.ItemStack;
import top.theillusivec4.curios.api.SlotResult;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;

/**
 * Holds only five of the many methods Curios' real ICuriosItemHandler declares.
 */
public interface ICuriosItemHandler {
    Optional<ICurioStacksHandler> getStacksHandler(String identifier);

    void growSlotType(String identifier, int amount);

    void shrinkSlotType(String identifier, int amount);

    Optional<SlotResult> findFirstCurio(Predicate<ItemStack> filter);

    void setEquippedCurio(String identifier, int index, ItemStack stack);
}
