// Stand-in for Minecraft's CookingBookCategory: the recipe-book tab of a furnace recipe.
package net.minecraft.world.item.crafting;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

/**
 * Unlike the game's enum, this one has no stream codec and does not implement StringRepresentable.
 */
public enum CookingBookCategory {
    FOOD("food"),
    BLOCKS("blocks"),
    MISC("misc");

    public static final Codec<CookingBookCategory> CODEC = Codec.STRING.comapFlatMap(name -> {
        for (CookingBookCategory category : values()) if (category.name.equals(name)) return DataResult.success(category);
        return DataResult.error(() -> "Unknown cooking book category: " + name);
    }, CookingBookCategory::getSerializedName);

    private final String name;

    CookingBookCategory(String name) { this.name = name; }

    public String getSerializedName() { return name; }
}
