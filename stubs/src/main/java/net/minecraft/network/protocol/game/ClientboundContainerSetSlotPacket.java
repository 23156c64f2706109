// Stand-in for Minecraft's ClientboundContainerSetSlotPacket: one changed slot of a menu (container id -1: the carried stack).
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.item.ItemStack;

public record ClientboundContainerSetSlotPacket(int containerId, int stateId, int slot, ItemStack item) implements Packet<Object> {
    public static final int CARRIED_ID = -1;
}
