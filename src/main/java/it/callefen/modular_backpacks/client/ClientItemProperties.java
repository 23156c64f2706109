/*
 * During client setup, registers four item model properties. Two are backpack numbers from
 * BackpackTrimMaterialIndex, for the trim material and the cosmetic button material, and both are
 * passed unclamped. The other two are the backpack's dyed flag and the echo pouch's linked flag.
 */
package it.callefen.modular_backpacks.client;

import it.callefen.modular_backpacks.items.EchoPouchItem;
import it.callefen.modular_backpacks.registry.ItemRegistry;

import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.component.CustomData;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;

@EventBusSubscriber(modid = "modular_backpacks", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class ClientItemProperties {
    private ClientItemProperties() {
    }

    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        // enqueueWork defers the registrations to the main thread, because setup event handlers
        // run in parallel across mods.
        event.enqueueWork(() -> {
            // Reads 0 for an untrimmed backpack and 1 to n for an indexed material. unclamped
            // keeps the values above 1 intact.
            ItemProperties.register(
                    ItemRegistry.BACKPACK.get(),
                    ResourceLocation.fromNamespaceAndPath("modular_backpacks", "trim_material"),
                    BackpackTrimMaterialIndex.unclamped((stack, level, entity, seed) -> BackpackTrimMaterialIndex.getPropertyValue(stack))
            );
            // Register "dyed" property: 1.0 if backpack_dye exists, 0.0 otherwise
            ItemProperties.register(
                    ItemRegistry.BACKPACK.get(),
                    ResourceLocation.fromNamespaceAndPath("modular_backpacks", "dyed"),
                    (stack, level, entity, seed) -> {
                        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
                        // Only an int tag counts. A backpack_dye stored as another tag type, or a
                        // stack without custom data, reads as undyed.
                        return tag.contains("backpack_dye", 3 /* TAG_INT */) ? 1.0F : 0.0F;
                    }
            );
            // Register "cosmetic_button_material" property
            ItemProperties.register(
                    ItemRegistry.BACKPACK.get(),
                    ResourceLocation.fromNamespaceAndPath("modular_backpacks", "cosmetic_button_material"),
                    BackpackTrimMaterialIndex.unclamped((stack, level, entity, seed) -> BackpackTrimMaterialIndex.getCosmeticButtonPropertyValue(stack))
            );
            // Register "linked" property for echo pouch (0.0 = unlinked, 1.0 = linked)
            ItemProperties.register(
                    ItemRegistry.ECHO_POUCH.get(),
                    ResourceLocation.fromNamespaceAndPath("modular_backpacks", "linked"),
                    (stack, level, entity, seed) -> EchoPouchItem.getLinkedSensorId(stack) != null ? 1.0F : 0.0F
            );
        });
    }
}
