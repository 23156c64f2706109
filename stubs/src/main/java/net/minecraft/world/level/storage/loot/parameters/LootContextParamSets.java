// Stand-in for Minecraft's LootContextParamSets: the parameter sets of the vanilla kinds of loot roll.
package net.minecraft.world.level.storage.loot.parameters;

public final class LootContextParamSets {
    public static final LootContextParamSet CHEST = LootContextParamSet.builder()
            .required(LootContextParams.ORIGIN).optional(LootContextParams.THIS_ENTITY).build();
    public static final LootContextParamSet ARCHAEOLOGY = LootContextParamSet.builder()
            .required(LootContextParams.ORIGIN).optional(LootContextParams.THIS_ENTITY).optional(LootContextParams.TOOL).build();

    private LootContextParamSets() {}
}
