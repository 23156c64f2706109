// Stand-in for Minecraft's Minecraft: the client singleton holding the player, level, open screen, options and client services; the host drives its ticks, input and frames.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.vertex.PoseStack;
import java.util.List;
import java.util.function.Function;
import net.minecraft.client.color.item.ItemColors;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.MultiPackResourceManager;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;
import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;

public class Minecraft {
    private static Minecraft instance;

    public final Options options;
    public final Font font = new Font();
    public final MouseHandler mouseHandler;
    public final KeyboardHandler keyboardHandler;
    public final GameRenderer gameRenderer;
    public final Gui gui;
    @Nullable public LocalPlayer player;
    @Nullable public ClientLevel level;
    @Nullable public Screen screen;
    @Nullable public MultiPlayerGameMode gameMode;

    private final Window window = new Window();
    private final SoundManager soundManager = new SoundManager();
    private final TextureManager textureManager = new TextureManager();
    private ResourceManager resourceManager = new MultiPackResourceManager(PackType.CLIENT_RESOURCES, List.of());
    private final ModelManager modelManager = new ModelManager();
    private final ItemRenderer itemRenderer = new ItemRenderer(modelManager);
    private final ItemInHandRenderer itemInHandRenderer;
    private final EntityRenderDispatcher entityRenderDispatcher;
    private final EntityModelSet entityModels = new EntityModelSet();
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final DeltaTracker.Timer timer = new DeltaTracker.Timer();
    private final ItemColors itemColors = new ItemColors();
    private boolean pause;

    public Minecraft() {
        instance = this;
        options = new Options();
        mouseHandler = new MouseHandler(this);
        keyboardHandler = new KeyboardHandler(this);
        itemInHandRenderer = new ItemInHandRenderer(itemRenderer);
        entityRenderDispatcher = new EntityRenderDispatcher(itemInHandRenderer);
        gameRenderer = new GameRenderer(this, itemInHandRenderer);
        gui = new Gui(this);
        // The game leaves gameMode null until a level is joined; this stub creates it at
        // construction.
        gameMode = new MultiPlayerGameMode();
    }

    public static Minecraft getInstance() { return instance; }

    public Window getWindow() { return window; }
    public SoundManager getSoundManager() { return soundManager; }
    public TextureManager getTextureManager() { return textureManager; }
    public ResourceManager getResourceManager() { return resourceManager; }
    public void setResourceManager(ResourceManager resourceManager) { this.resourceManager = resourceManager; }
    public ItemRenderer getItemRenderer() { return itemRenderer; }
    public EntityRenderDispatcher getEntityRenderDispatcher() { return entityRenderDispatcher; }
    public EntityModelSet getEntityModels() { return entityModels; }
    public RenderBuffers renderBuffers() { return renderBuffers; }
    public DeltaTracker getTimer() { return timer; }
    public ItemColors getItemColors() { return itemColors; }
    public Function<ResourceLocation, TextureAtlasSprite> getTextureAtlas(ResourceLocation location) {
        return ((TextureAtlas) textureManager.getTexture(location))::getSprite;
    }
    /** The context entity renderers are built from (vanilla builds it on resource reload). */
    public EntityRendererProvider.Context entityRendererContext() {
        return new EntityRendererProvider.Context(entityModels);
    }
    /**
     * Always the player here; the game returns its separate camera entity, which can differ from
     * the player, as when spectating another entity.
     */
    @Nullable public Entity getCameraEntity() { return player; }

    /** Opens a screen (null closes it), posting NeoForge's ScreenEvent.Opening / Closing as the client does. */
    public void setScreen(@Nullable Screen guiScreen) {
        Screen old = screen;
        if (guiScreen != null) {
            ScreenEvent.Opening opening = NeoForge.EVENT_BUS.post(new ScreenEvent.Opening(guiScreen));
            if (opening.isCanceled()) return;
            guiScreen = opening.getNewScreen();
        }
        if (old != null && guiScreen != old) {
            NeoForge.EVENT_BUS.post(new ScreenEvent.Closing(old));
            old.removed();
        }
        // On null, the game opens the title screen when there is no level, or the death screen for
        // a dying player; this stub only closes the old screen.
        screen = guiScreen;
        if (guiScreen != null) {
            mouseHandler.releaseMouse();
            KeyMapping.releaseAll();
            guiScreen.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
            guiScreen.added();
        } else {
            mouseHandler.grabMouse();
        }
    }

