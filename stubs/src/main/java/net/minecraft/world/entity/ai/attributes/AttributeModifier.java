// Stand-in for Minecraft's AttributeModifier: an id-keyed change (add, or multiply) applied to an attribute.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.StringRepresentable;

public record AttributeModifier(ResourceLocation id, double amount, Operation operation) {
    public enum Operation implements StringRepresentable {
        ADD_VALUE("add_value"),
        ADD_MULTIPLIED_BASE("add_multiplied_base"),
        ADD_MULTIPLIED_TOTAL("add_multiplied_total");

        private final String name;

        Operation(String name) { this.name = name; }

        @Override public String getSerializedName() { return name; }
    }
}
