/*
 * Holds tag keys for items and enchantments. Which entries belong to each tag is set by data pack
 * tag files at the matching paths, so membership can change without code changes. The nested
 * classes only group the keys by registry.
 */
package it.callefen.modular_backpacks.registry;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;

public final class ModTags {
    private ModTags() {
    }

    public static final class Items {
        /**
         * Item tag read from enchantable/backpack. Its members come entirely from that tag file.
         */
        public static final TagKey<Item> BACKPACK_ENCHANTABLE = TagKey.create(
                net.minecraft.core.registries.Registries.ITEM,
                ResourceLocation.fromNamespaceAndPath("modular_backpacks", "enchantable/backpack")
        );

        /**
         * Stacks whose item is in this tag are refused by BackpackStorageBlacklist.isBlacklisted,
         * on top of the refusal of every backpack.
         */
        public static final TagKey<Item> BACKPACK_BLACKLIST = TagKey.create(
                net.minecraft.core.registries.Registries.ITEM,
                ResourceLocation.fromNamespaceAndPath("modular_backpacks", "backpack_blacklist")
        );
    }

    public static final class Enchantments {
        /**
         * Enchantment tag key. Its members come from the tag JSON at
         * exclusive_set/packing_linking.
         */
        public static final TagKey<net.minecraft.world.item.enchantment.Enchantment> PACKING_LINKING_EXCLUSIVE = TagKey.create(
                net.minecraft.core.registries.Registries.ENCHANTMENT,
                ResourceLocation.fromNamespaceAndPath("modular_backpacks", "exclusive_set/packing_linking")
        );
    }
}
