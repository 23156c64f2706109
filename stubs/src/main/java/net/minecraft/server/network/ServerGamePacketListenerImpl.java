// Stand-in for Minecraft's ServerGamePacketListenerImpl: a player's connection; vanilla packets sent on it are recorded.
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    public final ServerPlayer player;
    private final List<Packet<?>> sent = new ArrayList<>();

    public ServerGamePacketListenerImpl(ServerPlayer player) {
        this.player = player;
    }

    public void send(Packet<?> packet) {
        sent.add(packet);
    }

    /** What was sent to this player's client so far, oldest first (read by the host and tests). */
    public List<Packet<?>> sentPackets() {
        return sent;
    }
}
