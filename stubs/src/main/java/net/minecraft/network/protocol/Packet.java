// Stand-in for Minecraft's Packet: a vanilla game packet (only recorded by the stand-in connection).
package net.minecraft.network.protocol;

public interface Packet<T> {
}
