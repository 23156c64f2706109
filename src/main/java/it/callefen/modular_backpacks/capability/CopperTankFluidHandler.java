/*
 * Item fluid handler for copper tanks that keeps the fluid in the COPPER_TANK_FLUID data
 * component, with the tank item's capacity, and filters what it accepts by heat. Both fill checks
 * go through canHoldFluid: a tank that allows hot fluids takes any non-empty fluid, while other
 * tanks refuse lava and anything hotter than CopperTankItem.MAX_TEMPERATURE.
 */
package it.callefen.modular_backpacks.capability;

import it.callefen.modular_backpacks.items.CopperTankItem;
import it.callefen.modular_backpacks.registry.DataComponentRegistry;

import net.minecraft.tags.FluidTags;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.templates.FluidHandlerItemStack;

public class CopperTankFluidHandler extends FluidHandlerItemStack {

    public CopperTankFluidHandler(ItemStack container) {
        // The container must hold a CopperTankItem, since its item is cast to read the capacity.
        super(
                DataComponentRegistry.COPPER_TANK_FLUID,
                container,
                ((CopperTankItem) container.getItem()).getCapacity()
        );
    }

    @Override
    public boolean canFillFluidType(FluidStack fluid) {
        return canHoldFluid(fluid);
    }

    @Override
    public boolean isFluidValid(int tank, FluidStack stack) {
        return canHoldFluid(stack);
    }

    private boolean canHoldFluid(FluidStack stack) {
        if (stack.isEmpty())
            return false;

        if (container.getItem() instanceof CopperTankItem tankItem) {
            if (tankItem.allowsHotFluids())
                return true;

            if (stack.is(FluidTags.LAVA))
                return false;

            // The temperature is asked of the fluid type for this stack and compared inclusively,
            // so a fluid exactly at MAX_TEMPERATURE is accepted.
            int temperature = stack.getFluid().getFluidType().getTemperature(stack);
            return temperature <= CopperTankItem.MAX_TEMPERATURE;
        }

        return false;
    }
}
