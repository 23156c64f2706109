/*
 * Registers two global loot modifier codecs under modular_backpacks. Loot modifier JSON whose type
 * is modular_backpacks:linking_book or modular_backpacks:bag_o_wind_vault is decoded by the
 * matching class's CODEC.
 */
package it.callefen.modular_backpacks.registry;

import com.mojang.serialization.MapCodec;

import it.callefen.modular_backpacks.loot.BagOWindVaultLootModifier;
import it.callefen.modular_backpacks.loot.LinkingBookLootModifier;

import net.neoforged.neoforge.common.loot.IGlobalLootModifier;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/**
 * Global loot modifier codecs registered by the mod.
 */
public class LootModifierRegistry {
    public static final DeferredRegister<MapCodec<? extends IGlobalLootModifier>> LOOT_MODIFIERS =
            DeferredRegister.create(NeoForgeRegistries.Keys.GLOBAL_LOOT_MODIFIER_SERIALIZERS, "modular_backpacks");

    /**
     * Only the codec is registered here. Whether a modifier runs, and on which loot tables, is
     * decided by its JSON and conditions.
     */
    public static final DeferredHolder<MapCodec<? extends IGlobalLootModifier>, MapCodec<LinkingBookLootModifier>> LINKING_BOOK =
            LOOT_MODIFIERS.register("linking_book", () -> LinkingBookLootModifier.CODEC);

    /**
     * The supplier returns the existing static CODEC rather than creating a new instance.
     */
    public static final DeferredHolder<MapCodec<? extends IGlobalLootModifier>, MapCodec<BagOWindVaultLootModifier>> BAG_O_WIND_VAULT =
            LOOT_MODIFIERS.register("bag_o_wind_vault", () -> BagOWindVaultLootModifier.CODEC);
}
