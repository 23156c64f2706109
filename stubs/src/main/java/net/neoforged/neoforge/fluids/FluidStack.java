// Stand-in for NeoForge's FluidStack: a fluid and an amount in millibuckets.
package net.neoforged.neoforge.fluids;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;

public final class FluidStack {
    public static final FluidStack EMPTY = new FluidStack(Fluids.EMPTY, 0);
    /**
     * This codec stores only the fluid id and amount, with no data components, which NeoForge's
     * FluidStack also saves.
     */
    public static final Codec<FluidStack> CODEC = RecordCodecBuilder.create(i -> i.group(
            BuiltInRegistries.FLUID.byNameCodec().fieldOf("id").forGetter(FluidStack::getFluid),
            Codec.INT.fieldOf("amount").forGetter(FluidStack::getAmount)
    ).apply(i, FluidStack::new));
    /**
     * The same codec object as CODEC; in NeoForge the two differ in how they handle an empty
     * stack.
     */
    public static final Codec<FluidStack> OPTIONAL_CODEC = CODEC;
    public static final StreamCodec<RegistryFriendlyByteBuf, FluidStack> OPTIONAL_STREAM_CODEC = StreamCodec.of(
            (buf, stack) -> {
                buf.writeVarInt(stack.getAmount());
                if (!stack.isEmpty()) buf.writeResourceLocation(BuiltInRegistries.FLUID.getKey(stack.getFluid()));
            },
            buf -> {
                int amount = buf.readVarInt();
                return amount <= 0 ? EMPTY : new FluidStack(BuiltInRegistries.FLUID.get(buf.readResourceLocation()), amount);
            });

    private final Fluid fluid;
    private int amount;

    public FluidStack(Fluid fluid, int amount) {
        this.fluid = fluid;
        this.amount = amount;
    }

    public boolean isEmpty() { return this == EMPTY || fluid == Fluids.EMPTY || amount <= 0; }
    public Fluid getFluid() { return isEmpty() ? Fluids.EMPTY : fluid; }
    public int getAmount() { return isEmpty() ? 0 : amount; }
    public void setAmount(int amount) { if (this != EMPTY) this.amount = amount; }
    public void grow(int n) { setAmount(amount + n); }
    public void shrink(int n) { setAmount(amount - n); }
    public boolean is(Fluid other) { return getFluid() == other; }
    public boolean is(net.minecraft.tags.TagKey<Fluid> tag) { return getFluid().builtInRegistryHolder().is(tag); }
    /** The fluid type's translated name ("fluid_type.<namespace>.<path>"). */
    public net.minecraft.network.chat.Component getHoverName() {
        return net.minecraft.network.chat.Component.translatable("fluid_type." + net.minecraft.core.registries.BuiltInRegistries.FLUID.getKey(getFluid()).toLanguageKey());
    }
    public FluidStack copy() { return isEmpty() ? EMPTY : new FluidStack(fluid, amount); }
    public FluidStack copyWithAmount(int n) { return isEmpty() ? EMPTY : new FluidStack(fluid, n); }

    public static boolean isSameFluid(FluidStack a, FluidStack b) { return a.getFluid() == b.getFluid(); }
    /**
     * This compares the fluid alone, because the stub stack has no data components; NeoForge's
     * version also requires equal components.
     */
    public static boolean isSameFluidSameComponents(FluidStack a, FluidStack b) { return isSameFluid(a, b); }
    public static boolean matches(FluidStack a, FluidStack b) { return isSameFluid(a, b) && a.getAmount() == b.getAmount(); }

    @Override public String toString() { return getAmount() + " " + getFluid(); }
}
