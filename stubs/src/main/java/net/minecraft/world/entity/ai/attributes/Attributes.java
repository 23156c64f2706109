// Stand-in for Minecraft's Attributes: the vanilla attributes, registered in BuiltInRegistries.ATTRIBUTE.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class Attributes {
    /**
     * setSyncable in this stub only returns the attribute; in Minecraft it marks the attribute to
     * be synced to clients. RangedAttribute here also takes no description key, unlike
     * Minecraft's.
     */
    public static final Holder<Attribute> ARMOR = register("generic.armor", new RangedAttribute(0.0D, 0.0D, 30.0D).setSyncable(true));
    public static final Holder<Attribute> ARMOR_TOUGHNESS = register("generic.armor_toughness", new RangedAttribute(0.0D, 0.0D, 20.0D).setSyncable(true));
    public static final Holder<Attribute> ATTACK_DAMAGE = register("generic.attack_damage", new RangedAttribute(2.0D, 0.0D, 2048.0D));
    public static final Holder<Attribute> BLOCK_INTERACTION_RANGE = register("player.block_interaction_range", new RangedAttribute(4.5D, 0.0D, 64.0D).setSyncable(true));
    public static final Holder<Attribute> FALL_DAMAGE_MULTIPLIER = register("generic.fall_damage_multiplier", new RangedAttribute(1.0D, 0.0D, 100.0D).setSyncable(true));
    public static final Holder<Attribute> KNOCKBACK_RESISTANCE = register("generic.knockback_resistance", new RangedAttribute(0.0D, 0.0D, 1.0D));
    public static final Holder<Attribute> LUCK = register("generic.luck", new RangedAttribute(0.0D, -1024.0D, 1024.0D).setSyncable(true));
    public static final Holder<Attribute> MAX_HEALTH = register("generic.max_health", new RangedAttribute(20.0D, 1.0D, 1024.0D).setSyncable(true));
    public static final Holder<Attribute> MOVEMENT_SPEED = register("generic.movement_speed", new RangedAttribute(0.7D, 0.0D, 1024.0D).setSyncable(true));
    public static final Holder<Attribute> SAFE_FALL_DISTANCE = register("generic.safe_fall_distance", new RangedAttribute(3.0D, -1024.0D, 1024.0D).setSyncable(true));

    private static Holder<Attribute> register(String id, Attribute attribute) {
        return BuiltInRegistries.ATTRIBUTE.register(ResourceKey.create(Registries.ATTRIBUTE, ResourceLocation.withDefaultNamespace(id)), attribute);
    }
}
