// Stand-in for Mojang's InputConstants: key identities and the key-down state, which the host sets.
package com.mojang.blaze3d.platform;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class InputConstants {
    public static final int KEY_ESCAPE = 256;
    public static final int KEY_LSHIFT = 340;
    public static final int KEY_RSHIFT = 344;
    public static final int KEY_LCONTROL = 341;
    public static final int KEY_RCONTROL = 345;
    public static final Key UNKNOWN = Type.KEYSYM.getOrCreate(-1);

    /** Keys the host reports as held down (GLFW key codes). */
    private static final Set<Integer> DOWN = new HashSet<>();

    private InputConstants() {}

    /**
     * The window handle is ignored and the answer comes from setKeyDown, unlike Minecraft, which
     * asks GLFW for the key's state in that window.
     */
    public static boolean isKeyDown(long window, int key) { return DOWN.contains(key); }
    public static void setKeyDown(int key, boolean down) { if (down) DOWN.add(key); else DOWN.remove(key); }
    public static Key getKey(int keyCode, int scanCode) { return keyCode == -1 ? Type.SCANCODE.getOrCreate(scanCode) : Type.KEYSYM.getOrCreate(keyCode); }

    public enum Type {
        KEYSYM("key.keyboard"), SCANCODE("scancode"), MOUSE("key.mouse");
        private final String prefix;
        private final Map<Integer, Key> keys = new HashMap<>();
        Type(String prefix) { this.prefix = prefix; }
        public Key getOrCreate(int value) { return keys.computeIfAbsent(value, v -> new Key(prefix + "." + v, this, v)); }
    }

    public static final class Key {
        private final String name;
        private final Type type;
        private final int value;
        Key(String name, Type type, int value) { this.name = name; this.type = type; this.value = value; }
        public Type getType() { return type; }
        public int getValue() { return value; }
        @Override public String toString() { return name; }
    }
}
