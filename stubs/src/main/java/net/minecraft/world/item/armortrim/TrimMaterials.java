// Stand-in for Minecraft's TrimMaterials: the vanilla trim material keys, lookup by ingredient and a bootstrap.
package net.minecraft.world.item.armortrim;

import java.util.Optional;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.data.worldgen.BootstrapContext;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class TrimMaterials {
    public static final ResourceKey<TrimMaterial> QUARTZ = key("quartz");
    public static final ResourceKey<TrimMaterial> IRON = key("iron");
    public static final ResourceKey<TrimMaterial> NETHERITE = key("netherite");
    public static final ResourceKey<TrimMaterial> REDSTONE = key("redstone");
    public static final ResourceKey<TrimMaterial> COPPER = key("copper");
    public static final ResourceKey<TrimMaterial> GOLD = key("gold");
    public static final ResourceKey<TrimMaterial> EMERALD = key("emerald");
    public static final ResourceKey<TrimMaterial> DIAMOND = key("diamond");
    public static final ResourceKey<TrimMaterial> LAPIS = key("lapis");
    public static final ResourceKey<TrimMaterial> AMETHYST = key("amethyst");

    private TrimMaterials() {}

    private static ResourceKey<TrimMaterial> key(String name) {
        return ResourceKey.create(Registries.TRIM_MATERIAL, ResourceLocation.withDefaultNamespace(name));
    }

    /** The trim material whose ingredient is the given stack's item. */
    public static Optional<Holder.Reference<TrimMaterial>> getFromIngredient(HolderLookup.Provider registries, ItemStack ingredient) {
        return registries.lookupOrThrow(Registries.TRIM_MATERIAL).listElements()
                .filter(material -> ingredient.is(material.value().ingredient()))
                .findFirst();
    }

    public static void bootstrap(BootstrapContext<TrimMaterial> context) {
        register(context, QUARTZ, Items.QUARTZ);
        register(context, IRON, Items.IRON_INGOT);
        register(context, NETHERITE, Items.NETHERITE_INGOT);
        register(context, REDSTONE, Items.REDSTONE);
        register(context, COPPER, Items.COPPER_INGOT);
        register(context, GOLD, Items.GOLD_INGOT);
        register(context, EMERALD, Items.EMERALD);
        register(context, DIAMOND, Items.DIAMOND);
        register(context, LAPIS, Items.LAPIS_LAZULI);
        register(context, AMETHYST, Items.AMETHYST_SHARD);
    }

    private static void register(BootstrapContext<TrimMaterial> context, ResourceKey<TrimMaterial> key, Item ingredient) {
        String name = key.location().getPath();
        // The description gets no colour style and the material no item model index, unlike
        // Minecraft's bootstrap, which colours each material name.
        context.register(key, new TrimMaterial(name, ingredient.builtInRegistryHolder(), Component.translatable("trim_material." + key.location().getNamespace() + "." + name)));
    }
}
