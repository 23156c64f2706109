package it.callefen.modular_backpacks.capability;

import it.callefen.modular_backpacks.items.CookingPotItem;
import it.callefen.modular_backpacks.items.CopperTankItem;
import it.callefen.modular_backpacks.items.CraftingStationItem;
import it.callefen.modular_backpacks.items.FarmingPotItem;
import it.callefen.modular_backpacks.items.PotionPouchItem;
import it.callefen.modular_backpacks.items.PouchItem;
import it.callefen.modular_backpacks.items.QuiverItem;
import it.callefen.modular_backpacks.items.SackItem;
import it.callefen.modular_backpacks.items.ToolboxItem;
import it.callefen.modular_backpacks.registry.ItemRegistry;

import net.minecraft.core.RegistryAccess;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.Items;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/**
 * Listens on the mod bus, where RegisterCapabilitiesEvent is fired.
 */
@EventBusSubscriber(modid = "modular_backpacks", bus = EventBusSubscriber.Bus.MOD)
public final class ModItemCapabilities {
    private ModItemCapabilities() {}

    @SubscribeEvent
    public static void registerCapabilities(RegisterCapabilitiesEvent event) {
        // No level is available in the provider, so the backpack handler is built against the
        // running server's registries, and saves its changes into the stack, or against
        // RegistryAccess.EMPTY when none runs.
        event.registerItem(
                Capabilities.ItemHandler.ITEM,
                (stack, ctx) -> {
                    MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
                    return BackpackCapabilityProvider.createHandlerFor(stack, server != null ? server.registryAccess() : RegistryAccess.EMPTY, server != null);
                },
                ItemRegistry.BACKPACK.get()
        );
        // The vanilla jukebox item exposes an item handler, so every jukebox stack answers this
        // capability query.
        event.registerItem(
                Capabilities.ItemHandler.ITEM,
                (stack, ctx) -> {
                    MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
                    return new JukeboxModuleCapability(stack, server != null ? server.registryAccess() : RegistryAccess.EMPTY);
                },
                Items.JUKEBOX
        );
        // Each module item registers its own providers. An item added without a call here exposes
        // no handler.
        PouchItem.registerCapabilities(event);
        PotionPouchItem.registerCapabilities(event);
        SackItem.registerCapabilities(event);
        QuiverItem.registerCapabilities(event);
        FarmingPotItem.registerCapabilities(event);
        CookingPotItem.registerCapabilities(event);
        ToolboxItem.registerCapabilities(event);
        CraftingStationItem.registerCapabilities(event);
        CopperTankItem.registerCapabilities(event);
    }
}
