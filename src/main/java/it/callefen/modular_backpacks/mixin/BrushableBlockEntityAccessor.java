/*
 * Mixin accessor exposing the private loot table key and loot table seed of a brushable block
 * entity so other code can read them.
 */
package it.callefen.modular_backpacks.mixin;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.entity.BrushableBlockEntity;
import net.minecraft.world.level.storage.loot.LootTable;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(BrushableBlockEntity.class)
public interface BrushableBlockEntityAccessor {
    @Accessor("lootTable")
    ResourceKey<LootTable> modularBackpacks$getLootTable();

    @Accessor("lootTableSeed")
    long modularBackpacks$getLootTableSeed();
}
