package it.callefen.modular_backpacks.datagen;

import it.callefen.modular_backpacks.ModularBackpacks;
import it.callefen.modular_backpacks.events.ItemModelGen;
import it.callefen.modular_backpacks.events.ItemRecipeGen;
import it.callefen.modular_backpacks.registry.EnchantmentRegistry;
import it.callefen.modular_backpacks.registry.TrimPatternRegistry;

import java.util.Set;
import java.util.concurrent.CompletableFuture;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.RegistrySetBuilder;
import net.minecraft.core.registries.Registries;
import net.minecraft.data.DataGenerator;
import net.minecraft.data.PackOutput;
import net.neoforged.neoforge.common.data.DatapackBuiltinEntriesProvider;
import net.neoforged.neoforge.common.data.ExistingFileHelper;
import net.neoforged.neoforge.data.event.GatherDataEvent;

/**
 * Adds the mod's data providers. Listens on the mod bus (added in the ModularBackpacks
 * constructor); the event fires only in a data run.
 */
public final class ModDataGenerators {
    private ModDataGenerators() {
    }

    public static void gatherData(GatherDataEvent event) {
        DataGenerator generator = event.getGenerator();
        PackOutput output = generator.getPackOutput();
        CompletableFuture<HolderLookup.Provider> lookupProvider = event.getLookupProvider();
        ExistingFileHelper existingFileHelper = event.getExistingFileHelper();

        // Both write models/item/backpack.json. Providers run one after another in the order
        // added, so the trim provider's file, the one with the trim_material, dyed and
        // cosmetic_button_material overrides the item needs, overwrites ItemModelGen's plain one.
        generator.addProvider(event.includeClient(), new ItemModelGen(output, existingFileHelper));
        generator.addProvider(event.includeClient(), new BackpackTrimAssetProvider(output));

        generator.addProvider(event.includeServer(), new ItemRecipeGen(output, lookupProvider));
        // The enchantments and the horizon trim pattern are data in 1.21, written from their
        // bootstrap methods.
        generator.addProvider(event.includeServer(), new DatapackBuiltinEntriesProvider(
                output,
                lookupProvider,
                new RegistrySetBuilder()
                        .add(Registries.ENCHANTMENT, EnchantmentRegistry::bootstrap)
                        .add(Registries.TRIM_PATTERN, TrimPatternRegistry::bootstrap),
                Set.of(ModularBackpacks.MODID)));
    }
}
