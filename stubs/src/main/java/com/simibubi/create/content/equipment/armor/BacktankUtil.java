// Stand-in for Create's BacktankUtil: the air in backtanks, and where Create looks for an entity's backtanks.
package com.simibubi.create.content.equipment.armor;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

public final class BacktankUtil {
    private static final List<Function<LivingEntity, List<ItemStack>>> BACKTANK_SUPPLIERS = new ArrayList<>();

    private BacktankUtil() {}

    /** The air a backtank holds (kept in its custom data under "Air" in this stand-in). */
    public static int getAir(ItemStack backtank) {
        return backtank.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag().getInt("Air");
    }

    public static boolean hasAirRemaining(ItemStack backtank) {
        return getAir(backtank) > 0;
    }

    /** Another mod hands Create more places to find an entity's backtanks. */
    public static void addBacktankSupplier(Function<LivingEntity, List<ItemStack>> supplier) {
        BACKTANK_SUPPLIERS.add(supplier);
    }

    /** The backtanks with air that Create draws from (those the suppliers hand in; its own chest-slot lookup is left out). */
    public static List<ItemStack> getAllWithAir(LivingEntity entity) {
        List<ItemStack> all = new ArrayList<>();
        for (Function<LivingEntity, List<ItemStack>> supplier : BACKTANK_SUPPLIERS) all.addAll(supplier.apply(entity));
        all.removeIf(stack -> !hasAirRemaining(stack));
        return all;
    }
}
