// Stand-in for Minecraft's ItemTags: vanilla item tag keys.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

/**
 * Item tag keys; the constants use the minecraft namespace.
 */
public final class ItemTags {
    public static final TagKey<Item> WOOL = create("wool");
    public static final TagKey<Item> PLANKS = create("planks");
    public static final TagKey<Item> TERRACOTTA = create("terracotta");
    public static final TagKey<Item> TRIM_MATERIALS = create("trim_materials");

    private ItemTags() {}

    public static TagKey<Item> create(ResourceLocation id) { return TagKey.create(Registries.ITEM, id); }

    private static TagKey<Item> create(String name) { return create(ResourceLocation.withDefaultNamespace(name)); }
}
