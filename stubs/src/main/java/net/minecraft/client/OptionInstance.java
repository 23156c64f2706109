// Stand-in for Minecraft's OptionInstance: one game option's current value.
package net.minecraft.client;

public class OptionInstance<T> {
    private final String key;
    private T value;
    public OptionInstance(String key, T initialValue) { this.key = key; this.value = initialValue; }
    public T get() { return value; }
    @Override public String toString() { return key; }
}
