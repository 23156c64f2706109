// Stand-in for Minecraft's KeyMapping: a named key binding whose pressed state and clicks the host sets.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import java.util.ArrayList;
import java.util.List;

public class KeyMapping implements Comparable<KeyMapping> {
    private static final List<KeyMapping> ALL = new ArrayList<>();

    private final String name;
    private final InputConstants.Key defaultKey;
    private InputConstants.Key key;
    private boolean isDown;
    private int clickCount;

    public KeyMapping(String name, int keyCode, String category) { this(name, InputConstants.Type.KEYSYM, keyCode, category); }
    public KeyMapping(String name, InputConstants.Type type, int keyCode, String category) {
        this.name = name;
        this.key = type.getOrCreate(keyCode);
        this.defaultKey = this.key;
        ALL.add(this);
    }

    /** Host side: a key went down or up; every mapping bound to it follows (a press also counts a click). */
    public static void set(InputConstants.Key key, boolean down) {
        for (KeyMapping m : ALL) if (m.key.equals(key)) { if (down && !m.isDown) m.clickCount++; m.isDown = down; }
    }
    public static void releaseAll() { for (KeyMapping m : ALL) m.isDown = false; }

    public boolean isDown() { return isDown; }
    public boolean consumeClick() { if (clickCount == 0) return false; clickCount--; return true; }
    public boolean matches(int keyCode, int scanCode) {
        if (keyCode == InputConstants.UNKNOWN.getValue()) return key.getType() == InputConstants.Type.SCANCODE && key.getValue() == scanCode;
        return key.getType() == InputConstants.Type.KEYSYM && key.getValue() == keyCode;
    }
    public void setKey(InputConstants.Key key) { this.key = key; }
    public InputConstants.Key getDefaultKey() { return defaultKey; }
    @Override public int compareTo(KeyMapping o) { return name.compareTo(o.name); }
}