    /** One client tick: Pre event, open screen tick, key bindings, the level's entities, ticking sounds, Post event. */
    public void tick() {
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        if (screen != null) screen.tick();
        if (screen == null && player != null) handleKeybinds();
        if (player != null) player.updateInput();
        if (level != null) level.tickEntities();
        soundManager.tick(pause);
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    private void handleKeybinds() {
        while (options.keyInventory.consumeClick()) setScreen(new net.minecraft.client.gui.screens.inventory.InventoryScreen(player));
        while (options.keyAttack.consumeClick())
            NeoForge.EVENT_BUS.post(new InputEvent.InteractionKeyMappingTriggered(0));
        // Unlike the game, nothing is attacked or used: each click only posts the event, and for
        // use it is posted once per hand until one is cancelled.
        while (options.keyUse.consumeClick()) {
            for (InteractionHand hand : InteractionHand.values())
                if (NeoForge.EVENT_BUS.post(new InputEvent.InteractionKeyMappingTriggered(1)).isCanceled()) break;
        }
    }

    private static final List<RenderLevelStageEvent.Stage> LEVEL_STAGES = List.of(RenderLevelStageEvent.Stage.AFTER_SKY,
            RenderLevelStageEvent.Stage.AFTER_SOLID_BLOCKS, RenderLevelStageEvent.Stage.AFTER_CUTOUT_MIPPED_BLOCKS_BLOCKS,
            RenderLevelStageEvent.Stage.AFTER_CUTOUT_BLOCKS, RenderLevelStageEvent.Stage.AFTER_ENTITIES,
            RenderLevelStageEvent.Stage.AFTER_BLOCK_ENTITIES, RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS,
            RenderLevelStageEvent.Stage.AFTER_TRIPWIRE_BLOCKS, RenderLevelStageEvent.Stage.AFTER_PARTICLES,
            RenderLevelStageEvent.Stage.AFTER_WEATHER, RenderLevelStageEvent.Stage.AFTER_LEVEL);
    private int frames;

    /**
     * One frame: the world (each entity through its renderer, the camera's own one only when the
     * camera is outside it, then NeoForge's level stages), the HUD and the open screen. The world's
     * batches are kept by the shared buffer source (renderBuffers().bufferSource().drawn()); the 2D
     * draws by the recording GuiGraphics, which is returned.
     */
    public GuiGraphics renderFrame(float partialTick) {
        timer.setPartialTick(partialTick);
        MultiBufferSource.BufferSource buffers = renderBuffers.bufferSource();
        buffers.clearDrawn();
        if (level != null && player != null) renderLevel(partialTick, buffers);
        GuiGraphics graphics = new GuiGraphics(this, buffers);
        if (player != null) gui.render(graphics, timer);
        if (screen != null) {
            int mx = (int) mouseHandler.guiX(), my = (int) mouseHandler.guiY();
            if (!NeoForge.EVENT_BUS.post(new ScreenEvent.Render.Pre(screen)).isCanceled()) {
                screen.render(graphics, mx, my, partialTick);
                NeoForge.EVENT_BUS.post(new ScreenEvent.Render.Post(screen));
            }
        }
        graphics.flush();
        frames++;
        return graphics;
    }

    private void renderLevel(float partialTick, MultiBufferSource.BufferSource buffers) {
        Camera camera = gameRenderer.getMainCamera();
        Entity viewer = getCameraEntity();
        camera.setup(viewer, !options.getCameraType().isFirstPerson(), partialTick);
        Vec3 at = camera.getPosition();
        Matrix4f projection = gameRenderer.getProjectionMatrix(gameRenderer.getFov(camera, partialTick, true));
        com.mojang.blaze3d.systems.RenderSystem.setProjectionMatrix(projection);
        PoseStack poseStack = new PoseStack();
        for (Entity entity : level.entitiesForRendering()) {
            if (entity == viewer && !camera.isDetached()) continue;
            // Positions and yaw are the current ones, not interpolated by partialTick as the game
            // does, and every entity gets full-bright light 0xF000F0 instead of its light in the
            // level.
            entityRenderDispatcher.render(entity, entity.getX() - at.x, entity.getY() - at.y, entity.getZ() - at.z, entity.getYRot(),
                    partialTick, poseStack, buffers, 0xF000F0);
        }
        // The game posts each stage at its own point in the level draw; here they all come after
        // the entities, one after another.
        for (RenderLevelStageEvent.Stage stage : LEVEL_STAGES)
            NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(stage, poseStack, timer, camera));
        gameRenderer.renderItemInHand(camera, partialTick, buffers);
        buffers.endBatch();
    }
}
