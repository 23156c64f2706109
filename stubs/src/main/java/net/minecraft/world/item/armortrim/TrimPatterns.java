// Stand-in for Minecraft's TrimPatterns: lookup of a trim pattern by its smithing template.
package net.minecraft.world.item.armortrim;

import java.util.Optional;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.ItemStack;

public final class TrimPatterns {
    private TrimPatterns() {}

    /** The trim pattern whose template item is the given stack's item. */
    public static Optional<Holder.Reference<TrimPattern>> getFromTemplate(HolderLookup.Provider registries, ItemStack template) {
        return registries.lookupOrThrow(Registries.TRIM_PATTERN).listElements()
                .filter(pattern -> template.is(pattern.value().templateItem()))
                .findFirst();
    }
}
