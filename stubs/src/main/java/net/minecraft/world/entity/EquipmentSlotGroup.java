// Stand-in for Minecraft's EquipmentSlotGroup: a set of equipment slots an item's modifiers or enchantment apply in.
package net.minecraft.world.entity;

import com.mojang.serialization.Codec;
import java.util.function.Predicate;
import net.minecraft.util.StringRepresentable;

public enum EquipmentSlotGroup implements StringRepresentable {
    ANY("any", slot -> true),
    MAINHAND("mainhand", slot -> slot == EquipmentSlot.MAINHAND),
    OFFHAND("offhand", slot -> slot == EquipmentSlot.OFFHAND),
    HAND("hand", slot -> slot.getType() == EquipmentSlot.Type.HAND),
    FEET("feet", slot -> slot == EquipmentSlot.FEET),
    LEGS("legs", slot -> slot == EquipmentSlot.LEGS),
    CHEST("chest", slot -> slot == EquipmentSlot.CHEST),
    HEAD("head", slot -> slot == EquipmentSlot.HEAD),
    ARMOR("armor", EquipmentSlot::isArmor),
    BODY("body", slot -> slot == EquipmentSlot.BODY);

    /**
     * An unknown name throws from byName here, while vanilla's codec returns a decoding error
     * instead.
     */
    public static final Codec<EquipmentSlotGroup> CODEC = Codec.STRING.xmap(EquipmentSlotGroup::byName, EquipmentSlotGroup::getSerializedName);
    private final String name;
    private final Predicate<EquipmentSlot> predicate;

    EquipmentSlotGroup(String name, Predicate<EquipmentSlot> predicate) {
        this.name = name;
        this.predicate = predicate;
    }

    public boolean test(EquipmentSlot slot) { return predicate.test(slot); }
    @Override public String getSerializedName() { return name; }

    public static EquipmentSlotGroup byName(String name) {
        for (EquipmentSlotGroup group : values()) if (group.name.equals(name)) return group;
        throw new IllegalArgumentException("Unknown equipment slot group " + name);
    }
}
