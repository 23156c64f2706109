/*
 * Sets up the mod when the loader constructs it. A legacy config file is migrated first, then
 * every deferred register, the two config specs, the geometry registry and the network listener
 * are attached. Data generation and common setup are hooked in as mod-bus listeners. Common setup
 * queues the compatibility hooks, and each hook runs only when its companion mod id is loaded. For
 * curios it also adds two player listeners to the game event bus.
 */
package it.callefen.modular_backpacks;

import it.callefen.modular_backpacks.advancements.ModTriggers;
import it.callefen.modular_backpacks.capability.ModAttachments;
import it.callefen.modular_backpacks.compat.curios.CuriosCommonCompat;
import it.callefen.modular_backpacks.compat.melded.MeldedRepairKitCompat;
import it.callefen.modular_backpacks.datagen.ModDataGenerators;
import it.callefen.modular_backpacks.items.BackpackItem;
import it.callefen.modular_backpacks.network.Networking;
import it.callefen.modular_backpacks.recipe.ModRecipeTypes;
import it.callefen.modular_backpacks.recipe.conditions.ModuleEnabledCondition;
import it.callefen.modular_backpacks.registry.BackpackArmorMaterial;
import it.callefen.modular_backpacks.registry.CreativeTabRegistry;
import it.callefen.modular_backpacks.registry.DataComponentRegistry;
import it.callefen.modular_backpacks.registry.GeometryRegistry;
import it.callefen.modular_backpacks.registry.ItemRegistry;
import it.callefen.modular_backpacks.registry.LootModifierRegistry;
import it.callefen.modular_backpacks.registry.MenuRegistry;
import it.callefen.modular_backpacks.registry.ModRecipeSerializers;
import it.callefen.modular_backpacks.registry.SoundRegistry;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.NeoForge;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Entry point of Modular Backpacks.
 *
 * <p>This class only wires the mod into Minecraft and NeoForge through
 * registries, configs, and common setup callbacks.</p>
 */
@Mod(ModularBackpacks.MODID)
public class ModularBackpacks {
    /**
     * The mod id names the logger and the config files used in the migration, and ModTriggers uses
     * it as the namespace of its register.
     */
    public static final String MODID = "modular_backpacks";
    public static final Logger LOGGER = LogManager.getLogger(MODID);

    public ModularBackpacks(IEventBus modEventBus, ModContainer modContainer) {
        // Runs before the config specs are registered below, so a copied server file is already in
        // place by then.
        migrateCommonConfigToServer();

        modEventBus.addListener(ModDataGenerators::gatherData);

        modEventBus.addListener(this::commonSetup);

        // Each deferred register must be attached to the mod bus here, during construction, or its
        // entries are never registered.
        ModTriggers.TRIGGERS.register(modEventBus);
        ModRecipeSerializers.SERIALIZERS.register(modEventBus);
        ModRecipeTypes.TYPES.register(modEventBus);
        ModuleEnabledCondition.CONDITION_CODECS.register(modEventBus);
        SoundRegistry.SOUNDS.register(modEventBus);
        ItemRegistry.ITEMS.register(modEventBus);
        MenuRegistry.MENUS.register(modEventBus);
        BackpackArmorMaterial.ARMOR_MATERIALS.register(modEventBus);
        CreativeTabRegistry.CREATIVE_TABS.register(modEventBus);
        LootModifierRegistry.LOOT_MODIFIERS.register(modEventBus);
        DataComponentRegistry.DATA_COMPONENTS.register(modEventBus);
        ModAttachments.register(modEventBus);

        // The spec named COMMON_SPEC is registered as the server config, which is why the
        // migration copies the old -common file to the -server name.
        modContainer.registerConfig(ModConfig.Type.SERVER, it.callefen.modular_backpacks.config.ModConfig.COMMON_SPEC);
        modContainer.registerConfig(ModConfig.Type.CLIENT, it.callefen.modular_backpacks.config.ModConfig.CLIENT_SPEC);

        GeometryRegistry.init();

        modEventBus.addListener(Networking::register);
    }

    /**
     * Copies the legacy common config file to the server config file when no server config exists yet.
     */
    private static void migrateCommonConfigToServer() {
        Path configDirectory = FMLPaths.CONFIGDIR.get();
        Path oldCommonConfig = configDirectory.resolve(MODID + "-common.toml");

        // Nothing happens when there is no legacy file or when a server file already exists, so an
        // existing server config is never overwritten; the legacy file itself is copied, not
        // moved, and stays in place.
        if (!Files.isRegularFile(oldCommonConfig)) {
            return;
        }

        Path serverConfig = configDirectory.resolve(MODID + "-server.toml");
        if (Files.exists(serverConfig)) {
            return;
        }

        try {
            Files.copy(oldCommonConfig, serverConfig);
            LOGGER.info("Migrated legacy common config to {}", serverConfig);
        } catch (IOException exception) {
            LOGGER.error("Failed to migrate common config to server config", exception);
        }
    }

    private void commonSetup(final FMLCommonSetupEvent event) {
        // enqueueWork defers these registrations to run one after another on the main thread
        // instead of on the parallel setup thread.
        event.enqueueWork(() -> {
            // Each branch runs only when that mod id is loaded, so the compat classes are not
            // touched otherwise.
            if (ModList.get().isLoaded("curios")) {
                CuriosCommonCompat.registerCuriosItems();
                // Login and clone are game events, so these listeners go on NeoForge.EVENT_BUS
                // rather than on the mod bus.
                NeoForge.EVENT_BUS.addListener(CuriosCommonCompat::onPlayerLoggedIn);
                NeoForge.EVENT_BUS.addListener(CuriosCommonCompat::onPlayerClone);
            }

            if (ModList.get().isLoaded("create")) {
                BackpackItem.registerCreateGogglesCompat();
                BackpackItem.registerCreateBacktankCompat();
            }

            if (ModList.get().isLoaded("melded")) {
                MeldedRepairKitCompat.register();
            }
        });
    }
}
