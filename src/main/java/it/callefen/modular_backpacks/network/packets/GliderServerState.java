package it.callefen.modular_backpacks.network.packets;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

/**
 * The server's record of which players have the glider open. It is kept in memory only, so a
 * glide never survives a restart, and it is read and written on the server thread only (packet
 * work is enqueued there, and GliderEvents runs in the player tick).
 */
public final class GliderServerState {
    private static final Set<UUID> ACTIVE = new HashSet<>();

    private GliderServerState() {
    }

    public static boolean isActive(ServerPlayer player) {
        return ACTIVE.contains(player.getUUID());
    }

    public static void setActive(ServerPlayer player, boolean active) {
        if (active) {
            ACTIVE.add(player.getUUID());
        } else {
            ACTIVE.remove(player.getUUID());
        }
    }
}
