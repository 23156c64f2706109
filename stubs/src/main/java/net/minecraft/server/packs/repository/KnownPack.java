// Stand-in for Minecraft's KnownPack: a pack both sides know by namespace, id and version.
package net.minecraft.server.packs.repository;

public record KnownPack(String namespace, String id, String version) {
}
