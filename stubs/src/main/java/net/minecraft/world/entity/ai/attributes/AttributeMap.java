// Stand-in for Minecraft's AttributeMap: an entity's attribute instances. Any attribute asked for gets an instance at its default.
package net.minecraft.world.entity.ai.attributes;

import com.google.common.collect.Multimap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import net.minecraft.core.Holder;

public class AttributeMap {
    private final Map<Holder<Attribute>, AttributeInstance> attributes = new LinkedHashMap<>();
    private final Set<AttributeInstance> dirty = new LinkedHashSet<>();

    public AttributeInstance getInstance(Holder<Attribute> attribute) {
        // Any attribute gets an instance here; in Minecraft, an attribute outside the entity's
        // attribute supplier gives null.
        return attributes.computeIfAbsent(attribute, a -> new AttributeInstance(a, dirty::add));
    }

    public double getValue(Holder<Attribute> attribute) { return getInstance(attribute).getValue(); }

    public void addTransientAttributeModifiers(Multimap<Holder<Attribute>, AttributeModifier> modifiers) {
        modifiers.forEach((attribute, modifier) -> {
            AttributeInstance instance = getInstance(attribute);
            instance.removeModifier(modifier.id());
            instance.addTransientModifier(modifier);
        });
    }

    public void removeAttributeModifiers(Multimap<Holder<Attribute>, AttributeModifier> modifiers) {
        modifiers.asMap().forEach((attribute, list) -> {
            AttributeInstance instance = attributes.get(attribute);
            if (instance != null) list.forEach(m -> instance.removeModifier(m.id()));
        });
    }
}
