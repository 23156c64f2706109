// Stand-in for Minecraft's CraftingBookCategory: the recipe-book tab of a crafting recipe.
package net.minecraft.world.item.crafting;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

public enum CraftingBookCategory {
    BUILDING("building", 0),
    REDSTONE("redstone", 1),
    EQUIPMENT("equipment", 2),
    MISC("misc", 3);

    public static final Codec<CraftingBookCategory> CODEC = Codec.STRING.comapFlatMap(CraftingBookCategory::byName, CraftingBookCategory::getSerializedName);
    public static final StreamCodec<FriendlyByteBuf, CraftingBookCategory> STREAM_CODEC = StreamCodec.of(
            (buf, category) -> buf.writeVarInt(category.id), buf -> byId(buf.readVarInt()));

    private final String name;
    private final int id;

    CraftingBookCategory(String name, int id) {
        this.name = name;
        this.id = id;
    }

    public String getSerializedName() { return name; }

    private static DataResult<CraftingBookCategory> byName(String name) {
        for (CraftingBookCategory category : values()) if (category.name.equals(name)) return DataResult.success(category);
        return DataResult.error(() -> "Unknown crafting book category: " + name);
    }

    private static CraftingBookCategory byId(int id) {
        for (CraftingBookCategory category : values()) if (category.id == id) return category;
        // An unknown id gives MISC here, unlike Minecraft, which falls back to the id-0 category,
        // BUILDING.
        return MISC;
    }
}
