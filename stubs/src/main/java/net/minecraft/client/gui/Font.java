// Stand-in for Minecraft's Font: text measurement with a fixed 6-pixel advance per character (nothing is drawn).
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.FormattedText;

public class Font {
    public static final int CHAR_ADVANCE = 6;
    public final int lineHeight = 9;

    public int width(String text) { return text == null ? 0 : text.codePointCount(0, text.length()) * CHAR_ADVANCE; }
    public int width(FormattedText text) { return width(text.getString()); }
    public String plainSubstrByWidth(String text, int maxWidth) {
        int chars = Math.max(0, Math.min(text.length(), maxWidth / CHAR_ADVANCE));
        return text.substring(0, chars);
    }
    public List<FormattedText> split(FormattedText text, int maxWidth) {
        List<FormattedText> lines = new ArrayList<>();
        String s = text.getString();
        int per = Math.max(1, maxWidth / CHAR_ADVANCE);
        for (int i = 0; i < s.length(); i += per) lines.add(FormattedText.of(s.substring(i, Math.min(s.length(), i + per))));
        if (lines.isEmpty()) lines.add(FormattedText.EMPTY);
        return lines;
    }
    public int wordWrapHeight(FormattedText text, int maxWidth) { return lineHeight * split(text, maxWidth).size(); }
    public boolean isBidirectional() { return false; }
}
