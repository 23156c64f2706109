// Stand-in for Minecraft's Font: text measurement with a fixed 6-pixel advance per character (nothing is drawn).
package net.minecraft.client.gui;

public class Font {
    public static final int CHAR_ADVANCE = 6;
    public final int lineHeight = 9;

    public int width(String text) { return text == null ? 0 : text.codePointCount(0, text.length()) * CHAR_ADVANCE; }
}
