// Stand-in for Minecraft's ResourceManager: the resources of all active packs, later packs overriding earlier ones.
package net.minecraft.server.packs.resources;

public interface ResourceManager extends ResourceProvider {
}
