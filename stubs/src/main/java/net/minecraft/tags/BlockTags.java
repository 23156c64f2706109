// Stand-in for Minecraft's BlockTags: vanilla block tag keys.
package net.minecraft.tags;

import java.util.List;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public final class BlockTags {
    public static final TagKey<Block> CLIMBABLE = create("climbable");

    static {
        // Vanilla's data files fill this tag; the stand-in has no data pack, so bind it here.
        BuiltInRegistries.BLOCK.bindTag(CLIMBABLE, List.of(Blocks.LADDER, Blocks.VINE));
    }

    private BlockTags() {}

    public static TagKey<Block> create(ResourceLocation id) { return TagKey.create(Registries.BLOCK, id); }

    private static TagKey<Block> create(String name) { return create(ResourceLocation.withDefaultNamespace(name)); }
}
