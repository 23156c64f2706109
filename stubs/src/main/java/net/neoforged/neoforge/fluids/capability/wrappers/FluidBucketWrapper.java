// Stand-in for NeoForge's FluidBucketWrapper: a bucket seen as a one-bucket tank (empty bucket <-> water/lava bucket).
package net.neoforged.neoforge.fluids.capability.wrappers;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.FluidType;
import net.neoforged.neoforge.fluids.capability.IFluidHandlerItem;

public class FluidBucketWrapper implements IFluidHandlerItem {
    protected ItemStack container;

    public FluidBucketWrapper(ItemStack container) { this.container = container; }

    @Override public ItemStack getContainer() { return container; }

    /**
     * Only water and lava count as bucketable here; NeoForge also accepts milk and any fluid whose
     * type supplies a filled bucket.
     */
    public boolean canFillFluidType(FluidStack fluid) { return bucketFor(fluid.getFluid()) != null; }

    /**
     * Only the water and lava bucket items read as full; NeoForge reads the fluid of any bucket
     * item and also treats milk buckets as holding milk.
     */
    public FluidStack getFluid() {
        Item item = container.getItem();
        if (item == Items.WATER_BUCKET) return new FluidStack(Fluids.WATER, FluidType.BUCKET_VOLUME);
        if (item == Items.LAVA_BUCKET) return new FluidStack(Fluids.LAVA, FluidType.BUCKET_VOLUME);
        return FluidStack.EMPTY;
    }

    protected void setFluid(FluidStack fluid) {
        container = fluid.isEmpty() ? new ItemStack(Items.BUCKET) : new ItemStack(bucketFor(fluid.getFluid()));
    }

    private static Item bucketFor(Fluid fluid) {
        if (fluid == Fluids.WATER) return Items.WATER_BUCKET;
        if (fluid == Fluids.LAVA) return Items.LAVA_BUCKET;
        return null;
    }

    @Override public FluidStack getFluidInTank(int tank) { return getFluid(); }

    @Override public int getTankCapacity(int tank) { return FluidType.BUCKET_VOLUME; }

    @Override public boolean isFluidValid(int tank, FluidStack stack) { return true; }

    /** Only a single empty bucket fills, and only with a whole bucket of a fluid that has a bucket. */
    @Override
    public int fill(FluidStack resource, FluidAction action) {
        if (container.getCount() != 1 || resource.getAmount() < FluidType.BUCKET_VOLUME || !container.is(Items.BUCKET)
                || !getFluid().isEmpty() || !canFillFluidType(resource)) return 0;
        if (action.execute()) setFluid(resource);
        return FluidType.BUCKET_VOLUME;
    }

    @Override
    public FluidStack drain(FluidStack resource, FluidAction action) {
        if (container.getCount() != 1 || resource.getAmount() < FluidType.BUCKET_VOLUME) return FluidStack.EMPTY;
        FluidStack held = getFluid();
        if (held.isEmpty() || !FluidStack.isSameFluidSameComponents(held, resource)) return FluidStack.EMPTY;
        if (action.execute()) setFluid(FluidStack.EMPTY);
        return held;
    }

    @Override
    public FluidStack drain(int maxDrain, FluidAction action) {
        if (container.getCount() != 1 || maxDrain < FluidType.BUCKET_VOLUME) return FluidStack.EMPTY;
        FluidStack held = getFluid();
        if (held.isEmpty()) return FluidStack.EMPTY;
        if (action.execute()) setFluid(FluidStack.EMPTY);
        return held;
    }
}
