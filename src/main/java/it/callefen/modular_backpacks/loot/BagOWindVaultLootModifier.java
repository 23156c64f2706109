package it.callefen.modular_backpacks.loot;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import it.callefen.modular_backpacks.registry.ItemRegistry;
import it.callefen.modular_backpacks.registry.LootModifierRegistry;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.neoforged.neoforge.common.loot.IGlobalLootModifier;
import net.neoforged.neoforge.common.loot.LootModifier;

/**
 * Global loot modifier that can swap one item of a trial chamber vault roll for a Bag'o'Wind.
 * Conditions come from the modifier's JSON through codecStart.
 */
public class BagOWindVaultLootModifier extends LootModifier {
    public static final MapCodec<BagOWindVaultLootModifier> CODEC = RecordCodecBuilder.mapCodec(inst -> LootModifier.codecStart(inst).apply(inst, BagOWindVaultLootModifier::new));

    public BagOWindVaultLootModifier(LootItemCondition[] conditions) {
        super(conditions);
    }

    @Override
    protected ObjectArrayList<ItemStack> doApply(ObjectArrayList<ItemStack> generatedLoot, LootContext context) {
        // Only vanilla loot tables are considered
        ResourceLocation tableId = context.getQueriedLootTableId();
        // Tables from other namespaces pass through untouched, even if their path matches a vault
        // path.
        if (!tableId.getNamespace().equals("minecraft")) return generatedLoot;

        // Detect vault loot by loot table path
        String path = tableId.getPath();

        // Only apply to trial vault loot: reward and reward_ominous_unique
        boolean isVault = path.equals("chests/trial_chambers/reward") ||
                path.equals("chests/trial_chambers/reward_ominous_unique");

        // Only these two exact paths reach the roll. With this filter, the startsWith check below
        // can only match reward_ominous_unique.
        if (!isVault) return generatedLoot;

        // Vault chance: 0.03F, Ominous vault chance: 0.08F
        float chance = (path.startsWith("chests/trial_chambers/reward_ominous")) ? 0.08F : 0.03F;

        // If we roll the chance, replace one random item in the loot output with Bag'o'Wind
        if (context.getRandom().nextFloat() < chance && !generatedLoot.isEmpty()) {
            // The isEmpty check runs before this, so size is at least 1. nextInt(0) would throw.
            int index = context.getRandom().nextInt(generatedLoot.size());
            // The item is swapped, not added, so the roll keeps the same number of stacks. The
            // displaced stack is lost.
            generatedLoot.set(index, new ItemStack(ItemRegistry.BAG_O_WIND.get()));
        }

        return generatedLoot;
    }

    @Override
    public MapCodec<? extends IGlobalLootModifier> codec() {
        return LootModifierRegistry.BAG_O_WIND_VAULT.get();
    }
}
