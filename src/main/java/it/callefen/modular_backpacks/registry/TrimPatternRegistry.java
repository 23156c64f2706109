/*
 * Defines one armour trim pattern for data generation. HORIZON names the pattern, and bootstrap
 * writes its definition, linking it to the mod's smithing template item and a translatable
 * description.
 */
package it.callefen.modular_backpacks.registry;

import net.minecraft.core.HolderGetter;
import net.minecraft.core.registries.Registries;
import net.minecraft.data.worldgen.BootstrapContext;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.armortrim.TrimPattern;

public final class TrimPatternRegistry {
    public static final ResourceKey<TrimPattern> HORIZON = ResourceKey.create(
            Registries.TRIM_PATTERN,
            ResourceLocation.fromNamespaceAndPath("modular_backpacks", "horizon")
    );

    private TrimPatternRegistry() {
    }

    public static void bootstrap(BootstrapContext<TrimPattern> context) {
        // getOrThrow fails if the template item's key is missing from the item lookup, so the item
        // must be registered before this bootstrap runs.
        HolderGetter<Item> items = context.lookup(Registries.ITEM);

        // The asset id reuses the key's path "horizon", which sets where the trim textures are
        // looked up. The trailing false is the decal flag.
        context.register(HORIZON, new TrimPattern(
                ResourceLocation.fromNamespaceAndPath("modular_backpacks", "horizon"),
                items.getOrThrow(ItemRegistry.HORIZON_ARMOR_TRIM_SMITHING_TEMPLATE.getKey()),
                Component.translatable("trim_pattern.modular_backpacks.horizon"),
                false
        ));
    }
}
