/*
 * Client-side input state machine for the equipped backpack's four module slots. It runs once per
 * client tick and reads the select and use keybindings. A short press of the select key opens or
 * closes a selector, and the scroll wheel cycles filled slots while it is open. Holding either key
 * for 200 ms activates the selected module. Glider modules toggle a gliding state that may be
 * queued until the player drops below the jump peak, and tanks that allow hot fluids send a use
 * packet. Other modules leave a two-tick tap marker that callers claim with consumeTapForSlot. All
 * state is static and is read by the overlay through the public getters.
 */
package it.callefen.modular_backpacks.client;

import it.callefen.modular_backpacks.capability.BackpackCapabilityProvider;
import it.callefen.modular_backpacks.compat.EquippedBackpackHelper;
import it.callefen.modular_backpacks.items.BackpackItem;
import it.callefen.modular_backpacks.items.CopperTankItem;
import it.callefen.modular_backpacks.items.GliderItem;
import it.callefen.modular_backpacks.network.Networking;
import it.callefen.modular_backpacks.network.packets.ServerboundSetGliderActivePacket;
import it.callefen.modular_backpacks.network.packets.ServerboundSetSelectedModuleSlotPacket;
import it.callefen.modular_backpacks.network.packets.ServerboundUseObsidianTankPacket;
import it.callefen.modular_backpacks.network.packets.SyncGliderModuleStatePacket;
import it.callefen.modular_backpacks.network.packets.UpdateBagOWindInputPacket;
import it.callefen.modular_backpacks.network.packets.UpdateGliderInputPacket;

import net.minecraft.client.Minecraft;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.items.IItemHandler;

/**
 * Selects one backpack module slot and toggles/activates it while held.
 */
@EventBusSubscriber(modid = "modular_backpacks", value = Dist.CLIENT)
public final class ModuleSelectionHandler {

    /**
     * selectorOpen is the selector flag; keyWasDown, holdActivated and keyPressedAtMs give press
     * and release edges and hold timing for the select key.
     */
    private static boolean selectorOpen = false;
    private static boolean keyWasDown = false;
    private static boolean holdActivated = false;
    private static long keyPressedAtMs = 0L;

    /**
     * The same edge and hold tracking for the use key, kept separately so the two keys are timed
     * independently.
     */
    private static boolean moduleUseWasDown = false;
    private static boolean moduleUseHoldActivated = false;
    private static long moduleUsePressedAtMs = 0L;

    /**
     * selectedModuleSlot stays in 0..3. activeHeldSlot is -1 when no module is held active, and it
     * stays set while the glider is toggled on.
     */
    private static int selectedModuleSlot = 0;
    private static int activeHeldSlot = -1;
    /**
     * A press that lasts at least this long counts as a hold, and an earlier release counts as a
     * tap.
     */
    private static final long HOLD_THRESHOLD_MS = 200L;
    /**
     * Set together with tappedSlotTicks = 2 so a tap stays visible for two ticks; -1 means no
     * pending tap.
     */
    private static int tappedSlot = -1;
    /**
     * Set when a release confirmed a choice from the open menu, so that same release does not also
     * toggle the selector.
     */
    private static boolean consumedSelectorTap = false;
    private static int tappedSlotTicks = 0;
    /**
     * True when the select key was pressed while the selector was already open, meaning its
     * release confirms the current slot.
     */
    private static boolean selectingFromOpenMenu = false;
    private static boolean gliderToggled = false;

    /**
     * Wall-clock deadline in ms for a queued glider activation; 0 means nothing is queued.
     */
    private static long queuedGliderActivationUntil = 0L;

    /**
     * Last glider input sent, so a packet goes out only when the input changes.
     */
    private static float lastGliderForward = 0.0F;
    private static float lastGliderStrafe = 0.0F;

    /**
     * wasOnGround detects takeoff, and airbornePeakY is the highest Y reached since takeoff, used
     * for belowJumpPeak.
     */
    private static boolean wasOnGround = true;
    private static double airbornePeakY = 0.0D;

    /**
     * Last sneak-movement input sent for the bag-o-wind packet, compared each tick to avoid
     * repeats.
     */
    private static float lastBagOWindForward = 0.0F;
    private static float lastBagOWindStrafe = 0.0F;

