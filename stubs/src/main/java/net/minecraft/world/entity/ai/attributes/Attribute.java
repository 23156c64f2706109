// Stand-in for Minecraft's Attribute: an entity stat with a default value.
package net.minecraft.world.entity.ai.attributes;

public class Attribute {
    private final double defaultValue;

    protected Attribute(double defaultValue) {
        this.defaultValue = defaultValue;
    }

    public double getDefaultValue() { return defaultValue; }
    public Attribute setSyncable(boolean syncable) { return this; }
    public double sanitizeValue(double value) { return value; }
}
