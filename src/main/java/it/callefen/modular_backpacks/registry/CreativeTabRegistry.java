/*
 * Registers one creative tab that uses the backpack as its icon and fills its contents from
 * ItemRegistry holders. Five items are always listed. Every other item is gated by its own boolean
 * in ModConfig.COMMON, and that flag is read when the tab contents are generated, not when the tab
 * is registered. Disabled items are still registered and only hidden from this tab. The tab
 * depends on ItemRegistry's deferred holders, so none of its suppliers may run before item
 * registration has finished.
 */
package it.callefen.modular_backpacks.registry;

import it.callefen.modular_backpacks.config.ModConfig;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Creative tab listing the mod's items; optional items appear only when enabled in the config.
 */
public class CreativeTabRegistry {
    /**
     * Like the other deferred registers, this creates the tab only once it is attached to the mod
     * event bus.
     */
    public static final DeferredRegister<CreativeModeTab> CREATIVE_TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "modular_backpacks");

    /**
     * The icon is wrapped in a supplier so ItemRegistry.BACKPACK.get() is not called while the tab
     * is being built, which could happen before the item holder is bound.
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> TAB = CREATIVE_TABS.register("modular_backpacks_tab", () -> CreativeModeTab.builder()
            .title(Component.translatable("itemGroup.modular_backpacks"))
            .icon(() -> new ItemStack(ItemRegistry.BACKPACK.get()))
            .displayItems((params, output) -> {
                // The tab shows items in the order of these accept calls. These five ignore the
                // config.
                output.accept(ItemRegistry.BACKPACK.get());
                output.accept(ItemRegistry.HORIZON_ARMOR_TRIM_SMITHING_TEMPLATE.get());
                output.accept(ItemRegistry.FOSSILIZED_FRUIT.get());
                output.accept(ItemRegistry.SHRIMP.get());
                output.accept(ItemRegistry.BAT_BANNER_PATTERN.get());

                // Each line adds its item only when its own config flag is true. Adding a new
                // optional item needs a config entry, a registry entry and a line here, or it will
                // never appear in the tab.
                if (ModConfig.COMMON.enablePouch.get()) output.accept(ItemRegistry.POUCH.get());
                if (ModConfig.COMMON.enableLatchedPouch.get()) output.accept(ItemRegistry.LATCHED_POUCH.get());
                if (ModConfig.COMMON.enableStuddedPouch.get()) output.accept(ItemRegistry.STUDDED_POUCH.get());
                if (ModConfig.COMMON.enableEchoPouch.get()) output.accept(ItemRegistry.ECHO_POUCH.get());
                if (ModConfig.COMMON.enableQuiver.get()) output.accept(ItemRegistry.QUIVER.get());
                if (ModConfig.COMMON.enableGildedQuiver.get()) output.accept(ItemRegistry.GILDED_QUIVER.get());
                if (ModConfig.COMMON.enableFarmingPot.get()) output.accept(ItemRegistry.FARMING_POT.get());
                if (ModConfig.COMMON.enableGildedFarmingPot.get()) output.accept(ItemRegistry.GILDED_FARMING_POT.get());
                if (ModConfig.COMMON.enableCookingPot.get()) output.accept(ItemRegistry.COOKING_POT.get());
                if (ModConfig.COMMON.enableBuckler.get()) output.accept(ItemRegistry.BUCKLER.get());
                if (ModConfig.COMMON.enableReinforcedBuckler.get()) output.accept(ItemRegistry.REINFORCED_BUCKLER.get());
                if (ModConfig.COMMON.enableNetheriteBuckler.get()) output.accept(ItemRegistry.NETHERITE_BUCKLER.get());
                if (ModConfig.COMMON.enableSack.get()) output.accept(ItemRegistry.SACK.get());
                if (ModConfig.COMMON.enablePhantomStitchSack.get()) output.accept(ItemRegistry.PHANTOM_STITCH_SACK.get());
                if (ModConfig.COMMON.enableClimbingGear.get()) output.accept(ItemRegistry.CLIMBING_GEAR.get());
                if (ModConfig.COMMON.enablePotionPouch.get()) output.accept(ItemRegistry.POTION_POUCH.get());
                if (ModConfig.COMMON.enablePotionBag.get()) output.accept(ItemRegistry.POTION_BAG.get());
                if (ModConfig.COMMON.enableToolbox.get()) output.accept(ItemRegistry.TOOLBOX.get());
                if (ModConfig.COMMON.enableCraftingStation.get()) output.accept(ItemRegistry.CRAFTING_STATION.get());
                if (ModConfig.COMMON.enableBagOWind.get()) output.accept(ItemRegistry.BAG_O_WIND.get());
                if (ModConfig.COMMON.enableAncientSieve.get()) output.accept(ItemRegistry.ANCIENT_SIEVE.get());
                if (ModConfig.COMMON.enableCopperTank.get()) output.accept(ItemRegistry.COPPER_TANK.get());
                if (ModConfig.COMMON.enableObsidianTank.get()) output.accept(ItemRegistry.OBSIDIAN_TANK.get());
                // The glider comes last, so when it is enabled it sits at the end of the tab.
                if (ModConfig.COMMON.enableGlider.get()) output.accept(ItemRegistry.GLIDER.get());
            })
            .build());
}
