// Stand-in for Minecraft's Potions: the vanilla potions without effects, registered in the potion registry.
package net.minecraft.world.item.alchemy;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

// Only the effect-less base potions: effects belong to the mob effect stand-ins.
public final class Potions {
    public static final Holder<Potion> WATER = register("water", new Potion());
    public static final Holder<Potion> AWKWARD = register("awkward", new Potion());

    private Potions() {}

    private static Holder<Potion> register(String name, Potion potion) {
        return BuiltInRegistries.POTION.register(ResourceKey.create(Registries.POTION, ResourceLocation.withDefaultNamespace(name)), potion);
    }
}