    private ModuleSelectionHandler() {}

    /**
     * Works only while the selector is shown. Scrolling up moves to the previous filled slot and
     * scrolling down to the next. The new slot goes to the server, and the event is cancelled so
     * the game does not handle the same scroll.
     */
    @SubscribeEvent
    public static void onMouseScroll(InputEvent.MouseScrollingEvent event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.screen != null || !selectorOpen) return;

        double scroll = event.getScrollDeltaY();
        if (scroll == 0.0D) return;

        selectedModuleSlot = findNextValidModuleSlot(selectedModuleSlot, scroll > 0 ? -1 : 1);
        Networking.sendToServer(new ServerboundSetSelectedModuleSlotPacket(selectedModuleSlot));
        event.setCanceled(true);
    }

    /**
     * Applies a slot pushed by the server; values outside 0..3 are ignored.
     */
    public static void setSelectedModuleSlotFromServer(int slot) {
        if (slot < 0 || slot > 3) return;
        selectedModuleSlot = slot;
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        // With no player or a screen open, the selector and key tracking are reset, but an active
        // glider is left running.
        if (mc.player == null || mc.screen != null) {
            resetTransientState();
            return;
        }

        // With no backpack or an empty one, the glider is turned off, any non-zero glider input is
        // zeroed once, and the selector is closed. Key states are still recorded so a key already
        // held is not seen as a fresh press once a module appears.
        if (!hasAnyValidModule()) {
            if (gliderToggled) {
                turnGliderOff();
            }
            if (lastGliderForward != 0.0F || lastGliderStrafe != 0.0F) {
                Networking.sendToServer(new UpdateGliderInputPacket(0.0F, 0.0F));
                lastGliderForward = 0.0F;
                lastGliderStrafe = 0.0F;
            }
            selectorOpen = false;
            activeHeldSlot = -1;
            keyWasDown = ModKeybindings.MODULE_SELECT.isDown();
            moduleUseWasDown = ModKeybindings.MODULE_USE.isDown();
            return;
        }

        // Keeps the selection on a filled slot: if slot 2 is emptied while slots 0 and 3 are
        // filled, the search moves forward to 3.
        if (!isValidModuleSlot(selectedModuleSlot)) {
            selectedModuleSlot = findNextValidModuleSlot(selectedModuleSlot, 1);
        }

        boolean keyDown = ModKeybindings.MODULE_SELECT.isDown();
        boolean moduleUseDown = ModKeybindings.MODULE_USE.isDown();
        long now = System.currentTimeMillis();
        boolean onGround = mc.player.onGround();
        // On takeoff the starting Y becomes the peak, and each airborne tick raises it to the
        // highest Y seen.
        if (wasOnGround && !onGround) {
            airbornePeakY = mc.player.getY();
        }
        if (!onGround) {
            airbornePeakY = Math.max(airbornePeakY, mc.player.getY());
        }
        wasOnGround = onGround;
        // True only when falling more than 1.2 blocks below the peak and not in water, bubbles or
        // lava. With a peak of 65.0, Y 63.7 gives true and Y 63.9 gives false.
        boolean belowJumpPeak = !onGround
            && !mc.player.isInWaterOrBubble()
            && !mc.player.isInLava()
            && mc.player.getY() < airbornePeakY - 1.2D;

        // Pressing the use key starts its hold timer and closes an open selector, dropping any
        // menu selection in progress.
        if (moduleUseDown && !moduleUseWasDown) {
            moduleUsePressedAtMs = now;
            moduleUseHoldActivated = false;

            if (selectorOpen) {
                selectorOpen = false;
                selectingFromOpenMenu = false;
                consumedSelectorTap = false;
            }
        }

        // Fires at most once per press, as soon as the key has been held for the threshold.
        if (moduleUseDown && !moduleUseHoldActivated && now - moduleUsePressedAtMs >= HOLD_THRESHOLD_MS) {
            moduleUseHoldActivated = true;
            activateHeldModule(mc, now, belowJumpPeak);
        }

        // A release before the threshold is a tap. After a hold, the held slot is cleared unless
        // the glider stayed on.
        if (!moduleUseDown && moduleUseWasDown) {
            if (!moduleUseHoldActivated) {
                tapSelectedModule();
            } else if (!gliderToggled) {
                activeHeldSlot = -1;
            }
            moduleUseHoldActivated = false;
        }

        moduleUseWasDown = moduleUseDown;

        // Completes a queued glider activation when the player falls below the jump peak before
        // the deadline, outside fluids and not flying with an elytra. It sends the same two
        // packets as a direct toggle.
        if (!gliderToggled && queuedGliderActivationUntil > now && belowJumpPeak && !mc.player.isInWaterOrBubble() && !mc.player.isInLava() && !mc.player.isFallFlying()) {
            gliderToggled = true;
            Networking.sendToServer(new SyncGliderModuleStatePacket(true));
            Networking.sendToServer(new ServerboundSetGliderActivePacket(selectedModuleSlot, true));
            activeHeldSlot = selectedModuleSlot;
            queuedGliderActivationUntil = 0L;
        }

        // A fresh select press restarts hold timing, and if the selector is open it marks that
        // this release will confirm the slot.
        if (keyDown && !keyWasDown) {
            keyPressedAtMs = now;
            holdActivated = false;
            if (!gliderToggled) {
                activeHeldSlot = -1;
            }

            if (selectorOpen) {
                selectingFromOpenMenu = true;
            }
        }

        // Holding select past the threshold closes the selector and activates the selected module
        // directly.
        if (keyDown && !holdActivated && now - keyPressedAtMs >= HOLD_THRESHOLD_MS) {
            holdActivated = true;
            selectorOpen = false;
            selectingFromOpenMenu = false;
            activateHeldModule(mc, now, belowJumpPeak);
        }

        if (!keyDown && keyWasDown) {
            if (!gliderToggled) {
                activeHeldSlot = -1;
            }

            // Confirms the chosen slot: it is marked as tapped for two ticks, the selector closes,
            // and consumedSelectorTap stops the toggle below from reopening it.
            if (selectingFromOpenMenu) {
                tappedSlot = selectedModuleSlot;
                tappedSlotTicks = 2;
                selectorOpen = false;
                consumedSelectorTap = true;
                selectingFromOpenMenu = false;
            }

            // Otherwise a short press toggles the selector, and opening it moves the selection
            // onto a filled slot if needed.
            if (consumedSelectorTap) {
                consumedSelectorTap = false;
            } else if (!holdActivated) {
                if (selectorOpen) {
                    selectorOpen = false;
                } else {
                    selectorOpen = true;
                    if (!isValidModuleSlot(selectedModuleSlot)) {
                        selectedModuleSlot = findNextValidModuleSlot(selectedModuleSlot, 1);
                    }
                }
            }
            holdActivated = false;
        }

        // Landing, entering water or riding a vehicle ends gliding. The held slot is cleared only
        // if it still holds a glider.
        if (gliderToggled && (mc.player.onGround() || mc.player.isInWaterOrBubble() || mc.player.isPassenger())) {
            turnGliderOff();
            if (activeHeldSlot >= 0 && getModuleStack(activeHeldSlot).getItem() instanceof GliderItem) {
                activeHeldSlot = -1;
            }
        }

        // Glider and elytra flight cannot run together, so elytra flight is stopped while the
        // glider is on.
        if (gliderToggled && mc.player.isFallFlying()) {
            mc.player.stopFallFlying();
        }

        // Each axis is -1, 0 or 1, with opposite keys cancelling, and both stay 0 while the glider
        // is off.
        float gliderForward = 0.0F;
        float gliderStrafe = 0.0F;
        if (gliderToggled) {
            if (mc.options.keyUp.isDown()) gliderForward += 1.0F;
            if (mc.options.keyDown.isDown()) gliderForward -= 1.0F;
            if (mc.options.keyLeft.isDown()) gliderStrafe += 1.0F;
            if (mc.options.keyRight.isDown()) gliderStrafe -= 1.0F;
        }

        // Because of the change check, turning the glider off sends a single zero input and
        // nothing after that.
        if (gliderForward != lastGliderForward || gliderStrafe != lastGliderStrafe) {
            Networking.sendToServer(new UpdateGliderInputPacket(gliderForward, gliderStrafe));
            lastGliderForward = gliderForward;
            lastGliderStrafe = gliderStrafe;
        }

        // Updated after all select-key logic so next tick's edge checks compare with this tick.
        keyWasDown = keyDown;

        // An unclaimed tap marker expires after two ticks.
        if (tappedSlotTicks > 0) {
            tappedSlotTicks--;
            if (tappedSlotTicks <= 0) {
                tappedSlot = -1;
            }
        }

        // Sent only while sneaking. Here right strafe is +1, and forward/back follow the same
        // -1..1 scheme as the glider.
        float bagOWindForward = 0.0F;
        float bagOWindStrafe = 0.0F;
        if (mc.player.isShiftKeyDown()) {
            if (mc.options.keyUp.isDown()) {
                bagOWindForward += 1.0F;
            }
            if (mc.options.keyDown.isDown()) {
                bagOWindForward -= 1.0F;
            }
            if (mc.options.keyRight.isDown()) {
                bagOWindStrafe += 1.0F;
            }
            if (mc.options.keyLeft.isDown()) {
                bagOWindStrafe -= 1.0F;
            }
        }

        if (bagOWindForward != lastBagOWindForward || bagOWindStrafe != lastBagOWindStrafe) {
            Networking.sendToServer(new UpdateBagOWindInputPacket(bagOWindForward, bagOWindStrafe));
            lastBagOWindForward = bagOWindForward;
            lastBagOWindStrafe = bagOWindStrafe;
        }
    }

    public static boolean isGliderToggled() {
        return gliderToggled;
    }

    /**
     * Returns true once per tap for the given slot and clears the marker so the tap is not handled
     * twice.
     */
    public static boolean consumeTapForSlot(int slot) {
        if (tappedSlot == slot) {
            tappedSlot = -1;
            return true;
        }
        return false;
    }

    /**
     * For a glider, elytra flight cancels the request. Before the drop below the jump peak, the
     * activation is queued for 400 ms. Otherwise the glider toggles, and its state and slot go to
     * the server. A hot-fluid tank sends a use packet instead, and other modules only mark
     * activeHeldSlot.
     */
    private static void activateHeldModule(Minecraft mc, long now, boolean belowJumpPeak) {
        if (!isValidModuleSlot(selectedModuleSlot)) return;

        activeHeldSlot = selectedModuleSlot;

        ItemStack moduleStack = getModuleStack(activeHeldSlot);
        if (moduleStack.getItem() instanceof GliderItem) {
            if (mc.player.isFallFlying()) {
                activeHeldSlot = -1;
                queuedGliderActivationUntil = 0L;
                return;
            }

            if (!belowJumpPeak) {
                // Pressing at 1000 ms while still rising sets a deadline of 1400 ms, and the tick
                // loop activates the glider if the fall starts before then.
                queuedGliderActivationUntil = now + 400L;
                activeHeldSlot = -1;
                return;
            }

            gliderToggled = !gliderToggled;
            queuedGliderActivationUntil = 0L;
            Networking.sendToServer(new SyncGliderModuleStatePacket(gliderToggled));
            activeHeldSlot = gliderToggled ? selectedModuleSlot : -1;
            Networking.sendToServer(new ServerboundSetGliderActivePacket(selectedModuleSlot, gliderToggled));
        } else if (moduleStack.getItem() instanceof CopperTankItem tankItem && tankItem.allowsHotFluids()) {
            Networking.sendToServer(new ServerboundUseObsidianTankPacket(activeHeldSlot));
        }
    }

    /**
     * A tap on a glider turns it off when on, or queues activation for 400 ms when off. A
     * hot-fluid tank is used at once, and any other module gets the two-tick tap marker.
     */
    public static void tapSelectedModule() {
        if (!isValidModuleSlot(selectedModuleSlot)) return;

        ItemStack moduleStack = getModuleStack(selectedModuleSlot);
        if (moduleStack.getItem() instanceof GliderItem) {
            if (gliderToggled) {
                turnGliderOff();
                activeHeldSlot = -1;
            } else {
                queuedGliderActivationUntil = System.currentTimeMillis() + 400L;
                activeHeldSlot = -1;
            }
            return;
        }

        if (moduleStack.getItem() instanceof CopperTankItem tankItem && tankItem.allowsHotFluids()) {
            Networking.sendToServer(new ServerboundUseObsidianTankPacket(selectedModuleSlot));
            return;
        }

        tappedSlot = selectedModuleSlot;
        tappedSlotTicks = 2;
    }

    /**
     * Reports the selector as open only when a player exists and no screen is shown, even if the
     * flag is still set.
     */
    public static boolean isSelectorOpen() {
        Minecraft mc = Minecraft.getInstance();
        return mc.player != null && mc.screen == null && selectorOpen;
    }

    /**
     * A slot counts as active when held, just tapped, or selected while the glider is on.
     */
    public static boolean isSelectedModuleActive(int slot) {
        return activeHeldSlot == slot || tappedSlot == slot
            || (gliderToggled && selectedModuleSlot == slot);
    }

    public static int getSelectedModuleSlot() {
        return selectedModuleSlot;
    }

    /**
     * Returns a copy of the slot's stack, or EMPTY when there is no backpack handler or the slot
     * is outside 0..3.
     */
    public static ItemStack getModuleStack(int slot) {
        IItemHandler handler = getBackpackHandler();
        if (handler == null || slot < 0 || slot >= 4) {
            return ItemStack.EMPTY;
        }
        return handler.getStackInSlot(slot).copy();
    }

    /**
     * Switches the glider off here and tells the server. The off packet names the selected slot.
     */
    private static void turnGliderOff() {
        gliderToggled = false;
        queuedGliderActivationUntil = 0L;
        Networking.sendToServer(new SyncGliderModuleStatePacket(false));
        Networking.sendToServer(new ServerboundSetGliderActivePacket(selectedModuleSlot, false));
    }

    /**
     * The glider state and its held slot survive this reset, and only a queued activation is
     * dropped.
     */
    private static void resetTransientState() {
        selectorOpen = false;
        keyWasDown = false;
        holdActivated = false;
        if (!gliderToggled) {
            activeHeldSlot = -1;
        }
        queuedGliderActivationUntil = 0L;
    }

    private static boolean hasAnyValidModule() {
        for (int i = 0; i < 4; i++) {
            if (isValidModuleSlot(i)) return true;
        }
        return false;
    }

    /**
     * Steps up to four times in the given direction, wrapping with floorMod, so the start slot is
     * checked last. From 3 going +1 it checks 0, 1, 2, 3, and from 0 going -1 it checks 3 first.
     * It returns 0 when no slot is filled.
     */
    private static int findNextValidModuleSlot(int startSlot, int direction) {
        int current = startSlot;
        for (int step = 0; step < 4; step++) {
            current = Math.floorMod(current + direction, 4);
            if (isValidModuleSlot(current)) {
                return current;
            }
        }
        return 0;
    }

    /**
     * A slot is valid when the equipped backpack's handler holds a non-empty stack there.
     */
    private static boolean isValidModuleSlot(int slot) {
        IItemHandler handler = getBackpackHandler();
        if (handler == null || slot < 0 || slot >= 4) return false;
        return !handler.getStackInSlot(slot).isEmpty();
    }

    @SubscribeEvent
    public static void onMouseButton(InputEvent.MouseButton.Pre event) {
        // A left or right click while the selector is open closes it and drops any pending hold or
        // menu selection.
        if (!selectorOpen) return;

        int button = event.getButton();
        if (button == 0 || button == 1) {
            selectorOpen = false;
            activeHeldSlot = -1;
            holdActivated = false;
            consumedSelectorTap = false;
            selectingFromOpenMenu = false;
        }
    }

    /**
     * Returns null without a player or when the equipped stack is not a BackpackItem, which
     * callers treat as no modules.
     */
    private static IItemHandler getBackpackHandler() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return null;

        ItemStack backpack = EquippedBackpackHelper.getStack(mc.player);
        if (!(backpack.getItem() instanceof BackpackItem)) return null;

        return BackpackCapabilityProvider.createHandlerFor(backpack, mc.player.registryAccess(), false);
    }
}
