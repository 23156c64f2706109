// Stand-in for Minecraft's ServerGamePacketListenerImpl: a player's connection; vanilla packets sent on it are handed to the client at its other end.
package net.minecraft.server.network;

import java.util.function.Consumer;
import net.minecraft.network.protocol.Packet;

public class ServerGamePacketListenerImpl {
    /** The client at the other end (single player: the host's local client), which handles each packet as it is sent; null = none. */
    public Consumer<Packet<?>> client;

    public void send(Packet<?> packet) {
        if (client != null) client.accept(packet);
    }
}
