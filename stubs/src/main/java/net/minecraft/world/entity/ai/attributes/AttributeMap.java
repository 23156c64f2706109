// Stand-in for Minecraft's AttributeMap: an entity's attribute instances. Any attribute asked for gets an instance at its default.
package net.minecraft.world.entity.ai.attributes;

import com.google.common.collect.Multimap;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;

public class AttributeMap {
    private final Map<Holder<Attribute>, AttributeInstance> attributes = new LinkedHashMap<>();
    private final Set<AttributeInstance> dirty = new LinkedHashSet<>();

    public AttributeInstance getInstance(Holder<Attribute> attribute) {
        return attributes.computeIfAbsent(attribute, a -> new AttributeInstance(a, dirty::add));
    }

    public boolean hasAttribute(Holder<Attribute> attribute) { return attributes.containsKey(attribute); }

    public boolean hasModifier(Holder<Attribute> attribute, ResourceLocation id) {
        AttributeInstance instance = attributes.get(attribute);
        return instance != null && instance.hasModifier(id);
    }

    public double getValue(Holder<Attribute> attribute) { return getInstance(attribute).getValue(); }
    public double getBaseValue(Holder<Attribute> attribute) { return getInstance(attribute).getBaseValue(); }

    public double getModifierValue(Holder<Attribute> attribute, ResourceLocation id) {
        AttributeModifier modifier = getInstance(attribute).getModifier(id);
        if (modifier == null) throw new IllegalArgumentException("No modifier " + id + " on " + attribute.getRegisteredName());
        return modifier.amount();
    }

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

    public Collection<AttributeInstance> getSyncableAttributes() {
        return attributes.values().stream().filter(i -> i.getAttribute().value().isClientSyncable()).toList();
    }

    /** Instances changed since the last call (what vanilla sends to clients); clears the set. */
    public Set<AttributeInstance> getAttributesToSync() {
        Set<AttributeInstance> out = new LinkedHashSet<>(dirty);
        dirty.clear();
        return out;
    }

    public void assignAllValues(AttributeMap other) {
        other.attributes.forEach((attribute, instance) -> getInstance(attribute).replaceFrom(instance));
    }
}
