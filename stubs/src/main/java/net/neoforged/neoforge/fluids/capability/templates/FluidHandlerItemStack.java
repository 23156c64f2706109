// Stand-in for NeoForge's FluidHandlerItemStack: one tank kept in a data component of a single-item stack.
package net.neoforged.neoforge.fluids.capability.templates;

import java.util.function.Supplier;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.SimpleFluidContent;
import net.neoforged.neoforge.fluids.capability.IFluidHandlerItem;

public class FluidHandlerItemStack implements IFluidHandlerItem {
    protected final Supplier<DataComponentType<SimpleFluidContent>> componentType;
    protected ItemStack container;
    protected int capacity;

    public FluidHandlerItemStack(Supplier<DataComponentType<SimpleFluidContent>> componentType, ItemStack container, int capacity) {
        this.componentType = componentType;
        this.container = container;
        this.capacity = capacity;
    }

    @Override public ItemStack getContainer() { return container; }

    public FluidStack getFluid() { return container.getOrDefault(componentType.get(), SimpleFluidContent.EMPTY).copy(); }

    protected void setFluid(FluidStack fluid) { container.set(componentType.get(), SimpleFluidContent.copyOf(fluid)); }

    @Override public FluidStack getFluidInTank(int tank) { return getFluid(); }

    @Override public int getTankCapacity(int tank) { return capacity; }

    @Override public boolean isFluidValid(int tank, FluidStack stack) { return true; }

    /** Only a stack of exactly one item holds fluid. */
    @Override
    public int fill(FluidStack resource, FluidAction action) {
        if (container.getCount() != 1 || resource.isEmpty() || !canFillFluidType(resource)) return 0;
        FluidStack contained = getFluid();
        if (contained.isEmpty()) {
            int amount = Math.min(capacity, resource.getAmount());
            if (action.execute()) setFluid(resource.copyWithAmount(amount));
            return amount;
        }
        // This accepts any stack of the same fluid, because the stub's component check compares
        // only the fluid.
        if (!FluidStack.isSameFluidSameComponents(contained, resource)) return 0;
        int amount = Math.min(capacity - contained.getAmount(), resource.getAmount());
        if (action.execute() && amount > 0) {
            contained.grow(amount);
            setFluid(contained);
        }
        return amount;
    }

    @Override
    public FluidStack drain(FluidStack resource, FluidAction action) {
        if (container.getCount() != 1 || resource.isEmpty() || !FluidStack.isSameFluidSameComponents(resource, getFluid())) return FluidStack.EMPTY;
        return drain(resource.getAmount(), action);
    }

    @Override
    public FluidStack drain(int maxDrain, FluidAction action) {
        if (container.getCount() != 1 || maxDrain <= 0) return FluidStack.EMPTY;
        FluidStack contained = getFluid();
        if (contained.isEmpty() || !canDrainFluidType(contained)) return FluidStack.EMPTY;
        int amount = Math.min(contained.getAmount(), maxDrain);
        FluidStack drained = contained.copyWithAmount(amount);
        if (action.execute()) {
            contained.shrink(amount);
            if (contained.isEmpty()) setContainerToEmpty();
            else setFluid(contained);
        }
        return drained;
    }

    public boolean canFillFluidType(FluidStack fluid) { return true; }

    public boolean canDrainFluidType(FluidStack fluid) { return true; }

    protected void setContainerToEmpty() { container.remove(componentType.get()); }
}
