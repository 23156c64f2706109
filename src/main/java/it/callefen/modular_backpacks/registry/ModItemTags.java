/*
 * Holds one item tag key, created once when the class loads, as a shared constant for other code
 * to refer to.
 */
package it.callefen.modular_backpacks.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;

public final class ModItemTags {

    private ModItemTags() {}

    /**
     * Key id is modular_backpacks:backpack_blacklist; its member items come from tag data, not
     * from this class.
     */
    public static final TagKey<Item> BACKPACK_BLACKLIST =
            TagKey.m_203882_(Registries.f_256913_, new ResourceLocation("modular_backpacks", "backpack_blacklist"));
}
