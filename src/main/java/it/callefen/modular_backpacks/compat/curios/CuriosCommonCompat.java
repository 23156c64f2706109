package it.callefen.modular_backpacks.compat.curios;

import it.callefen.modular_backpacks.ModularBackpacks;
import it.callefen.modular_backpacks.compat.EquippedBackpackHelper;
import it.callefen.modular_backpacks.config.ModConfig;
import it.callefen.modular_backpacks.items.BackpackItem;
import it.callefen.modular_backpacks.registry.ItemRegistry;

import java.util.Optional;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotResult;
import top.theillusivec4.curios.api.type.util.ICuriosHelper;

public final class CuriosCommonCompat {
    /**
     * Records whether the "back" slot was last left enabled for this player. Each config change is
     * then applied to the slot count exactly once.
     */
    private static final String BACK_SLOT_STATE_TAG = "modular_backpacks_curios_back_slot_enabled";

    private CuriosCommonCompat() {
    }

    /**
     * Register the Backpack as a Curios item.
     * Must only be called when Curios is loaded.
     */
    public static void registerCuriosItems() {
        CuriosApi.registerCurio(ItemRegistry.BACKPACK.get(), new BackpackCurioItem());
    }

    /**
     * Example: first login with the config off shrinks "back" by 1 and stores false. A later login
     * with it on sees false != true, grows by 1 and stores true. Logins with an unchanged config
     * do nothing, so the count never drifts.
     */
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        Player player = event.getEntity();
        boolean enableBackSlot = ModConfig.Common.enableCuriosBackSlot.get();
        CompoundTag persistentData = player.getPersistentData();

