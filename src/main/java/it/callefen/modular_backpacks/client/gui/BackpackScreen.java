/*
 * Drives the client screen that shows the player's inventory and recipe book beside a 64-pixel
 * side panel drawn left of the vanilla image. That panel holds either base backpack storage, with
 * an optional packing capacity bar, or the tab of one of four modules held in menu slots 46 to 49.
 * Each frame, render compares the module index, recipe book visibility and packing state with the
 * values cached from the last frame; on any change it rewrites menu slot coordinates through
 * ISlotAccessor and parks hidden slots at -2000,-2000. renderBg then draws the panel for the
 * active tab, passing most textures through uiTexture so BackpackUiPaletteManager can resolve them
 * against the current backpack stack. Clicks go to the recipe book first, then to the screen's own
 * buttons, which send packets to the server, and last to the vanilla container handling.
 */
package it.callefen.modular_backpacks.client.gui;

import com.mojang.blaze3d.systems.RenderSystem;

import it.callefen.modular_backpacks.client.ModKeybindings;
import it.callefen.modular_backpacks.client.ModularBackpacksClient;
import it.callefen.modular_backpacks.client.menu.BackpackMenu;
import it.callefen.modular_backpacks.compat.EquippedBackpackHelper;
import it.callefen.modular_backpacks.config.ModConfig;
import it.callefen.modular_backpacks.items.BackpackItem;
import it.callefen.modular_backpacks.items.BucklerItem;
import it.callefen.modular_backpacks.items.CookingPotItem;
import it.callefen.modular_backpacks.items.CopperTankItem;
import it.callefen.modular_backpacks.items.CraftingStationItem;
import it.callefen.modular_backpacks.items.EchoPouchItem;
import it.callefen.modular_backpacks.items.FarmingPotItem;
import it.callefen.modular_backpacks.items.PotionPouchItem;
import it.callefen.modular_backpacks.items.PouchItem;
import it.callefen.modular_backpacks.items.QuiverItem;
import it.callefen.modular_backpacks.items.SackItem;
import it.callefen.modular_backpacks.items.ToolboxItem;
import it.callefen.modular_backpacks.items.data.IModuleItem;
import it.callefen.modular_backpacks.items.data.ModuleSlotRole;
import it.callefen.modular_backpacks.network.Networking;
import it.callefen.modular_backpacks.network.packets.JukeboxModuleButtonPacket;
import it.callefen.modular_backpacks.network.packets.ToggleModuleTabPacket;
import it.callefen.modular_backpacks.registry.SoundRegistry;
import it.callefen.modular_backpacks.utils.ISlotAccessor;
import it.callefen.modular_backpacks.utils.JukeboxModuleHelper;

import java.util.List;
import java.util.Optional;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.ImageButton;
import net.minecraft.client.gui.screens.inventory.EffectRenderingInventoryScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.gui.screens.recipebook.RecipeBookComponent;
import net.minecraft.client.gui.screens.recipebook.RecipeUpdateListener;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

import org.jetbrains.annotations.Nullable;

/**
 * Implements RecipeUpdateListener so recipe changes reach the embedded recipe book through
 * recipesUpdated; the recipe book state and the menu's module index together decide what is drawn
 * left of the vanilla image.
 */
public class BackpackScreen extends EffectRenderingInventoryScreen<BackpackMenu> implements RecipeUpdateListener {
    /**
     * Fallback panel for a module item that matches no branch of renderActiveModulePanel, drawn as
     * a single 64 by 104 image; 104 is the value getPanelHeightForJei returns for that case (45 +
     * 59).
     */
    private static final ResourceLocation BASE_PANEL =
            ResourceLocation.fromNamespaceAndPath("modular_backpacks", "textures/gui/backpack/backpackleather.png");
    private static final ResourceLocation PROGRESS =
            ResourceLocation.fromNamespaceAndPath("modular_backpacks", "textures/gui/backpack/progress.png");
    private static final ResourceLocation PROGRESS_ARROW =
            ResourceLocation.fromNamespaceAndPath("modular_backpacks", "textures/gui/backpack/progress_arrow.png");
    private static final ResourceLocation SLOT_ICON =
            ResourceLocation.fromNamespaceAndPath("modular_backpacks", "textures/gui/backpack/slot.png");
    private static final ResourceLocation SLOT_ECHO =
            ResourceLocation.fromNamespaceAndPath("modular_backpacks", "textures/gui/backpack/slot_echo.png");
    private static final ResourceLocation SELECT_TL =
            ResourceLocation.fromNamespaceAndPath("modular_backpacks", "textures/gui/backpack/select_topleft.png");
    private static final ResourceLocation SELECT_TR =
            ResourceLocation.fromNamespaceAndPath("modular_backpacks", "textures/gui/backpack/select_topright.png");
    private static final ResourceLocation SELECT_BL =
            ResourceLocation.fromNamespaceAndPath("modular_backpacks", "textures/gui/backpack/select_bottomleft.png");
    private static final ResourceLocation SELECT_BR =
            ResourceLocation.fromNamespaceAndPath("modular_backpacks", "textures/gui/backpack/select_bottomright.png");
    private static final ResourceLocation MUSIC_PREVIOUS =
            ResourceLocation.fromNamespaceAndPath("modular_backpacks", "textures/gui/backpack/music_previous.png");
    private static final ResourceLocation MUSIC_PLAY =
            ResourceLocation.fromNamespaceAndPath("modular_backpacks", "textures/gui/backpack/music_play.png");
    private static final ResourceLocation MUSIC_NEXT =
            ResourceLocation.fromNamespaceAndPath("modular_backpacks", "textures/gui/backpack/music_next.png");
    private static final ResourceLocation MUSIC_LOOP =
            ResourceLocation.fromNamespaceAndPath("modular_backpacks", "textures/gui/backpack/music_loop.png");
    private static final ResourceLocation MUSIC_STOP =
            ResourceLocation.fromNamespaceAndPath("modular_backpacks", "textures/gui/backpack/music_stop.png");
    private static final ResourceLocation MUSIC_SHUFFLE =
            ResourceLocation.fromNamespaceAndPath("modular_backpacks", "textures/gui/backpack/music_shuffle.png");
    private static final ResourceLocation MUSIC_PAUSE =
            ResourceLocation.fromNamespaceAndPath("modular_backpacks", "textures/gui/backpack/music_pause.png");
    private static final ResourceLocation MUSIC_LOOP_ON =
            ResourceLocation.fromNamespaceAndPath("modular_backpacks", "textures/gui/backpack/music_loop_on.png");
    private static final ResourceLocation MUSIC_SHUFFLE_ON =
            ResourceLocation.fromNamespaceAndPath("modular_backpacks", "textures/gui/backpack/music_shuffle_on.png");
    private static final ResourceLocation COPPER_TANK =
            ResourceLocation.fromNamespaceAndPath("modular_backpacks", "textures/gui/backpack/copper_tank.png");
    private static final ResourceLocation TANK_BAR =
            ResourceLocation.fromNamespaceAndPath("modular_backpacks", "textures/gui/backpack/tank_bar.png");
    private static final ResourceLocation TANK_INPUT =
            ResourceLocation.fromNamespaceAndPath("modular_backpacks", "textures/gui/backpack/tank_input.png");
    private static final ResourceLocation TANK_OUTPUT =
            ResourceLocation.fromNamespaceAndPath("modular_backpacks", "textures/gui/backpack/tank_output.png");
    private static final ResourceLocation TANK_BAR_BACK =
            ResourceLocation.fromNamespaceAndPath("modular_backpacks", "textures/gui/backpack/tank_bar_back.png");
    private static final ResourceLocation TANK_CLEAR_BUTTON =
            ResourceLocation.fromNamespaceAndPath("modular_backpacks", "textures/gui/backpack/tank_clear_button.png");
    private static final ResourceLocation SOIL_SLOT =
            ResourceLocation.fromNamespaceAndPath("modular_backpacks", "textures/gui/backpack/soil_slot.png");
    private static final ResourceLocation SEED_SLOT =
            ResourceLocation.fromNamespaceAndPath("modular_backpacks", "textures/gui/backpack/seed_slot.png");
    private static final ResourceLocation RESULT_SLOT =
            ResourceLocation.fromNamespaceAndPath("modular_backpacks", "textures/gui/backpack/result_slot.png");
    private static final ResourceLocation BOTTLE_SLOT =
            ResourceLocation.fromNamespaceAndPath("modular_backpacks", "textures/gui/backpack/bottle_slot.png");
    private static final ResourceLocation COOKING_SLOT =
            ResourceLocation.fromNamespaceAndPath("modular_backpacks", "textures/gui/backpack/cooking_slot.png");
    private static final ResourceLocation ARROW_SLOT =
            ResourceLocation.fromNamespaceAndPath("modular_backpacks", "textures/gui/backpack/arrow_slot.png");
    private static final ResourceLocation STEW_SLOT =
            ResourceLocation.fromNamespaceAndPath("modular_backpacks", "textures/gui/backpack/stew_slot.png");
    private static final ResourceLocation ECHO_SLOT =
            ResourceLocation.fromNamespaceAndPath("modular_backpacks", "textures/gui/backpack/echo_slot.png");
    private static final ResourceLocation POTION_SLOT =
            ResourceLocation.fromNamespaceAndPath("modular_backpacks", "textures/gui/backpack/potion_slot.png");
    private static final ResourceLocation DISABLED_SLOT =
            ResourceLocation.fromNamespaceAndPath("modular_backpacks", "textures/gui/backpack/disabled_slot.png");
    private static final ResourceLocation DISC_SLOT =
            ResourceLocation.fromNamespaceAndPath("modular_backpacks", "textures/gui/backpack/disc_slot.png");
    /**
     * Top strip of every stacked panel, drawn 64 by PANEL_TOP_HEIGHT and holding the 2 by 2 module
     * icons; the middle texture below it is blitted with a declared texture height of 1, so one
     * strip spans any section height.
     */
    private static final ResourceLocation PACKING_TOP =
            ResourceLocation.fromNamespaceAndPath("modular_backpacks", "textures/gui/backpack/inventory_top.png");
    private static final ResourceLocation PACKING_MIDDLE =
            ResourceLocation.fromNamespaceAndPath("modular_backpacks", "textures/gui/backpack/inventory_middle.png");
    private static final ResourceLocation PACKING_BOTTOM =
            ResourceLocation.fromNamespaceAndPath("modular_backpacks", "textures/gui/backpack/inventory_bottom.png");
    private static final ResourceLocation PACKING_BOTTOM_BAR =
            ResourceLocation.fromNamespaceAndPath("modular_backpacks", "textures/gui/backpack/inventory_bottom_bar.png");
    private static final ResourceLocation PACKING_SLOT =
            ResourceLocation.fromNamespaceAndPath("modular_backpacks", "textures/gui/backpack/inventory_slot.png");
    private static final ResourceLocation PACKING_INPUT_SLOT =
            ResourceLocation.fromNamespaceAndPath("modular_backpacks", "textures/gui/backpack/input_slot.png");
    private static final ResourceLocation BUCKLER_ARMOR_PANEL =
            ResourceLocation.fromNamespaceAndPath("modular_backpacks", "textures/gui/backpack/armor_panel.png");
    private static final ResourceLocation PACKING_TOP_ECHO =
            ResourceLocation.fromNamespaceAndPath("modular_backpacks", "textures/gui/backpack/inventory_top_echo.png");
    private static final ResourceLocation PACKING_MIDDLE_ECHO =
            ResourceLocation.fromNamespaceAndPath("modular_backpacks", "textures/gui/backpack/inventory_middle_echo.png");
    private static final ResourceLocation PACKING_BOTTOM_ECHO =
            ResourceLocation.fromNamespaceAndPath("modular_backpacks", "textures/gui/backpack/inventory_bottom_echo.png");
    private static final ResourceLocation PACKING_SLOT_ECHO =
            ResourceLocation.fromNamespaceAndPath("modular_backpacks", "textures/gui/backpack/inventory_slot_echo.png");
    /**
     * Closed and open states of the cosmetic toggle; the echo variants below replace them while an
     * echo pouch tab is open and are drawn without uiTexture.
     */
    private static final ResourceLocation COSMETIC_BUTTON_CLOSED =
            ResourceLocation.fromNamespaceAndPath("modular_backpacks", "textures/gui/backpack/cosmetic_button_closed.png");
    private static final ResourceLocation COSMETIC_BUTTON_OPEN =
            ResourceLocation.fromNamespaceAndPath("modular_backpacks", "textures/gui/backpack/cosmetic_button_open.png");
    private static final ResourceLocation COSMETIC_BUTTON_CLOSED_ECHO =
            ResourceLocation.fromNamespaceAndPath("modular_backpacks", "textures/gui/backpack/cosmetic_button_closed_echo.png");
    private static final ResourceLocation COSMETIC_BUTTON_OPEN_ECHO =
            ResourceLocation.fromNamespaceAndPath("modular_backpacks", "textures/gui/backpack/cosmetic_button_open_echo.png");
    private static final ResourceLocation COSMETIC_PANEL =
            ResourceLocation.fromNamespaceAndPath("modular_backpacks", "textures/gui/backpack/cosmetic_panel.png");
    private static final ResourceLocation COSMETIC_BUTTON_SLOT =
            ResourceLocation.fromNamespaceAndPath("modular_backpacks", "textures/gui/backpack/cosmetic_button_slot.png");
    private static final ResourceLocation COSMETIC_BACK_SLOT =
            ResourceLocation.fromNamespaceAndPath("modular_backpacks", "textures/gui/backpack/cosmetic_back_slot.png");
    private static final ResourceLocation COSMETIC_PATTERN_SLOT =
            ResourceLocation.fromNamespaceAndPath("modular_backpacks", "textures/gui/backpack/cosmetic_pattern_slot.png");
    /**
     * Points at the same image as MUSIC_LOOP_ON; the crafting station cycle button in
     * renderActiveModulePanel draws MUSIC_LOOP_ON directly.
     */
    private static final ResourceLocation CRAFTING_RECIPE_BUTTON =
            ResourceLocation.fromNamespaceAndPath("modular_backpacks", "textures/gui/backpack/music_loop_on.png");
    /**
     * Vanilla recipe book button sprites, normal and highlighted, used by the toggle button
     * created in init.
     */
    private static final net.minecraft.client.gui.components.WidgetSprites RECIPE_BUTTON_SPRITES =
            new net.minecraft.client.gui.components.WidgetSprites(
                    ResourceLocation.fromNamespaceAndPath("minecraft", "recipe_book/button"),
                    ResourceLocation.fromNamespaceAndPath("minecraft", "recipe_book/button_highlighted")
            );

    /**
     * Height of the panel header holding the module icons; slot rows, fixed sections and tank bars
     * all start at panelY + 45.
     */
    private static final int PANEL_TOP_HEIGHT = 45;
    /**
     * Height of the bottom strip of a panel; packing mode swaps in a 16-pixel bottom that also
     * holds the capacity bar.
     */
    private static final int PANEL_BOTTOM_HEIGHT = 5;
    /**
     * Side of one slot cell; grid rows are ceil(slotCount / columns) * 18 high, so 7 slots in 3
     * columns give 3 rows and 54 pixels.
     */
    private static final int PANEL_SLOT_SIZE = 18;

