/*
 * A recipe load condition that keeps a recipe only while the common-config toggle for a named
 * module is on. CODEC reads a single "module" string, and CONDITION_CODECS registers that codec so
 * NeoForge can decode conditions of this type. test maps the module name to its config value.
 * Names it does not recognize log an error and count as false, which drops the recipe.
 */
package it.callefen.modular_backpacks.recipe.conditions;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import it.callefen.modular_backpacks.ModularBackpacks;
import it.callefen.modular_backpacks.config.ModConfig;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.common.conditions.ICondition;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

public record ModuleEnabledCondition(String module) implements ICondition {
    public static final MapCodec<ModuleEnabledCondition> CODEC = RecordCodecBuilder.mapCodec(instance ->
            instance.group(Codec.STRING.fieldOf("module").forGetter(ModuleEnabledCondition::module))
                    .apply(instance, ModuleEnabledCondition::new));
    public static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath("modular_backpacks", "module_enabled");

    /**
     * Registers CODEC under ID, where NeoForge finds the codec of a module_enabled condition. Must
     * be registered on the mod bus.
     */
    public static final DeferredRegister<MapCodec<? extends ICondition>> CONDITION_CODECS =
            DeferredRegister.create(NeoForgeRegistries.Keys.CONDITION_CODECS, ModularBackpacks.MODID);

    static {
        // Runs when the class loads. The name "module_enabled", under MODID, is the key data files
        // use to select this condition.
        CONDITION_CODECS.register("module_enabled", () -> CODEC);
    }

    @Override
    public boolean test(IContext context) {
        // Uses the default-locale toLowerCase and then trims, so " Quiver " matches "quiver". Any
        // other spelling, such as "farming pot" with a space, falls through to the default branch.
        return switch (module.toLowerCase().trim()) {
            case "pouch" -> ModConfig.COMMON.enablePouch.get();
            case "latched_pouch" -> ModConfig.COMMON.enableLatchedPouch.get();
            case "studded_pouch" -> ModConfig.COMMON.enableStuddedPouch.get();
            case "echo_pouch" -> ModConfig.COMMON.enableEchoPouch.get();
            case "quiver" -> ModConfig.COMMON.enableQuiver.get();
            case "gilded_quiver" -> ModConfig.COMMON.enableGildedQuiver.get();
            case "farming_pot" -> ModConfig.COMMON.enableFarmingPot.get();
            case "gilded_farming_pot" -> ModConfig.COMMON.enableGildedFarmingPot.get();
            case "cooking_pot" -> ModConfig.COMMON.enableCookingPot.get();
            case "buckler" -> ModConfig.COMMON.enableBuckler.get();
            case "reinforced_buckler" -> ModConfig.COMMON.enableReinforcedBuckler.get();
            case "netherite_buckler" -> ModConfig.COMMON.enableNetheriteBuckler.get();
            case "sack" -> ModConfig.COMMON.enableSack.get();
            case "phantom_stitch_sack" -> ModConfig.COMMON.enablePhantomStitchSack.get();
            case "climbing_gear" -> ModConfig.COMMON.enableClimbingGear.get();
            case "potion_pouch" -> ModConfig.COMMON.enablePotionPouch.get();
            case "potion_bag" -> ModConfig.COMMON.enablePotionBag.get();
            case "toolbox" -> ModConfig.COMMON.enableToolbox.get();
            case "crafting_station" -> ModConfig.COMMON.enableCraftingStation.get();
            case "copper_tank" -> ModConfig.COMMON.enableCopperTank.get();
            case "obsidian_tank" -> ModConfig.COMMON.enableObsidianTank.get();
            case "glider" -> ModConfig.COMMON.enableGlider.get();
            // An unknown module logs an error and yields false, so the recipe is left out.
            default -> {
                ModularBackpacks.LOGGER.error("Unknown module in ModuleEnabledCondition: {}", module);
                yield false;
            }
        };
    }

    @Override
    public MapCodec<? extends ICondition> codec() {
        return CODEC;
    }
}
