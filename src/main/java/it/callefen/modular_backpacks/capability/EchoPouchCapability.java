/*
 * Resolves which item handler an echo pouch opens. A pouch with no link id uses the per-player
 * attachment inventory. A pouch with a link id uses one inventory shared by every pouch with that
 * id. On the server that inventory lives in the level's saved data, and on the client in a static
 * per-id map. Server callers that change a linked inventory can call markLinkedDirty to flag the
 * saved data for writing.
 */
package it.callefen.modular_backpacks.capability;

import it.callefen.modular_backpacks.config.ModConfig;
import it.callefen.modular_backpacks.items.BackpackItem;
import it.callefen.modular_backpacks.items.EchoPouchItem;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.ItemStackHandler;

import org.jetbrains.annotations.NotNull;

public final class EchoPouchCapability {
    private EchoPouchCapability() {}

    /**
     * Client-side handlers keyed by link id, created on first request; nothing in this class
     * removes entries.
     */
    private static final Map<String, ItemStackHandler> CLIENT_LINKED_ECHO_HANDLERS = new HashMap<>();

    public static IEchoPouchData get(Player player) {
        return player.getData(ModAttachments.ECHO_POUCH);
    }

    public static ItemStackHandler getStackHandler(Player player) {
        IEchoPouchData data = get(player);
        // A null from get is passed through rather than throwing, so callers must accept a null
        // handler.
        return data != null ? data.getInventory() : null;
    }

    public static ItemStackHandler getStackHandler(Player player, ItemStack echoPouchStack) {
        String linkId = EchoPouchItem.getLinkedSensorId(echoPouchStack);
        if (linkId == null) {
            return getStackHandler(player);
        }
        // The client check runs first, and the pattern match then binds the ServerLevel needed to
        // reach the saved data.
        if (!player.level().isClientSide && player.level() instanceof ServerLevel serverLevel) {
            return EchoPouchSavedData.get(serverLevel).getInventory(linkId);
        }
        // computeIfAbsent makes repeated client calls for one id return the same handler instance.
        return CLIENT_LINKED_ECHO_HANDLERS.computeIfAbsent(linkId, ignored -> createEchoHandler());
    }

    public static void markLinkedDirty(Player player, ItemStack echoPouchStack) {
        String linkId = EchoPouchItem.getLinkedSensorId(echoPouchStack);
        // Unlinked pouches and client calls have no saved data to flag, so they return at once.
        if (linkId == null || player.level().isClientSide) {
            return;
        }
        if (player.level() instanceof ServerLevel serverLevel) {
            EchoPouchSavedData.get(serverLevel).setDirty();
        }
    }

    /**
     * Same slot count and backpack rule as the server inventories, but without an
     * onContentsChanged override, so edits here flag nothing.
     */
    private static ItemStackHandler createEchoHandler() {
        return new ItemStackHandler(ModConfig.COMMON.echoPouchSlots.get()) {
            @Override
            public boolean isItemValid(int slot, @NotNull ItemStack itemStack) {
                return !(itemStack.getItem() instanceof BackpackItem);
            }
        };
    }
}
