// Stand-in for Curios' CuriosApi: registered curio items and each entity's curios inventory, from plain state.
package top.theillusivec4.curios.api;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import top.theillusivec4.curios.api.type.capability.ICurioItem;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;
import top.theillusivec4.curios.api.type.util.ICuriosHelper;
import top.theillusivec4.curios.common.CuriosHost;

public final class CuriosApi {
    private static final Map<Item, ICurioItem> CURIO_ITEMS = new HashMap<>();

    private static final ICuriosHelper HELPER = new ICuriosHelper() {
        @Override
        public Optional<SlotResult> findFirstCurio(LivingEntity entity, Predicate<ItemStack> filter) {
            return getCuriosInventory(entity).flatMap(inv -> inv.findFirstCurio(filter));
        }

        @Override
        public void setEquippedCurio(LivingEntity entity, String identifier, int index, ItemStack stack) {
            getCuriosInventory(entity).ifPresent(inv -> inv.setEquippedCurio(identifier, index, stack));
        }
    };

    private CuriosApi() {}

    public static void registerCurio(Item item, ICurioItem curio) {
        CURIO_ITEMS.put(item, curio);
    }

    public static Optional<ICurioItem> getCurio(ItemStack stack) {
        // Only items given to registerCurio are found here; Curios also treats an item that itself
        // implements ICurioItem as a curio.
        return Optional.ofNullable(CURIO_ITEMS.get(stack.getItem()));
    }

    public static Optional<ICuriosItemHandler> getCuriosInventory(LivingEntity livingEntity) {
        return Optional.ofNullable(CuriosHost.inventoryOf(livingEntity));
    }

    @Deprecated
    public static ICuriosHelper getCuriosHelper() {
        return HELPER;
    }
}
