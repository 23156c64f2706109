/*
 * Each client tick in which the local player has a Pokedex module and holds its key advances a
 * hold counter and feeds Cobblemon's Pokedex usage context. Ticks 1 to 4 only set the Pokedex
 * colour, tick 5 opens the scan screen, and later ticks call useTick. Losing the key, the module,
 * the player or the level runs stopScanning, which ends the session according to how far the hold
 * got and tells the server once. Other players' states arrive through setSyncedScanning, and
 * isBackpackPokedexScanning combines both sources for rendering.
 */
package it.callefen.modular_backpacks.compat.cobblemon;

import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.client.pokedex.PokedexType;
import com.cobblemon.mod.common.pokedex.scanner.PokedexUsageContext;

import it.callefen.modular_backpacks.client.ModularBackpacksClient;
import it.callefen.modular_backpacks.items.BackpackItem;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Drives Cobblemon's pokedex scan from the Pokedex Module in the backpack while its key is held.
 */
public final class CobblemonPokedexScanClient {

    private CobblemonPokedexScanClient() {
    }

    /**
     * scanningPlayer is non-null only during an active hold, and ticksHeld counts that hold's
     * ticks. lastSentScanning holds the last flag sent, so the server gets one packet per change
     * instead of one per tick.
     */
    private static UUID scanningPlayer = null;
    private static int ticksHeld = 0;
    private static boolean lastSentScanning = false;

    // Lowest priority, so this runs after the other handlers of the same tick event.
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onClientTick(ClientTickEvent.Post event) {
        if (!ModList.get().isLoaded("cobblemon")) {
            return;
        }

        Minecraft minecraft = Minecraft.getInstance();
        LocalPlayer player = minecraft.player;
        if (player == null || minecraft.level == null) {
            stopScanning();
            return;
        }

        if (!BackpackItem.hasPokedexModule(player) || !ModularBackpacksClient.ForgeEvents.isPokedexModuleKeyDown(player)) {
            stopScanning();
            return;
        }

        scanningPlayer = player.getUUID();
        ticksHeld++;

        if (!lastSentScanning) {
            lastSentScanning = true;
            PacketDistributor.sendToServer(new SyncPokedexModuleStatePacket(true));
        }

        PokedexUsageContext usageContext = CobblemonClient.INSTANCE.getPokedexUsageContext();
        // The type is set on every held tick, so it follows whichever module stack is active at
        // that moment.
        usageContext.setType(getActivePokedexType(player));

        // The first four held ticks act as a delay. A tap released before tick 5 never opens the
        // scan screen and is ended through stopUsing instead.
        if (ticksHeld < 5) {
            return;
        }

        if (ticksHeld == 5) {
            usageContext.tryOpenScanGui(ticksHeld, true);
        } else {
            usageContext.useTick(player, ticksHeld, true);
        }
    }

    private static PokedexType getActivePokedexType(Player player) {
        ItemStack stack = ModularBackpacksClient.ForgeEvents.getActivePokedexModuleStack(player);
        if (stack.isEmpty()) {
            return PokedexType.RED;
        }

        // Maps the module item's registry path to its Pokedex colour; anything else is red.
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        return switch (id.getPath()) {
            case "pokedex_blue" -> PokedexType.BLUE;
            case "pokedex_green" -> PokedexType.GREEN;
            case "pokedex_yellow" -> PokedexType.YELLOW;
            case "pokedex_pink" -> PokedexType.PINK;
            case "pokedex_black" -> PokedexType.BLACK;
            case "pokedex_white" -> PokedexType.WHITE;
            default -> PokedexType.RED;
        };
    }

    private static final Set<UUID> SYNCED_SCANNING_PLAYERS = new HashSet<>();

    /**
     * Fed by ClientboundPokedexModuleStatePacket. Because this is a set, adding a UUID twice or
     * removing one that is absent changes nothing.
     */
    public static void setSyncedScanning(UUID playerUuid, boolean active) {
        if (playerUuid == null) {
            return;
        }

        if (active) {
            SYNCED_SCANNING_PLAYERS.add(playerUuid);
        } else {
            SYNCED_SCANNING_PLAYERS.remove(playerUuid);
        }
    }

    public static boolean isBackpackPokedexScanning(Player player) {
        if (player == null) {
            return false;
        }

        // The local player is checked against its own scan state first.
        if (Minecraft.getInstance().player != null
                && player.getUUID().equals(Minecraft.getInstance().player.getUUID())
                && scanningPlayer != null
                && scanningPlayer.equals(player.getUUID())) {
            return true;
        }

        // Other players, and the local player when no local hold is active, are judged by the
        // server-synced set.
        return SYNCED_SCANNING_PLAYERS.contains(player.getUUID());
    }

    public static int getTicksHeld() {
        return ticksHeld;
    }

    private static void stopScanning() {
        // With no active hold there is no session to end, so the counter is simply zeroed and no
        // packet is sent.
        if (scanningPlayer == null) {
            ticksHeld = 0;
            return;
        }

        if (ModList.get().isLoaded("cobblemon")) {
            PokedexUsageContext usageContext = CobblemonClient.INSTANCE.getPokedexUsageContext();
            if (ticksHeld < 5) {
                // The scan GUI was never opened in this session.
                usageContext.stopUsing(ticksHeld, null);
            } else {
                usageContext.resetState(false);
            }
        }

        scanningPlayer = null;
        ticksHeld = 0;

        if (lastSentScanning) {
            lastSentScanning = false;
            PacketDistributor.sendToServer(new SyncPokedexModuleStatePacket(false));
        }
    }
}
