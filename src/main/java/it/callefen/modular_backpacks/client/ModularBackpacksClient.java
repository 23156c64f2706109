/*
 * Client-side wiring for the backpack mod on the NeoForge mod bus, plus a nested game-bus handler
 * class that keeps almost all client state in static fields. The mod-bus methods add optional
 * resource packs, the backpack screen, model and render layers, two HUD layers and an item tint,
 * and client setup also registers the nested class on the game event bus. Key, mouse and screen
 * handlers in the nested class only set pending open, close and reopen flags, and the per-tick
 * handler consumes them after it has driven the sieve target dot, lantern toggles, module-state
 * sync, climbing hops and jukebox playback. Module lookups share a four-slot cache per player that
 * is refilled at most once per game tick, and jukebox control reaches the OpenAL source behind
 * each sound instance through accessor interfaces.
 */
package it.callefen.modular_backpacks.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import it.callefen.modular_backpacks.capability.BackpackCapabilityProvider;
import it.callefen.modular_backpacks.client.gui.BackpackScreen;
import it.callefen.modular_backpacks.client.layers.AncientSieveHeldLayer;
import it.callefen.modular_backpacks.client.menu.BackpackMenu;
import it.callefen.modular_backpacks.client.models.BackpackArmorModel;
import it.callefen.modular_backpacks.client.models.BackpackModel;
import it.callefen.modular_backpacks.client.sound.FollowingJukeboxSoundInstance;
import it.callefen.modular_backpacks.compat.EquippedBackpackHelper;
import it.callefen.modular_backpacks.compat.cobblemon.CobblemonPokedexScanClient;
import it.callefen.modular_backpacks.compat.cobblemon.PokedexModuleHeldLayer;
import it.callefen.modular_backpacks.compat.curios.CuriosClientCompat;
import it.callefen.modular_backpacks.compat.lootr.LootrCompat;
import it.callefen.modular_backpacks.config.ModConfig;
import it.callefen.modular_backpacks.epicora.geometry.util.GeometryLoader;
import it.callefen.modular_backpacks.network.Networking;
import it.callefen.modular_backpacks.network.packets.ServerboundEtchedJukeboxEndedPacket;
import it.callefen.modular_backpacks.network.packets.ServerboundResetAncientSievePacket;
import it.callefen.modular_backpacks.network.packets.ServerboundSyncLanternModuleStatePacket;
import it.callefen.modular_backpacks.network.packets.ServerboundUseAncientSievePacket;
import it.callefen.modular_backpacks.network.packets.SyncAncientSieveModuleStatePacket;
import it.callefen.modular_backpacks.network.packets.SyncJukeboxModulePlaybackPacket;
import it.callefen.modular_backpacks.network.packets.SyncSpyglassModuleStatePacket;
import it.callefen.modular_backpacks.network.packets.ToggleBackpackPacket;
import it.callefen.modular_backpacks.network.packets.ToggleModuleTabPacket;
import it.callefen.modular_backpacks.network.packets.TryClimbingHopPacket;
import it.callefen.modular_backpacks.network.packets.UpdateClimbingInputPacket;
import it.callefen.modular_backpacks.registry.ItemRegistry;
import it.callefen.modular_backpacks.registry.MenuRegistry;
import it.callefen.modular_backpacks.registry.SoundRegistry;

import java.awt.Color;
import java.nio.file.Path;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackLocationInfo;
import net.minecraft.server.packs.PackSelectionConfig;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.PathPackResources;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.PackSource;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BrushableBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.MovementInputUpdateEvent;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import net.neoforged.neoforge.event.AddPackFindersEvent;
import net.neoforged.neoforge.items.IItemHandler;

import org.joml.Matrix4f;

/**
 * Subscribed on the mod bus for the client dist only, so these handlers get registration and
 * lifecycle events rather than gameplay events.
 */