        CuriosApi.getCuriosInventory(player).ifPresent(handler -> {
            // With no record yet, the slot is treated as present, so only a disabled config needs
            // a shrink.
            if (!persistentData.contains(BACK_SLOT_STATE_TAG)) {
                if (!enableBackSlot) {
                    handler.shrinkSlotType("back", 1);
                }
                persistentData.putBoolean(BACK_SLOT_STATE_TAG, enableBackSlot);
                return;
            }

            boolean previousState = persistentData.getBoolean(BACK_SLOT_STATE_TAG);
            if (enableBackSlot == previousState) {
                return;
            }

            if (enableBackSlot) {
                handler.growSlotType("back", 1);
            } else {
                handler.shrinkSlotType("back", 1);
            }
            persistentData.putBoolean(BACK_SLOT_STATE_TAG, enableBackSlot);
        });
    }

    /**
     * The new player entity would otherwise lack the record. Its next login would then take the
     * first-time path and shrink again.
     */
    public static void onPlayerClone(PlayerEvent.Clone event) {
        CompoundTag original = event.getOriginal().getPersistentData();
        if (original.contains(BACK_SLOT_STATE_TAG)) {
            event.getEntity().getPersistentData().putBoolean(
                BACK_SLOT_STATE_TAG,
                original.getBoolean(BACK_SLOT_STATE_TAG)
            );
        }
    }

    /**
     * Try to place the given backpack into the Curios "back" slot.
     *
     * @return true if placed successfully, false if a backpack is already equipped in Curios or Curios failed
     */
    public static boolean tryRestoreToCuriosBack(Player player, ItemStack backpack) {
        // Empty stacks are never equipped.
        if (backpack.isEmpty()) return false;
        try {
            ICuriosHelper helper = CuriosApi.getCuriosHelper();
            // Check whether any Curios slot already holds a backpack
            Optional<SlotResult> existing = helper.findFirstCurio(player, stack ->
                stack.getItem() instanceof BackpackItem
            );
            // A backpack in any Curios slot, not only "back", blocks a second one.
            if (existing.isPresent()) return false; // already has one

            // Equip into the first "back" slot
            helper.setEquippedCurio(player, "back", 0, backpack.copy());
            // Verify it landed in curios
            return findEquippedBackpack(player).location() == EquippedBackpackHelper.BackpackLocation.CURIOS;
        } catch (Throwable t) {
            // Any Curios failure, errors included, is logged and reported as false instead of
            // propagating.
            ModularBackpacks.LOGGER.warn("Curios compat failed: {}", t.toString());
            return false;
        }
    }

    /**
     * Write an updated backpack ItemStack back to the Curios slot where a backpack is currently equipped.
     *
     * @return true if the write succeeded
     */
    public static boolean setEquippedBackpack(Player player, ItemStack stack) {
        try {
            ICuriosHelper helper = CuriosApi.getCuriosHelper();
            Optional<SlotResult> result = helper.findFirstCurio(player, s -> s.getItem() instanceof BackpackItem);
            if (result.isEmpty()) return false;
            SlotResult found = result.get();
            // Overwrites the first slot found holding a backpack, keeping its identifier and
            // index.
            helper.setEquippedCurio(player, found.slotContext().identifier(), found.slotContext().index(), stack.copy());
            return true;
        } catch (Throwable t) {
            ModularBackpacks.LOGGER.warn("Curios compat failed: {}", t.toString());
            return false;
        }
    }

    /**
     * Check whether the player has any backpack equipped in a Curios slot.
     */
    public static boolean hasAnyBackpack(Player player) {
        try {
            return CuriosApi.getCuriosHelper()
                .findFirstCurio(player, s -> s.getItem() instanceof BackpackItem)
                .isPresent();
        } catch (Throwable t) {
            ModularBackpacks.LOGGER.warn("Curios compat failed: {}", t.toString());
            return false;
        }
    }

    /**
     * Find a backpack equipped in any Curios slot.
     *
     * @return the equipped backpack with location CURIOS, or an EMPTY stack with location NONE if none
     */
    public static EquippedBackpackHelper.EquippedBackpack findEquippedBackpack(Player player) {
        try {
            ICuriosHelper helper = CuriosApi.getCuriosHelper();
            SlotResult slot = helper.findFirstCurio(player, stack ->
                stack.getItem() instanceof BackpackItem
            ).orElse(null);
            if (slot != null && slot.stack().getItem() instanceof BackpackItem) {
                return new EquippedBackpackHelper.EquippedBackpack(slot.stack(), EquippedBackpackHelper.BackpackLocation.CURIOS);
            }
        } catch (Throwable t) {
            ModularBackpacks.LOGGER.warn("Curios compat failed: {}", t.toString());
        }
        // Returned both when no backpack is worn and when the Curios lookup fails.
        return new EquippedBackpackHelper.EquippedBackpack(ItemStack.EMPTY, EquippedBackpackHelper.BackpackLocation.NONE);
    }

    public record CuriosSlotRef(String identifier, int index) {}

    /**
     * Find the exact Curios slot (identifier + index) currently holding a BackpackItem.
     * Returns null if no backpack is equipped in Curios.
     */
    public static CuriosSlotRef findBackpackSlot(Player player) {
        try {
            SlotResult result = CuriosApi.getCuriosHelper()
                    .findFirstCurio(player, s -> s.getItem() instanceof BackpackItem)
                    .orElse(null);
            if (result == null) return null;
            return new CuriosSlotRef(result.slotContext().identifier(), result.slotContext().index());
        } catch (Throwable t) {
            ModularBackpacks.LOGGER.warn("Curios compat failed: {}", t.toString());
            return null;
        }
    }

    /**
     * Put a backpack back into the exact Curios slot (identifier + index) it came from.
     *
     * @return true if placed successfully
     */
    public static boolean tryRestoreToCuriosSlot(Player player, ItemStack backpack, String identifier, int index) {
        // Unlike tryRestoreToCuriosBack, the result is not re-checked: true only means the set
        // call did not throw.
        if (backpack.isEmpty() || identifier == null || identifier.isEmpty()) return false;
        try {
            CuriosApi.getCuriosHelper().setEquippedCurio(player, identifier, index, backpack.copy());
            return true;
        } catch (Throwable t) {
            ModularBackpacks.LOGGER.warn("Curios compat failed: {}", t.toString());
            return false;
        }
    }
}
