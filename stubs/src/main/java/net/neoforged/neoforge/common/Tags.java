// Stand-in for NeoForge's Tags: the shared "c:" tag keys.
package net.neoforged.neoforge.common;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public final class Tags {
    private Tags() {}

    public static final class Items {
        public static final TagKey<net.minecraft.world.item.Item> STRINGS = tag("strings");

        private Items() {}

        private static TagKey<net.minecraft.world.item.Item> tag(String name) {
            return TagKey.create(Registries.ITEM, ResourceLocation.fromNamespaceAndPath("c", name));
        }
    }
}