    /**
     * Panels sit at leftPos - PANEL_WIDTH - 1, so their right edge stops one pixel short of the
     * vanilla image.
     */
    private static final int PANEL_WIDTH = 64;

    /**
     * Left inset of the first slot frame; three columns sit at panelX + 5, + 23 and + 41, ending
     * at + 59 and leaving 5 pixels of the 64-pixel width on the right.
     */
    private static final int PANEL_SLOT_START_X = 5;

    private static final int PANEL_SLOT_START_Y = PANEL_TOP_HEIGHT;

    /**
     * Flipped by a left click on the cosmetic button; while true and the recipe book is hidden,
     * the three cosmetic slots are placed and their panel is drawn above the side panel.
     */
    private boolean cosmeticButtonOpen = false;
    private static final int COSMETIC_BUTTON_W = 8;
    private static final int COSMETIC_BUTTON_H = 5;
    /**
     * The button lands at leftPos - 37, which is 28 pixels inside the side panel starting at
     * leftPos - 65; the cosmetic panel drawn at button x - 28 therefore lines up with the side
     * panel's left edge.
     */
    private static final int COSMETIC_BUTTON_X_OFFSET = -37;
    /**
     * With the cosmetic panel drawn at button y - 33, it runs from topPos - 29 to topPos - 1, just
     * above the side panel; getCosmeticPanelTopOffsetForJei reports that 29.
     */
    private static final int COSMETIC_BUTTON_Y_OFFSET = 4;
    private boolean lastCosmeticButtonOpen = false;
    private long lastTankUpdateTime = 0L;
    /**
     * Animated fluid level in mB; -1 marks that no value is held yet, so the first frame with a
     * tank starts at the real amount instead of filling from zero. It is one field for the whole
     * screen and is reset only when the stack has no fluid handler, so switching to another tank
     * eases from the previous level.
     */
    private float displayedTankAmount = -1f;
    /**
     * Last non-empty fluid seen, kept after the tank empties so bars still have a sprite and tint
     * while the displayed level slides down to zero.
     */
    private net.neoforged.neoforge.fluids.FluidStack displayedTankFluid = net.neoforged.neoforge.fluids.FluidStack.EMPTY;
    /**
     * Time the mouse started resting on the tank clear button; 0 means it is not on the button.
     */
    private long tankClearHoverStartMs = 0L;
    /**
     * Continuous hover time, in milliseconds, before the tank clear button brightens and accepts a
     * click.
     */
    private static final long TANK_CLEAR_HOVER_ARM_MS = 1500L;
    private ResourceLocation cachedPackingSlot;
    private ResourceLocation cachedPackingInputSlot;

    /**
     * Background style of one slot frame, turned into a texture by getSlotTextureForType; every
     * ModuleSlotRole maps onto one of these, while DISC is set only by the jukebox section itself.
     */
    private enum SlotVisualType {
        NORMAL,
        INPUT,
        SOIL,
        SEED,
        RESULT,
        BOTTLE,
        COOKING,
        ARROW,
        STEW,
        ECHO,
        POTION,
        DISABLED,
        DISC
    }

    private final RecipeBookComponent recipeBookComponent = new RecipeBookComponent();
    /**
     * True when the screen is under 379 pixels wide; then an open recipe book covers the
     * inventory, so render draws only the background and the book, slot hovering is switched off
     * and mouseClicked swallows clicks the book does not take.
     */
    private boolean widthTooNarrow;
    /**
     * Mouse position saved by renderBg and read by the button helpers drawn during the background
     * pass, whose callers do not receive the mouse coordinates.
     */
    private float xMouse;
    private float yMouse;
    /**
     * Wall-clock time before which left clicks on an open jukebox tab are swallowed; see
     * handleJukeboxButtonClick.
     */
    private long nextJukeboxButtonClickTime = 0L;
    private ImageButton recipeButton;
    /**
     * Starts true so the first render lays out every slot; set again by a cosmetic toggle, a tab
     * switch and clicks on module slots.
     */
    private boolean backpackSlotsDirty = true;
    private net.minecraft.world.item.ItemStack lastActiveModuleStack = net.minecraft.world.item.ItemStack.EMPTY;
    /**
     * Integer.MIN_VALUE can equal no module index, so the first frame always counts as a change
     * and triggers a layout.
     */
    private int lastModuleIndex = Integer.MIN_VALUE;
    private boolean lastRecipeBookVisible = false;
    private int lastPackingVisibleSlots = -1;
    private boolean lastPackingMode = false;
    private int lastPackingRevision = -1;

    /**
     * The given title is replaced by an empty component; renderLabels below draws only the
     * crafting label.
     */
    public BackpackScreen(BackpackMenu menu, Inventory playerInv, Component title) {
        super(menu, playerInv, Component.empty());
    }

    /**
     * Replaces the default label drawing without calling super, so neither the title nor the
     * inventory label appears; the crafting label goes at (97, 6) relative to the image in
     * 4210752, which is 0x404040 gray.
     */
    @Override
    protected void renderLabels(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        guiGraphics.drawString(this.font, Component.translatable("container.crafting"), 97, 6, 4210752, false);
    }

    @Override
    protected void init() {
        // super.init computes leftPos and topPos first; the recipe book then needs the screen size
        // and the narrow flag before it can report where the image should move.
        super.init();
        this.widthTooNarrow = this.width < 379;
        this.recipeBookComponent.init(this.width, this.height, this.minecraft, this.widthTooNarrow, this.menu);
        // Moves the image right when the book is open, so the recipe button and every panel
        // derived from leftPos follow it.
        this.leftPos = this.recipeBookComponent.updateScreenPosition(this.width, this.imageWidth);
        // The callback repeats the position update and moves the button, since leftPos changes
        // with the book's visibility and the button was placed from the old value.
        this.recipeButton = this.addRenderableWidget(new ImageButton(this.leftPos + 104, this.height / 2 - 22, 20, 18, RECIPE_BUTTON_SPRITES, (button) -> {
            this.recipeBookComponent.toggleVisibility();
            this.leftPos = this.recipeBookComponent.updateScreenPosition(this.width, this.imageWidth);
            button.setPosition(this.leftPos + 104, this.height / 2 - 22);
        }));
        // Registered as a widget so it receives input events, and given the initial focus.
        this.addWidget(this.recipeBookComponent);
        this.setInitialFocus(this.recipeBookComponent);
    }

    /**
     * Picks the stack that decides the UI palette: menu slot 6 when it holds a BackpackItem,
     * otherwise the stack from EquippedBackpackHelper when that is a backpack, otherwise EMPTY.
     * The size check keeps a menu with six or fewer slots from being indexed past its end.
     */
    private net.minecraft.world.item.ItemStack getUiBackpackStack() {
        if (this.menu != null && this.menu.slots.size() > 6) {
            net.minecraft.world.inventory.Slot chestSlot = this.menu.slots.get(6);
            if (chestSlot != null) {
                net.minecraft.world.item.ItemStack stack = chestSlot.getItem();
                if (!stack.isEmpty() && stack.getItem() instanceof BackpackItem) {
                    return stack;
                }
            }
        }
        if (this.minecraft != null && this.minecraft.player != null) {
            net.minecraft.world.item.ItemStack equipped = EquippedBackpackHelper.getStack(this.minecraft.player);
            if (!equipped.isEmpty() && equipped.getItem() instanceof BackpackItem) {
                return equipped;
            }
        }
        return net.minecraft.world.item.ItemStack.EMPTY;
    }

    /**
     * Most panel textures pass through here so BackpackUiPaletteManager can resolve them against
     * the current backpack stack; textures drawn without this call, such as PROGRESS_ARROW,
     * SLOT_ECHO and the echo cosmetic buttons, skip that lookup. The stack is looked up again on
     * every call.
     */
    private ResourceLocation uiTexture(ResourceLocation texture) {
        return BackpackUiPaletteManager.resolve(texture, getUiBackpackStack());
    }

    /**
     * Ticks the recipe book along with the container each tick.
     */
    @Override
    public void containerTick() {
        super.containerTick();
        this.recipeBookComponent.tick();
    }

    /**
     * Empties the carried stack of the player's current container menu after the screen goes away;
     * only the client-side menu object is touched here.
     */
    @Override
    public void removed() {
        super.removed();
        if (this.minecraft != null && this.minecraft.player != null) {
            this.minecraft.player.containerMenu.setCarried(net.minecraft.world.item.ItemStack.EMPTY);
        }
    }

    /**
     * Forwards recipe changes to the recipe book.
     */
    @Override
    public void recipesUpdated() {
        this.recipeBookComponent.recipesUpdated();
    }

    /**
     * Exposes the recipe book for other client code; the instance is created once with the screen
     * and reused across init calls.
     */
    public net.minecraft.client.gui.screens.recipebook.RecipeBookComponent getRecipeBookComponent() {
        return this.recipeBookComponent;
    }

