// Stand-in for Minecraft's PackSource: where a pack comes from (the default, or built in).
package net.minecraft.server.packs.repository;

public interface PackSource {
    PackSource DEFAULT = new PackSource() {};
    PackSource BUILT_IN = new PackSource() {};
}
