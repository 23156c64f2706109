// Stand-in for Minecraft's ClientboundContainerSetDataPacket: one changed data slot of a menu.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public record ClientboundContainerSetDataPacket(int containerId, int id, int value) implements Packet<Object> {
}