    /**
     * Relayout happens here, before super.render, so slot positions are final before slots and
     * items are drawn.
     */
    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // An open recipe book hides the whole custom backpack UI, so its visibility is one of the
        // layout inputs.
        boolean hideBackpackUi = this.recipeBookComponent.isVisible();
        net.minecraft.world.item.ItemStack activeModuleStack = net.minecraft.world.item.ItemStack.EMPTY;
        // Module tabs 0 to 3 live in menu slots 46 to 49.
        if (this.menu.moduleIndex >= 0 && this.menu.moduleIndex < 4 && this.menu.slots.size() > 46 + this.menu.moduleIndex) {
            activeModuleStack = this.menu.slots.get(46 + this.menu.moduleIndex).getItem();
        }
        int packingVisibleSlots = this.menu.getPackingVisibleSlots();
        boolean packingMode = this.menu.isPackingMode();
        int packingRevision = this.menu.getSyncedPackingRevision();
        // Any change in the module tab, book visibility, visible packing slot count, packing mode
        // or the menu's synced packing revision marks the layout dirty; otherwise slots keep the
        // positions set earlier, including those set directly by slotClicked.
        if (this.menu.moduleIndex != this.lastModuleIndex || hideBackpackUi != this.lastRecipeBookVisible || packingVisibleSlots != this.lastPackingVisibleSlots || packingMode != this.lastPackingMode || packingRevision != this.lastPackingRevision) {
            this.backpackSlotsDirty = true;
        }
        if (this.backpackSlotsDirty) {
            this.updateBackpackSlotPositions(hideBackpackUi);
        }
        // The cached values are refreshed after the layout so the next frame compares against what
        // was just applied.
        this.backpackSlotsDirty = false;
        this.lastModuleIndex = this.menu.moduleIndex;
        this.lastRecipeBookVisible = hideBackpackUi;
        this.lastPackingVisibleSlots = packingVisibleSlots;
        this.lastPackingMode = packingMode;
        this.lastPackingRevision = packingRevision;
        this.lastCosmeticButtonOpen = this.cosmeticButtonOpen;
        // A narrow screen with the book open draws only the background and the book, so no slots,
        // items or ghost recipe appear under it.
        if (this.recipeBookComponent.isVisible() && this.widthTooNarrow) {
            this.renderBg(guiGraphics, partialTick, mouseX, mouseY);
            this.recipeBookComponent.render(guiGraphics, mouseX, mouseY, partialTick);
        } else {
            // super.render calls renderBg and draws slots and items; the book and its ghost recipe
            // are drawn over them afterwards.
            super.render(guiGraphics, mouseX, mouseY, partialTick);
            this.recipeBookComponent.render(guiGraphics, mouseX, mouseY, partialTick);
            this.recipeBookComponent.renderGhostRecipe(guiGraphics, this.leftPos, this.topPos, false, partialTick);
        }
        // The cosmetic button and the tooltips come last so they stay above the panels, slots and
        // recipe book.
        this.renderCosmeticButton(guiGraphics, mouseX, mouseY);
        this.renderTooltip(guiGraphics, mouseX, mouseY);
        this.renderCosmeticTooltips(guiGraphics, mouseX, mouseY);
        this.renderCopperTankTooltip(guiGraphics, mouseX, mouseY);
        this.recipeBookComponent.renderTooltip(guiGraphics, this.leftPos, this.topPos, mouseX, mouseY);
    }

    /**
     * Draws the 64 by 28 cosmetic panel at z 100, above the side panel, with three slot frames at
     * panelX + 5, + 23 and + 41. Each frame shows its placeholder icon while the slot is empty and
     * the plain slot once it holds an item. The slots themselves are placed at leftPos - 59 and
     * topPos - 23 by updateBackpackSlotPositions, one pixel inside these frames.
     */
    private void renderCosmeticPanel(GuiGraphics guiGraphics) {
        if (this.cosmeticButtonOpen && !this.recipeBookComponent.isVisible()) {
            int x = this.leftPos + COSMETIC_BUTTON_X_OFFSET;
            int y = this.topPos + COSMETIC_BUTTON_Y_OFFSET;
            int panelX = x - 28;
            int panelY = y - 33;

            guiGraphics.pose().pushPose();
            guiGraphics.pose().translate(0, 0, 100);
            RenderSystem.setShaderColor(1, 1, 1, 1f);
            guiGraphics.blit(uiTexture(COSMETIC_PANEL), panelX, panelY, 0, 0, 64, 28, 64, 28);

            // The three cosmetic slots are consecutive in the menu from getCosmeticMenuStart:
            // button, back, then pattern, the same order as the tooltips.
            Slot cosmeticSlot = this.menu.slots.get(this.menu.getCosmeticMenuStart());
            ResourceLocation firstSlotTexture = cosmeticSlot.hasItem() ? PACKING_SLOT : COSMETIC_BUTTON_SLOT;
            guiGraphics.blit(uiTexture(firstSlotTexture), panelX + 5, panelY + 5, 0, 0, 18, 18, 18, 18);

            Slot backSlot = this.menu.slots.get(this.menu.getCosmeticMenuStart() + 1);
            ResourceLocation secondSlotTexture = backSlot.hasItem() ? PACKING_SLOT : COSMETIC_BACK_SLOT;
            guiGraphics.blit(uiTexture(secondSlotTexture), panelX + 23, panelY + 5, 0, 0, 18, 18, 18, 18);

            Slot patternSlot = this.menu.slots.get(this.menu.getCosmeticMenuStart() + 2);
            ResourceLocation thirdSlotTexture = patternSlot.hasItem() ? PACKING_SLOT : COSMETIC_PATTERN_SLOT;
            guiGraphics.blit(uiTexture(thirdSlotTexture), panelX + 41, panelY + 5, 0, 0, 18, 18, 18, 18);

            guiGraphics.pose().popPose();
        }
    }

    /**
     * Reports whether a click hits screen elements outside the vanilla image: the cosmetic button,
     * the open cosmetic panel, or the crafting station cycle button. hasClickedOutside returns
     * false for these, so such clicks are not handled as clicks outside the container. Nothing
     * counts while the recipe book is open, since none of these is drawn then.
     */
    private boolean isClickInsideCustomBackpackUi(double mouseX, double mouseY) {
        if (this.recipeBookComponent.isVisible()) return false;

        int cosmeticButtonX = this.leftPos + COSMETIC_BUTTON_X_OFFSET;
        int cosmeticButtonY = this.topPos + COSMETIC_BUTTON_Y_OFFSET;
        if (clicked(mouseX, mouseY, cosmeticButtonX, cosmeticButtonY, COSMETIC_BUTTON_W, COSMETIC_BUTTON_H)) return true;

        if (this.cosmeticButtonOpen) {
            int panelX = cosmeticButtonX - 28;
            int panelY = cosmeticButtonY - 33;
            if (clicked(mouseX, mouseY, panelX, panelY, 64, 28)) return true;
        }

        int moduleIndex = getValidModuleIndex();
        if (moduleIndex != -1) {
            Slot moduleSlot = this.menu.slots.get(46 + moduleIndex);
            if (moduleSlot.getItem().getItem() instanceof CraftingStationItem) {
                int panelX = this.leftPos - PANEL_WIDTH - 1;
                int panelY = this.topPos;
                int buttonX = panelX + 5;
                // Same rectangle as the cycle button drawn in renderActiveModulePanel and tested
                // in mouseClicked: 12 by 11 at panelX + 5, topPos + 121.
                int buttonY = panelY + PANEL_TOP_HEIGHT + 76;
                if (clicked(mouseX, mouseY, buttonX, buttonY, 12, 11)) return true;
            }
        }

        return false;
    }

    /**
     * Rewrites the position of menu slots, relative to leftPos and topPos, for the current tab.
     * Module slots 46 to 49 form a 2 by 2 grid matching the icon frames, cosmetic slots follow the
     * toggle, base storage and packing slots fill a grid in the side panel, and module tab slots
     * take their own coordinates. Anything hidden goes to -2000,-2000, and slots of neither
     * storage type keep their position.
     */
    private void updateBackpackSlotPositions(boolean hideBackpackUi) {
        for (int i = 0; i < this.menu.slots.size(); i++) {
            Slot slot = this.menu.slots.get(i);
            if (i >= 0 && i <= 4) {
                // Slots 0-4 keep their default positions
            } else if (i >= 46 && i <= 49) {
                if (hideBackpackUi) {
                    this.moveSlot(slot, -2000, -2000);
                } else {
                    // Even indices 46 and 48 take the left column at -59 (panelX + 6) and 47 and
                    // 49 the right at -23 (panelX + 42); 46 and 47 form the top row at 6, so tab 0
                    // is top-left and tab 3 bottom-right, matching SELECT_TL to SELECT_BR.
                    int x = (i % 2 == 0) ? -59 : -23;
                    int y = (i < 48) ? 6 : 24;
                    this.moveSlot(slot, x, y);
                }
            } else if (this.menu.getCosmeticMenuStart() >= 0
                    && i >= this.menu.getCosmeticMenuStart()
                    && i <= this.menu.getCosmeticMenuEnd()) {
                int cosmeticIndex = i - this.menu.getCosmeticMenuStart();
                if (!this.cosmeticButtonOpen || hideBackpackUi) {
                    this.moveSlot(slot, -2000, -2000);
                } else {
                    // Cosmetic slot 0 lands at -59, slot 1 at -41 and slot 2 at -23, all on row
                    // -23 above the side panel.
                    int slotX = -59 + cosmeticIndex * 18;
                    int slotY = -23;
                    this.moveSlot(slot, slotX, slotY);
                }
            } else {
                // Inactive or book-hidden storage slots are parked; the continue after each placed
                // kind skips the ModSlot check below.
                if (slot instanceof BackpackMenu.BaseStorageSlot baseSlot) {
                    if (hideBackpackUi || !baseSlot.isActive()) {
                        this.moveSlot(slot, -2000, -2000);
                        continue;
                    }
                    if (baseSlot.isNormalSlot()) {
                        // Normal slots count from getBaseMenuStart in row-major order; with 3
                        // columns, local index 7 goes to row 2, column 1.
                        int localIndex = i - this.menu.getBaseMenuStart();
                        int columns = this.menu.getBaseStorageColumns();
                        int row = localIndex / columns;
                        int col = localIndex % columns;
                        this.moveSlot(slot, this.getPanelSlotX(col), this.getPanelSlotY(row));
                        continue;
                    }
                    // Packing main slots use a fixed 3-column grid, and only the first
                    // getPackingVisibleMainSlots of them are placed.
                    if (baseSlot.isPackingMainSlot()) {
                        int localIndex = i - this.menu.getPackingMainMenuStart();
                        int visibleMainSlots = this.menu.getPackingVisibleMainSlots();
                        if (localIndex < visibleMainSlots) {
                            int row = localIndex / 3;
                            int col = localIndex % 3;
                            this.moveSlot(slot, this.getPanelSlotX(col), this.getPanelSlotY(row));
                        } else {
                            this.moveSlot(slot, -2000, -2000);
                        }
                        continue;
                    }
                    if (baseSlot.isPackingBufferSlot()) {
                        if (!this.menu.shouldShowPackingBufferSlot()) {
                            this.moveSlot(slot, -2000, -2000);
                        } else {
                            // The buffer slot takes the cell right after the last visible main
                            // slot: with 7 visible main slots it goes to row 2, column 1.
                            int visibleMainSlots = this.menu.getPackingVisibleMainSlots();
                            int row = visibleMainSlots / 3;
                            int col = visibleMainSlots % 3;
                            this.moveSlot(slot, this.getPanelSlotX(col), this.getPanelSlotY(row));
                        }
                        continue;
                    }
                }
                // A module tab slot is shown only while its tab index equals the valid active
                // module and it reports itself active; it then takes the coordinates stored on the
                // slot.
                if (slot instanceof BackpackMenu.ModSlot modSlot) {
                    int activeModule = this.getValidModuleIndex();
                    boolean shouldHide = hideBackpackUi || activeModule == -1 ||
                            modSlot.getTabIndex() != activeModule || !modSlot.isActive();
                    if (shouldHide) {
                        this.moveSlot(slot, -2000, -2000);
                    } else {
                        this.moveSlot(slot, modSlot.getx(), modSlot.gety());
                    }
                }
            }
        }
    }

    /**
     * Slots not implementing ISlotAccessor are left where they are. The -2000 used by callers
     * places a slot far outside the window, so it is neither visible nor under the mouse.
     */
    private void moveSlot(Slot slot, int x, int y) {
        if (slot instanceof ISlotAccessor accessor) {
            accessor.modular_backpacks$setX(x);
            accessor.modular_backpacks$setY(y);
        }
    }

    /**
     * Draws the vanilla inventory image and player model first; with the recipe book open it stops
     * there, otherwise it adds the side panel for base storage or the valid active module, then
     * the cosmetic panel above it.
     */
    @Override
    protected void renderBg(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
        this.xMouse = (float) mouseX;
        this.yMouse = (float) mouseY;
        int panelX;
        int panelY;
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        guiGraphics.blit(InventoryScreen.INVENTORY_LOCATION, this.leftPos, this.topPos, 0, 0, this.imageWidth, this.imageHeight);
        // The player model is drawn inside the box from (26, 8) to (75, 78) of the image and turns
        // toward the mouse position just stored.
        InventoryScreen.renderEntityInInventoryFollowsMouse(guiGraphics, this.leftPos + 26, this.topPos + 8, this.leftPos + 75, this.topPos + 78, 30, 0.0625F, this.xMouse, this.yMouse, this.minecraft.player);
        if (this.recipeBookComponent.isVisible()) return;

        // The side panel's right edge ends one pixel left of the vanilla image; with leftPos 100
        // the panel spans x 35 to 98.
        panelX = this.leftPos - PANEL_WIDTH - 1;
        panelY = this.topPos;

        // An index of -1 covers both no tab selected and a tab whose module slot has become empty.
        int moduleIndex = this.getValidModuleIndex();
        if (moduleIndex == -1) {
            this.renderBaseBackpackPanel(guiGraphics, panelX, panelY);
            this.renderCosmeticPanel(guiGraphics);
            return;
        }

        this.renderActiveModulePanel(guiGraphics, panelX, panelY, moduleIndex);

        this.renderCosmeticPanel(guiGraphics);
    }

    /**
     * Draws base storage: rows = ceil(visibleSlots / columns), so 14 slots in 3 columns make 5
     * rows and a 90-pixel middle. Packing mode counts getPackingVisibleSlots, uses the 16-pixel
     * bar bottom and draws the capacity bar 4 pixels below the last row; getPanelHeightForJei
     * repeats this sum.
     */
    private void renderBaseBackpackPanel(GuiGraphics guiGraphics, int panelX, int panelY) {
        int columns = this.menu.getBaseStorageColumns();
        int visibleSlots = this.menu.isPackingMode() ? this.menu.getPackingVisibleSlots() : this.menu.getBaseStorageSlotCount();
        int rows = (visibleSlots + columns - 1) / columns;
        int extraBufferPixels = 0;
        net.minecraft.resources.ResourceLocation bottomTexture = this.menu.isPackingMode() ? PACKING_BOTTOM_BAR : PACKING_BOTTOM;
        int bottomHeight = this.menu.isPackingMode() ? 16 : PANEL_BOTTOM_HEIGHT;
        this.renderStretchPanel(guiGraphics, panelX, panelY, PACKING_TOP, PACKING_MIDDLE, bottomTexture, rows * PANEL_SLOT_SIZE, extraBufferPixels, bottomHeight);
        this.renderModuleSlotIcons(guiGraphics, panelX, panelY, -1);
        this.renderModuleSelection(guiGraphics, panelX, panelY, -1);
        // In packing mode with the buffer shown, the last drawn frame gets the input slot texture.
        this.renderPanelSlots(guiGraphics, panelX, panelY, visibleSlots, columns, PACKING_SLOT, this.menu.isPackingMode(), this.menu.shouldShowPackingBufferSlot());
        if (this.menu.isPackingMode()) {
            int bottomY = getPanelBottomY(panelY, rows, extraBufferPixels);
            this.renderPackingBar(guiGraphics, panelX, bottomY + 4);
        }
    }

    /**
     * Y of the first pixel below the slot rows; negative extra padding is ignored.
     */
    private int getPanelBottomY(int panelY, int rows, int extraBufferPixels) {
        return panelY + PANEL_TOP_HEIGHT + rows * PANEL_SLOT_SIZE + Math.max(0, extraBufferPixels);
    }

    /**
     * Picks the panel for the active module item by type, first matching branch first; the jukebox
     * is matched by item rather than by class. Each branch draws frame and slot backgrounds, the
     * module icons and selection marker, then any progress, buttons or fluid. Section lists here
     * must agree with getPanelHeightForJei and with the coordinates tested in mouseClicked.
     */
    private void renderActiveModulePanel(GuiGraphics guiGraphics, int panelX, int panelY, int moduleIndex) {
        Slot slot = this.menu.slots.get(46 + moduleIndex);
        net.minecraft.world.item.ItemStack stack = slot.getItem();
        Item item = stack.getItem();
        if (item instanceof PouchItem pouch) {
            this.renderGridInventoryPanel(guiGraphics, panelX, panelY, pouch.getTotalSlots(), 3, 0);
        } else if (item instanceof PotionPouchItem potionPouch) {
            this.renderPanelSections(guiGraphics, panelX, panelY, PACKING_TOP, PACKING_MIDDLE, PACKING_BOTTOM, PACKING_SLOT, new PanelSection[] { PanelSection.grid(potionPouch.getTotalSlots(), 3) }, stack);
            this.renderModuleSlotIcons(guiGraphics, panelX, panelY, this.menu.moduleIndex);
            this.renderModuleSelection(guiGraphics, panelX, panelY, this.menu.moduleIndex);
        } else if (item instanceof ToolboxItem toolbox) {
            this.renderGridInventoryPanel(guiGraphics, panelX, panelY, toolbox.getTotalSlots(), 3, 0);
        } else if (item instanceof CraftingStationItem craftingStation) {
            // Crafting station: 3x3 grid (54), 15-pixel gap, one centered result slot (18), so the
            // panel is 45 + 54 + 15 + 18 + 5 = 137 high, the figure getPanelHeightForJei returns.
            // The arrow at +54 fills the gap and the cycle button at +76 sits left of the result
            // slot.
            this.renderPanelSections(guiGraphics, panelX, panelY, PACKING_TOP, PACKING_MIDDLE, PACKING_BOTTOM, PACKING_SLOT, new PanelSection[] { PanelSection.grid(9, 3), PanelSection.fixed(15), PanelSection.grid(1, 1, SlotVisualType.RESULT) }, stack);
            this.renderModuleSlotIcons(guiGraphics, panelX, panelY, this.menu.moduleIndex);
            this.renderModuleSelection(guiGraphics, panelX, panelY, this.menu.moduleIndex);
            guiGraphics.blit(uiTexture(PROGRESS), panelX + 23, panelY + PANEL_TOP_HEIGHT + 54, 0, 0, 18, 15, 18, 15);
            this.renderHoverableButton(guiGraphics, uiTexture(MUSIC_LOOP_ON), panelX + 5, panelY + PANEL_TOP_HEIGHT + 76, 12, 11, (int) this.xMouse, (int) this.yMouse);
        } else if (item instanceof EchoPouchItem echoPouch) {
            this.renderGridInventoryPanelEcho(guiGraphics, panelX, panelY, echoPouch.getTotalSlots(), 3, 0);
        } else if (item instanceof SackItem sack) {
            this.renderGridInventoryPanel(guiGraphics, panelX, panelY, sack.getTotalSlots(), 3, 0);
        } else if (item instanceof FarmingPotItem pot) {
            PanelSection[] sections;
            if (pot.isGilded()) {
                // Gilded pot: 6-slot grid, 3-pixel gap, two 3-slot rows, a 15-pixel gap for three
                // progress arrows, then a 6-slot grid, for a 126-pixel middle; the plain pot uses
                // 1-slot rows and 3-slot grids for 90 pixels.
                sections = new PanelSection[] { PanelSection.grid(6, 3), PanelSection.fixed(3), PanelSection.grid(3, 3), PanelSection.grid(3, 3), PanelSection.fixed(15), PanelSection.grid(6, 3) };

            } else {
                sections = new PanelSection[] { PanelSection.grid(3, 3), PanelSection.fixed(3), PanelSection.grid(1, 1), PanelSection.grid(1, 1), PanelSection.fixed(15), PanelSection.grid(3, 3) };
            }
            this.renderPanelSections(guiGraphics, panelX, panelY, PACKING_TOP, PACKING_MIDDLE, PACKING_BOTTOM, PACKING_SLOT, sections, stack);
            this.renderModuleSlotIcons(guiGraphics, panelX, panelY, this.menu.moduleIndex);
            this.renderModuleSelection(guiGraphics, panelX, panelY, this.menu.moduleIndex);
            this.renderModuleProgressAndExtras(guiGraphics, panelX, panelY, stack, 0);
        } else if (item instanceof QuiverItem quiver) {
            PanelSection[] sections;
            if (quiver.isGilded()) {
                // Quiver: first grid, 3-pixel gap, second grid; the gilded form doubles both grids
                // from one row to two.
                sections = new PanelSection[] { PanelSection.grid(6, 3), PanelSection.fixed(3), PanelSection.grid(6, 3) };
            } else {
                sections = new PanelSection[] { PanelSection.grid(3, 3), PanelSection.fixed(3), PanelSection.grid(3, 3) };
            }
            this.renderPanelSections(guiGraphics, panelX, panelY, PACKING_TOP, PACKING_MIDDLE, PACKING_BOTTOM, PACKING_SLOT, sections, stack);
            this.renderModuleSlotIcons(guiGraphics, panelX, panelY, this.menu.moduleIndex);
            this.renderModuleSelection(guiGraphics, panelX, panelY, this.menu.moduleIndex);
            this.renderModuleProgressAndExtras(guiGraphics, panelX, panelY, stack, 0);
        } else if (item instanceof CookingPotItem cookingPot) {
            // Cooking pot: one centered slot, a 15-pixel gap where renderCookingPotExtras draws
            // the arrow, then a 3x3 grid.
            PanelSection[] sections = new PanelSection[] { PanelSection.grid(1, 1), PanelSection.fixed(15), PanelSection.grid(3, 3) };
            this.renderPanelSections(guiGraphics, panelX, panelY, PACKING_TOP, PACKING_MIDDLE, PACKING_BOTTOM, PACKING_SLOT, sections, stack);
            this.renderModuleSlotIcons(guiGraphics, panelX, panelY, this.menu.moduleIndex);
            this.renderModuleSelection(guiGraphics, panelX, panelY, this.menu.moduleIndex);
            this.renderModuleProgressAndExtras(guiGraphics, panelX, panelY, stack, 0);
        } else if (item instanceof BucklerItem) {
            this.renderBucklerPanel(guiGraphics, panelX, panelY);
            this.renderModuleProgressAndExtras(guiGraphics, panelX, panelY, stack, 0);
        } else if (stack.is(Items.JUKEBOX)) {
            // Jukebox: two 15-pixel rows for the six buttons, then a 9-slot disc grid starting at
            // panelY + 75, for 45 + 30 + 54 + 5 = 134 pixels.
            this.renderPanelSections(guiGraphics, panelX, panelY, PACKING_TOP, PACKING_MIDDLE, PACKING_BOTTOM, PACKING_SLOT, new PanelSection[] { PanelSection.fixed(15), PanelSection.fixed(15), PanelSection.grid(9, 3, SlotVisualType.DISC) }, stack);
            this.renderModuleSlotIcons(guiGraphics, panelX, panelY, this.menu.moduleIndex);
            this.renderModuleSelection(guiGraphics, panelX, panelY, this.menu.moduleIndex);
            this.renderJukeboxButtons(guiGraphics, panelX, panelY);
            this.renderPlayingDiscSnake(guiGraphics, panelX, panelY, stack);
        } else if (item instanceof CopperTankItem) {
            // One 18-pixel bar per 5000 mB of capacity plus one row for the input slot, clear
            // button and output slot.
            int barCount = getTankBarCount(stack);
            int tankSectionHeight = barCount * PANEL_SLOT_SIZE + PANEL_SLOT_SIZE;
            this.renderPanelSections(guiGraphics, panelX, panelY, PACKING_TOP, PACKING_MIDDLE, PACKING_BOTTOM, PACKING_SLOT, new PanelSection[] {
                PanelSection.fixed(tankSectionHeight)
            }, stack);
            this.renderModuleSlotIcons(guiGraphics, panelX, panelY, this.menu.moduleIndex);
            this.renderModuleSelection(guiGraphics, panelX, panelY, this.menu.moduleIndex);
            this.renderCopperTankBarBackgrounds(guiGraphics, panelX, panelY, stack);
            this.renderCopperTankFluid(guiGraphics, panelX, panelY, stack);
            this.renderCopperTankBars(guiGraphics, panelX, panelY, stack);
            int slotY = panelY + PANEL_TOP_HEIGHT + barCount * PANEL_SLOT_SIZE;
            // The input frame shows its icon only while module visual slot 0 is empty; the output
            // frame keeps its icon either way.
            ResourceLocation inputTexture = this.isModuleVisualSlotOccupied(0) ? PACKING_SLOT : TANK_INPUT;
            guiGraphics.blit(uiTexture(inputTexture), panelX + 5, slotY, 0, 0, 18, 18, 18, 18);
            guiGraphics.blit(uiTexture(TANK_OUTPUT), panelX + 41, slotY, 0, 0, 18, 18, 18, 18);
            int buttonX = panelX + 26;
            int buttonY = slotY + 7;
            boolean armed = this.isTankClearButtonArmed(buttonX, buttonY, (int) this.xMouse, (int) this.yMouse);
            // Passes the real mouse position only when armed, and -9999 otherwise, so the button
            // brightens only after the hover delay.
            this.renderHoverableButton(guiGraphics, uiTexture(TANK_CLEAR_BUTTON), buttonX, buttonY, 12, 11, armed ? (int) this.xMouse : -9999, armed ? (int) this.yMouse : -9999);
        } else {
            // Unrecognized module: the fixed 64 by 104 base image with icons and selection.
            guiGraphics.blit(uiTexture(BASE_PANEL), panelX, panelY, 0, 0, 64, 104, 64, 104);
            this.renderModuleSlotIcons(guiGraphics, panelX, panelY, moduleIndex);
            this.renderModuleSelection(guiGraphics, panelX, panelY, moduleIndex);
        }
    }

    /**
     * Armed state is a small timer: the first hovered call records the time and returns false,
     * later hovered calls return true once 1500 ms have passed, and any call with the mouse off
     * the button resets it. It runs every frame from renderActiveModulePanel and again from
     * mouseClicked, so a hover that starts at 10000 ms ignores a click at 11200 ms and accepts one
     * at 11500 ms.
     */
    private boolean isTankClearButtonArmed(int buttonX, int buttonY, int mouseX, int mouseY) {
        boolean hovered = this.isMouseOver(mouseX, mouseY, buttonX, buttonY, 12, 11);
        if (!hovered) {
            this.tankClearHoverStartMs = 0L;
            return false;
        }
        long now = System.currentTimeMillis();
        if (this.tankClearHoverStartMs == 0L) {
            this.tankClearHoverStartMs = now;
            return false;
        }
        return now - this.tankClearHoverStartMs >= TANK_CLEAR_HOVER_ARM_MS;
    }

    /**
     * Draws the clear button dimmed to 0.75 while unarmed and brightened to 1.35 once armed, then
     * resets the shader color so later blits are untinted. It shares the hover timer with the
     * other callers of isTankClearButtonArmed.
     */
    private void renderTankClearButton(GuiGraphics guiGraphics, net.minecraft.resources.ResourceLocation texture, int x, int y, int mouseX, int mouseY) {
        boolean armed = this.isTankClearButtonArmed(x, y, mouseX, mouseY);
        if (armed) {
            com.mojang.blaze3d.systems.RenderSystem.setShaderColor(1.35F, 1.35F, 1.35F, 1.0F);
        } else {
            com.mojang.blaze3d.systems.RenderSystem.setShaderColor(0.75F, 0.75F, 0.75F, 1.0F);
        }
        guiGraphics.blit(texture, x, y, 0, 0, 12, 11, 12, 11);
        com.mojang.blaze3d.systems.RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
    }

    /**
     * Backgrounds are drawn before the fluid and the bar overlays after it, so the fluid sits
     * between the two layers.
     */
    private void renderCopperTankBarBackgrounds(GuiGraphics guiGraphics, int panelX, int panelY, net.minecraft.world.item.ItemStack stack) {
        int barCount = getTankBarCount(stack);
        for (int i = 0; i < barCount; i++) {
            guiGraphics.blit(uiTexture(TANK_BAR_BACK), panelX + 5, panelY + PANEL_TOP_HEIGHT + i * PANEL_SLOT_SIZE, 0, 0, 54, 18, 54, 18);
        }
    }

    /**
     * Rounds capacity up to whole 5000 mB bars with at least one: 12000 gives 3, 5000 gives 1, 0
     * gives 1. A stack that is not a copper tank gives 0.
     */
    private int getTankBarCount(net.minecraft.world.item.ItemStack stack) {
        if (stack.getItem() instanceof CopperTankItem tankItem) {
            return Math.max(1, (int) Math.ceil(tankItem.getCapacity() / 5000.0));
        }
        return 0;
    }

    /**
     * Sums 5 top padding, the bars, an 18-pixel spacer, the slot row and the 5-pixel bottom: 2
     * bars give 5 + 36 + 18 + 18 + 5 = 82.
     */
    private int getCopperTankPanelHeight(net.minecraft.world.item.ItemStack stack) {
        int barCount = getTankBarCount(stack);
        int topPadding = 5;
        int tankHeight = barCount * PANEL_SLOT_SIZE;
        int spacerHeight = PANEL_SLOT_SIZE;
        int slotHeight = PANEL_SLOT_SIZE;
        int bottomPadding = PANEL_BOTTOM_HEIGHT;
        return topPadding + tankHeight + spacerHeight + slotHeight + bottomPadding;
    }

    private void renderCopperTankBars(GuiGraphics guiGraphics, int panelX, int panelY, net.minecraft.world.item.ItemStack stack) {
        int barCount = getTankBarCount(stack);
        for (int i = 0; i < barCount; i++) {
            guiGraphics.blit(uiTexture(TANK_BAR), panelX + 5, panelY + PANEL_TOP_HEIGHT + i * PANEL_SLOT_SIZE, 0, 0, 54, 18, 54, 18);
        }
    }

    /**
     * Eases the shown amount toward the tank's real amount, moving 12% of the gap per rendered
     * frame and snapping once within 100 mB; from 0 toward 5000 the frames show 600, then 1128,
     * and so on. Because it steps per frame, the speed follows the frame rate. The eased amount is
     * then split into 5000 mB slices, one per bar.
     */
    private void renderCopperTankFluid(GuiGraphics guiGraphics, int panelX, int panelY, net.minecraft.world.item.ItemStack stack) {
        net.neoforged.neoforge.fluids.capability.IFluidHandler tank =
                stack.getCapability(net.neoforged.neoforge.capabilities.Capabilities.FluidHandler.ITEM);
        if (tank == null) {
            // With no fluid handler the sentinel is restored, so the next tank shown starts at its
            // real level.
            this.displayedTankAmount = -1f;
            return;
        }
        net.neoforged.neoforge.fluids.FluidStack fluid = tank.getFluidInTank(0);
        if (!fluid.isEmpty()) {
            this.displayedTankFluid = fluid.copy();
        }
        int targetAmount = fluid.isEmpty() ? 0 : fluid.getAmount();
        if (this.displayedTankAmount < 0f) {
            this.displayedTankAmount = targetAmount;
        }
        this.displayedTankAmount += (targetAmount - this.displayedTankAmount) * 0.12f;
        if (Math.abs(targetAmount - this.displayedTankAmount) < 100f) {
            this.displayedTankAmount = targetAmount;
        }
        int amount = Math.round(this.displayedTankAmount);
        if (amount <= 0) {
            return;
        }
        int barCount = getTankBarCount(stack);
        int barCapacity = 5000;
        for (int i = 0; i < barCount; i++) {
            // Each bar gets the part of the amount within its own 5000 mB range: 7300 mB gives
            // 5000, 2300 and 0 over three bars, and renderTankBar skips the empty one.
            int amountForBar = Math.max(0, Math.min(amount - i * barCapacity, barCapacity));
            this.renderTankBar(guiGraphics, panelX + 5, panelY + PANEL_TOP_HEIGHT + i * PANEL_SLOT_SIZE, this.displayedTankFluid, amountForBar);
        }
    }

    /**
     * Fills the inner 50 by 14 area of an 18-high bar, inset 2 pixels, with the fluid's still
     * sprite, tiled in 16-pixel steps and clipped by a scissor to the fill width. Width is one
     * pixel per 100 mB, so 2300 mB draws 23 pixels and 5000 the full 50.
     */
    private void renderTankBar(GuiGraphics guiGraphics, int x, int y, net.neoforged.neoforge.fluids.FluidStack fluid, int fluidAmount) {
        if (fluidAmount <= 0 || fluid.isEmpty()) return;
        int fillWidth = Math.min(50, fluidAmount / 100);
        net.neoforged.neoforge.client.extensions.common.IClientFluidTypeExtensions fluidClient =
                net.neoforged.neoforge.client.extensions.common.IClientFluidTypeExtensions.of(fluid.getFluid());
        net.minecraft.resources.ResourceLocation stillTexture = fluidClient.getStillTexture(fluid);
        net.minecraft.client.renderer.texture.TextureAtlasSprite sprite =
                net.minecraft.client.Minecraft.getInstance()
                        .getTextureAtlas(net.minecraft.client.renderer.texture.TextureAtlas.LOCATION_BLOCKS)
                        .apply(stillTexture);
        // The tint is unpacked as ARGB into the shader color; an alpha byte of 0 is treated as
        // opaque so a tint given without alpha still shows.
        int tint = fluidClient.getTintColor(fluid);
        float a = ((tint >> 24) & 0xFF) / 255.0f;
        float r = ((tint >> 16) & 0xFF) / 255.0f;
        float g = ((tint >> 8) & 0xFF) / 255.0f;
        float b = (tint & 0xFF) / 255.0f;
        if (a <= 0.0f) a = 1.0f;

        int fillX = x + 2;
        int fillY = y + 2;
        int fillH = 14;
        com.mojang.blaze3d.systems.RenderSystem.setShaderColor(r, g, b, a);
        guiGraphics.enableScissor(fillX, fillY, fillX + fillWidth, fillY + fillH);
        // A 14-pixel height needs a single row of tiles; a 50-pixel width takes tiles at 0, 16, 32
        // and 48, the last cut by the scissor.
        for (int dx = 0; dx < fillWidth; dx += 16) {
            for (int dy = 0; dy < fillH; dy += 16) {
                guiGraphics.blit(fillX + dx, fillY + dy, 0, 16, 16, sprite);
            }
        }
        guiGraphics.disableScissor();
        // Resets the shader color so the tint does not spread to later blits.
        com.mojang.blaze3d.systems.RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
    }

    /**
     * An occupied slot shows the plain frame so the role icon does not sit behind the item; echo
     * slots keep their own texture whether filled or not.
     */
    private net.minecraft.resources.ResourceLocation getOccupiedAwareSlotTexture(SlotVisualType type, net.minecraft.resources.ResourceLocation defaultTexture, boolean occupied) {
        if (!occupied || type == SlotVisualType.ECHO) {
            return getSlotTextureForType(type, defaultTexture);
        }
        return PACKING_SLOT;
    }

    /**
     * Module tab slots occupy blocks of 24 in the menu starting at getModuleMenuStart, so tab 2,
     * visual slot 4 is menu slot start + 52. An out-of-range index, or no valid tab, counts as
     * empty.
     */
    private boolean isModuleVisualSlotOccupied(int visualSlotIndex) {
        int moduleIndex = this.getValidModuleIndex();
        if (moduleIndex < 0) return false;
        int menuSlotIndex = this.menu.getModuleMenuStart() + moduleIndex * 24 + visualSlotIndex;
        if (menuSlotIndex < 0 || menuSlotIndex >= this.menu.slots.size()) return false;
        net.minecraft.world.inventory.Slot slot = this.menu.slots.get(menuSlotIndex);
        return slot != null && slot.hasItem();
    }

    private net.minecraft.resources.ResourceLocation getSlotTextureForType(SlotVisualType type, net.minecraft.resources.ResourceLocation defaultTexture) {
        return switch (type) {
            case NORMAL -> defaultTexture;
            case INPUT -> PACKING_INPUT_SLOT;
            case SOIL -> SOIL_SLOT;
            case SEED -> SEED_SLOT;
            case RESULT -> RESULT_SLOT;
            case BOTTLE -> BOTTLE_SLOT;
            case COOKING -> COOKING_SLOT;
            case ARROW -> ARROW_SLOT;
            case STEW -> STEW_SLOT;
            case ECHO -> ECHO_SLOT;
            case POTION -> POTION_SLOT;
            case DISABLED -> DISABLED_SLOT;
            case DISC -> DISC_SLOT;
        };
    }

    /**
     * Translates a module's declared slot role to its visual type one to one; no role yields DISC.
     */
    private SlotVisualType getVisualTypeForRole(ModuleSlotRole role) {
        return switch (role) {
            case INPUT -> SlotVisualType.INPUT;
            case SOIL -> SlotVisualType.SOIL;
            case SEED -> SlotVisualType.SEED;
            case RESULT -> SlotVisualType.RESULT;
            case BOTTLE -> SlotVisualType.BOTTLE;
            case COOKING -> SlotVisualType.COOKING;
            case ARROW -> SlotVisualType.ARROW;
            case STEW -> SlotVisualType.STEW;
            case ECHO -> SlotVisualType.ECHO;
            case POTION -> SlotVisualType.POTION;
            case DISABLED -> SlotVisualType.DISABLED;
            case NORMAL -> SlotVisualType.NORMAL;
        };
    }

    private enum SectionType { SLOT_GRID, FIXED }
    /**
     * One vertical strip of a module panel: FIXED adds only its height, while SLOT_GRID takes
     * ceil(slotCount / columns) * 18 pixels and draws slot frames. A null slotVisualType lets each
     * slot's role come from the module item.
     */
    private static class PanelSection {
        SectionType type;
        int height;
        int columns;
        int slotCount;
        SlotVisualType slotVisualType;
        PanelSection(SectionType type, int height, int columns, int slotCount, SlotVisualType slotVisualType) {
            this.type = type;
            this.height = height;
            this.columns = columns;
            this.slotCount = slotCount;
            this.slotVisualType = slotVisualType;
        }
        static PanelSection fixed(int height) {
            return new PanelSection(SectionType.FIXED, height, 0, 0, null);
        }
        static PanelSection grid(int slotCount, int columns) {
            return new PanelSection(SectionType.SLOT_GRID, 0, columns, slotCount, null);
        }
        static PanelSection grid(int slotCount, int columns, SlotVisualType slotVisualType) {
            return new PanelSection(SectionType.SLOT_GRID, 0, columns, slotCount, slotVisualType);
        }
    }

    /**
     * Draws the top, then each section in order from panelY + 45, then the bottom, and returns the
     * Y where the bottom strip starts. slotIndex counts grid slots across all sections, skipping
     * fixed ones, and is the index used both for the module's slot role and for the occupancy
     * check, so section order must follow the module's slot order.
     */
    private int renderPanelSections(GuiGraphics guiGraphics, int panelX, int panelY, net.minecraft.resources.ResourceLocation top, net.minecraft.resources.ResourceLocation middle, net.minecraft.resources.ResourceLocation bottom, net.minecraft.resources.ResourceLocation slotTexture, PanelSection[] sections, @Nullable net.minecraft.world.item.ItemStack moduleStack) {
        guiGraphics.blit(uiTexture(top), panelX, panelY, 0, 0, 64, PANEL_TOP_HEIGHT, 64, PANEL_TOP_HEIGHT);
        int currentY = panelY + PANEL_TOP_HEIGHT;
        int slotIndex = 0;
        for (PanelSection section : sections) {
            int sectionHeight = 0;
            if (section.type == SectionType.SLOT_GRID) {
                int rows = (section.slotCount + section.columns - 1) / section.columns;
                sectionHeight = rows * PANEL_SLOT_SIZE;
                if (sectionHeight > 0) {
                    guiGraphics.blit(uiTexture(middle), panelX, currentY, 0, 0, 64, sectionHeight, 64, 1);
                }
                SlotVisualType sectionVisualType = section.slotVisualType;
                for (int i = 0; i < section.slotCount; i++) {
                    int row = i / section.columns;
                    int col = i % section.columns;
                    int sectionOffsetX = 0;
                    // A single-column section is shifted one cell right so its slot sits centered
                    // at panelX + 23.
                    if (section.columns == 1) sectionOffsetX = 18;
                    int slotX = panelX + PANEL_SLOT_START_X + sectionOffsetX + col * PANEL_SLOT_SIZE;
                    int slotY = currentY + row * PANEL_SLOT_SIZE;
                    SlotVisualType resolvedVisualType = sectionVisualType;
                    // An explicit section type wins; otherwise an IModuleItem supplies the role
                    // for this running slot index, and NORMAL is the fallback.
                    if (resolvedVisualType == null && moduleStack != null && moduleStack.getItem() instanceof IModuleItem module) {
                        resolvedVisualType = getVisualTypeForRole(module.getSlotRole(moduleStack, slotIndex + i));
                    }
                    if (resolvedVisualType == null) resolvedVisualType = SlotVisualType.NORMAL;
                    boolean occupied = this.isModuleVisualSlotOccupied(slotIndex + i);
                    net.minecraft.resources.ResourceLocation resolvedSlotTexture = this.getOccupiedAwareSlotTexture(resolvedVisualType, slotTexture, occupied);
                    resolvedSlotTexture = uiTexture(resolvedSlotTexture);
                    guiGraphics.blit(resolvedSlotTexture, slotX, slotY, 0, 0, PANEL_SLOT_SIZE, PANEL_SLOT_SIZE, PANEL_SLOT_SIZE, PANEL_SLOT_SIZE);
                }
                slotIndex += section.slotCount;
            } else if (section.type == SectionType.FIXED) {
                sectionHeight = section.height;
                if (sectionHeight > 0) {
                    guiGraphics.blit(uiTexture(middle), panelX, currentY, 0, 0, 64, sectionHeight, 64, 1);
                }
            }
            currentY += sectionHeight;
        }
        guiGraphics.blit(uiTexture(bottom), panelX, currentY, 0, 0, 64, PANEL_BOTTOM_HEIGHT, 64, PANEL_BOTTOM_HEIGHT);
        return currentY;
    }

    private void renderModuleProgressAndExtras(GuiGraphics guiGraphics, int panelX, int panelY, net.minecraft.world.item.ItemStack stack, int extraBufferPixels) {
        Item item = stack.getItem();
        if (item instanceof FarmingPotItem pot) {
            this.renderFarmingPotExtras(guiGraphics, panelX, panelY, stack, pot, extraBufferPixels);
        } else if (item instanceof CookingPotItem cookingPot) {
            this.renderCookingPotExtras(guiGraphics, panelX, panelY, stack, cookingPot, extraBufferPixels);
        } else if (item instanceof BucklerItem) {
            this.renderBucklerExtras(guiGraphics, panelX, panelY);
        } else if (item instanceof QuiverItem) {
            this.renderQuiverExtras(guiGraphics, panelX, panelY, stack, extraBufferPixels);
        }
    }

    /**
     * Draws one arrow per lane, three for the gilded pot at the three column positions and one
     * centered otherwise, inside the 15-pixel gap of the pot panel: panelY + 120 gilded, panelY +
     * 102 plain. The fill comes from int tags Progress_i and ProgressMax_i in the stack's custom
     * data; 30 of 120 gives 0.25 and a 3-pixel fill drawn from the top of the arrow.
     */
    private void renderFarmingPotExtras(GuiGraphics guiGraphics, int panelX, int panelY, net.minecraft.world.item.ItemStack stack, FarmingPotItem pot, int extraBufferPixels) {
        if (this.minecraft.level == null) return;
        net.minecraft.nbt.CompoundTag tag = stack.getOrDefault(net.minecraft.core.component.DataComponents.CUSTOM_DATA, net.minecraft.world.item.component.CustomData.EMPTY).copyTag();
        long time = this.minecraft.level.getGameTime();
        int laneCount = pot.isGilded() ? 3 : 1;
        int baseY;
        if (pot.isGilded()) {
            baseY = panelY + PANEL_TOP_HEIGHT + 36 + 3 + 18 + 18;
        } else {
            baseY = panelY + PANEL_TOP_HEIGHT + 18 + 3 + 18 + 18;
        }
        int arrowY = baseY;
        for (int i = 0; i < laneCount; i++) {
            int arrowX;
            if (pot.isGilded()) {
                int[] laneXs = new int[]{panelX + 5, panelX + 23, panelX + 41};
                arrowX = laneXs[i];
            } else {
                arrowX = panelX + 23;
            }
            // background arrow
            guiGraphics.blit(uiTexture(PROGRESS), arrowX, arrowY, 0, 0, 18, 15, 18, 15);
            String progressKey = "Progress_" + i;
            String maxKey = "ProgressMax_" + i;
            // Tag type 3 is the NBT int type; a lane with either key missing, or with a
            // non-positive max or progress, shows only the empty arrow.
            if (!tag.contains(progressKey, 3) || !tag.contains(maxKey, 3)) {
                continue;
            }
            int progressValue = tag.getInt(progressKey);
            int maxValue = tag.getInt(maxKey);
            if (maxValue <= 0 || progressValue <= 0) {
                continue;
            }
            float progress = (float) progressValue / (float) maxValue;
            int progressHeight = Math.max(0, Math.min(15, (int) (progress * 15.0F)));
            if (progressHeight > 0) {
                guiGraphics.blit(PROGRESS_ARROW, arrowX, arrowY, 0, 0, 18, progressHeight, 18, 15);
            }
        }
    }

    /**
     * Fills the arrow by the time left until CookFinishTime, a long tag, in world game time: with
     * a cook time of 200 ticks and 50 remaining, progress is 0.75 and 11 of 15 rows fill. Nothing
     * fills once the time has passed or when the remainder exceeds a full cook time.
     */
    private void renderCookingPotExtras(GuiGraphics guiGraphics, int panelX, int panelY, net.minecraft.world.item.ItemStack stack, CookingPotItem cookingPot, int extraBufferPixels) {
        if (this.minecraft.level == null) return;
        net.minecraft.nbt.CompoundTag tag = stack.getOrDefault(net.minecraft.core.component.DataComponents.CUSTOM_DATA, net.minecraft.world.item.component.CustomData.EMPTY).copyTag();
        long time = this.minecraft.level.getGameTime();
        int arrowX = panelX + 23;
        int arrowY = panelY + PANEL_TOP_HEIGHT + 18;
        guiGraphics.blit(uiTexture(PROGRESS), arrowX, arrowY, 0, 0, 18, 15, 18, 15);
        if (!tag.contains("CookFinishTime", 4)) return;
        long remaining = tag.getLong("CookFinishTime") - time;
        if (remaining <= 0L || remaining > CookingPotItem.getCookTime()) return;
        float progress = 1.0F - (float) Math.max(0L, remaining) / (float) CookingPotItem.getCookTime();
        int progressHeight = Math.max(0, Math.min(15, (int) (progress * 15.0F)));
        if (progressHeight <= 0) return;
        guiGraphics.blit(PROGRESS_ARROW, arrowX, arrowY, 0, 0, 18, progressHeight, 18, 15);
    }

    /**
     * Sums armor over all four module slots, not just the active one: 3 for each reinforced
     * buckler and 2 for others, capped at 6. Three icons show two points each, so 5 draws full,
     * full, half; the empty icon is drawn first and the full or half one over it.
     */
    private void renderBucklerExtras(GuiGraphics guiGraphics, int panelX, int panelY) {
        int armor = 0;
        for (int i = 0; i < 4; i++) {
            net.minecraft.world.item.ItemStack moduleStack = this.menu.slots.get(46 + i).getItem();
            if (moduleStack.getItem() instanceof BucklerItem buckler) {
                armor += buckler.isReinforced() ? 3 : 2;
            }
        }
        armor = Math.min(armor, 6);
        int startX = panelX + 18;
        int startY = panelY + PANEL_TOP_HEIGHT + 3;
        for (int i = 0; i < 3; i++) {
            int value = armor - i * 2;
            int x = startX + i * 10;
            guiGraphics.blitSprite(ResourceLocation.fromNamespaceAndPath("minecraft", "hud/armor_empty"), x, startY, 9, 9);
            if (value >= 2) {
                guiGraphics.blitSprite(ResourceLocation.fromNamespaceAndPath("minecraft", "hud/armor_full"), x, startY, 9, 9);
            } else if (value == 1) {
                guiGraphics.blitSprite(ResourceLocation.fromNamespaceAndPath("minecraft", "hud/armor_half"), x, startY, 9, 9);
            }
        }
    }

    /**
     * Draws nothing for a quiver.
     */
    private void renderQuiverExtras(GuiGraphics guiGraphics, int panelX, int panelY, net.minecraft.world.item.ItemStack stack, int extraBufferPixels) {}

    private void renderGridInventoryPanel(GuiGraphics guiGraphics, int panelX, int panelY, int slotCount, int columns) {
        this.renderGridInventoryPanel(guiGraphics, panelX, panelY, slotCount, columns, 0);
    }

    /**
     * Buckler panel: top, a 14-pixel armor strip, bottom, for a height of 64, matching
     * getPanelHeightForJei; renderBucklerExtras puts the armor icons at panelY + 48 inside that
     * strip.
     */
    private void renderBucklerPanel(GuiGraphics guiGraphics, int panelX, int panelY) {
        guiGraphics.blit(uiTexture(PACKING_TOP), panelX, panelY, 0, 0, 64, PANEL_TOP_HEIGHT, 64, PANEL_TOP_HEIGHT);
        int middleY = panelY + PANEL_TOP_HEIGHT;
        guiGraphics.blit(uiTexture(BUCKLER_ARMOR_PANEL), panelX, middleY, 0, 0, 64, 14, 64, 14);
        guiGraphics.blit(uiTexture(PACKING_BOTTOM), panelX, middleY + 14, 0, 0, 64, PANEL_BOTTOM_HEIGHT, 64, PANEL_BOTTOM_HEIGHT);
        this.renderModuleSlotIcons(guiGraphics, panelX, panelY, this.menu.moduleIndex);
        this.renderModuleSelection(guiGraphics, panelX, panelY, this.menu.moduleIndex);
    }

    /**
     * Plain grid panel: one middle segment of rows * 18 plus optional padding, with frames from
     * renderPanelSlots; frames here do not react to slot roles or contents.
     */
    private void renderGridInventoryPanel(GuiGraphics guiGraphics, int panelX, int panelY, int slotCount, int columns, int extraBufferPixels) {
        int rows = (slotCount + columns - 1) / columns;
        int totalMiddleHeight = rows * PANEL_SLOT_SIZE + Math.max(0, extraBufferPixels);
        this.renderSegmentedInventoryPanel(guiGraphics, panelX, panelY, slotCount, columns, PACKING_TOP, PACKING_MIDDLE, PACKING_BOTTOM, PACKING_SLOT, new int[] { totalMiddleHeight }, this.menu.moduleIndex >= 0 && this.menu.handler != null ? this.menu.handler.getStackInSlot(this.menu.moduleIndex) : null);
    }

    private void renderGridInventoryPanelEcho(GuiGraphics guiGraphics, int panelX, int panelY, int slotCount, int columns) {
        this.renderGridInventoryPanelEcho(guiGraphics, panelX, panelY, slotCount, columns, 0);
    }

    /**
     * Same layout as renderGridInventoryPanel with the echo textures.
     */
    private void renderGridInventoryPanelEcho(GuiGraphics guiGraphics, int panelX, int panelY, int slotCount, int columns, int extraBufferPixels) {
        int rows = (slotCount + columns - 1) / columns;
        int totalMiddleHeight = rows * PANEL_SLOT_SIZE + Math.max(0, extraBufferPixels);
        this.renderSegmentedInventoryPanel(guiGraphics, panelX, panelY, slotCount, columns, PACKING_TOP_ECHO, PACKING_MIDDLE_ECHO, PACKING_BOTTOM_ECHO, PACKING_SLOT_ECHO, new int[] { totalMiddleHeight }, this.menu.moduleIndex >= 0 && this.menu.handler != null ? this.menu.handler.getStackInSlot(this.menu.moduleIndex) : null);
    }

    /**
     * Outlines the selected disc slot while the jukebox's Playing flag is set, regardless of its
     * Paused flag. The slot is found in the 3-column disc grid below the two button rows, and game
     * time modulo 68, the outline perimeter, moves two 16-pixel segments half a lap apart around
     * it, one pixel per tick.
     */
    private void renderPlayingDiscSnake(GuiGraphics guiGraphics, int panelX, int panelY, net.minecraft.world.item.ItemStack jukeboxStack) {
        net.minecraft.nbt.CompoundTag tag = jukeboxStack.getOrDefault(net.minecraft.core.component.DataComponents.CUSTOM_DATA, net.minecraft.world.item.component.CustomData.EMPTY).copyTag();
        if (!tag.getBoolean("Playing")) return;
        int selected = tag.getInt("SelectedDisc");
        int slotCount = JukeboxModuleHelper.getDiscSlotCount(jukeboxStack);
        // A selected index outside the disc slot count draws nothing.
        if (selected < 0 || selected >= slotCount) return;
        int col = selected % 3;
        int row = selected / 3;
        int x = panelX + PANEL_SLOT_START_X + col * PANEL_SLOT_SIZE;
        int y = panelY + PANEL_TOP_HEIGHT + 15 + 15 + row * PANEL_SLOT_SIZE;
        long time = this.minecraft != null && this.minecraft.level != null ? this.minecraft.level.getGameTime() : 0L;
        int phase = (int) (time % 68L);
        int color = 0xFFFFFFFF;
        drawSnakeSlotOutline(guiGraphics, x, y, phase, color);
        drawSnakeSlotOutline(guiGraphics, x, y, phase + 34, color);
    }

    /**
     * Maps perimeter positions 0 to 67 of an 18 by 18 square: 0-16 along the top left to right,
     * 17-33 down the right, 34-50 along the bottom right to left, 51-67 up the left. With phase 10
     * the 16 pixels are 7 on the top edge and 9 on the right.
     */
    private void drawSnakeSlotOutline(GuiGraphics guiGraphics, int x, int y, int phase, int color) {
        int left = x;
        int top = y;
        int right = x + 17;
        int bottom = y + 17;
        int length = 16;
        for (int i = 0; i < length; i++) {
            int p = Math.floorMod(phase + i, 68);
            int px;
            int py;
            if (p < 17) {
                px = left + p;
                py = top;
            } else if (p < 34) {
                px = right;
                py = top + (p - 17);
            } else if (p < 51) {
                px = right - (p - 34);
                py = bottom;
            } else {
                px = left;
                py = bottom - (p - 51);
            }
            guiGraphics.fill(px, py, px + 1, py + 1, color);
        }
    }

    /**
     * Button rectangles here must match handleJukeboxButtonClick: row 1 at panelY + 47 holds
     * previous (+9), play (+25, 14 by 13 and one pixel higher) and next (+43); row 2 at panelY +
     * 62 holds loop, stop (+26) and shuffle. Play, loop and shuffle switch textures from the
     * jukebox's tag flags.
     */
    private void renderJukeboxButtons(GuiGraphics guiGraphics, int panelX, int panelY) {
        int row1Y = panelY + PANEL_TOP_HEIGHT + 2;
        int row2Y = row1Y + 15;
        int previousX = panelX + 9;
        int playX = panelX + 25;
        int nextX = panelX + 43;
        int loopX = panelX + 9;
        int stopX = panelX + 26;
        int shuffleX = panelX + 43;
        int mouseX = (int) this.xMouse;
        int mouseY = (int) this.yMouse;
        net.minecraft.resources.ResourceLocation playTexture = this.isActiveJukeboxPlaying() ? MUSIC_PAUSE : MUSIC_PLAY;
        net.minecraft.resources.ResourceLocation loopTexture = this.isActiveJukeboxLooping() ? MUSIC_LOOP_ON : MUSIC_LOOP;
        net.minecraft.resources.ResourceLocation shuffleTexture = this.isActiveJukeboxShuffling() ? MUSIC_SHUFFLE_ON : MUSIC_SHUFFLE;
        this.renderHoverableButton(guiGraphics, uiTexture(MUSIC_PREVIOUS), previousX, row1Y, 12, 11, mouseX, mouseY);
        this.renderHoverableButton(guiGraphics, uiTexture(playTexture), playX, row1Y - 1, 14, 13, mouseX, mouseY);
        this.renderHoverableButton(guiGraphics, uiTexture(MUSIC_NEXT), nextX, row1Y, 12, 11, mouseX, mouseY);
        this.renderHoverableButton(guiGraphics, uiTexture(loopTexture), loopX, row2Y, 12, 11, mouseX, mouseY);
        this.renderHoverableButton(guiGraphics, uiTexture(MUSIC_STOP), stopX, row2Y, 12, 11, mouseX, mouseY);
        this.renderHoverableButton(guiGraphics, uiTexture(shuffleTexture), shuffleX, row2Y, 12, 11, mouseX, mouseY);
        com.mojang.blaze3d.systems.RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
    }

    /**
     * Brightens the texture to 1.35 while the mouse is inside the half-open rectangle, then resets
     * the shader color so later blits are untinted.
     */
    private void renderHoverableButton(GuiGraphics guiGraphics, net.minecraft.resources.ResourceLocation texture, int x, int y, int width, int height, int mouseX, int mouseY) {
        boolean hovered = this.isMouseOver(mouseX, mouseY, x, y, width, height);
        if (hovered) {
            com.mojang.blaze3d.systems.RenderSystem.setShaderColor(1.35F, 1.35F, 1.35F, 1.0F);
        } else {
            com.mojang.blaze3d.systems.RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        }
        guiGraphics.blit(texture, x, y, 0, 0, width, height, width, height);
        com.mojang.blaze3d.systems.RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
    }

    /**
     * Loop, shuffle and playing state are read from a copy of the active jukebox's custom data; a
     * missing key reads as false, and any non-jukebox tab gives false.
     */
    private boolean isActiveJukeboxLooping() {
        int moduleIndex = this.getValidModuleIndex();
        if (moduleIndex == -1) return false;
        net.minecraft.world.item.ItemStack stack = this.menu.slots.get(46 + moduleIndex).getItem();
        if (!stack.is(Items.JUKEBOX)) return false;
        net.minecraft.nbt.CompoundTag tag = stack.getOrDefault(net.minecraft.core.component.DataComponents.CUSTOM_DATA, net.minecraft.world.item.component.CustomData.EMPTY).copyTag();
        return tag.getBoolean("Loop");
    }

    private boolean isActiveJukeboxShuffling() {
        int moduleIndex = this.getValidModuleIndex();
        if (moduleIndex == -1) return false;
        net.minecraft.world.item.ItemStack stack = this.menu.slots.get(46 + moduleIndex).getItem();
        if (!stack.is(Items.JUKEBOX)) return false;
        net.minecraft.nbt.CompoundTag tag = stack.getOrDefault(net.minecraft.core.component.DataComponents.CUSTOM_DATA, net.minecraft.world.item.component.CustomData.EMPTY).copyTag();
        return tag.getBoolean("Shuffle");
    }

    private boolean isActiveJukeboxPlaying() {
        int moduleIndex = this.getValidModuleIndex();
        if (moduleIndex == -1) return false;
        Slot slot = this.menu.slots.get(46 + moduleIndex);
        net.minecraft.world.item.ItemStack stack = slot.getItem();
        if (!stack.is(Items.JUKEBOX)) return false;
        net.minecraft.nbt.CompoundTag tag = stack.getOrDefault(net.minecraft.core.component.DataComponents.CUSTOM_DATA, net.minecraft.world.item.component.CustomData.EMPTY).copyTag();
        // The pause icon shows only while Playing is set and Paused is not.
        return tag.getBoolean("Playing") && !tag.getBoolean("Paused");
    }

    /**
     * Stacks top, middle segments and bottom; zero or negative segments are skipped, and a null
     * array puts the bottom right under the top.
     */
    private void renderSegmentedPanel(GuiGraphics guiGraphics, int panelX, int panelY, net.minecraft.resources.ResourceLocation topTexture, net.minecraft.resources.ResourceLocation middleTexture, net.minecraft.resources.ResourceLocation bottomTexture, int[] middleSegments, int bottomHeight) {
        guiGraphics.blit(uiTexture(topTexture), panelX, panelY, 0, 0, 64, PANEL_TOP_HEIGHT, 64, PANEL_TOP_HEIGHT);
        int currentY = panelY + PANEL_TOP_HEIGHT;
        if (middleSegments != null) {
            for (int segmentHeight : middleSegments) {
                if (segmentHeight <= 0) continue;
                guiGraphics.blit(uiTexture(middleTexture), panelX, currentY, 0, 0, 64, segmentHeight, 64, 1);
                currentY += segmentHeight;
            }
        }
        guiGraphics.blit(uiTexture(bottomTexture), panelX, currentY, 0, 0, 64, bottomHeight, 64, bottomHeight);
    }

    /**
     * Adds the positive segments to panelY + 45; getPanelHeightForJei calls it with panelY 0, so a
     * plain pot's {18, 3, 18, 18, 15, 18} gives 135, and 140 with the bottom strip.
     */
    private int getSegmentedPanelBottomY(int panelY, int[] middleSegments) {
        int totalMiddleHeight = 0;
        if (middleSegments != null) {
            for (int segmentHeight : middleSegments) {
                if (segmentHeight > 0) {
                    totalMiddleHeight += segmentHeight;
                }
            }
        }
        return panelY + PANEL_TOP_HEIGHT + totalMiddleHeight;
    }

    /**
     * Draws a single middle segment of middleHeight + extraBufferPixels, clamped at zero.
     */
    private void renderStretchPanel(GuiGraphics guiGraphics, int panelX, int panelY, net.minecraft.resources.ResourceLocation topTexture, net.minecraft.resources.ResourceLocation middleTexture, net.minecraft.resources.ResourceLocation bottomTexture, int middleHeight, int extraBufferPixels, int bottomHeight) {
        int totalMiddleHeight = Math.max(0, middleHeight + extraBufferPixels);
        this.renderSegmentedPanel(guiGraphics, panelX, panelY, topTexture, middleTexture, bottomTexture, new int[] { totalMiddleHeight }, bottomHeight);
    }

    /**
     * Later blits cover earlier ones: frame first, then module icons and selection over the
     * header, then slot frames over the middle.
     */
    private void renderSegmentedInventoryPanel(GuiGraphics guiGraphics, int panelX, int panelY, int slotCount, int columns, net.minecraft.resources.ResourceLocation topTexture, net.minecraft.resources.ResourceLocation middleTexture, net.minecraft.resources.ResourceLocation bottomTexture, net.minecraft.resources.ResourceLocation slotTexture, int[] middleSegments, @Nullable net.minecraft.world.item.ItemStack moduleStack) {
        this.renderSegmentedPanel(guiGraphics, panelX, panelY, topTexture, middleTexture, bottomTexture, middleSegments, PANEL_BOTTOM_HEIGHT);
        this.renderModuleSlotIcons(guiGraphics, panelX, panelY, this.menu.moduleIndex);
        this.renderModuleSelection(guiGraphics, panelX, panelY, this.menu.moduleIndex);
        this.renderPanelSlots(guiGraphics, panelX, panelY, slotCount, columns, slotTexture, false, false);
    }

    /**
     * Draws frames in row-major order from panelY + 45, so index 9 in 3 columns lands at row 3,
     * column 0. In packing mode with the buffer shown, the last index gets the input texture.
     */
    private void renderPanelSlots(GuiGraphics guiGraphics, int panelX, int panelY, int slotCount, int columns, net.minecraft.resources.ResourceLocation slotTexture, boolean packingMode, boolean showPackingBufferSlot) {
        for (int index = 0; index < slotCount; index++) {
            int row = index / columns;
            int col = index % columns;
            int slotX = panelX + PANEL_SLOT_START_X + col * PANEL_SLOT_SIZE;
            int slotY = panelY + PANEL_SLOT_START_Y + row * PANEL_SLOT_SIZE;
            boolean isCacheInputSlot = packingMode && showPackingBufferSlot && index == slotCount - 1;
            net.minecraft.resources.ResourceLocation tex = isCacheInputSlot ? PACKING_INPUT_SLOT : slotTexture;
            tex = uiTexture(tex);
            guiGraphics.blit(tex, slotX, slotY, 0, 0, PANEL_SLOT_SIZE, PANEL_SLOT_SIZE, PANEL_SLOT_SIZE, PANEL_SLOT_SIZE);

        }
    }

    /**
     * True when the valid active tab holds an echo pouch; renderCosmeticButton uses it to swap in
     * the echo textures.
     */
    private boolean isEchoPouchOpen() {
        int moduleIndex = this.getValidModuleIndex();
        if (moduleIndex == -1) return false;
        Slot slot = this.menu.slots.get(46 + moduleIndex);
        return slot != null && slot.hasItem() && (slot.getItem().getItem() instanceof EchoPouchItem);
    }

    /**
     * Draws a frame behind each occupied module slot at panelX + 6 or + 42 and panelY + 6 or + 24,
     * the same cells updateBackpackSlotPositions gives slots 46 to 49. The echo frame, used when
     * the given tab is an echo pouch, is drawn without uiTexture.
     */
    private void renderModuleSlotIcons(GuiGraphics guiGraphics, int panelX, int panelY, int activeModuleIndex) {
        boolean echoActive = false;
        if (activeModuleIndex >= 0 && activeModuleIndex < 4) {
            Slot activeSlot = this.menu.slots.get(46 + activeModuleIndex);
            if (activeSlot.hasItem() && activeSlot.getItem().getItem() instanceof EchoPouchItem) echoActive = true;
        }
        for (int i = 0; i < 4; i++) {
            Slot slot = this.menu.slots.get(46 + i);
            if (!slot.hasItem()) continue;
            net.minecraft.resources.ResourceLocation slotTexture = echoActive ? SLOT_ECHO : uiTexture(SLOT_ICON);
            int slotX = panelX + (i % 2 == 0 ? 6 : 42);
            int slotY = panelY + (i < 2 ? 5 : 23);
            guiGraphics.blit(slotTexture, slotX, slotY + 1, 0, 0, 16, 16, 16, 16);
        }
    }

    /**
     * Overlays the corner marker for tab 0 to 3 across the full width and the top 43 pixels; -1 or
     * any other value draws nothing.
     */
    private void renderModuleSelection(GuiGraphics guiGraphics, int panelX, int panelY, int moduleIndex) {
        if (moduleIndex == -1) return;
        net.minecraft.resources.ResourceLocation selectTex = switch (moduleIndex) {
            case 0 -> SELECT_TL;
            case 1 -> SELECT_TR;
            case 2 -> SELECT_BL;
            case 3 -> SELECT_BR;
            default -> null;
        };
        if (selectTex != null) {
            guiGraphics.blit(uiTexture(selectTex), panelX, panelY, 0, 0, PANEL_WIDTH, PANEL_TOP_HEIGHT - 2, PANEL_WIDTH, PANEL_TOP_HEIGHT - 2);
        }
    }

    /**
     * Half-open bounds: a 12-wide button at x 10 covers 10 to 21.
     */
    private boolean isMouseOver(int mouseX, int mouseY, int x, int y, int width, int height) {
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }

    /**
     * In packing mode, unless the common config keeps packed items as separate stacks, draws over
     * each packing slot whose PackedDisplayCount int tag exceeds the stack count a one-item copy
     * labeled with that total, at z 200 so it covers the normal item and count.
     */
    private void renderPackedCountOverlays(GuiGraphics guiGraphics) {
        if (!this.menu.isPackingMode()) return;
        if (ModConfig.COMMON.packedItemsSeparateStacks.get()) {
            return;
        }
        for (int i = this.menu.getPackingMainMenuStart(); i <= this.menu.getPackingBufferMenuSlot(); i++) {
            if (i < 0 || i >= this.menu.slots.size()) continue;
            net.minecraft.world.inventory.Slot slot = this.menu.slots.get(i);
            if (slot == null || !slot.hasItem()) continue;
            net.minecraft.world.item.ItemStack stack = slot.getItem();
            net.minecraft.nbt.CompoundTag tag = stack.getOrDefault(net.minecraft.core.component.DataComponents.CUSTOM_DATA, net.minecraft.world.item.component.CustomData.EMPTY).copyTag();
            if (!tag.contains("PackedDisplayCount", 3)) continue;
            int totalCount = tag.getInt("PackedDisplayCount");
            // A total not above the stack's own count needs no override.
            if (totalCount <= stack.getCount()) continue;
            int drawX = this.leftPos + slot.x;
            int drawY = this.topPos + slot.y;
            net.minecraft.world.item.ItemStack renderStack = stack.copy();
            renderStack.setCount(1);
            guiGraphics.pose().pushPose();
            guiGraphics.pose().translate(0.0F, 0.0F, 200.0F);
            guiGraphics.renderItem(renderStack, drawX, drawY);
            guiGraphics.renderItemDecorations(this.font, renderStack, drawX, drawY, String.valueOf(totalCount));
            guiGraphics.pose().popPose();
        }
    }

    /**
     * Fill width is used * 42 / capacity in integer math, so 30 of 64 gives 19 pixels; the fill
     * turns red once used reaches capacity. A 1-pixel dark border is drawn around the 42 by 5 bar
     * last.
     */
    private void renderPackingBar(GuiGraphics guiGraphics, int panelX, int barY) {
        int used = this.menu.getPackingUsed();
        int capacity = this.menu.getPackingCapacity();
        int barWidth = 42;
        int barHeight = 5;
        int barX = panelX + 10;
        int fillWidth = capacity <= 0 ? 0 : (used * barWidth) / capacity;
        guiGraphics.fill(barX, barY, barX + barWidth, barY + barHeight, 0xFF414149);
        boolean isFull = used >= capacity;
        int fillColor = isFull ? 0xFFFF5555 : 0xFF5548F7;
        guiGraphics.fill(barX, barY, barX + fillWidth, barY + barHeight, fillColor);
        guiGraphics.fill(barX - 1, barY - 1, barX + barWidth + 1, barY, 0xFF161616);
        guiGraphics.fill(barX - 1, barY + barHeight, barX + barWidth + 1, barY + barHeight + 1, 0xFF161616);
        guiGraphics.fill(barX - 1, barY, barX, barY + barHeight, 0xFF161616);
        guiGraphics.fill(barX + barWidth, barY, barX + barWidth + 1, barY + barHeight, 0xFF161616);
    }

    /**
     * Drawn from render after the recipe book and slots, at z 150, so it stays on top; the echo
     * textures skip uiTexture while the plain ones go through it. Hidden while the recipe book is
     * open, as the click checks are.
     */
    private void renderCosmeticButton(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        if (this.recipeBookComponent.isVisible()) return;
        int x = this.leftPos + COSMETIC_BUTTON_X_OFFSET;
        int y = this.topPos + COSMETIC_BUTTON_Y_OFFSET;
        boolean hovered = this.clicked((double) mouseX, (double) mouseY, x, y, COSMETIC_BUTTON_W, COSMETIC_BUTTON_H);

        com.mojang.blaze3d.systems.RenderSystem.setShaderColor(hovered ? 1.35F : 1.0F, hovered ? 1.35F : 1.0F, hovered ? 1.35F : 1.0F, 1.0F);
        guiGraphics.pose().pushPose();
        guiGraphics.pose().translate(0, 0, 150);

        com.mojang.blaze3d.systems.RenderSystem.setShaderColor(hovered ? 1.35F : 1.0F, hovered ? 1.35F : 1.0F, hovered ? 1.35F : 1.0F, 1.0F);

        boolean echoPouchOpen = this.isEchoPouchOpen();
        net.minecraft.resources.ResourceLocation buttonTexture;
        if (echoPouchOpen) {
            buttonTexture = this.cosmeticButtonOpen ? COSMETIC_BUTTON_OPEN_ECHO : COSMETIC_BUTTON_CLOSED_ECHO;
        } else {
            buttonTexture = this.cosmeticButtonOpen ? COSMETIC_BUTTON_OPEN : COSMETIC_BUTTON_CLOSED;
        }
        guiGraphics.blit(echoPouchOpen ? buttonTexture : uiTexture(buttonTexture), x, y, 0, 0, COSMETIC_BUTTON_W, COSMETIC_BUTTON_H, COSMETIC_BUTTON_W, COSMETIC_BUTTON_H);
        guiGraphics.pose().popPose();
        com.mojang.blaze3d.systems.RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
    }

    /**
     * Returns the tab index only when it is 0 to 3 and its module slot holds an item, so a tab
     * whose module was removed falls back to the base panel.
     */
    private int getValidModuleIndex() {
        int index = this.menu.moduleIndex;
        if (index < 0 || index > 3) return -1;
        Slot slot = this.menu.slots.get(46 + index);
        if (slot != null && slot.hasItem()) return index;
        return -1;
    }

    /**
     * No slot counts as hovered while a narrow screen shows the recipe book over the inventory.
     */
    @Override
    protected boolean isHovering(int x, int y, int width, int height, double mouseX, double mouseY) {
        return (!this.widthTooNarrow || !this.recipeBookComponent.isVisible()) && super.isHovering(x, y, width, height, mouseX, mouseY);
    }

    /**
     * A click counts as outside only if it misses the custom buttons and panels, the recipe book
     * and the vanilla image together.
     */
    @Override
    protected boolean hasClickedOutside(double mouseX, double mouseY, int leftPos, int topPos, int mouseButton) {
        if (this.isClickInsideCustomBackpackUi(mouseX, mouseY)) return false;
        boolean outsideVanilla = mouseX < (double) leftPos || mouseY < (double) topPos || mouseX >= (double) (leftPos + this.imageWidth) || mouseY >= (double) (topPos + this.imageHeight);
        return this.recipeBookComponent.hasClickedOutside(mouseX, mouseY, this.leftPos, this.topPos, this.imageWidth, this.imageHeight, mouseButton) && outsideVanilla;
    }

    /**
     * Checks run in a fixed order: recipe book, narrow-screen swallow, crafting station cycle
     * button, cosmetic toggle, right-click tab switch on module slots, jukebox buttons and tank
     * clear button, and finally vanilla handling. Each handled click returns true so later
     * handlers and slot clicks do not see it.
     */
    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (this.recipeBookComponent.mouseClicked(mouseX, mouseY, button)) {
            this.setFocused(this.recipeBookComponent);
            return true;
        } else {
            // With a narrow screen the open book covers the inventory, so clicks it does not take
            // are dropped.
            if (this.widthTooNarrow && this.recipeBookComponent.isVisible()) {
                return true;
            } else {
                if (!this.recipeBookComponent.isVisible() && (button == 0 || button == 1)) {
                    int moduleIndex = this.getValidModuleIndex();
                    if (moduleIndex != -1) {
                        Slot moduleSlot = this.menu.slots.get(46 + moduleIndex);
                        if (moduleSlot.getItem().getItem() instanceof CraftingStationItem) {
                            int panelX = this.leftPos - PANEL_WIDTH - 1;
                            int panelY = this.topPos;
                            int buttonX = panelX + 5;
                            int buttonY = panelY + PANEL_TOP_HEIGHT + 76;
                            if (clicked(mouseX, mouseY, buttonX, buttonY, 12, 11)) {
                                net.minecraft.client.Minecraft.getInstance().getSoundManager().play(net.minecraft.client.resources.sounds.SimpleSoundInstance.forUI(net.minecraft.sounds.SoundEvents.UI_BUTTON_CLICK, 1.0F));
                                // The packet carries whether the click was a right click.
                                it.callefen.modular_backpacks.network.Networking.sendToServer(new it.callefen.modular_backpacks.network.packets.ServerboundCycleCraftingStationRecipePacket(button == 1));
                                return true;
                            }
                        }
                    }
                }

                if (!this.recipeBookComponent.isVisible() && button == 0) {
                    int x = this.leftPos + COSMETIC_BUTTON_X_OFFSET;
                    int y = this.topPos + COSMETIC_BUTTON_Y_OFFSET;
                    if (clicked(mouseX, mouseY, x, y, COSMETIC_BUTTON_W, COSMETIC_BUTTON_H)) {
                        net.minecraft.client.Minecraft.getInstance().getSoundManager()
                                .play(net.minecraft.client.resources.sounds.SimpleSoundInstance.forUI(net.minecraft.sounds.SoundEvents.UI_BUTTON_CLICK, 1.0F));
                        // Toggling marks the layout dirty so the cosmetic slots move on the next
                        // frame.
                        this.cosmeticButtonOpen = !this.cosmeticButtonOpen;
                        this.backpackSlotsDirty = true;
                        return true;
                    }
                }
                // A right click on an occupied module slot switches tabs instead of reaching
                // vanilla slot handling: it opens that tab, or closes it when it is already open
                // (module -1). When the menu refuses to open the tab, the click is still consumed.
                if (!this.recipeBookComponent.isVisible() && button == 1) {
                    net.minecraft.world.inventory.Slot slot = this.getSlotUnderMouse();
                    int menuSlot = slot == null ? -1 : this.menu.slots.indexOf(slot);
                    if (menuSlot >= 46 && menuSlot <= 49) {
                        int index = menuSlot - 46;
                        net.minecraft.world.item.ItemStack stack = slot.getItem();
                        if (!stack.isEmpty()) {
                            int module = this.menu.moduleIndex == index ? -1 : index;
                            if (module != -1 && !this.menu.shouldOpenModuleTab(index)) return true;
                            if (this.minecraft != null && this.minecraft.player != null && this.minecraft.level != null) {
                                // Volume 0.6 to 0.8 and pitch 0.9 to 1.1, played locally only.
                                float volume = 0.6F + this.minecraft.player.getRandom().nextFloat() * 0.2F;
                                float pitch = 0.9F + this.minecraft.player.getRandom().nextFloat() * 0.2F;
                                this.minecraft.level.playLocalSound(this.minecraft.player.getX(), this.minecraft.player.getY(), this.minecraft.player.getZ(), SoundRegistry.PACK_OPEN.get(), net.minecraft.sounds.SoundSource.PLAYERS, volume, pitch, false);
                            }
                            // The menu is updated locally before the packet is sent, so the panel
                            // switches without waiting for the server.
                            this.menu.setActiveModule(module);
                            this.backpackSlotsDirty = true;
                            it.callefen.modular_backpacks.network.Networking.sendToServer(new ToggleModuleTabPacket(module));
                            return true;
                        }
                    }
                }

                if (!this.recipeBookComponent.isVisible() && button == 0) {
                    int moduleIndex = this.getValidModuleIndex();
                    if (moduleIndex != -1) {
                        Slot moduleSlot = this.menu.slots.get(46 + moduleIndex);
                        if (moduleSlot.getItem().is(Items.JUKEBOX)) {
                            int panelX = this.leftPos - PANEL_WIDTH - 1;
                            int panelY = this.topPos;

                            if (this.handleJukeboxButtonClick(mouseX, mouseY, panelX, panelY)) {
                                return true;
                            }
                        }
                        // The clear button uses the same rectangle as renderActiveModulePanel and
                        // sends only when the hover timer reports armed; an early click falls
                        // through to vanilla handling.
                        if (moduleSlot.getItem().getItem() instanceof CopperTankItem) {
                            net.minecraft.world.item.ItemStack tankStack = moduleSlot.getItem();
                            int panelX = this.leftPos - PANEL_WIDTH - 1;
                            int panelY = this.topPos;
                            int barCount = getTankBarCount(tankStack);
                            int slotY = panelY + PANEL_TOP_HEIGHT + barCount * PANEL_SLOT_SIZE;
                            int buttonX = panelX + 26;
                            int buttonY = slotY + 7;
                            if (clicked(mouseX, mouseY, buttonX, buttonY, 12, 11)) {
                                if (this.isTankClearButtonArmed(buttonX, buttonY, (int) mouseX, (int) mouseY)) {
                                    net.minecraft.client.Minecraft.getInstance().getSoundManager().play(net.minecraft.client.resources.sounds.SimpleSoundInstance.forUI(net.minecraft.sounds.SoundEvents.UI_BUTTON_CLICK, 1.0F));
                                    it.callefen.modular_backpacks.network.Networking.sendToServer(new it.callefen.modular_backpacks.network.packets.ServerboundClearTankPacket());
                                    return true;
                                }
                            }
                        }
                    }
                }

                return super.mouseClicked(mouseX, mouseY, button);
            }
        }
    }

    /**
     * Hit tests use the same rectangles renderJukeboxButtons draws, relative to panelX and panelY
     * + 47 and + 62.
     */
    private boolean handleJukeboxButtonClick(double mouseX, double mouseY, int panelX, int panelY) {
        long now = System.currentTimeMillis();
        if (now < this.nextJukeboxButtonClickTime) {
            return true;
        } else {
            // The 120 ms window starts on a left click that hits a button; a click that misses
            // every button clears it. Any left click inside that window is swallowed by returning
            // true, including clicks meant for slots, while a jukebox tab is open.
            this.nextJukeboxButtonClickTime = now + 120L;
            int row1Y = panelY + PANEL_TOP_HEIGHT + 2;
            int row2Y = row1Y + 15;
            if (clicked(mouseX, mouseY, panelX + 9, row1Y, 12, 11)) {
                net.minecraft.client.Minecraft.getInstance().getSoundManager().play(net.minecraft.client.resources.sounds.SimpleSoundInstance.forUI(net.minecraft.sounds.SoundEvents.UI_BUTTON_CLICK, 1.0F));
                Networking.sendToServer(new JukeboxModuleButtonPacket(JukeboxModuleButtonPacket.Action.PREVIOUS));
                return true;
            } else if (clicked(mouseX, mouseY, panelX + 25, row1Y - 1, 14, 13)) {
                net.minecraft.client.Minecraft.getInstance().getSoundManager().play(net.minecraft.client.resources.sounds.SimpleSoundInstance.forUI(net.minecraft.sounds.SoundEvents.UI_BUTTON_CLICK, 1.0F));
                // PLAY carries the client's current elapsed jukebox ticks; the other actions send
                // only their type.
                Networking.sendToServer(new JukeboxModuleButtonPacket(JukeboxModuleButtonPacket.Action.PLAY, ModularBackpacksClient.ForgeEvents.getCurrentJukeboxElapsedTicks()));
                return true;
            } else if (clicked(mouseX, mouseY, panelX + 43, row1Y, 12, 11)) {
                net.minecraft.client.Minecraft.getInstance().getSoundManager().play(net.minecraft.client.resources.sounds.SimpleSoundInstance.forUI(net.minecraft.sounds.SoundEvents.UI_BUTTON_CLICK, 1.0F));
                Networking.sendToServer(new JukeboxModuleButtonPacket(JukeboxModuleButtonPacket.Action.NEXT));
                return true;
            } else if (clicked(mouseX, mouseY, panelX + 9, row2Y, 12, 11)) {
                net.minecraft.client.Minecraft.getInstance().getSoundManager().play(net.minecraft.client.resources.sounds.SimpleSoundInstance.forUI(net.minecraft.sounds.SoundEvents.UI_BUTTON_CLICK, 1.0F));
                Networking.sendToServer(new JukeboxModuleButtonPacket(JukeboxModuleButtonPacket.Action.LOOP));
                return true;
            } else if (clicked(mouseX, mouseY, panelX + 26, row2Y, 12, 11)) {
                net.minecraft.client.Minecraft.getInstance().getSoundManager().play(net.minecraft.client.resources.sounds.SimpleSoundInstance.forUI(net.minecraft.sounds.SoundEvents.UI_BUTTON_CLICK, 1.0F));
                Networking.sendToServer(new JukeboxModuleButtonPacket(JukeboxModuleButtonPacket.Action.STOP));
                return true;
            } else {
                if (clicked(mouseX, mouseY, panelX + 43, row2Y, 12, 11)) {
                    net.minecraft.client.Minecraft.getInstance().getSoundManager().play(net.minecraft.client.resources.sounds.SimpleSoundInstance.forUI(net.minecraft.sounds.SoundEvents.UI_BUTTON_CLICK, 1.0F));
                    Networking.sendToServer(new JukeboxModuleButtonPacket(JukeboxModuleButtonPacket.Action.SHUFFLE));
                    return true;
                }

                this.nextJukeboxButtonClickTime = 0L;
                return false;
            }
        }
    }

    /**
     * Double version of isMouseOver; fractional positions count, so 21.5 is inside a 12-wide
     * rectangle starting at 10.
     */
    private boolean clicked(double mouseX, double mouseY, int x, int y, int width, int height) {
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }

    /**
     * In packing mode, slots from the packing main start to the buffer slot accept only PICKUP,
     * QUICK_MOVE, QUICK_CRAFT and THROW; other click types return before super.slotClicked. A
     * click on module slots 46 to 49 redoes the layout at once with the current book visibility
     * instead of waiting for the next render.
     */
    @Override
    protected void slotClicked(@org.jetbrains.annotations.Nullable Slot slot, int slotId, int mouseButton, ClickType type) {
        if (this.menu.isPackingMode() && slotId >= this.menu.getPackingMainMenuStart() && slotId <= this.menu.getPackingBufferMenuSlot()) {
            if (type == ClickType.PICKUP || type == ClickType.QUICK_MOVE || type == ClickType.QUICK_CRAFT || type == ClickType.THROW) {

            } else {
                return;
            }
        }
        boolean clickedModuleSlot = slotId >= 46 && slotId <= 49;
        super.slotClicked(slot, slotId, mouseButton, type);
        // The recipe book is told about the slot after the click has been handled.
        this.recipeBookComponent.slotClicked(slot);
        if (clickedModuleSlot) {
            this.backpackSlotsDirty = true;
            this.updateBackpackSlotPositions(this.recipeBookComponent.isVisible());
        }
    }

    /**
     * Recipe book and vanilla handling get the key first, so a mod key bound to a key either of
     * them uses does not reach the checks below. OPEN_BACKPACK returns whatever
     * queueCloseBackpackFromGui reports.
     */
    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (this.recipeBookComponent.keyPressed(keyCode, scanCode, modifiers)) return true;
        if (super.keyPressed(keyCode, scanCode, modifiers)) return true;
        if (ModKeybindings.CLEAR_MODULE.matches(keyCode, scanCode)) {
            ModularBackpacksClient.ForgeEvents.clearModule(this.menu);
            return true;
        }
        if (ModKeybindings.CYCLE_MODULE_CW.matches(keyCode, scanCode)) {
            ModularBackpacksClient.ForgeEvents.cycleModule(this.menu, true);
            return true;
        }
        if (ModKeybindings.CYCLE_MODULE_CCW.matches(keyCode, scanCode)) {
            ModularBackpacksClient.ForgeEvents.cycleModule(this.menu, false);
            return true;
        }
        if (ModKeybindings.OPEN_BACKPACK.matches(keyCode, scanCode)) {
            return ModularBackpacksClient.ForgeEvents.queueCloseBackpackFromGui();
        }
        return false;
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        // Typed characters go to the recipe book before the screen.
        if (this.recipeBookComponent.charTyped(codePoint, modifiers)) return true;
        return super.charTyped(codePoint, modifiers);
    }

    /**
     * Shows a hint over the first hovered cosmetic slot that is empty; the 18 by 18 box starts at
     * the slot's item position, set by updateBackpackSlotPositions, so it sits one pixel right and
     * down from the frame.
     */
    private void renderCosmeticTooltips(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        if (!this.cosmeticButtonOpen || this.recipeBookComponent.isVisible()) return;
        int start = this.menu.getCosmeticMenuStart();
        if (start < 0) return;
        for (int i = 0; i < 3; i++) {
            Slot slot = this.menu.slots.get(start + i);
            if (slot.hasItem()) continue;
            int x = this.leftPos + slot.x;
            int y = this.topPos + slot.y;
            if (this.isMouseOver(mouseX, mouseY, x, y, 18, 18)) {
                Component tooltip = switch (i) {
                    case 0 -> Component.translatable("tooltip.modular_backpacks.cosmetic.button");
                    case 1 -> Component.translatable("tooltip.modular_backpacks.cosmetic.back");
                    case 2 -> Component.translatable("tooltip.modular_backpacks.cosmetic.pattern");
                    default -> Component.empty();
                };
                guiGraphics.renderTooltip(this.font, List.of(tooltip), Optional.empty(), mouseX, mouseY);
                return;
            }
        }
    }

    /**
     * Shows the tank's real fluid and capacity from tank 0 of its fluid handler, not the eased
     * amount used for drawing, while the mouse is over the bar area: 54 wide and 18 pixels per
     * bar.
     */
    private void renderCopperTankTooltip(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        int moduleIndex = this.getValidModuleIndex();
        if (moduleIndex == -1) return;
        Slot slot = this.menu.slots.get(46 + moduleIndex);
        net.minecraft.world.item.ItemStack stack = slot.getItem();
        if (!(stack.getItem() instanceof CopperTankItem)) return;

        int panelX = this.leftPos - PANEL_WIDTH - 1;
        int panelY = this.topPos;
        int barX = panelX + 5;
        int barY = panelY + PANEL_TOP_HEIGHT;
        int barW = 54;
        int barH = getTankBarCount(stack) * PANEL_SLOT_SIZE;

        if (mouseX < barX || mouseX >= barX + barW || mouseY < barY || mouseY >= barY + barH) return;

        net.neoforged.neoforge.fluids.capability.IFluidHandler tank =
                stack.getCapability(net.neoforged.neoforge.capabilities.Capabilities.FluidHandler.ITEM);
        if (tank == null) return;
        net.neoforged.neoforge.fluids.FluidStack fluid = tank.getFluidInTank(0);
        int capacity = tank.getTankCapacity(0);

        if (fluid.isEmpty()) {
            guiGraphics.renderTooltip(this.font,
                    Component.literal("Empty").append(Component.literal(" 0 / " + capacity + " mB")),
                    mouseX, mouseY);
        } else {
            guiGraphics.renderTooltip(this.font,
                    java.util.List.of(
                            fluid.getHoverName(),
                            Component.literal(fluid.getAmount() + " / " + capacity + " mB")
                    ),
                    java.util.Optional.empty(),
                    mouseX, mouseY
            );
        }
    }

    /**
     * The cosmetic panel reaches 29 pixels above topPos while open, spanning topPos - 29 to topPos
     * - 1; closed it adds nothing. Recipe book visibility is not considered here.
     */
    public int getCosmeticPanelTopOffsetForJei() {
        if (!this.cosmeticButtonOpen) return 0;
        return 29;
    }

    /**
     * Returns the height drawn for the current tab, repeating each panel's section sum: base
     * storage 45 + rows * 18 + 16 or 5, grid modules 45 + rows * 18 + 5, segmented modules via
     * getSegmentedPanelBottomY, and constants for the crafting station (137) and jukebox (134).
     * Any change to a panel layout in renderActiveModulePanel needs the matching change here.
     */
    public int getPanelHeightForJei() {
        int moduleIndex = this.getValidModuleIndex();
        if (moduleIndex == -1) {
            int columns = this.menu.getBaseStorageColumns();
            int visibleSlots = this.menu.isPackingMode() ? this.menu.getPackingVisibleSlots() : this.menu.getBaseStorageSlotCount();
            int rows = (visibleSlots + columns - 1) / columns;
            return PANEL_TOP_HEIGHT + rows * PANEL_SLOT_SIZE + (this.menu.isPackingMode() ? 16 : PANEL_BOTTOM_HEIGHT);
        }
        Slot slot = this.menu.slots.get(46 + moduleIndex);
        net.minecraft.world.item.ItemStack stack = slot.getItem();
        Item item = stack.getItem();
        if (item instanceof PouchItem pouch) {
            int columns = 3;
            int rows = (pouch.getTotalSlots() + columns - 1) / columns;
            return PANEL_TOP_HEIGHT + rows * PANEL_SLOT_SIZE + 0 + PANEL_BOTTOM_HEIGHT;
        }
        if (item instanceof PotionPouchItem potionPouch) {
            int columns = 3;
            int rows = (potionPouch.getTotalSlots() + columns - 1) / columns;
            return PANEL_TOP_HEIGHT + rows * PANEL_SLOT_SIZE + PANEL_BOTTOM_HEIGHT;
        }
        if (item instanceof EchoPouchItem echoPouch) {
            int columns = 3;
            int rows = (echoPouch.getTotalSlots() + columns - 1) / columns;
            return PANEL_TOP_HEIGHT + rows * PANEL_SLOT_SIZE + 0 + PANEL_BOTTOM_HEIGHT;
        }
        if (item instanceof SackItem sack) {
            int columns = 3;
            int rows = (sack.getTotalSlots() + columns - 1) / columns;
            return PANEL_TOP_HEIGHT + rows * PANEL_SLOT_SIZE + PANEL_BOTTOM_HEIGHT;
        }
        if (item instanceof ToolboxItem toolbox) {
            int columns = 3;
            int rows = (toolbox.getTotalSlots() + columns - 1) / columns;
            return PANEL_TOP_HEIGHT + rows * PANEL_SLOT_SIZE + PANEL_BOTTOM_HEIGHT;
        }
        if (item instanceof FarmingPotItem pot) {
            int[] middleSegments = pot.isGilded()
                    ? new int[] { 18, 18, 3, 18, 18, 15, 18, 18 }
                    : new int[] { 18, 3, 18, 18, 15, 18 };
            return this.getSegmentedPanelBottomY(0, middleSegments) + PANEL_BOTTOM_HEIGHT;
        }
        if (item instanceof QuiverItem quiver) {
            int[] middleSegments = quiver.isGilded()
                    ? new int[] { 18, 18, 3, 18, 18 }
                    : new int[] { 18, 3, 18 };
            return this.getSegmentedPanelBottomY(0, middleSegments) + PANEL_BOTTOM_HEIGHT;
        }
        if (item instanceof CookingPotItem cookingPot) {
            int[] middleSegments = new int[] { 18, 15, 18 };
            return this.getSegmentedPanelBottomY(0, middleSegments) + PANEL_BOTTOM_HEIGHT;
        }
        if (item instanceof BucklerItem) {
            int[] middleSegments = new int[] { 14 };
            return this.getSegmentedPanelBottomY(0, middleSegments) + PANEL_BOTTOM_HEIGHT;
        }
        if (item instanceof CraftingStationItem) {
            return 137;
        }
        if (stack.is(Items.JUKEBOX)) {
            return 134;
        }
        if (item instanceof CopperTankItem) {
            int tankSectionHeight = getTankBarCount(stack) * PANEL_SLOT_SIZE + PANEL_SLOT_SIZE;
            return PANEL_TOP_HEIGHT + tankSectionHeight + PANEL_BOTTOM_HEIGHT;
        }
        // 45 + 59 = 104, the height of the BASE_PANEL image drawn for unrecognized modules.
        return PANEL_TOP_HEIGHT + 59;
    }

    /**
     * Finds where the targetSlotIndex-th grid slot of a section list would be drawn, relative to
     * leftPos and topPos: -60 is panelX + 5, the frame's left edge, and Y is the frame's top. An
     * index past the last slot gives -2000,-2000.
     */
    private int[] getSectionSlotPosition(int targetSlotIndex, PanelSection... sections) {
        int currentY = PANEL_TOP_HEIGHT;
        int slotIndex = 0;
        for (PanelSection section : sections) {
            if (section.type == SectionType.FIXED) {
                currentY += section.height;
            } else {
                int rows = (section.slotCount + section.columns - 1) / section.columns;
                for (int i = 0; i < section.slotCount; i++) {
                    if (slotIndex == targetSlotIndex) {
                        int row = i / section.columns;
                        int col = i % section.columns;
                        int sectionOffsetX = (section.columns == 1) ? 18 : 0;
                        return new int[] { -60 + sectionOffsetX + col * PANEL_SLOT_SIZE, currentY + row * PANEL_SLOT_SIZE };
                    }
                    slotIndex++;
                }
                currentY += rows * PANEL_SLOT_SIZE;
            }
        }
        return new int[] { -2000, -2000 };
    }

    /**
     * -59 is panelX + 6 relative to leftPos, one pixel inside the frame drawn at panelX + 5.
     */
    private int getPanelSlotX(int col) {
        return -59 + col * PANEL_SLOT_SIZE;
    }

    // Item position sits 1px inside the slot frame drawn at PANEL_SLOT_START_Y
    private int getPanelSlotY(int row) {
        return 46 + row * PANEL_SLOT_SIZE;
    }

}
