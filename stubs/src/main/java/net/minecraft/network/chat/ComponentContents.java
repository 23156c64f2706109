// Stand-in for Minecraft's ComponentContents: what a component itself says, before its siblings.
package net.minecraft.network.chat;

public interface ComponentContents {
    /** The plain text of these contents (a translatable resolves through the loaded English strings). */
    String resolve();
}
