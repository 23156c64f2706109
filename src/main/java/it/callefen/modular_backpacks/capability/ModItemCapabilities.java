/*
 * Registers item handler capabilities when the mod bus capability event fires. It registers
 * backpacks and jukeboxes here and hands the same event to each module item's own
 * registerCapabilities. The two serverRegistriesOr overloads let handlers reach the running
 * server's registries outside any level, and give the caller's fallback when none runs.
 */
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

import net.minecraft.core.HolderLookup;
import net.minecraft.core.RegistryAccess;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.Items;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

@EventBusSubscriber(modid = "modular_backpacks", bus = EventBusSubscriber.Bus.MOD)
public final class ModItemCapabilities {
    private ModItemCapabilities() {}

    /**
     * The running server's registries, for capability handlers, which have no level at hand, or
     * the fallback when no server runs.
     */
    public static RegistryAccess serverRegistriesOr(RegistryAccess fallback) {
        // getCurrentServer returns null when no server is running.
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        return server != null ? server.registryAccess() : fallback;
    }

    /**
     * Overload for callers holding only a HolderLookup.Provider; RegistryAccess implements it, so
     * the server's registries fit either return type.
     */
    public static HolderLookup.Provider serverRegistriesOr(HolderLookup.Provider fallback) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        return server != null ? server.registryAccess() : fallback;
    }

    @SubscribeEvent
    public static void registerCapabilities(RegisterCapabilitiesEvent event) {
        // No level is available in the provider, so the backpack handler is built against the
        // running server's registries, and saves its changes into the stack, or against
        // RegistryAccess.EMPTY when none runs.
        event.registerItem(
                Capabilities.ItemHandler.ITEM,
                (stack, ctx) -> {
                    RegistryAccess registries = serverRegistriesOr(RegistryAccess.EMPTY);
                    // The flag compares by reference with the EMPTY constant, so it is false
                    // exactly when the fallback was taken.
                    return BackpackCapabilityProvider.createHandlerFor(stack, registries, registries != RegistryAccess.EMPTY);
                },
                ItemRegistry.BACKPACK.get()
        );
        event.registerItem(
                Capabilities.ItemHandler.ITEM,
                (stack, ctx) -> new JukeboxModuleCapability(stack, serverRegistriesOr(RegistryAccess.EMPTY)),
                Items.JUKEBOX
        );
        // Each module item adds its own providers to this same event, so all item capabilities are
        // registered in this one handler.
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