@EventBusSubscriber(modid = "modular_backpacks", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class ModularBackpacksClient {
    @SubscribeEvent
public static void registerOptionalTrimResourcePacks(AddPackFindersEvent event) {
    // Server data packs take this event too, so the early return keeps the compat packs out of
    // data-pack discovery. Each call below is independent and adds its pack only when that mod id
    // is loaded, so with none of them present nothing is added.
    if (event.getPackType() != PackType.CLIENT_RESOURCES) return;
    registerOptionalTrimResourcePack(event, "create_trimmed");
    registerOptionalTrimResourcePack(event, "alexscaves");
    registerOptionalTrimResourcePack(event, "atmospheric");
    registerOptionalTrimResourcePack(event, "caverns_and_chasms");
    registerOptionalTrimResourcePack(event, "unusualend");
    registerOptionalTrimResourcePack(event, "upgrade_aquatic");
    registerOptionalTrimResourcePack(event, "melded");
    registerOptionalTrimResourcePack(event, "vanillabackport");
}

    /**
     * Builds one built-in, hidden client pack from a folder inside this mod's own jar and hands it
     * to the event as a repository source. The pack is only created when the mod named by
     * requiredModId is present, so its compat assets never load on their own.
     */
    private static void registerOptionalTrimResourcePack(AddPackFindersEvent event, String requiredModId) {
        // Returns before touching the mod file at all, so a missing compat target costs nothing
        // and adds no pack.
        if (!ModList.get().isLoaded(requiredModId)) {
            return;
        }

        // Resolves the folder resourcepacks/<id>_compat inside the jar; for example, requiredModId
        // "alexscaves" resolves to resourcepacks/alexscaves_compat.
        Path packPath = ModList.get().getModFileById("modular_backpacks").getFile().findResource(
                "resourcepacks",
                requiredModId + "_compat"
        );
        // The id carries this mod's namespace plus the suffix, so every compat pack gets a
        // distinct id, e.g. "modular_backpacks:melded_compat".
        String packId = "modular_backpacks:" + requiredModId + "_compat";
        PackLocationInfo locationInfo = new PackLocationInfo(
                packId,
                Component.literal("Modular Backpacks " + requiredModId + " trim compatibility"),
                PackSource.BUILT_IN,
                Optional.empty()
        );
        // The supplier only wraps the path; nothing is read from disk until the repository asks
        // for the pack.
        Pack.ResourcesSupplier resourcesSupplier = new PathPackResources.PathResourcesSupplier(packPath);
        // Arguments are required = true, default position TOP and fixed position = true: the pack
        // is always enabled, sits above the other packs and cannot be moved by the player.
        PackSelectionConfig selectionConfig = new PackSelectionConfig(true, Pack.Position.TOP, true);

        // The lambda runs each time the pack repository rescans its sources, so the pack metadata
        // is read then and not at registration time.
        event.addRepositorySource(consumer -> {
            Pack pack = Pack.readMetaAndCreate(
                    locationInfo,
                    resourcesSupplier,
                    PackType.CLIENT_RESOURCES,
                    selectionConfig
            );
            // readMetaAndCreate yields null when the pack metadata cannot be read, so a missing or
            // broken folder is skipped instead of passing null to the consumer.
            if (pack != null) {
                // hidden() keeps the pack out of the selection screen list while it is still
                // loaded.
                consumer.accept(pack.hidden());
            }
        });
    }

    /**
     * Runs once on the common setup event, which fires before client setup; the geometry loader is
     * initialised here ahead of the client registrations below.
     */
    @SubscribeEvent
    public static void setupCommon(FMLCommonSetupEvent event) {
        GeometryLoader.init();
    }

    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        // Client setup runs in parallel across mods, so the work is queued to the main thread,
        // where the event bus and the item property registry are written in a fixed order.
        event.enqueueWork(() -> {
            // Registering a class object subscribes its static @SubscribeEvent methods to the game
            // bus.
            net.neoforged.neoforge.common.NeoForge.EVENT_BUS.register(ForgeEvents.class);
            net.neoforged.neoforge.common.NeoForge.EVENT_BUS.register(GliderFirstPersonRenderer.class);
            // The trim index is loaded before the item property that reads it is registered, so
            // the first property query already sees loaded data.
            BackpackTrimMaterialIndex.reload();
            // Models of the backpack item can select overrides by "trim_material"; the value
            // depends only on the stack, the level, entity and seed arguments are ignored, and the
            // function is passed through BackpackTrimMaterialIndex.unclamped before it is
            // registered.
            ItemProperties.register(ItemRegistry.BACKPACK.get(),
                    ResourceLocation.fromNamespaceAndPath("modular_backpacks", "trim_material"),
                    BackpackTrimMaterialIndex.unclamped((stack, level, entity, seed) -> BackpackTrimMaterialIndex.getPropertyValue(stack)));
            // Optional compat classes are only touched when their mod is loaded, so the JVM never
            // has to load classes that point at absent mods.
            if (ModList.get().isLoaded("cobblemon")) {
                net.neoforged.neoforge.common.NeoForge.EVENT_BUS.register(CobblemonPokedexScanClient.class);
            }
            if (ModList.get().isLoaded("curios")) {
                CuriosClientCompat.registerRenderers();
            }
        });
    }

    @SubscribeEvent
    public static void registerMenuScreens(RegisterMenuScreensEvent event) {
        // Binds the backpack menu type to its screen factory, so when the server opens that menu
        // the client shows a BackpackScreen.
        event.register(MenuRegistry.BACKPACK_MENU.get(), BackpackScreen::new);
    }

    @SubscribeEvent
    public static void registerLayerDefinitions(EntityRenderersEvent.RegisterLayerDefinitions event) {
        // Registers the backpack model's layer definition so it can be baked later from the entity
        // model set.
        event.registerLayerDefinition(BackpackModel.LAYER_LOCATION, BackpackModel::createBodyLayer);
    }

    @SubscribeEvent
    public static void addLayers(EntityRenderersEvent.AddLayers event) {
        Minecraft minecraft = Minecraft.getInstance();

        // Each player skin model has its own renderer, so the held-module layers are added to each
        // one; a null renderer for a skin is skipped.
        for (PlayerSkin.Model skin : event.getSkins()) {
            LivingEntityRenderer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> renderer = event.getSkin(skin);
            if (renderer != null) {
                renderer.addLayer(new SpyglassModuleHeldLayer<>(renderer, minecraft.getEntityRenderDispatcher().getItemInHandRenderer()));
                renderer.addLayer(new AncientSieveHeldLayer(renderer));
                // The pokedex layer is only attached when the mod with id "cobblemon" is loaded,
                // since its class depends on that mod.
                if (ModList.get().isLoaded("cobblemon")) {
                    renderer.addLayer(new PokedexModuleHeldLayer<>(renderer));
                }
            }
        }
    }

    @SubscribeEvent
    public static void registerGuiLayers(RegisterGuiLayersEvent event) {
        // Both HUD layers sit above the vanilla hotbar; the delta tracker argument is unused
        // because both draw methods time their animations from wall-clock or game time.
        event.registerAbove(VanillaGuiLayers.HOTBAR,
                ResourceLocation.fromNamespaceAndPath("modular_backpacks", "now_playing"),
                (graphics, tickDeltaManager) -> ForgeEvents.renderNowPlayingOverlay(graphics));
        event.registerAbove(VanillaGuiLayers.HOTBAR,
                ResourceLocation.fromNamespaceAndPath("modular_backpacks", "bag_o_wind_charge"),
                (graphics, tickDeltaManager) -> ForgeEvents.renderBagOWindChargeBar(graphics));
    }

    @SubscribeEvent
    public static void registerItemColors(RegisterColorHandlersEvent.Item event) {
        // Only tint index 1 is dyed; any other index, and any stack without an int "backpack_dye"
        // entry, gets opaque white, which leaves the texture unchanged.
        event.register((stack, tintIndex) -> {
            if (tintIndex != 1) {
                return 0xFFFFFFFF;
            }
            // copyTag returns a separate tag, so reading the dye value does not touch the stack's
            // own component.
            CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
            if (!tag.contains("backpack_dye", Tag.TAG_INT)) {
                return 0xFFFFFFFF;
            }
            // Forces full alpha and keeps only the low 24 colour bits; for example a stored
            // 0x12345678 becomes 0xFF345678.
            return 0xFF000000 | (tag.getInt("backpack_dye") & 0x00FFFFFF);
        }, ItemRegistry.BACKPACK.get());
    }

    /**
     * Game event bus, client dist. Nearly every field below is static state that the event
     * handlers read and write directly, without locking, so its values carry across handlers and
     * ticks until a handler resets them.
     */
    @EventBusSubscriber(modid = "modular_backpacks", bus = EventBusSubscriber.Bus.GAME, value = Dist.CLIENT)
    public static class ForgeEvents {

        /**
         * Wall-clock times in milliseconds before which the next backpack toggle or module switch
         * is refused; the start value of 0 lets the first request through.
         */
        private static long nextBackpackToggleTime = 0;
        private static long nextModuleSwitchTime = 0;
        private static final long BACKPACK_TOGGLE_COOLDOWN_MS = 120;
        private static final long MODULE_SWITCH_COOLDOWN_MS = 90;
        /**
         * Arrays indexed by module slot 0 to 3: whether the lantern in that slot was toggled off,
         * whether its selection key was active last tick, and the registry id string last seen in
         * the slot, which resets the toggle when the item changes.
         */
        private static final boolean[] MODULE_TOGGLED_OFF = new boolean[4];
        private static final boolean[] MODULE_KEY_PREVIOUS = new boolean[4];
        private static final String[] MODULE_TOGGLE_LAST_ITEM = new String[4];
        /**
         * Lantern disabled bitmasks for other players as sent by the server, keyed by player UUID;
         * bit i set means 1-based slot i+1 is off.
         */
        private static final java.util.Map<java.util.UUID, Integer> REMOTE_LANTERN_DISABLED_MASKS = new java.util.HashMap<>();
        /**
         * A real mask lies in 0 to 15, so the start value of -1 never matches and the first tick
         * always sends the local mask.
         */
        private static int lastSentLanternDisabledMask = -1;
        /**
         * Sieve target dot: the block and face it sits on, its current (U, V) position on that
         * face in block units from 0 to 1, the target it eases toward, and the game tick after
         * which it stops rendering.
         */
        private static BlockPos sieveDotPos = null;
        private static Direction sieveDotFace = null;
        private static float sieveDotU = 0.5f;
        private static float sieveDotV = 0.5f;
        private static float sieveDotTargetU = 0.5f;
        private static float sieveDotTargetV = 0.5f;
        private static long sieveDotNextMoveAt = 0L;
        private static long sieveDotExpiresAt = 0L;
        /**
         * Grace counters and previous-tick flags that bridge short gaps in the brushing detection
         * before the sieve session is reset.
         */
        private static boolean wasBrushingSieve = false;
        private static int sieveResetGraceTicks = 0;
        private static boolean sieveDotWaterMode = false;
        private static int waterBrushGraceTicks = 0;
        private static BlockPos sieveWaterRenderPos = null;
        private static boolean wasBrushingWater = false;
        /**
         * Etched playback tracking: the entity whose etched sound is watched for its end (-1 for
         * none), whether it has been seen playing, the entity whose etched sound is paused, and
         * the ticks still allowed before the sound must have started.
         */
        private static int trackedEtchedEntityId = -1;
        private static boolean trackedEtchedWasActive = false;
        private static int pausedEtchedEntityId = -1;
        private static int trackedEtchedStartupGraceTicks = 0;
        /**
         * Etched sound instances last seen per entity id, kept so a stop can also reach an
         * instance that a fresh lookup no longer returns.
         */
        private static final java.util.Map<Integer, SoundInstance> etchedJukeboxSounds = new java.util.HashMap<>();
        /**
         * Entity whose etched sound is stopped again on each tick while the counter is positive.
         */
        private static int forceStopEtchedEntityId = -1;
        private static int forceStopEtchedTicks = 0;
        /**
         * Entity ids that received an etched PLAY and have not yet had a STOP, an observed end or
         * a replacement track.
         */
        private static final java.util.Set<Integer> LOWER_VOLUME_ETCHED_ENTITIES = new java.util.HashSet<>();

        /**
         * True between an etched PLAY for this entity and its STOP, observed end or replacement by
         * another track.
         */
        public static boolean shouldLowerBackpackEtchedVolume(int entityId) {
            return LOWER_VOLUME_ETCHED_ENTITIES.contains(entityId);
        }
        /**
         * Per-player cache of the backpack's first four module stacks and the game tick at which
         * it was last filled.
         */
        private static final java.util.Map<java.util.UUID, ItemStack[]> CACHED_MODULE_STACKS_BY_PLAYER = new java.util.HashMap<>();
        private static final java.util.Map<java.util.UUID, Long> CACHED_MODULE_GAME_TIME_BY_PLAYER = new java.util.HashMap<>();

        /**
         * Passes at most once per 120 ms and arms the cooldown only on success, so refused calls
         * never extend it; for example, a toggle at t=1000 allows the next at t>=1120, and a call
         * at t=1100 returns false and leaves 1120 in place.
         */
        private static boolean canToggleBackpackNow() {
            long now = System.currentTimeMillis();
            if (now < nextBackpackToggleTime) {
                return false;
            }
            nextBackpackToggleTime = now + BACKPACK_TOGGLE_COOLDOWN_MS;
            return true;
        }

        /**
         * Same pattern as the toggle cooldown with a 90 ms window, and shared by module cycling
         * and clearing.
         */
        private static boolean canSwitchModuleNow() {
            long now = System.currentTimeMillis();
            if (now < nextModuleSwitchTime) {
                return false;
            }
            nextModuleSwitchTime = now + MODULE_SWITCH_COOLDOWN_MS;
            return true;
        }

        /**
         * Polls the raw GLFW key state; the key handlers return early while F3 is held, so F3
         * combinations never also trigger the backpack keys.
         */
        private static boolean isF3Down() {
            Minecraft mc = Minecraft.getInstance();
            return InputConstants.isKeyDown(mc.getWindow().getWindow(), org.lwjgl.glfw.GLFW.GLFW_KEY_F3);
        }

        // Returns true if the given BlockEntity is brushable,
        // either natively (BrushableBlockEntity) or through the Lootr compat
        private static boolean isSuspiciousBlock(net.minecraft.client.Minecraft minecraft, net.minecraft.core.BlockPos pos) {
            if (minecraft.level == null) return false;
            BlockEntity blockEntity = minecraft.level.getBlockEntity(pos);
            return blockEntity instanceof BrushableBlockEntity || LootrCompat.isBrushable(blockEntity);
        }


        /**
         * Set on the first tick with a player and never reset, so the armor model is built once
         * per client run.
         */
        private static boolean backpackModelPrewarmed = false;
        /**
         * isOpen records whether the backpack view is the preferred one and drives reopening it
         * with the inventory; spyglassActive is the local spyglass module key state, refreshed
         * each tick.
         */
        public static boolean isOpen = false;
        public static boolean spyglassActive = false;
        /**
         * Holds only players whose sieve module is active; a missing entry reads as inactive.
         */
        private static final java.util.Map<java.util.UUID, Boolean> REMOTE_ANCIENT_SIEVE_ACTIVE = new java.util.HashMap<>();
        private static boolean previousAncientSieveActive = false;
        /**
         * Climbing input state: a tick counter running only while in a world, and the tick of the
         * last single jump tap, where -100 means none and lies far enough back that no double-tap
         * window can match it.
         */
        private static int climbingClientTicks = 0;
        private static int lastJumpTapTick = -100;
        private static boolean jumpWasDown = false;
        /**
         * FIRST_DOUBLE_TAP_WINDOW is the largest gap in ticks between two jump presses that still
         * counts as a double tap; the other two constants are the value a queued hop is set to and
         * the grace window opened after a first hop.
         */
        private static final int FIRST_DOUBLE_TAP_WINDOW = 12;
        private static final int WALL_HOP_BUFFER_TICKS = 8;
        private static final int SECOND_HOP_GRACE_TICKS = 20;
        private static int localWallHopCount = 0;
        private static boolean wasOnGround = true;
        private static int queuedWallHopTicks = 0;
        private static int secondHopGraceTicks = 0;
        private static boolean lastHoldingForward = false;
        /**
         * Requests set by the input and GUI handlers and consumed by onClientTick in the order
         * close, open from creative, open, reopen; each setter clears the others so only one is
         * pending at a time.
         */
        public static boolean pendingOpenFromCreative = false;
        public static boolean pendingOpen = false;
        public static boolean pendingClose = false;
        public static boolean pendingReopen = false;
        private static boolean armSingleTapWallHop = false;
        private static boolean wasAirborneWallContact = false;
        /**
         * Wall-clock time until which inventory hover is reported as suppressed, set 120 ms ahead
         * whenever the screen is switched.
         */
        private static long suppressInventoryHoverUntil = 0L;
        private static final long INVENTORY_HOVER_SUPPRESS_MS = 120L;
        private static boolean previousSpyglassActive = false;
        /**
         * Tracks the rising edge into full charge and the remaining frames of the pop animation;
         * BAG_O_WIND_POP_DURATION counts render calls, not ticks.
         */
        private static boolean lastBagOWindFullyCharged = false;
        private static int bagOWindPopTicks = 0;
        private static final int BAG_O_WIND_POP_DURATION = 24;
        /**
         * Text and wall-clock start of the now-playing overlay; a start of -1 or an empty name
         * hides it.
         */
        private static String nowPlayingName = "";
        private static long nowPlayingStartedMs = -1L;
        /**
         * Local jukebox state: selected disc index (-1 for none), sound id and instance, game tick
         * the track started, elapsed ticks at the last pause, a pending seek in seconds (-1 for
         * none) and the ticks left to retry it.
         */
        private static int currentJukeboxSelectedDisc = -1;
        private static net.minecraft.resources.ResourceLocation currentJukeboxSound = null;
        private static net.minecraft.client.resources.sounds.SoundInstance currentJukeboxInstance = null;
        private static long jukeboxStartedAt = 0L;
        private static long jukeboxPausedOffset = 0L;
        private static float pendingSeekSeconds = -1f;
        private static int pendingSeekAttempts = 0;
        private static boolean jukeboxPaused = false;
        private static String currentJukeboxDiscItem = "";
        /**
         * Jukebox sounds of other entities keyed by source entity id, with their own pending seeks
         * and retry counts.
         */
        private static final java.util.Map<Integer, net.minecraft.client.resources.sounds.SoundInstance> remoteJukeboxSounds = new java.util.HashMap<>();
        private static final java.util.Map<Integer, Float> pendingRemoteSeekSeconds = new java.util.HashMap<>();
        private static final java.util.Map<Integer, Integer> pendingRemoteSeekAttempts = new java.util.HashMap<>();

        /**
         * Overlay timeline: 1600 ms fade in, 3000 ms hold and 1200 ms fade out, 5800 ms in all.
         */
        private static final long NOW_PLAYING_FADE_IN_MS = 1600L;
        private static final long NOW_PLAYING_HOLD_MS = 3000L;
        private static final long NOW_PLAYING_FADE_OUT_MS = 1200L;

        /**
         * Ticks until the next sieve use packet may be sent; it is set to 18 after each send and
         * counted down once per tick.
         */
        private static int ancientSieveUseCooldown = 0;
        private static int ancientSieveBrushAnimTicks = 0;

        /**
         * Progress is (ticks - partialTick) / 6; for example 6 ticks at partial 0 give 1.0 and 3
         * ticks at partial 0.5 give about 0.42; zero or fewer ticks give 0.
         */
        public static float getAncientSieveBrushAnim(float partialTick) {
            if (ancientSieveBrushAnimTicks <= 0) return 0.0f;
            return (ancientSieveBrushAnimTicks - partialTick) / 6.0f;
        }

        /**
         * Only true values are stored and false removes the entry, so the map holds active players
         * only and absence reads as false.
         */
        public static void setRemoteAncientSieveActive(java.util.UUID playerId, boolean active) {
            if (active) REMOTE_ANCIENT_SIEVE_ACTIVE.put(playerId, true);
            else REMOTE_ANCIENT_SIEVE_ACTIVE.remove(playerId);
        }

        /**
         * The local player's state is computed live from module slots and keys; any other player's
         * state comes from the server-synced map.
         */
        public static boolean isAncientSieveModuleActiveFor(net.minecraft.world.entity.player.Player player) {
            Minecraft mc = Minecraft.getInstance();
            if (mc.player != null && mc.player.getUUID().equals(player.getUUID())) {
                return shouldUseAncientSieveModule(player);
            }
            return REMOTE_ANCIENT_SIEVE_ACTIVE.getOrDefault(player.getUUID(), false);
        }

        /**
         * Draws five segments centred just above the crosshair when the config allows it and the
         * equipped item is a backpack with charge.
         */
        public static void renderBagOWindChargeBar(GuiGraphics guiGraphics) {
            if (!ModConfig.CLIENT.showBagOWindChargeBar.get()) {
                return;
            }

            Minecraft mc = Minecraft.getInstance();
            if (mc.player == null || mc.level == null) {
                return;
            }

            ItemStack backpack = EquippedBackpackHelper.getStack(mc.player);
            if (!(backpack.getItem() instanceof it.callefen.modular_backpacks.items.BackpackItem)) {
                return;
            }

            int charge = it.callefen.modular_backpacks.items.BackpackItem.getBagOWindCharge(backpack);
            int maxCharge = it.callefen.modular_backpacks.items.BackpackItem.getBagOWindMaxCharge();
            // Zero charge or a non-positive maximum hides the bar and clears the pop state, so
            // reaching full again later starts a fresh pop.
            if (charge <= 0 || maxCharge <= 0) {
                lastBagOWindFullyCharged = false;
                bagOWindPopTicks = 0;
                return;
            }

            int segments = 5;
            int segmentWidth = 4;
            int segmentHeight = 3;
            int gap = 2;
            // 5 segments of width 4 plus 4 gaps of 2 give 28 pixels; with a scaled width of 480
            // the bar starts at x = (480 - 28) / 2 - 1 = 225.
            int totalWidth = segments * segmentWidth + (segments - 1) * gap;
            int x = (mc.getWindow().getGuiScaledWidth() - totalWidth) / 2 - 1;
            int y = mc.getWindow().getGuiScaledHeight() / 2 - 12;

            // The pop starts only on the transition into full charge, not on every frame spent
            // full.
            boolean fullyCharged = charge >= maxCharge;
            if (fullyCharged && !lastBagOWindFullyCharged) {
                bagOWindPopTicks = BAG_O_WIND_POP_DURATION;
            }
            lastBagOWindFullyCharged = fullyCharged;

            // Each segment stands for a fifth of the maximum and segment i lights once charge
            // reaches (i+1) times that; with max 100 and charge 45 the share is 20, so segments 0
            // and 1 (20, 40) light and segment 2 needs 60.
            float chargePerSegment = maxCharge / 5.0f;
            int fillColor = 0xFFE3E5FF;
            if (fullyCharged) {
                if (bagOWindPopTicks > 0) {
                    fillColor = 0xFFFFFFFF;
                } else {
                    // Sine of game time times 0.35 gives a pulse from 0 to 1; red rises from 0xE3
                    // to 0xE3+0x1C = 0xFF and green from 0xE5 to 0xE5+0x1A = 0xFF, so at the peak
                    // the fill is opaque white.
                    float colorPulse = (float) Math.sin(mc.level.getGameTime() * 0.35f) * 0.5f + 0.5f;
                    int r = 0xE3 + (int) (0x1C * colorPulse);
                    int g = 0xE5 + (int) (0x1A * colorPulse);
                    int b = 0xFF;
                    fillColor = 0xFF000000 | (r << 16) | (g << 8) | b;
                }
            }

            for (int i = 0; i < segments; i++) {
                int segmentX = x + i * (segmentWidth + gap);
                float segmentScale;
                if (bagOWindPopTicks > 0) {
                    // Eases the pop from large to normal: with p the remaining fraction, scale = 1
                    // + 0.45 * (1 - (1 - p)^3); at 24 frames left this is 1.45, at 12 about 1.39,
                    // at 1 about 1.05.
                    float t = bagOWindPopTicks / (float) BAG_O_WIND_POP_DURATION;
                    t = 1.0f - t;
                    t = 1.0f - (t * t * t);
                    segmentScale = 1.0f + (0.45f * t);
                } else if (fullyCharged) {
                    // Each segment's phase is 0.35 rad later than the previous one, so the 1.0 to
                    // 1.1 scale pulse travels along the bar.
                    float phase = mc.level.getGameTime() * 0.35f + i * 0.35f;
                    float pulse = (float) Math.sin(phase) * 0.5f + 0.5f;
                    segmentScale = 1.0f + pulse * 0.1f;
                } else {
                    segmentScale = 1.0f;
                }

                guiGraphics.pose().pushPose();
                // Moving to the segment centre, scaling, then moving back makes the segment grow
                // around its centre instead of its top-left corner.
                guiGraphics.pose().translate(segmentX + segmentWidth / 2.0f, y + segmentHeight / 2.0f, 0.0f);
                guiGraphics.pose().scale(segmentScale, segmentScale, 1.0f);
                guiGraphics.pose().translate(-(segmentX + segmentWidth / 2.0f), -(y + segmentHeight / 2.0f), 0.0f);

                // The translucent background is always drawn and the fill is painted over it only
                // for lit segments.
                guiGraphics.fill(segmentX, y, segmentX + segmentWidth, y + segmentHeight, 0x88333333);
                if (charge >= (i + 1) * chargePerSegment) {
                    guiGraphics.fill(segmentX, y, segmentX + segmentWidth, y + segmentHeight, fillColor);
                }
                guiGraphics.pose().popPose();
            }

            // Counted down after drawing, once per render call, so the pop length depends on frame
            // rate.
            if (bagOWindPopTicks > 0) {
                bagOWindPopTicks--;
            }
        }

        /**
         * Called when climbing is refreshed from elsewhere: it counts the player as having made
         * one hop, opens the 20-tick second-hop grace and clears queued and tap state, so the next
         * jump press queues a hop at once.
         */
        public static void onClimbingRefresh() {
            localWallHopCount = 1;
            secondHopGraceTicks = SECOND_HOP_GRACE_TICKS;
            queuedWallHopTicks = 0;
            lastJumpTapTick = -100;
        }

        /**
         * Places or keeps the sieve dot and extends its life by 20 ticks; without further
         * refreshes it stops rendering one second after the last call.
         */
        private static void refreshSieveDot(BlockPos pos, Direction face, boolean waterSession) {
            Minecraft mc = Minecraft.getInstance();
            if (mc.level == null || mc.player == null) return;
            long now = mc.level.getGameTime();

            // A water session pins the face to UP and keeps the current U/V when water mode is
            // already on, updating only the position; entering water mode re-centres the dot and
            // picks a new target.
            if (waterSession) {
                if (sieveDotPos != null && sieveDotWaterMode) {
                    sieveDotPos = pos;
                    sieveDotFace = Direction.UP;
                } else {
                    sieveDotWaterMode = true;
                    sieveDotPos = pos;
                    sieveDotFace = Direction.UP;
                    sieveDotU = 0.5f;
                    sieveDotV = 0.5f;
                    pickNewSieveDotTarget(mc);
                    sieveDotNextMoveAt = now + 25L;
                }
            } else {
                // A change of block or face, or leaving water mode, counts as a new target and
                // re-centres the dot; the same block and face keep the dot moving toward its
                // current target.
                boolean changedTarget = sieveDotWaterMode || !pos.equals(sieveDotPos) || face != sieveDotFace;
                sieveDotWaterMode = false;
                if (changedTarget) {
                    sieveDotPos = pos;
                    sieveDotFace = face;
                    sieveDotU = 0.5f;
                    sieveDotV = 0.5f;
                    pickNewSieveDotTarget(mc);
                    sieveDotNextMoveAt = now + 25L;
                }
            }

            sieveDotExpiresAt = now + 20L;
        }

        /**
         * Tries up to 12 random points and takes the first at least 0.3 from the face centre (0.09
         * is 0.3 squared); for example (0.6, 0.55) gives 0.0125 and is rejected, while (0.85, 0.5)
         * gives 0.1225 and is taken.
         */
        private static void pickNewSieveDotTarget(Minecraft mc) {
            for (int tries = 0; tries < 12; tries++) {
                float u = randomSieveDotCoord(mc);
                float v = randomSieveDotCoord(mc);
                float du = u - 0.5f;
                float dv = v - 0.5f;
                if (du * du + dv * dv >= 0.09f) {
                    sieveDotTargetU = u;
                    sieveDotTargetV = v;
                    return;
                }
            }

            // After 12 misses U falls to 0.22 or 0.78 and V to a random value in 0.22 to 0.78, so
            // a target is always set.
            sieveDotTargetU = mc.player.getRandom().nextBoolean() ? 0.22f : 0.78f;
            sieveDotTargetV = 0.22f + mc.player.getRandom().nextFloat() * 0.56f;
        }

        private static float randomSieveDotCoord(Minecraft mc) {
            // Gives [0.12, 0.88), so a dot with half-size 0.09 spans at most 0.03 to 0.97 and
            // stays inside the face.
            return 0.12f + mc.player.getRandom().nextFloat() * 0.76f;
        }

        /**
         * Maps the hit point to face-local (u, v) with the same axes the outline box uses in
         * onRenderLevelStage, and matches within 0.095 on both axes, slightly wider than the 0.09
         * half-size.
         */
        private static boolean isLookingAtSieveDot(BlockHitResult hit) {
            if (sieveDotPos == null || sieveDotFace == null) return false;
            if (!hit.getBlockPos().equals(sieveDotPos) || hit.getDirection() != sieveDotFace) return false;

            // Subtracting the block corner leaves coordinates from 0 to 1 inside the block.
            Vec3 local = hit.getLocation().subtract(hit.getBlockPos().getX(), hit.getBlockPos().getY(), hit.getBlockPos().getZ());
            double u;
            double v;
            switch (sieveDotFace) {
                case UP, DOWN -> {
                    u = local.x;
                    v = local.z;
                }
                case NORTH, SOUTH -> {
                    u = local.x;
                    v = local.y;
                }
                case EAST, WEST -> {
                    u = local.z;
                    v = local.y;
                }
                default -> {
                    return false;
                }
            }

            double tolerance = 0.095;
            return Math.abs(u - sieveDotU) <= tolerance && Math.abs(v - sieveDotV) <= tolerance;
        }


        private static boolean isLookingAtWaterSieveDot(Minecraft mc) {
            if (mc.player == null || mc.level == null || sieveDotFace == null) return false;

            Vec3 eye = mc.player.getEyePosition();
            Vec3 look = mc.player.getViewVector(1.0f);
            Vec3 planeOrigin = Vec3.atCenterOf(mc.player.blockPosition()).add(Vec3.atLowerCornerOf(sieveDotFace.getNormal()).scale(2.0D));
            Vec3 normal = Vec3.atLowerCornerOf(sieveDotFace.getNormal());
            double denom = look.dot(normal);
            if (Math.abs(denom) < 0.0001D) return false;

            double distance = planeOrigin.subtract(eye).dot(normal) / denom;
            if (distance < 0.0D || distance > 5.0D) return false;

            Vec3 hit = eye.add(look.scale(distance));
            Vec3 local = hit.subtract(Math.floor(planeOrigin.x), Math.floor(planeOrigin.y), Math.floor(planeOrigin.z));

            double u;
            double v;
            switch (sieveDotFace) {
                case NORTH, SOUTH -> { u = local.x; v = local.y; }
                case EAST, WEST -> { u = local.z; v = local.y; }
                default -> { u = local.x; v = local.z; }
            }

            double tolerance = 0.095;
            return Math.abs(u - sieveDotU) <= tolerance && Math.abs(v - sieveDotV) <= tolerance;
        }

        /**
         * Intersects the look ray with the plane at the top of the water render block, y = pos +
         * 1, and accepts hits up to 5 blocks along the unit look vector; for example eye y 65.62,
         * plane y 64 and look.y -0.5 give t = 3.24.
         */
        private static boolean isLookingAtRenderedWaterSieveDot(Minecraft mc) {
            if (mc.player == null || sieveWaterRenderPos == null) return false;

            Vec3 eye = mc.player.getEyePosition();
            Vec3 look = mc.player.getViewVector(1.0f);
            double planeY = sieveWaterRenderPos.getY() + 1.0D;
            double denom = look.y;
            // A nearly horizontal look never reaches the plane, and the test also avoids dividing
            // by almost zero.
            if (Math.abs(denom) < 0.0001D) return false;

            double t = (planeY - eye.y) / denom;
            if (t < 0.0D || t > 5.0D) return false;

            Vec3 hit = eye.add(look.scale(t));
            double localX = hit.x - sieveWaterRenderPos.getX();
            double localZ = hit.z - sieveWaterRenderPos.getZ();
            double tolerance = 0.095;
            return Math.abs(localX - sieveDotU) <= tolerance && Math.abs(localZ - sieveDotV) <= tolerance;
        }

        /**
         * Runs every tick to detect when the tracked etched sound ends. While it plays it is
         * remembered and the grace is cleared; while inactive the startup grace counts down first,
         * and if it was never seen playing the tracking simply waits.
         */
        private static void tickEtchedJukeboxEndTracker() {
            Minecraft mc = Minecraft.getInstance();
            // Leaving the world drops the tracking without telling the server.
            if (mc.player == null || mc.level == null) {
                trackedEtchedEntityId = -1;
                trackedEtchedWasActive = false;
                trackedEtchedStartupGraceTicks = 0;
                return;
            }

            if (trackedEtchedEntityId < 0) return;

            net.minecraft.client.resources.sounds.SoundInstance sound = getEtchedEntitySound(trackedEtchedEntityId);
            if (sound != null) etchedJukeboxSounds.put(trackedEtchedEntityId, sound);
            boolean active = sound != null && mc.getSoundManager().isActive(sound);

            if (active) {
                trackedEtchedWasActive = true;
                trackedEtchedStartupGraceTicks = 0;
                return;
            }

            if (trackedEtchedStartupGraceTicks > 0) {
                trackedEtchedStartupGraceTicks--;
                return;
            }

            // Only a sound that was seen playing and then stopped counts as ended, which sends the
            // end packet once and clears the tracking.
            if (!trackedEtchedWasActive) return;

            int entityId = trackedEtchedEntityId;
            LOWER_VOLUME_ETCHED_ENTITIES.remove(entityId);
            trackedEtchedEntityId = -1;
            trackedEtchedWasActive = false;
            trackedEtchedStartupGraceTicks = 0;
            Networking.sendToServer(new ServerboundEtchedJukeboxEndedPacket());
        }

        /**
         * Draws the sieve dot outline after translucent blocks, so it is drawn after water
         * surfaces.
         */
        @SubscribeEvent
        public static void onRenderLevelStage(RenderLevelStageEvent event) {
            if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) return;

            Minecraft mc = Minecraft.getInstance();
            if (mc.player == null || mc.level == null) return;
            // Draws only while the sieve module is in use and the dot exists and has not expired.
            if (!shouldUseAncientSieveModule(mc.player)) return;
            if (sieveDotPos == null || sieveDotFace == null) return;
            if (mc.level.getGameTime() >= sieveDotExpiresAt) return;

            mc.level.getBlockState(sieveDotPos);
            // In block mode the block must still be brushable; water mode skips that check.
            if (!sieveDotWaterMode && !isSuspiciousBlock(mc, sieveDotPos)) return;

            double x = sieveDotPos.getX();
            double y = sieveDotPos.getY();
            double z = sieveDotPos.getZ();
            // Water mode draws at the water render anchor rather than the player block stored in
            // sieveDotPos.
            if (sieveDotWaterMode && sieveWaterRenderPos != null) {
                x = sieveWaterRenderPos.getX();
                y = sieveWaterRenderPos.getY();
                z = sieveWaterRenderPos.getZ();
            }
            // Builds a flat 0.18-wide box 0.01 outside the face; for UP at block (10, 64, -3) with
            // U = V = 0.5 it spans x 10.41 to 10.59, y 65.01 and z -2.59 to -2.41.
            Direction renderFace = sieveDotWaterMode ? Direction.UP : sieveDotFace;
            double size = 0.18;
            double half = size / 2.0D;
            double e = 0.01D;

            double minX, maxX, minY, maxY, minZ, maxZ;
            switch (renderFace) {
                case UP -> {
                    minX = x + sieveDotU - half; maxX = x + sieveDotU + half;
                    minY = y + 1.0D + e; maxY = y + 1.0D + e;
                    minZ = z + sieveDotV - half; maxZ = z + sieveDotV + half;
                }
                case DOWN -> {
                    minX = x + sieveDotU - half; maxX = x + sieveDotU + half;
                    minY = y - e; maxY = y - e;
                    minZ = z + sieveDotV - half; maxZ = z + sieveDotV + half;
                }
                case NORTH -> {
                    minX = x + sieveDotU - half; maxX = x + sieveDotU + half;
                    minY = y + sieveDotV - half; maxY = y + sieveDotV + half;
                    minZ = z - e; maxZ = z - e;
                }
                case SOUTH -> {
                    minX = x + sieveDotU - half; maxX = x + sieveDotU + half;
                    minY = y + sieveDotV - half; maxY = y + sieveDotV + half;
                    minZ = z + 1.0D + e; maxZ = z + 1.0D + e;
                }
                case EAST -> {
                    minX = x + 1.0D + e; maxX = x + 1.0D + e;
                    minY = y + sieveDotV - half; maxY = y + sieveDotV + half;
                    minZ = z + sieveDotU - half; maxZ = z + sieveDotU + half;
                }
                case WEST -> {
                    minX = x - e; maxX = x - e;
                    minY = y + sieveDotV - half; maxY = y + sieveDotV + half;
                    minZ = z + sieveDotU - half; maxZ = z + sieveDotU + half;
                }
                default -> { return; }
            }

            Camera camera = event.getCamera();
            Vec3 camPos = camera.getPosition();
            PoseStack poseStack = event.getPoseStack();
            poseStack.pushPose();
            // The event's pose stack is camera-relative, so the world-space box is shifted by the
            // camera position.
            poseStack.translate(-camPos.x, -camPos.y, -camPos.z);

            var consumer = mc.renderBuffers().bufferSource().getBuffer(RenderType.lines());
            // The hover test follows what the ray hits now: water uses the rendered water plane,
            // anything else the block face test.
            BlockHitResult hoverHit = getAncientSieveHit(mc);
            boolean hovered = false;
            if (hoverHit != null) {
                BlockState hoverState = mc.level.getBlockState(hoverHit.getBlockPos());
                hovered = hoverState.getFluidState().is(FluidTags.WATER) ? isLookingAtRenderedWaterSieveDot(mc) : isLookingAtSieveDot(hoverHit);
            }

            float pulse = 0.0f;
            if (hovered) {
                // When hovered, a sine of (game time + partial tick) times 0.65 gives a 0 to 1
                // pulse that widens the box by up to 0.03 on each in-plane side and shifts green
                // from 0.45 to 0.70.
                pulse = (float) ((Math.sin((mc.level.getGameTime() + event.getPartialTick().getGameTimeDeltaPartialTick(false)) * 0.65F) + 1.0D) * 0.5D);
            }
            double pulseWidth = hovered ? pulse * 0.03D : 0.0D;

            if (hovered) {
                switch (renderFace) {
                    case UP, DOWN -> { minX -= pulseWidth; maxX += pulseWidth; minZ -= pulseWidth; maxZ += pulseWidth; }
                    case NORTH, SOUTH -> { minX -= pulseWidth; maxX += pulseWidth; minY -= pulseWidth; maxY += pulseWidth; }
                    case EAST, WEST -> { minZ -= pulseWidth; maxZ += pulseWidth; minY -= pulseWidth; maxY += pulseWidth; }
                    default -> {}
                }
            }

            float red = 1.0F;
            float green = hovered ? 0.45F + pulse * 0.25F : 1.0F;
            // Not hovered the colour is (1, 1, 0.15); hovered, blue drops to 0 and green pulses.
            float blue = hovered ? 0.0F : 0.15F;
            LevelRenderer.renderLineBox(poseStack, consumer, new AABB(minX, minY, minZ, maxX, maxY, maxZ), red, green, blue, 1.0F);
            // Flushes the line batch here so the box is drawn within this stage before the pose is
            // popped.
            mc.renderBuffers().bufferSource().endBatch(RenderType.lines());
            poseStack.popPose();
        }

        private static void addDotQuad(VertexConsumer consumer, Matrix4f matrix, float x1, float y1, float z1, float x2, float y2, float z2) {
            int r = 255;
            int g = 255;
            int b = 40;
            int a = 230;

            consumer.addVertex(matrix, x1, y1, z1).setColor(r, g, b, a);
            consumer.addVertex(matrix, x2, y1, z1).setColor(r, g, b, a);
            consumer.addVertex(matrix, x2, y2, z2).setColor(r, g, b, a);
            consumer.addVertex(matrix, x1, y2, z2).setColor(r, g, b, a);
        }

        /**
         * Returns the block the sieve aims at within 5 blocks, preferring a water surface when the
         * player is not submerged, or null on a miss.
         */
        private static BlockHitResult getAncientSieveHit(Minecraft mc) {
            if (mc.player == null || mc.level == null) return null;

            Vec3 eye = mc.player.getEyePosition();
            Vec3 look = mc.player.getViewVector(1.0f);
            Vec3 end = eye.add(look.scale(5.0D));

            if (!mc.player.isUnderWater()) {
                // A source-only fluid clip finds water, accepted only when the block above holds
                // no water, so only the top surface counts.
                BlockHitResult fluidHit = mc.level.clip(new ClipContext(eye, end, ClipContext.Block.OUTLINE, ClipContext.Fluid.SOURCE_ONLY, mc.player));
                if (fluidHit.getType() == HitResult.Type.BLOCK) {
                    BlockPos waterPos = fluidHit.getBlockPos();
                    boolean waterSurface = mc.level.getFluidState(waterPos).is(FluidTags.WATER)
                            && !mc.level.getFluidState(waterPos.above()).is(FluidTags.WATER);
                    if (waterSurface) return fluidHit;
                }
            }

            // The fallback clip ignores fluids, so aiming through water reaches the block behind
            // it.
            BlockHitResult blockHit = mc.level.clip(new ClipContext(eye, end, ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, mc.player));
            return blockHit.getType() == HitResult.Type.BLOCK ? blockHit : null;
        }

        /**
         * Pokedex module use needs the backpack scan state on and no real pokedex item in either
         * hand.
         */
        public static boolean shouldUsePokedexModule(net.minecraft.world.entity.player.Player player) {
            if (player == null) return false;
            if (!CobblemonPokedexScanClient.isBackpackPokedexScanning(player)) return false;
            return !isPokedexItem(player.getMainHandItem()) && !isPokedexItem(player.getOffhandItem());
        }

        /**
         * Matches items in the "cobblemon" namespace whose path starts with "pokedex"; an empty
         * stack never matches.
         */
        private static boolean isPokedexItem(ItemStack stack) {
            if (stack.isEmpty()) return false;
            net.minecraft.resources.ResourceLocation id = net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(stack.getItem());
            return id.getNamespace().equals("cobblemon") && id.getPath().startsWith("pokedex");
        }


        public static boolean shouldUseAncientSieveModule(net.minecraft.world.entity.player.Player player) {
            // True when any slot holding a sieve item has its selection key active.
            return isModuleSlotKeyDown(player, stack -> stack.getItem() instanceof it.callefen.modular_backpacks.items.AncientSieveItem);
        }

        /**
         * Returns a copy of the first matching active module in slot order 0 to 3, or EMPTY when
         * there is no player or no match.
         */
        private static ItemStack getActiveModuleStack(net.minecraft.world.entity.player.Player player, java.util.function.Predicate<ItemStack> matcher) {
            if (player == null) return ItemStack.EMPTY;

            ItemStack[] cachedModules = refreshCachedModuleStacks(player);
            for (int slot = 0; slot < 4; slot++) {
                ItemStack module = cachedModules[slot];
                if (matcher.test(module) && ModuleSelectionHandler.isSelectedModuleActive(slot)) {
                    return module.copy();
                }
            }
            return ItemStack.EMPTY;
        }

        public static ItemStack getActivePokedexModuleStack(net.minecraft.world.entity.player.Player player) {
            return getActiveModuleStack(player, BackpackCapabilityProvider::isCobblemonPokedex);
        }

        /**
         * These helpers take 1-based slot names and query 0-based slots.
         */
        public static boolean isModuleSlot1KeyDown() {
            return ModuleSelectionHandler.isSelectedModuleActive(0);
        }

        public static boolean isModuleSlot2KeyDown() {
            return ModuleSelectionHandler.isSelectedModuleActive(1);
        }

        public static boolean isModuleSlot3KeyDown() {
            return ModuleSelectionHandler.isSelectedModuleActive(2);
        }

        public static boolean isModuleSlot4KeyDown() {
            return ModuleSelectionHandler.isSelectedModuleActive(3);
        }

        /**
         * In packing mode with merged packed stacks, draws the stored PackedDisplayCount over a
         * slot's own count when it is larger.
         */
        @SubscribeEvent
        public static void onRenderForeground(net.neoforged.neoforge.client.event.ContainerScreenEvent.Render.Foreground event) {
            if (event.getContainerScreen() instanceof BackpackScreen screen) {
                BackpackMenu menu = screen.getMenu();

                if (menu.isPackingMode() && !ModConfig.COMMON.packedItemsSeparateStacks.get()) {
                    GuiGraphics guiGraphics = event.getGuiGraphics();
                    // The range from the main start to the buffer slot is inclusive; indices
                    // outside the menu's slot list are skipped.
                    for (int i = menu.getPackingMainMenuStart(); i <= menu.getPackingBufferMenuSlot(); i++) {
                        if (i < 0 || i >= menu.slots.size()) continue;
                        Slot slot = menu.slots.get(i);
                        if (slot == null || !slot.hasItem()) continue;

                        ItemStack stack = slot.getItem();
                        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
                        if (tag.contains("PackedDisplayCount", Tag.TAG_INT)) {
                            int total = tag.getInt("PackedDisplayCount");
                            if (total > stack.getCount()) {
                                guiGraphics.renderItemDecorations(screen.getMinecraft().font, stack, slot.x, slot.y, String.valueOf(total));
                            }
                        }
                    }
                }
            }
        }
        /**
         * Handles clicks on the backpack slot, index 6 in the inventory and backpack menus and
         * container slot 6 in creative, to open or close the backpack view.
         */
        @SubscribeEvent
        public static void onMouseClickPre(ScreenEvent.MouseButtonPressed.Pre event) {
            Minecraft mc = Minecraft.getInstance();
            if (mc.player == null) return;
            if (!(event.getScreen() instanceof AbstractContainerScreen<?> screen)) return;
            if (!(screen instanceof InventoryScreen) && !(screen instanceof BackpackScreen) && !(screen instanceof CreativeModeInventoryScreen)) return;

            Slot slot = screen.getSlotUnderMouse();
            if (slot == null) return;
            if (screen instanceof CreativeModeInventoryScreen) {
                if (slot.getContainerSlot() != 6) return;
            } else {
                if (slot.index != 6) return;
            }

            ItemStack clickedStack = slot.getItem();
            if (!(clickedStack.getItem() instanceof it.callefen.modular_backpacks.items.BackpackItem)) return;
            // With the recipe book open in the survival inventory the click passes through to
            // vanilla untouched.
            if (screen instanceof InventoryScreen invScreen && !(screen instanceof CreativeModeInventoryScreen) && invScreen.getRecipeBookComponent().isVisible()) return;
            // Any click on the backpack slot while an item is carried is cancelled outright.
            if (!screen.getMenu().getCarried().isEmpty()) {
                event.setCanceled(true);
                return;
            }

            // A creative right-click switches straight to the survival inventory screen, with the
            // mouse position captured and restored around the switch; the next tick then sends the
            // open packet.
            if (screen instanceof CreativeModeInventoryScreen && event.getButton() == 1) {
                event.setCanceled(true);
                isOpen = true;
                pendingOpen = false;
                pendingClose = false;
                pendingReopen = false;
                pendingOpenFromCreative = true;
                MousePositionHelper.captureCurrentMouse();
                suppressInventoryHoverBriefly();
                mc.player.closeContainer();
                mc.setScreen(new InventoryScreen(mc.player));
                MousePositionHelper.restoreNow();
                return;
            }

            // A left-click in the backpack screen returns to the inventory at once and clears
            // isOpen, so the inventory will not reopen the backpack.
            if (screen instanceof BackpackScreen && event.getButton() == 0) {
                event.setCanceled(true);
                isOpen = false;
                pendingOpen = false;
                pendingClose = false;
                pendingReopen = false;
                pendingOpenFromCreative = false;
                MousePositionHelper.captureCurrentMouse();
                suppressInventoryHoverBriefly();
                mc.player.closeContainer();
                mc.setScreen(new InventoryScreen(mc.player));
                MousePositionHelper.restoreNow();
                return;
            }

            // What remains: a right-click queues close in the backpack screen or open in the
            // inventory for the next tick; left-clicks in the inventory fall through to vanilla.
            if (event.getButton() != 1) return;

            event.setCanceled(true);

            if (screen instanceof BackpackScreen) {
                pendingClose = true;
                pendingOpen = false;
                pendingReopen = false;
                pendingOpenFromCreative = false;
            } else {
                pendingOpen = true;
                pendingClose = false;
                pendingReopen = false;
                pendingOpenFromCreative = false;
            }
        }

        /**
         * Starts a 120 ms window checked through shouldSuppressInventoryHover.
         */
        public static void suppressInventoryHoverBriefly() {
            suppressInventoryHoverUntil = System.currentTimeMillis() + INVENTORY_HOVER_SUPPRESS_MS;
        }

        public static boolean shouldSuppressInventoryHover() {
            return System.currentTimeMillis() < suppressInventoryHoverUntil;
        }

        /**
         * Restores a captured mouse position when the helper says it is meant for the new screen,
         * then queues a reopen when an inventory screen opens while isOpen is set and a backpack
         * is equipped.
         */
        @SubscribeEvent
        public static void onScreenOpening(ScreenEvent.Opening event) {
            Minecraft mc = Minecraft.getInstance();
            if (mc.player == null) return;

            if (MousePositionHelper.hasPendingRestore()
                    && event.getNewScreen() != null
                    && MousePositionHelper.shouldRestoreFor(event.getNewScreen())) {
                MousePositionHelper.restoreNow();
            }

            if (event.getScreen() instanceof BackpackScreen) return;
            if (event.getScreen() instanceof InventoryScreen
                    && !(event.getScreen() instanceof BackpackScreen)
                    && isOpen
                    && EquippedBackpackHelper.has(mc.player)) {
                pendingReopen = true;
            }
        }

        /**
         * Over slot 6 in the inventory with a non-empty backpack equipped, cancels the hotbar swap
         * keys 1 to 9 and the drop key for that slot.
         */
        @SubscribeEvent
        public static void onKeyPressedPre(ScreenEvent.KeyPressed.Pre event) {
            if (!(event.getScreen() instanceof AbstractContainerScreen<?> screen)) return;
            if (!(screen instanceof net.minecraft.client.gui.screens.inventory.InventoryScreen)) return;

            Minecraft mc = Minecraft.getInstance();
            if (mc.player == null) return;

            Slot slot = screen.getSlotUnderMouse();
            if (slot == null || slot.index != 6) return;

            ItemStack backpack = EquippedBackpackHelper.getStack(mc.player);
            if (!(backpack.getItem() instanceof it.callefen.modular_backpacks.items.BackpackItem)) return;

            if (!it.callefen.modular_backpacks.items.BackpackItem.backpackHasItems(backpack)) return;

            int key = event.getKeyCode();

            if (key >= org.lwjgl.glfw.GLFW.GLFW_KEY_1 && key <= org.lwjgl.glfw.GLFW.GLFW_KEY_9) {
                event.setCanceled(true);
                return;
            }

            if (mc.options.keyDrop.matches(key, event.getScanCode())) {
                event.setCanceled(true);
            }
        }

        /**
         * Opens from the world: only on a key press (not repeat or release) with no screen shown
         * and F3 not held.
         */
        @SubscribeEvent
        public static void onKeyInput(InputEvent.Key event) {
            Minecraft mc = Minecraft.getInstance();
            if (isF3Down()) return;
            if (mc.player == null) return;
            if (!ModKeybindings.OPEN_BACKPACK.matches(event.getKey(), event.getScanCode())) return;
            if (mc.screen != null) return;
            if (event.getAction() != org.lwjgl.glfw.GLFW.GLFW_PRESS) return;

            // The mouse is captured even when the cooldown then refuses the toggle.
            MousePositionHelper.captureCurrentMouse();
            if (!canToggleBackpackNow()) return;

            pendingOpen = true;
            pendingClose = false;
            pendingReopen = false;
            pendingOpenFromCreative = false;
        }

        /**
         * The ring order in which module slots are cycled.
         */
        private static final int[] CLOCKWISE_ORDER = {0, 1, 3, 2};

        /**
         * Finds the current slot's place in the ring and steps up to four places forward or back,
         * picking the first tab the menu allows; landing back on the current slot does nothing.
         * From slot 1 clockwise it tries 3, then 2, then 0.
         */
        public static void cycleModule(BackpackMenu menu, boolean clockwise) {
            if (!canSwitchModuleNow()) return;

            int current = menu.moduleIndex;
            int pos = -1;

            for (int i = 0; i < CLOCKWISE_ORDER.length; i++) {
                if (CLOCKWISE_ORDER[i] == current) {
                    pos = i;
                    break;
                }
            }

            // A current slot outside the ring, such as -1 for none, takes the first allowed slot
            // in ring order.
            if (pos == -1) {
                for (int idx : CLOCKWISE_ORDER) {
                    if (menu.shouldOpenModuleTab(idx)) {
                        if (idx != current) {
                            menu.setActiveModule(idx);
                            Networking.sendToServer(new ToggleModuleTabPacket(idx));
                            playModuleCycleSound();
                        }
                        return;
                    }
                }
                return;
            }

            for (int i = 1; i <= CLOCKWISE_ORDER.length; i++) {
                // Counter-clockwise adds the length before the modulo so the index never goes
                // negative; from position 0 this gives (0 - 1 + 4) % 4 = 3.
                int nextPos = clockwise
                        ? (pos + i) % CLOCKWISE_ORDER.length
                        : (pos - i + CLOCKWISE_ORDER.length) % CLOCKWISE_ORDER.length;

                int next = CLOCKWISE_ORDER[nextPos];

                if (menu.shouldOpenModuleTab(next)) {
                    if (next != current) {
                        menu.setActiveModule(next);
                        Networking.sendToServer(new ToggleModuleTabPacket(next));
                        playModuleCycleSound();
                    }
                    return;
                }
            }
        }

        /**
         * Clearing does nothing when no module is active; it shares the switch cooldown with
         * cycling.
         */
        public static void clearModule(BackpackMenu menu) {
            if (!canSwitchModuleNow()) return;
            if (menu.moduleIndex == -1) return;

            menu.setActiveModule(-1);
            Networking.sendToServer(new ToggleModuleTabPacket(-1));
            playModuleCycleSound();
        }

        private static void playModuleCycleSound() {
            Minecraft mc = Minecraft.getInstance();
            if (mc.player == null || mc.level == null) return;

            // Pitch varies from 0.95 to 1.05 and volume from 0.6 to 0.7.
            float pitch = 0.95f + mc.player.getRandom().nextFloat() * 0.1f;
            float volume = 0.6f + mc.player.getRandom().nextFloat() * 0.1f;

            mc.level.playLocalSound(
                    mc.player.getX(),
                    mc.player.getY(),
                    mc.player.getZ(),
                    SoundRegistry.PACK_OPEN.get(),
                    SoundSource.PLAYERS,
                    volume,
                    pitch,
                    false
            );
        }

        /**
         * Returns one mutable array per player, refilled from the equipped backpack at most once
         * per game tick, so several lookups in the same tick share one handler build. The same
         * array object is reused, so contents read in one tick can change in the next.
         */
        private static ItemStack[] refreshCachedModuleStacks(net.minecraft.world.entity.player.Player player) {
            Minecraft mc = Minecraft.getInstance();
            ItemStack[] cached = CACHED_MODULE_STACKS_BY_PLAYER.computeIfAbsent(player.getUUID(), k -> new ItemStack[]{
                    ItemStack.EMPTY,
                    ItemStack.EMPTY,
                    ItemStack.EMPTY,
                    ItemStack.EMPTY
            });

            if (player == null || mc.level == null) {
                return cached;
            }

            // While the level's game time has not moved on, the existing contents are returned
            // unchanged.
            long gameTime = mc.level.getGameTime();
            long cachedTime = CACHED_MODULE_GAME_TIME_BY_PLAYER.getOrDefault(player.getUUID(), -1L);
            if (cachedTime == gameTime) {
                return cached;
            }
            CACHED_MODULE_GAME_TIME_BY_PLAYER.put(player.getUUID(), gameTime);

            // Slots are cleared first, so a missing backpack, missing handler or a handler with
            // fewer than four slots leaves the rest EMPTY.
            for (int i = 0; i < 4; i++) {
                cached[i] = ItemStack.EMPTY;
            }

            ItemStack backpack = EquippedBackpackHelper.getStack(player);
            if (!(backpack.getItem() instanceof it.callefen.modular_backpacks.items.BackpackItem)) {
                return cached;
            }

            IItemHandler handler = BackpackCapabilityProvider.createHandlerFor(backpack, player.registryAccess(), false);
            if (handler == null) return cached;

            for (int i = 0; i < 4 && i < handler.getSlots(); i++) {
                // Copies are stored, so later changes to the handler's stacks do not reach the
                // cache.
                cached[i] = handler.getStackInSlot(i).copy();
            }

            return cached;
        }

        @SubscribeEvent
        public static void onBackpackKeyInScreens(ScreenEvent.KeyPressed.Pre event) {
            Minecraft mc = Minecraft.getInstance();
            if (isF3Down()) return;
            if (mc.player == null) return;

            if (event.getScreen() instanceof BackpackScreen) return;
            if (!(event.getScreen() instanceof BackpackScreen screen)) return;

            if (ModKeybindings.CLEAR_MODULE.matches(event.getKeyCode(), event.getScanCode())) {
                clearModule(screen.getMenu());
                event.setCanceled(true);
                return;
            }

            if (ModKeybindings.CYCLE_MODULE_CW.matches(event.getKeyCode(), event.getScanCode())) {
                cycleModule(screen.getMenu(), true);
                event.setCanceled(true);
                return;
            }

            if (ModKeybindings.CYCLE_MODULE_CCW.matches(event.getKeyCode(), event.getScanCode())) {
                cycleModule(screen.getMenu(), false);
                event.setCanceled(true);
                return;
            }

            if (ModKeybindings.OPEN_BACKPACK.matches(event.getKeyCode(), event.getScanCode())) {
                if (!canToggleBackpackNow()) return;

                MousePositionHelper.captureCurrentMouse();
                pendingClose = true;
                pendingOpen = false;
                pendingReopen = false;
                pendingOpenFromCreative = false;
                event.setCanceled(true);
            }
        }

        /**
         * Called from a GUI control: fails with no change when there is no player, no equipped
         * backpack or the cooldown refuses; otherwise it hides an open recipe book and re-inits
         * the screen, sets isOpen and queues the open.
         */
        public static boolean queueOpenBackpackFromGui() {
            Minecraft mc = Minecraft.getInstance();
            if (mc.player == null) return false;
            if (!EquippedBackpackHelper.has(mc.player)) return false;
            if (!canToggleBackpackNow()) return false;

            if (mc.screen instanceof InventoryScreen invScreen
                    && !(mc.screen instanceof BackpackScreen)
                    && invScreen.getRecipeBookComponent().isVisible()) {
                invScreen.getRecipeBookComponent().toggleVisibility();
                invScreen.init(mc, invScreen.width, invScreen.height);
            }

            isOpen = true;
            MousePositionHelper.captureCurrentMouse();
            suppressInventoryHoverBriefly();
            pendingOpen = true;
            pendingClose = false;
            pendingReopen = false;
            pendingOpenFromCreative = false;
            return true;
        }

        /**
         * Queues a close from a GUI control; unlike the open path it needs no equipped backpack.
         */
        public static boolean queueCloseBackpackFromGui() {
            Minecraft mc = Minecraft.getInstance();
            if (mc.player == null) return false;
            if (!canToggleBackpackNow()) return false;

            MousePositionHelper.captureCurrentMouse();
            suppressInventoryHoverBriefly();
            pendingClose = true;
            pendingOpen = false;
            pendingReopen = false;
            pendingOpenFromCreative = false;
            return true;
        }

        /**
         * Per-tick driver; in order it runs the sieve, lanterns, jukebox pause and seek, etched
         * tracking, module state sync, spyglass sounds, mouse helper, model prewarm and climbing,
         * and handles the pending screen requests last.
         */
        @SubscribeEvent
        public static void onClientTick(ClientTickEvent.Post event) {
            Minecraft mc = Minecraft.getInstance();

            // Without a world, pending requests and edge-tracking flags are cleared so nothing
            // queued in one session acts after rejoining.
            if (mc.player == null || mc.level == null) {
                pendingOpen = false;
                pendingClose = false;
                pendingReopen = false;
                previousSpyglassActive = false;
                previousAncientSieveActive = false;
                jumpWasDown = false;
                lastHoldingForward = false;
                wasAirborneWallContact = false;
                armSingleTapWallHop = false;
                return;
            }

            Vec3 eye = mc.player.getEyePosition();
            Vec3 look = mc.player.getViewVector(1.0f);
            Vec3 end = eye.add(look.scale(5.0D));
            BlockHitResult sieveHit;
            // Any source-fluid hit is taken here; whether it is a water top surface is checked
            // below.
            if (mc.player.isUnderWater()) {
                sieveHit = mc.level.clip(new ClipContext(eye, end, ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, mc.player));
            } else {
                BlockHitResult fluidHit = mc.level.clip(new ClipContext(eye, end, ClipContext.Block.OUTLINE, ClipContext.Fluid.SOURCE_ONLY, mc.player));
                if (fluidHit.getType() == HitResult.Type.BLOCK) {
                    sieveHit = fluidHit;
                } else {
                    sieveHit = mc.level.clip(new ClipContext(eye, end, ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, mc.player));
                }
            }
            if (ancientSieveUseCooldown > 0) ancientSieveUseCooldown--;
            float followSpeed = 0.22f;
            // Eases the dot 22% of the remaining distance per tick; from U 0.5 toward 0.8 it moves
            // to 0.566, then about 0.617.
            sieveDotU += (sieveDotTargetU - sieveDotU) * followSpeed;
            sieveDotV += (sieveDotTargetV - sieveDotV) * followSpeed;
            boolean brushingSieve = false;
            if (shouldUseAncientSieveModule(mc.player) && sieveHit != null) {
                BlockHitResult hit = sieveHit;
                BlockState state = mc.level.getBlockState(hit.getBlockPos());

                // Water counts only when the player is not submerged, the hit block holds water
                // and the block above does not.
                boolean brushingWater = !mc.player.isUnderWater()
                        && state.getFluidState().is(FluidTags.WATER)
                        && !mc.level.getFluidState(hit.getBlockPos().above()).is(FluidTags.WATER);
                brushingSieve = isSuspiciousBlock(mc, hit.getBlockPos()) || brushingWater;

                if (brushingSieve) {
                    // The water render anchor moves only when unset or 3 or more blocks away;
                    // moving it also clears the dot so refreshSieveDot re-centres it.
                    if (brushingWater && (sieveWaterRenderPos == null || !sieveWaterRenderPos.closerThan(hit.getBlockPos(), 3.0D))) {
                        sieveWaterRenderPos = hit.getBlockPos();
                        sieveDotWaterMode = false;
                        sieveDotPos = null;
                    }
                    if (!brushingWater) {
                        sieveWaterRenderPos = null;
                    }
                    // A water dot is keyed to the player's block with face UP, a block dot to the
                    // hit block and face.
                    refreshSieveDot(brushingWater ? mc.player.blockPosition() : hit.getBlockPos(), brushingWater ? Direction.UP : hit.getDirection(), brushingWater);
                }

                // While the module is in use and the aimed block is not air, sends a use packet
                // every 18 ticks with whether the crosshair is on the dot, then picks a new
                // target.
                if (ancientSieveUseCooldown <= 0 && !state.isAir()) {
                    boolean sweetSpot = brushingWater ? isLookingAtRenderedWaterSieveDot(mc) : isLookingAtSieveDot(hit);
                    Networking.sendToServer(new ServerboundUseAncientSievePacket(hit.getBlockPos(), hit.getDirection(), sweetSpot));
                    pickNewSieveDotTarget(mc);
                    ancientSieveUseCooldown = 18;
                }
            }

            if (brushingSieve) {
                waterBrushGraceTicks = 5;
            } else if (waterBrushGraceTicks > 0) {
                waterBrushGraceTicks--;
            }

            // The grace is 4 on each brushing tick; the reset fires on the fourth tick without
            // brushing, when the counter reaches 0 while the previous tick still counted as
            // brushing.
            if (brushingSieve) {
                sieveResetGraceTicks = 4;
            } else if (sieveResetGraceTicks > 0) {
                sieveResetGraceTicks--;
            }

            // The reset tells the server and returns every dot field to its default.
            if (wasBrushingSieve && !brushingSieve && sieveResetGraceTicks <= 0) {
                Networking.sendToServer(new ServerboundResetAncientSievePacket());
                waterBrushGraceTicks = 0;
                sieveWaterRenderPos = null;
                sieveDotPos = null;
                sieveDotFace = null;
                sieveDotU = 0.5f;
                sieveDotV = 0.5f;
                sieveDotTargetU = 0.5f;
                sieveDotTargetV = 0.5f;
                sieveDotNextMoveAt = 0L;
                sieveDotExpiresAt = 0L;
                sieveDotWaterMode = false;
                wasBrushingWater = false;
                sieveResetGraceTicks = 0;
            }
            wasBrushingSieve = brushingSieve || sieveResetGraceTicks > 0;
            wasBrushingWater = brushingSieve && sieveHit != null && mc.level.getBlockState(sieveHit.getBlockPos()).getFluidState().is(FluidTags.WATER);

            // All four slots are updated first so the mask sent reflects every toggle made this
            // tick.
            updateLanternToggle(0);
            updateLanternToggle(1);
            updateLanternToggle(2);
            updateLanternToggle(3);
            syncLanternDisabledMaskIfChanged();


            // While paused the pause is reapplied each tick and pending seeks are dropped;
            // otherwise the elapsed ticks are stored in jukeboxPausedOffset and queued seeks are
            // retried.
            if (jukeboxPaused) {
                pauseCurrentJukeboxSound();
                if (pausedEtchedEntityId >= 0) {
                    net.minecraft.client.resources.sounds.SoundInstance etchedSound = getEtchedEntitySound(pausedEtchedEntityId);
                    if (etchedSound != null) pauseSoundInstance(etchedSound);
                }
                pendingSeekSeconds = -1f;
                pendingSeekAttempts = 0;
            } else {
                if (currentJukeboxSound != null) {
                    jukeboxPausedOffset = getCurrentJukeboxElapsedTicks();
                }
                trySeekCurrentJukeboxSound();
                trySeekRemoteJukeboxSounds();
            }

            // Stops the etched sound again on each of up to 10 ticks after a stop request, then
            // clears the target.
            if (forceStopEtchedTicks > 0 && forceStopEtchedEntityId >= 0) {
                forceStopEtchedEntitySoundNow(forceStopEtchedEntityId);
                forceStopEtchedTicks--;
                if (forceStopEtchedTicks <= 0) {
                    forceStopEtchedEntityId = -1;
                }
            }

            tickEtchedJukeboxEndTracker();

            // State packets are sent only when the value differs from the one recorded on the
            // previous tick.
            spyglassActive = isSpyglassModuleKeyDown(mc.player);
            if (spyglassActive != previousSpyglassActive) {
                Networking.sendToServer(new SyncSpyglassModuleStatePacket(spyglassActive));
            }
            boolean ancientSieveActive = shouldUseAncientSieveModule(mc.player);
            if (ancientSieveActive != previousAncientSieveActive) {
                Networking.sendToServer(new SyncAncientSieveModuleStatePacket(ancientSieveActive));
            }
            previousAncientSieveActive = ancientSieveActive;

            boolean usingSpyglassModule = shouldUseSpyglassModule(mc.player);
            // Plays the vanilla spyglass sounds on entering and leaving spyglass module use.
            if (usingSpyglassModule && !previousSpyglassActive) {
                mc.level.playLocalSound(
                        mc.player.getX(),
                        mc.player.getY(),
                        mc.player.getZ(),
                        SoundEvents.SPYGLASS_USE,
                        SoundSource.PLAYERS,
                        1.0f,
                        1.0f,
                        false
                );
            }
            if (!usingSpyglassModule && previousSpyglassActive) {
                mc.level.playLocalSound(
                        mc.player.getX(),
                        mc.player.getY(),
                        mc.player.getZ(),
                        SoundEvents.SPYGLASS_STOP_USING,
                        SoundSource.PLAYERS,
                        1.0f,
                        1.0f,
                        false
                );
            }
            previousSpyglassActive = usingSpyglassModule;

            MousePositionHelper.tick();

            // Bakes the inner armor layer and builds the backpack armor model once; the model
            // object is discarded.
            if (!backpackModelPrewarmed) {
                backpackModelPrewarmed = true;
                ModelPart root = mc.getEntityModels().bakeLayer(ModelLayers.PLAYER_INNER_ARMOR);
                new BackpackArmorModel(root);
            }

            // Forward key state is sent only on change.
            boolean holdingForward = mc.options.keyUp.isDown();
            if (holdingForward != lastHoldingForward) {
                Networking.sendToServer(new UpdateClimbingInputPacket(holdingForward));
                lastHoldingForward = holdingForward;
            }

            climbingClientTicks++;

            boolean onGround = mc.player.onGround();
            // Landing resets all hop state, so the next airborne phase starts from zero hops.
            if (onGround && !wasOnGround) {
                localWallHopCount = 0;
                lastJumpTapTick = -100;
                queuedWallHopTicks = 0;
                secondHopGraceTicks = 0;
                armSingleTapWallHop = false;
            }
            wasOnGround = onGround;

            if (queuedWallHopTicks > 0) queuedWallHopTicks--;
            if (secondHopGraceTicks > 0) secondHopGraceTicks--;

            boolean jumpDown = mc.options.keyJump.isDown();
            // Airborne wall contact means not on the ground, touching a wall horizontally and
            // vertical speed at most 0.08; entering it with no hops yet arms a single-tap hop.
            boolean airborneWallContact = !mc.player.onGround()
                    && mc.player.horizontalCollision
                    && mc.player.getDeltaMovement().y <= 0.08D;
            boolean enteredAirborneWallContact = airborneWallContact && !wasAirborneWallContact;
            if (enteredAirborneWallContact && localWallHopCount == 0) {
                armSingleTapWallHop = true;
            }
            // On a jump press: after one hop, or when armed, a hop is queued at once; otherwise
            // two presses within 12 ticks queue it. Taps at ticks 100 and 108 (gap 8) queue a hop
            // and reset the tap so a third tap cannot chain; taps at 100 and 115 make 115 the new
            // first tap.
            if (jumpDown && !jumpWasDown) {
                if (localWallHopCount >= 1) {
                    queuedWallHopTicks = WALL_HOP_BUFFER_TICKS;
                    lastJumpTapTick = climbingClientTicks;
                    armSingleTapWallHop = false;
                } else if (armSingleTapWallHop) {
                    queuedWallHopTicks = WALL_HOP_BUFFER_TICKS;
                    lastJumpTapTick = climbingClientTicks;
                    armSingleTapWallHop = false;
                } else {
                    int delta = climbingClientTicks - lastJumpTapTick;
                    if (delta <= FIRST_DOUBLE_TAP_WINDOW) {
                        queuedWallHopTicks = WALL_HOP_BUFFER_TICKS;
                        lastJumpTapTick = -100;
                    } else {
                        lastJumpTapTick = climbingClientTicks;
                    }
                }
            }

            // The queued hop is sent the same tick and the buffer zeroed; the server decides
            // whether a hop happens. The local count rises only while airborne and stops at 2, and
            // the first hop opens the 20-tick grace.
            if (queuedWallHopTicks > 0) {
                Networking.sendToServer(new TryClimbingHopPacket());
                queuedWallHopTicks = 0;
                if (!onGround && localWallHopCount < 2) {
                    localWallHopCount++;
                    if (localWallHopCount == 1) {
                        secondHopGraceTicks = SECOND_HOP_GRACE_TICKS;
                    }
                }
            }
            jumpWasDown = jumpDown;
            wasAirborneWallContact = airborneWallContact;

            boolean hasBackpackEquipped = EquippedBackpackHelper.has(mc.player);

            // Closing plays the pack sound at a lower pitch (0.75 to 0.90), swaps to the inventory
            // screen and returns, so no open request is handled on the same tick.
            if (pendingClose) {
                pendingClose = false;
                isOpen = false;
                pendingReopen = false;

                if (mc.level != null) {
                    float pitch = 0.75F + mc.player.getRandom().nextFloat() * 0.15F;
                    float volume = 0.6F + mc.player.getRandom().nextFloat() * 0.2F;
                    mc.level.playLocalSound(
                            mc.player.getX(), mc.player.getY(), mc.player.getZ(),
                            SoundRegistry.PACK_OPEN.get(),
                            SoundSource.PLAYERS, volume, pitch, false
                    );
                }

                MousePositionHelper.captureCurrentMouse();
                suppressInventoryHoverBriefly();
                mc.player.closeContainer();
                mc.setScreen(new InventoryScreen(mc.player));
                if (jukeboxPaused) pauseCurrentJukeboxSound();
                MousePositionHelper.restoreNow();
                return;
            }

            // The creative click already switched the screen and set isOpen, so only the sound and
            // the open packet remain, and only with a backpack equipped.
            if (pendingOpenFromCreative) {
                pendingOpenFromCreative = false;
                if (hasBackpackEquipped) {
                    if (mc.level != null) {
                        float volume = 0.6F + mc.player.getRandom().nextFloat() * 0.2F;
                        float pitch = 0.9F + mc.player.getRandom().nextFloat() * 0.2F;
                        mc.level.playLocalSound(
                                mc.player.getX(), mc.player.getY(), mc.player.getZ(),
                                SoundRegistry.PACK_OPEN.get(),
                                SoundSource.PLAYERS, volume, pitch, false
                        );
                    }
                    Networking.sendToServer(new ToggleBackpackPacket(true));
                    if (jukeboxPaused) pauseCurrentJukeboxSound();
                }
                return;
            }

            if (pendingOpen) {
                pendingOpen = false;
                // An open request is dropped when some other screen is showing; isOpen is set only
                // when a backpack is equipped.
                if (mc.screen == null || mc.screen instanceof InventoryScreen) {
                    if (hasBackpackEquipped) {
                        MousePositionHelper.captureCurrentMouse();
                        isOpen = true;

                        float volume = 0.6F + mc.player.getRandom().nextFloat() * 0.2F;
                        float pitch = 0.9F + mc.player.getRandom().nextFloat() * 0.2F;
                        if (mc.level != null) {
                            mc.level.playLocalSound(
                                    mc.player.getX(), mc.player.getY(), mc.player.getZ(),
                                    SoundRegistry.PACK_OPEN.get(),
                                    SoundSource.PLAYERS, volume, pitch, false
                            );
                        }

                        Networking.sendToServer(new ToggleBackpackPacket(true));
                        if (jukeboxPaused) pauseCurrentJukeboxSound();
                    }
                }
                return;
            }

            if (pendingReopen) {
                pendingReopen = false;
                // Reopening needs the config option, isOpen, the inventory screen showing the
                // player's own inventory menu and an equipped backpack.
                if (ModConfig.CLIENT.reopenBackpackWithInventory.get()
                        && isOpen
                        && mc.screen instanceof InventoryScreen
                        && mc.player.containerMenu == mc.player.inventoryMenu
                        && hasBackpackEquipped) {
                    Networking.sendToServer(new ToggleBackpackPacket(true));
                    if (jukeboxPaused) pauseCurrentJukeboxSound();
                }
            }
        }

        /**
         * Per-slot lantern toggle: any item change resets the slot to lit; only a lantern or soul
         * lantern reacts, where a consumed tap flips it, and a rising edge of the selection key
         * flips it too unless a tap already flipped it this tick.
         */
        private static void updateLanternToggle(int slot) {
            Minecraft mc = Minecraft.getInstance();
            String currentItemId = "";
            boolean isLantern = false;

            if (mc.player != null) {
                ItemStack[] cachedModules = refreshCachedModuleStacks(mc.player);
                ItemStack module = slot >= 0 && slot < 4 ? cachedModules[slot] : ItemStack.EMPTY;
                if (!module.isEmpty()) {
                    currentItemId = net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(module.getItem()).toString();
                    isLantern = module.is(Items.LANTERN) || module.is(Items.SOUL_LANTERN);
                }
            }

            // An empty slot gives "", and the array starts with null entries, so the first tick
            // always resets every slot to lit.
            if (!currentItemId.equals(MODULE_TOGGLE_LAST_ITEM[slot])) {
                MODULE_TOGGLE_LAST_ITEM[slot] = currentItemId;
                MODULE_TOGGLED_OFF[slot] = false;
            }

            if (!isLantern) return;

            boolean tapped = ModuleSelectionHandler.consumeTapForSlot(slot);
            if (tapped) {
                MODULE_TOGGLED_OFF[slot] = !MODULE_TOGGLED_OFF[slot];
            }

            boolean active = ModuleSelectionHandler.isSelectedModuleActive(slot);
            if (active && !MODULE_KEY_PREVIOUS[slot] && !tapped) {
                MODULE_TOGGLED_OFF[slot] = !MODULE_TOGGLED_OFF[slot];
            }
            MODULE_KEY_PREVIOUS[slot] = active;
        }

        @SubscribeEvent
        public static void onMovementInput(MovementInputUpdateEvent event) {
            Minecraft mc = Minecraft.getInstance();
            if (mc.player == null) return;

            boolean usingSpyglass = shouldUseSpyglassModule(mc.player);
            boolean usingPokedex = net.neoforged.fml.ModList.get().isLoaded("cobblemon")
                    && it.callefen.modular_backpacks.items.BackpackItem.hasPokedexModule(mc.player)
                    && isPokedexModuleKeyDown(mc.player);
            boolean usingAncientSieve = shouldUseAncientSieveModule(mc.player);

            // Spyglass, pokedex or sieve use cuts walking input to 20% and cancels sprinting.
            if (!usingSpyglass && !usingPokedex && !usingAncientSieve) {
                return;
            }

            event.getInput().forwardImpulse *= 0.2F;
            event.getInput().leftImpulse *= 0.2F;
            mc.player.setSprinting(false);
        }

        public static int getCurrentJukeboxSelectedDisc() {
            return currentJukeboxSelectedDisc;
        }

        /**
         * Applies a server playback sync. Etched sounds for any entity take the first route, which
         * only controls sounds found via getEtchedEntitySound; other entities' normal sounds take
         * the second; the local player's own jukebox takes the last.
         */
        public static void handleJukeboxPlayback(SyncJukeboxModulePlaybackPacket.PlaybackAction action, net.minecraft.resources.ResourceLocation soundId, long pausedOffsetTicks, int selectedDisc, int sourceEntityId) {
            Minecraft mc = Minecraft.getInstance();
            if (mc.player == null || mc.level == null) return;
            boolean isOwnJukebox = mc.player.getId() == sourceEntityId;

            if (isEtchedJukeboxSound(soundId)) {
                if (action == SyncJukeboxModulePlaybackPacket.PlaybackAction.PLAY) {
                    LOWER_VOLUME_ETCHED_ENTITIES.add(sourceEntityId);
                }
                net.minecraft.client.resources.sounds.SoundInstance etchedSound = getEtchedEntitySound(sourceEntityId);
                if (etchedSound != null) etchedJukeboxSounds.put(sourceEntityId, etchedSound);

                if (action == SyncJukeboxModulePlaybackPacket.PlaybackAction.PAUSE) {
                    pausedEtchedEntityId = sourceEntityId;
                    if (etchedSound != null) pauseSoundInstance(etchedSound);
                    if (isOwnJukebox) {
                        jukeboxPaused = true;
                        trackedEtchedEntityId = -1;
                        trackedEtchedWasActive = false;
                        trackedEtchedStartupGraceTicks = 0;
                    }
                    return;
                }

                // An etched PLAY stops the local jukebox instance and any remote instance for the
                // source, clears the local track, and resumes the etched sound if that entity was
                // paused; for the local player it starts end tracking with 20 ticks of grace and
                // hides the overlay.
                if (action == SyncJukeboxModulePlaybackPacket.PlaybackAction.PLAY) {
                    if (currentJukeboxInstance != null) {
                        mc.getSoundManager().stop(currentJukeboxInstance);
                    }
                    net.minecraft.client.resources.sounds.SoundInstance remoteExisting = remoteJukeboxSounds.remove(sourceEntityId);
                    if (remoteExisting != null) {
                        mc.getSoundManager().stop(remoteExisting);
                    }
                    currentJukeboxInstance = null;
                    currentJukeboxSound = null;
                    currentJukeboxDiscItem = "";
                    jukeboxStartedAt = 0L;
                    jukeboxPausedOffset = 0L;
                    pendingSeekSeconds = -1f;
                    pendingSeekAttempts = 0;

                    if (etchedSound != null && pausedEtchedEntityId == sourceEntityId) resumeSoundInstance(etchedSound);
                    if (pausedEtchedEntityId == sourceEntityId) pausedEtchedEntityId = -1;

                    if (isOwnJukebox) {
                        currentJukeboxSelectedDisc = selectedDisc;
                        jukeboxPaused = false;
                        pausedEtchedEntityId = -1;
                        trackedEtchedEntityId = sourceEntityId;
                        trackedEtchedWasActive = false;
                        trackedEtchedStartupGraceTicks = 20;
                        hideNowPlayingOverlay();
                    }
                    return;
                }

                // An etched STOP stops the sound at once and keeps stopping it on the next 10
                // ticks.
                if (action == SyncJukeboxModulePlaybackPacket.PlaybackAction.STOP) {
                    LOWER_VOLUME_ETCHED_ENTITIES.remove(sourceEntityId);
                    forceStopEtchedEntitySoundNow(sourceEntityId);
                    forceStopEtchedEntityId = sourceEntityId;
                    forceStopEtchedTicks = 10;
                    if (isOwnJukebox) {
                        currentJukeboxSelectedDisc = -1;
                        jukeboxPaused = false;
                        pausedEtchedEntityId = -1;
                        trackedEtchedEntityId = -1;
                        trackedEtchedWasActive = false;
                        trackedEtchedStartupGraceTicks = 0;
                    }
                    return;
                }
            }

            // For another entity: STOP or a null sound removes and stops its instance, PAUSE
            // pauses its source, and PLAY resumes a still-active instance or starts a new
            // following one.
            if (!isOwnJukebox) {
                if (action == SyncJukeboxModulePlaybackPacket.PlaybackAction.STOP || soundId == null) {
                    net.minecraft.client.resources.sounds.SoundInstance existing = remoteJukeboxSounds.remove(sourceEntityId);
                    if (existing != null) mc.getSoundManager().stop(existing);
                    return;
                }

                if (action == SyncJukeboxModulePlaybackPacket.PlaybackAction.PAUSE) {
                    net.minecraft.client.resources.sounds.SoundInstance existing = remoteJukeboxSounds.get(sourceEntityId);
                    if (existing != null) pauseSoundInstance(existing);
                    return;
                }

                if (action == SyncJukeboxModulePlaybackPacket.PlaybackAction.PLAY) {
                    net.minecraft.client.resources.sounds.SoundInstance existing = remoteJukeboxSounds.get(sourceEntityId);
                    if (existing != null && mc.getSoundManager().isActive(existing)) {
                        resumeSoundInstance(existing);
                        return;
                    }

                    net.minecraft.client.resources.sounds.SoundInstance remoteSound = new FollowingJukeboxSoundInstance(soundId, sourceEntityId, false);
                    remoteJukeboxSounds.put(sourceEntityId, remoteSound);
                    mc.getSoundManager().play(remoteSound);

                    // A positive offset queues a seek of offset / 20 seconds with 40 retries; 600
                    // ticks seek to 30 s once the channel exists.
                    if (pausedOffsetTicks > 0L) {
                        pendingRemoteSeekSeconds.put(sourceEntityId, pausedOffsetTicks / 20f);
                        pendingRemoteSeekAttempts.put(sourceEntityId, 40);
                    }
                    return;
                }
            }

            if (isOwnJukebox) currentJukeboxSelectedDisc = selectedDisc;

            if (action == SyncJukeboxModulePlaybackPacket.PlaybackAction.PAUSE) {
                // A pause stores the server's offset as the resume point.
                jukeboxPausedOffset = pausedOffsetTicks;
                jukeboxPaused = true;
                pauseCurrentJukeboxSound();
                pendingSeekSeconds = -1f;
                pendingSeekAttempts = 0;
                return;
            }

            if (action == SyncJukeboxModulePlaybackPacket.PlaybackAction.STOP || soundId == null) {
                if (currentJukeboxInstance != null) {
                    mc.getSoundManager().stop(currentJukeboxInstance);
                }
                currentJukeboxSelectedDisc = -1;
                currentJukeboxInstance = null;
                currentJukeboxSound = null;
                currentJukeboxDiscItem = "";
                jukeboxStartedAt = 0L;
                jukeboxPausedOffset = 0L;
                jukeboxPaused = false;
                pendingSeekSeconds = -1f;
                pendingSeekAttempts = 0;
                return;
            }

            if (action == SyncJukeboxModulePlaybackPacket.PlaybackAction.PLAY) {
                // Resuming the same paused track moves the start time back by the stored offset,
                // so elapsed time continues; offset 400 at game time 10000 gives a start of 9600.
                if (currentJukeboxInstance != null && currentJukeboxSound != null && currentJukeboxSound.equals(soundId) && jukeboxPaused) {
                    if (isOwnJukebox) showNowPlaying(soundId);
                    jukeboxStartedAt = mc.level.getGameTime() - jukeboxPausedOffset;
                    jukeboxPaused = false;
                    resumeCurrentJukeboxSound();
                    return;
                }

                // Reads the disc item id from the jukebox module whose SelectedDisc matches, so
                // two discs with the same sound id still count as different tracks.
                String incomingDiscItem = "";
                ItemStack backpack = EquippedBackpackHelper.getStack(mc.player);
                IItemHandler backpackHandler = BackpackCapabilityProvider.createHandlerFor(backpack, mc.player.registryAccess(), false);
                if (backpackHandler != null) {
                    for (int i = 0; i < 4; i++) {
                        ItemStack module = backpackHandler.getStackInSlot(i);
                        if (!it.callefen.modular_backpacks.utils.JukeboxModuleHelper.isJukeboxModule(module)) continue;
                        CompoundTag moduleTag = module.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
                        if (moduleTag.getInt("SelectedDisc") == selectedDisc) {
                            incomingDiscItem = moduleTag.getString("CurrentDiscItem");
                            break;
                        }
                    }
                }

                // When the same track is already playing and its instance is still active, only
                // the timing is resynced to the server offset and nothing restarts.
                boolean sameTrackAlreadyKnown = currentJukeboxInstance != null
                        && currentJukeboxSound != null
                        && currentJukeboxSound.equals(soundId)
                        && currentJukeboxSelectedDisc == selectedDisc
                        && currentJukeboxDiscItem.equals(incomingDiscItem)
                        && !jukeboxPaused;

                boolean soundStillPlaying = false;
                if (sameTrackAlreadyKnown) {
                    soundStillPlaying = mc.getSoundManager().isActive(currentJukeboxInstance);
                }

                if (sameTrackAlreadyKnown && soundStillPlaying) {
                    jukeboxStartedAt = mc.level.getGameTime() - pausedOffsetTicks;
                    jukeboxPausedOffset = pausedOffsetTicks;
                    return;
                }

                if (currentJukeboxInstance != null) {
                    mc.getSoundManager().stop(currentJukeboxInstance);
                }

                // Force-stop only the entity-local Etched copy that this packet is reacting to.
                LOWER_VOLUME_ETCHED_ENTITIES.remove(sourceEntityId);
                forceStopEtchedEntitySoundNow(sourceEntityId);
                forceStopEtchedEntityId = sourceEntityId;
                forceStopEtchedTicks = 10;
                pausedEtchedEntityId = -1;
                trackedEtchedEntityId = -1;
                trackedEtchedWasActive = false;
                trackedEtchedStartupGraceTicks = 0;
                if (isOwnJukebox) showNowPlaying(soundId);
                jukeboxPaused = false;
                jukeboxPausedOffset = pausedOffsetTicks;
                currentJukeboxSound = soundId;
                currentJukeboxDiscItem = incomingDiscItem;
                jukeboxStartedAt = mc.level.getGameTime() - pausedOffsetTicks;
                boolean isSourcePlayer = mc.player.getId() == sourceEntityId;
                currentJukeboxInstance = new FollowingJukeboxSoundInstance(soundId, sourceEntityId, isSourcePlayer);
                mc.getSoundManager().play(currentJukeboxInstance);
                // The seek is retried for up to 40 ticks because the channel handle for a
                // just-played instance may not exist yet.
                if (pausedOffsetTicks > 0L) {
                    pendingSeekSeconds = pausedOffsetTicks / 20f;
                    pendingSeekAttempts = 40;
                }
            }
        }




        /**
         * Finds the etched sound for an entity by reflection on a class looked up by name, so
         * there is no compile-time link; anything thrown gives null, as does the mod id "etched"
         * not being loaded.
         */
        private static net.minecraft.client.resources.sounds.SoundInstance getEtchedEntitySound(int entityId) {
            if (!net.neoforged.fml.ModList.get().isLoaded("etched")) return null;
            try {
                Class<?> soundTracker = Class.forName("gg.moonflower.etched.api.sound.SoundTracker");
                Object result = soundTracker.getMethod("getEntitySound", int.class).invoke(null, entityId);
                return result instanceof net.minecraft.client.resources.sounds.SoundInstance instance ? instance : null;
            } catch (Throwable ignored) {
                return null;
            }
        }

        private static boolean isEtchedJukeboxSound(net.minecraft.resources.ResourceLocation soundId) {
            // Matches exactly the id etched:etched_record.
            return soundId != null
                    && soundId.getNamespace().equals("etched")
                    && soundId.getPath().equals("etched_record");
        }

        /**
         * Stops both the live instance and the remembered one when they differ, and forgets the
         * remembered one.
         */
        private static void forceStopEtchedEntitySoundNow(int entityId) {
            Minecraft mc = Minecraft.getInstance();
            net.minecraft.client.resources.sounds.SoundInstance remembered = etchedJukeboxSounds.remove(entityId);
            net.minecraft.client.resources.sounds.SoundInstance live = getEtchedEntitySound(entityId);

            if (live != null) {
                mc.getSoundManager().stop(live);
            }
            if (remembered != null && remembered != live) {
                mc.getSoundManager().stop(remembered);
            }
        }

        private static void setSoundInstanceVolume(net.minecraft.client.resources.sounds.SoundInstance instance, float volume) {
            if (instance == null) return;
            Minecraft mc = Minecraft.getInstance();
            try {
                net.minecraft.client.sounds.SoundEngine engine = ((it.callefen.modular_backpacks.mixin.SoundManagerAccessor) mc.getSoundManager()).modular_backpacks$getSoundEngine();
                Map<net.minecraft.client.resources.sounds.SoundInstance, net.minecraft.client.sounds.ChannelAccess.ChannelHandle> map =
                        ((it.callefen.modular_backpacks.mixin.SoundEngineAccessor) engine).modular_backpacks$getInstanceToChannel();
                net.minecraft.client.sounds.ChannelAccess.ChannelHandle handle = map.get(instance);
                if (handle == null) return;

                handle.execute(channel -> {
                    int source = ((it.callefen.modular_backpacks.mixin.ChannelAccessor) channel).modular_backpacks$getSource();
                    org.lwjgl.openal.AL10.alSourcef(source, org.lwjgl.openal.AL10.AL_GAIN, volume);
                });
            } catch (Exception ignored) {
            }
        }

        /**
         * Pauses the OpenAL source behind an instance; with no channel handle nothing happens, and
         * exceptions are swallowed.
         */
        private static void pauseSoundInstance(net.minecraft.client.resources.sounds.SoundInstance instance) {
            Minecraft mc = Minecraft.getInstance();
            try {
                net.minecraft.client.sounds.SoundEngine engine = ((it.callefen.modular_backpacks.mixin.SoundManagerAccessor) mc.getSoundManager()).modular_backpacks$getSoundEngine();
                Map<net.minecraft.client.resources.sounds.SoundInstance, net.minecraft.client.sounds.ChannelAccess.ChannelHandle> map =
                        ((it.callefen.modular_backpacks.mixin.SoundEngineAccessor) engine).modular_backpacks$getInstanceToChannel();
                net.minecraft.client.sounds.ChannelAccess.ChannelHandle handle = map.get(instance);
                if (handle == null) return;

                handle.execute(channel -> {
                    int source = ((it.callefen.modular_backpacks.mixin.ChannelAccessor) channel).modular_backpacks$getSource();
                    org.lwjgl.openal.AL10.alSourcePause(source);
                });
            } catch (Exception ignored) {
            }
        }

        private static void resumeSoundInstance(net.minecraft.client.resources.sounds.SoundInstance instance) {
            Minecraft mc = Minecraft.getInstance();
            try {
                net.minecraft.client.sounds.SoundEngine engine = ((it.callefen.modular_backpacks.mixin.SoundManagerAccessor) mc.getSoundManager()).modular_backpacks$getSoundEngine();
                Map<net.minecraft.client.resources.sounds.SoundInstance, net.minecraft.client.sounds.ChannelAccess.ChannelHandle> map =
                        ((it.callefen.modular_backpacks.mixin.SoundEngineAccessor) engine).modular_backpacks$getInstanceToChannel();
                net.minecraft.client.sounds.ChannelAccess.ChannelHandle handle = map.get(instance);
                if (handle == null) return;

                handle.execute(channel -> {
                    int source = ((it.callefen.modular_backpacks.mixin.ChannelAccessor) channel).modular_backpacks$getSource();
                    org.lwjgl.openal.AL10.alSourcePlay(source);
                });
            } catch (Exception ignored) {
            }
        }

        /**
         * For each pending remote seek: a sound that is gone drops the entry; a missing channel
         * uses one retry, where an entry with no count goes to -1 and is dropped; otherwise the
         * offset is set through the channel handle and the entry removed.
         */
        private static void trySeekRemoteJukeboxSounds() {
            if (pendingRemoteSeekSeconds.isEmpty()) return;

            Minecraft mc = Minecraft.getInstance();
            try {
                net.minecraft.client.sounds.SoundEngine engine = ((it.callefen.modular_backpacks.mixin.SoundManagerAccessor) mc.getSoundManager()).modular_backpacks$getSoundEngine();
                Map<net.minecraft.client.resources.sounds.SoundInstance, net.minecraft.client.sounds.ChannelAccess.ChannelHandle> map =
                        ((it.callefen.modular_backpacks.mixin.SoundEngineAccessor) engine).modular_backpacks$getInstanceToChannel();

                java.util.Iterator<Map.Entry<Integer, Float>> iterator = pendingRemoteSeekSeconds.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<Integer, Float> entry = iterator.next();
                    int entityId = entry.getKey();
                    float seekSeconds = entry.getValue();

                    net.minecraft.client.resources.sounds.SoundInstance instance = remoteJukeboxSounds.get(entityId);
                    if (instance == null) {
                        iterator.remove();
                        pendingRemoteSeekAttempts.remove(entityId);
                        continue;
                    }

                    net.minecraft.client.sounds.ChannelAccess.ChannelHandle handle = map.get(instance);
                    if (handle == null) {
                        int attempts = pendingRemoteSeekAttempts.getOrDefault(entityId, 0) - 1;
                        if (attempts <= 0) {
                            iterator.remove();
                            pendingRemoteSeekAttempts.remove(entityId);
                        } else {
                            pendingRemoteSeekAttempts.put(entityId, attempts);
                        }
                        continue;
                    }

                    handle.execute(channel -> {
                        int source = ((it.callefen.modular_backpacks.mixin.ChannelAccessor) channel).modular_backpacks$getSource();
                        org.lwjgl.openal.AL10.alSourcef(source, org.lwjgl.openal.AL11.AL_SEC_OFFSET, seekSeconds);
                    });
                    iterator.remove();
                    pendingRemoteSeekAttempts.remove(entityId);
                }
            } catch (Exception ignored) {
            }
        }


        /**
         * Fades the title in linearly over 1600 ms, holds 3000 ms, fades out over 1200 ms, then
         * clears the state; at age 800 ms alpha is 0.5, or 127.
         */
        public static void renderNowPlayingOverlay(GuiGraphics guiGraphics) {
            Minecraft mc = Minecraft.getInstance();
            if (mc.level == null || mc.player == null) return;
            if (nowPlayingStartedMs < 0L || nowPlayingName.isEmpty()) return;

            long age = System.currentTimeMillis() - nowPlayingStartedMs;
            long total = NOW_PLAYING_FADE_IN_MS + NOW_PLAYING_HOLD_MS + NOW_PLAYING_FADE_OUT_MS;
            if (age >= total) {
                nowPlayingStartedMs = -1L;
                nowPlayingName = "";
                return;
            }

            float alpha;
            if (age < NOW_PLAYING_FADE_IN_MS) {
                alpha = age / (float) NOW_PLAYING_FADE_IN_MS;
            } else if (age < NOW_PLAYING_FADE_IN_MS + NOW_PLAYING_HOLD_MS) {
                alpha = 1.0f;
            } else {
                long fadeAge = age - NOW_PLAYING_FADE_IN_MS - NOW_PLAYING_HOLD_MS;
                alpha = 1.0f - (fadeAge / (float) NOW_PLAYING_FADE_OUT_MS);
            }
            alpha = Math.max(0.0f, Math.min(1.0f, alpha));

            int alphaValue = (int) (alpha * 255.0f);
            // Minecraft's font treats alpha below 4 as fully opaque, so those frames are skipped
            // rather than flashing solid text.
            if (alphaValue <= 3) return;
            int alphaInt = alphaValue << 24;

            String prefix = "Now Playing - ";
            int prefixWidth = mc.font.width(prefix);
            int nameWidth = mc.font.width(nowPlayingName);
            int x = (mc.getWindow().getGuiScaledWidth() - prefixWidth - nameWidth) / 2;
            int y = mc.getWindow().getGuiScaledHeight() - 72;

            guiGraphics.drawString(mc.font, prefix, x, y, alphaInt | 0xFFFFFF, false);

            int charX = x + prefixWidth;
            long time = mc.level.getGameTime();

            for (int i = 0; i < nowPlayingName.length(); i++) {
                String ch = String.valueOf(nowPlayingName.charAt(i));
                // Hue advances 0.06 per character and 0.02 per game tick, wrapping every 50 ticks,
                // so colours roll along the name.
                float hue = ((time * 2L + (i * 6L)) % 100L) / 100.0f;
                int rgb = Color.HSBtoRGB(hue, 0.85f, 1.0f) & 0x00FFFFFF;
                guiGraphics.drawString(mc.font, ch, charX, y, alphaInt | rgb, false);
                charX += mc.font.width(ch);
            }
        }

        private static void hideNowPlayingOverlay() {
            nowPlayingStartedMs = -1L;
            nowPlayingName = "";
        }

        /**
         * Builds a display title from the sound path: strips a "music_disc." or "records." prefix,
         * drops a trailing all-digit _suffix, turns underscores into spaces and capitalises each
         * word; "music_disc.sea_breeze_2" becomes "Sea Breeze".
         */
        private static void showNowPlaying(net.minecraft.resources.ResourceLocation soundId) {
            Minecraft mc = Minecraft.getInstance();
            if (mc.level == null) return;

            String path = soundId.getPath();

            if (path.startsWith("music_disc.")) {
                path = path.substring("music_disc.".length());
            } else if (path.startsWith("records.")) {
                path = path.substring("records.".length());
            }

            int lastUnderscore = path.lastIndexOf('_');
            // The suffix must be non-empty, so a path ending in "_" is left as it is.
            if (lastUnderscore >= 0 && lastUnderscore < path.length() - 1) {
                String suffix = path.substring(lastUnderscore + 1);
                boolean numeric = true;
                for (int i = 0; i < suffix.length(); i++) {
                    if (!Character.isDigit(suffix.charAt(i))) {
                        numeric = false;
                        break;
                    }
                }
                if (numeric) {
                    path = path.substring(0, lastUnderscore);
                }
            }

            path = path.replace('_', ' ');
            StringBuilder pretty = new StringBuilder();
            for (String part : path.split(" ")) {
                if (part.isEmpty()) continue;
                pretty.append(Character.toUpperCase(part.charAt(0)));
                if (part.length() > 1) pretty.append(part.substring(1));
                pretty.append(' ');
            }

            nowPlayingName = pretty.toString().trim();
            nowPlayingStartedMs = System.currentTimeMillis();
        }

        /**
         * Restarts the local instance's OpenAL source; with no instance or channel nothing
         * happens.
         */
        private static void resumeCurrentJukeboxSound() {
            if (currentJukeboxInstance == null) return;

            Minecraft mc = Minecraft.getInstance();
            try {
                net.minecraft.client.sounds.SoundEngine engine = ((it.callefen.modular_backpacks.mixin.SoundManagerAccessor) mc.getSoundManager()).modular_backpacks$getSoundEngine();
                Map<net.minecraft.client.resources.sounds.SoundInstance, net.minecraft.client.sounds.ChannelAccess.ChannelHandle> map =
                        ((it.callefen.modular_backpacks.mixin.SoundEngineAccessor) engine).modular_backpacks$getInstanceToChannel();
                net.minecraft.client.sounds.ChannelAccess.ChannelHandle handle = map.get(currentJukeboxInstance);
                if (handle == null) return;

                handle.execute(channel -> {
                    int source = ((it.callefen.modular_backpacks.mixin.ChannelAccessor) channel).modular_backpacks$getSource();
                    org.lwjgl.openal.AL10.alSourcePlay(source);
                });
            } catch (Exception ignored) {
            }
        }

        /**
         * Applies a pending seek once the channel exists; each tick without a handle, or with an
         * exception, uses one retry, and success clears the seek.
         */
        private static void trySeekCurrentJukeboxSound() {
            if (pendingSeekSeconds < 0 || pendingSeekAttempts <= 0 || currentJukeboxInstance == null) {
                return;
            }

            Minecraft mc = Minecraft.getInstance();
            try {
                net.minecraft.client.sounds.SoundEngine engine = ((it.callefen.modular_backpacks.mixin.SoundManagerAccessor) mc.getSoundManager()).modular_backpacks$getSoundEngine();
                Map<net.minecraft.client.resources.sounds.SoundInstance, net.minecraft.client.sounds.ChannelAccess.ChannelHandle> map =
                        ((it.callefen.modular_backpacks.mixin.SoundEngineAccessor) engine).modular_backpacks$getInstanceToChannel();
                net.minecraft.client.sounds.ChannelAccess.ChannelHandle handle = map.get(currentJukeboxInstance);
                if (handle == null) {
                    pendingSeekAttempts--;
                    return;
                }

                final float seekSeconds = pendingSeekSeconds;
                handle.execute(channel -> {
                    int source = ((it.callefen.modular_backpacks.mixin.ChannelAccessor) channel).modular_backpacks$getSource();
                    org.lwjgl.openal.AL10.alSourcef(source, org.lwjgl.openal.AL11.AL_SEC_OFFSET, seekSeconds);
                });
                pendingSeekSeconds = -1f;
                pendingSeekAttempts = 0;
            } catch (Exception ignored) {
                pendingSeekAttempts--;
            }
        }

        /**
         * While paused, or with no track or level, returns the stored offset; otherwise game time
         * minus start, never below 0.
         */
        public static long getCurrentJukeboxElapsedTicks() {
            Minecraft mc = Minecraft.getInstance();
            if (mc.level == null || currentJukeboxSound == null || jukeboxPaused) {
                return jukeboxPausedOffset;
            }
            return Math.max(0L, mc.level.getGameTime() - jukeboxStartedAt);
        }

        /**
         * Sets the source gain to 0 and pauses it.
         */
        private static void pauseCurrentJukeboxSound() {
            if (currentJukeboxInstance == null) return;

            Minecraft mc = Minecraft.getInstance();
            try {
                net.minecraft.client.sounds.SoundEngine engine = ((it.callefen.modular_backpacks.mixin.SoundManagerAccessor) mc.getSoundManager()).modular_backpacks$getSoundEngine();
                Map<net.minecraft.client.resources.sounds.SoundInstance, net.minecraft.client.sounds.ChannelAccess.ChannelHandle> map =
                        ((it.callefen.modular_backpacks.mixin.SoundEngineAccessor) engine).modular_backpacks$getInstanceToChannel();
                net.minecraft.client.sounds.ChannelAccess.ChannelHandle handle = map.get(currentJukeboxInstance);
                if (handle == null) return;

                handle.execute(channel -> {
                    int source = ((it.callefen.modular_backpacks.mixin.ChannelAccessor) channel).modular_backpacks$getSource();
                    org.lwjgl.openal.AL10.alSourcef(source, org.lwjgl.openal.AL10.AL_GAIN, 0.0f);
                    org.lwjgl.openal.AL10.alSourcePause(source);
                });
            } catch (Exception ignored) {
            }
        }

        /**
         * The spyglass module applies when it is active for the player, the backpack has a
         * spyglass module and neither hand holds a real spyglass.
         */
        public static boolean shouldUseSpyglassModule(net.minecraft.world.entity.player.Player player) {
            if (player == null) return false;

            if (!isSpyglassModuleActiveFor(player)) {
                return false;
            }

            return it.callefen.modular_backpacks.items.BackpackItem.hasSpyglassModule(player)
                    && !player.getMainHandItem().is(Items.SPYGLASS)
                    && !player.getOffhandItem().is(Items.SPYGLASS);
        }

        /**
         * True for the first slot, in order 0 to 3, whose cached stack matches and whose selection
         * key is active.
         */
        private static boolean isModuleSlotKeyDown(net.minecraft.world.entity.player.Player player, java.util.function.Predicate<ItemStack> matcher) {
            if (player == null) return false;

            ItemStack[] cachedModules = refreshCachedModuleStacks(player);
            for (int slot = 0; slot < 4; slot++) {
                ItemStack module = cachedModules[slot];
                if (matcher.test(module) && ModuleSelectionHandler.isSelectedModuleActive(slot)) {
                    return true;
                }
            }
            return false;
        }


        public static boolean isModuleSlotKeyDown(int slot) {
            // Takes a 1-based slot; anything outside 1 to 4 is false.
            return slot >= 1 && slot <= 4 && ModuleSelectionHandler.isSelectedModuleActive(slot - 1);
        }

        public static void setRemoteLanternDisabledMask(java.util.UUID playerId, int disabledMask) {
            if (playerId == null) return;
            REMOTE_LANTERN_DISABLED_MASKS.put(playerId, disabledMask);
        }

        /**
         * Bit i is set when slot i is toggled off; slots 0 and 2 off give 0b0101 = 5.
         */
        private static int getLocalLanternDisabledMask() {
            int mask = 0;
            for (int i = 0; i < 4; i++) {
                if (MODULE_TOGGLED_OFF[i]) mask |= (1 << i);
            }
            return mask;
        }

        /**
         * Takes a 1-based slot; the local player reads the toggle array, others the synced mask,
         * where an unknown player gives 0, so lit.
         */
        private static boolean isLanternDisabledFor(net.minecraft.world.entity.player.Player player, int slot) {
            if (player == null || slot < 1 || slot > 4) return false;
            Minecraft mc = Minecraft.getInstance();
            if (mc.player != null && player.getUUID().equals(mc.player.getUUID())) {
                return MODULE_TOGGLED_OFF[slot - 1];
            }
            int mask = REMOTE_LANTERN_DISABLED_MASKS.getOrDefault(player.getUUID(), 0);
            return (mask & (1 << (slot - 1))) != 0;
        }

        private static void syncLanternDisabledMaskIfChanged() {
            int mask = getLocalLanternDisabledMask();
            if (mask == lastSentLanternDisabledMask) return;
            lastSentLanternDisabledMask = mask;
            Networking.sendToServer(new ServerboundSyncLanternModuleStatePacket(mask));
        }

        /**
         * Lit means the slot holds a lantern or soul lantern and is not disabled for that player.
         */
        public static boolean isLanternModuleLit(net.minecraft.world.entity.player.Player player, int slot) {
            if (player == null || slot < 1 || slot > 4) return false;
            ItemStack[] cachedModules = refreshCachedModuleStacks(player);
            ItemStack module = cachedModules[slot - 1];
            boolean lantern = module.is(Items.LANTERN) || module.is(Items.SOUL_LANTERN);
            return lantern && !isLanternDisabledFor(player, slot);
        }

        public static boolean hasLitLanternModule(net.minecraft.world.entity.player.Player player) {
            for (int slot = 1; slot <= 4; slot++) {
                if (isLanternModuleLit(player, slot)) return true;
            }
            return false;
        }

        private static boolean isMatchingModuleKeyDown(IItemHandler handler, int slot, java.util.function.Predicate<ItemStack> matcher) {
            ItemStack module = handler.getStackInSlot(slot);
            return matcher.test(module) && ModuleSelectionHandler.isSelectedModuleActive(slot);
        }

        /**
         * Consumes at most one tap: the first matching slot with a pending tap; taps in later
         * slots stay pending.
         */
        public static boolean consumeModuleTap(net.minecraft.world.entity.player.Player player, java.util.function.Predicate<ItemStack> matcher) {
            if (player == null) return false;

            ItemStack[] cachedModules = refreshCachedModuleStacks(player);
            for (int slot = 0; slot < 4; slot++) {
                ItemStack module = cachedModules[slot];
                if (matcher.test(module) && ModuleSelectionHandler.consumeTapForSlot(slot)) {
                    return true;
                }
            }
            return false;
        }

        public static boolean isSpyglassModuleKeyDown(net.minecraft.world.entity.player.Player player) {
            return isModuleSlotKeyDown(player, stack -> stack.is(Items.SPYGLASS));
        }


        public static boolean isPokedexModuleKeyDown(net.minecraft.world.entity.player.Player player) {
            return isModuleSlotKeyDown(player, BackpackCapabilityProvider::isCobblemonPokedex);
        }

        private static final java.util.Map<java.util.UUID, Boolean> REMOTE_SPYGLASS_ACTIVE = new java.util.HashMap<>();

        private static final java.util.Map<java.util.UUID, Boolean> REMOTE_GLIDER_ACTIVE = new java.util.HashMap<>();

        /**
         * Same pattern as the sieve map: only true entries are stored.
         */
        public static void setRemoteGliderActive(java.util.UUID playerId, boolean active) {
            if (active) REMOTE_GLIDER_ACTIVE.put(playerId, true);
            else REMOTE_GLIDER_ACTIVE.remove(playerId);
        }

        public static boolean isGliderActiveFor(net.minecraft.world.entity.player.Player player) {
            Minecraft mc = Minecraft.getInstance();
            if (mc.player != null && player.getUUID().equals(mc.player.getUUID())) {
                return ModuleSelectionHandler.isGliderToggled();
            }
            return REMOTE_GLIDER_ACTIVE.getOrDefault(player.getUUID(), false);
        }

        public static void setRemoteSpyglassActive(java.util.UUID playerId, boolean active) {
            if (active) REMOTE_SPYGLASS_ACTIVE.put(playerId, true);
            else REMOTE_SPYGLASS_ACTIVE.remove(playerId);
        }

        /**
         * The local player uses this tick's key state; others use the synced map.
         */
        public static boolean isSpyglassModuleActiveFor(net.minecraft.world.entity.player.Player player) {
            Minecraft mc = Minecraft.getInstance();
            if (mc.player != null && player.getUUID().equals(mc.player.getUUID())) {
                return spyglassActive;
            }
            return REMOTE_SPYGLASS_ACTIVE.getOrDefault(player.getUUID(), false);
        }

        @SubscribeEvent
        public static void onInteractionKey(InputEvent.InteractionKeyMappingTriggered event) {
            Minecraft mc = Minecraft.getInstance();
            // While any module is in use, use and attack presses are cancelled without a hand
            // swing.
            boolean usingModule = shouldUseSpyglassModule(mc.player) || shouldUsePokedexModule(mc.player) || shouldUseAncientSieveModule(mc.player) || isGliderActiveFor(mc.player);
            if (!usingModule) return;

            if (event.isUseItem() || event.isAttack()) {
                event.setSwingHand(false);
                event.setCanceled(true);
            }
        }

        @SubscribeEvent
        public static void onRenderHand(net.neoforged.neoforge.client.event.RenderHandEvent event) {
            Minecraft mc = Minecraft.getInstance();
            if (mc.player == null) return;

            // Spyglass or pokedex use hides both hands; sieve use hides both and draws the sieve
            // only in the main-hand pass.
            if (shouldUseSpyglassModule(mc.player) || shouldUsePokedexModule(mc.player)) {
                event.setCanceled(true);
                return;
            }

            if (!shouldUseAncientSieveModule(mc.player)) return;

            event.setCanceled(true);
            if (event.getHand() != InteractionHand.MAIN_HAND) return;

            PoseStack poseStack = event.getPoseStack();
            float partialTick = event.getPartialTick();
            // The sieve sways sideways by up to 0.08 with the player's tick count.
            float sway = -(float) Math.sin((mc.player.tickCount + partialTick) * 0.65f) * 0.08f;

            poseStack.pushPose();
            poseStack.translate(sway, -0.9f, -1.8f);
            poseStack.mulPose(com.mojang.math.Axis.XP.rotationDegrees(-180.0f));
            poseStack.mulPose(com.mojang.math.Axis.YP.rotationDegrees(180.0f));
            poseStack.mulPose(com.mojang.math.Axis.ZP.rotationDegrees(180.0f));
            poseStack.scale(1.35f, 1.35f, 1.35f);

            mc.getEntityRenderDispatcher().getItemInHandRenderer().renderItem(
                    mc.player,
                    new ItemStack(it.callefen.modular_backpacks.registry.ItemRegistry.ANCIENT_SIEVE.get()),
                    ItemDisplayContext.NONE,
                    false,
                    poseStack,
                    event.getMultiBufferSource(),
                    event.getPackedLight()
            );
            poseStack.popPose();
        }

        @SubscribeEvent
        public static void onScreenInit(ScreenEvent.Init.Post event) {
            // Once the new screen is initialised, a restore pending for it is applied and cleared.
            if (event.getScreen() != null && MousePositionHelper.shouldRestoreFor(event.getScreen())) {
                MousePositionHelper.restoreAndClear();
            }
        }

    }
}
