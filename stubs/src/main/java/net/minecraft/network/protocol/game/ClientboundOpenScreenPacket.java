// Stand-in for Minecraft's ClientboundOpenScreenPacket: the server opened a menu; the client builds its copy and shows the screen.
package net.minecraft.network.protocol.game;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.inventory.MenuType;

/** extraData is what NeoForge's open-screen payload carries: the bytes the server's writer put in for the client's menu factory. */
public record ClientboundOpenScreenPacket(int containerId, MenuType<?> type, Component title, byte[] extraData) implements Packet<Object> {
}
