// Stand-in for Minecraft's Enchantments: the keys of the vanilla enchantments, and a plain bootstrap for them.
package net.minecraft.world.item.enchantment;

import net.minecraft.core.HolderSet;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.data.worldgen.BootstrapContext;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.EnchantmentTags;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.item.Item;

public final class Enchantments {
    public static final ResourceKey<Enchantment> PROTECTION = key("protection");
    public static final ResourceKey<Enchantment> FIRE_PROTECTION = key("fire_protection");
    public static final ResourceKey<Enchantment> BLAST_PROTECTION = key("blast_protection");
    public static final ResourceKey<Enchantment> PROJECTILE_PROTECTION = key("projectile_protection");
    public static final ResourceKey<Enchantment> BINDING_CURSE = key("binding_curse");
    public static final ResourceKey<Enchantment> UNBREAKING = key("unbreaking");
    public static final ResourceKey<Enchantment> MENDING = key("mending");
    public static final ResourceKey<Enchantment> VANISHING_CURSE = key("vanishing_curse");

    private Enchantments() {}

    private static ResourceKey<Enchantment> key(String name) {
        return ResourceKey.create(Registries.ENCHANTMENT, ResourceLocation.withDefaultNamespace(name));
    }

    /**
     * Registers the vanilla enchantments the mod names, with their vanilla weights, levels and costs.
     * Supported items are every registered item (the vanilla item tags are data the host may not load);
     * the protection family shares the armor exclusive tag, as in vanilla.
     */
    public static void bootstrap(BootstrapContext<Enchantment> context) {
        HolderSet<Item> any = HolderSet.direct(BuiltInRegistries.ITEM.holders().toList());
        HolderSet<Enchantment> armorExclusive = context.lookup(Registries.ENCHANTMENT).getOrThrow(EnchantmentTags.ARMOR_EXCLUSIVE);
        // Vanilla gives each of these eight enchantments effect components as well: damage
        // protection for the protection family, item damage for unbreaking, repair from experience
        // for mending, and the curse behaviours for binding and vanishing. This stub builds them
        // with weights, levels, costs, slots and exclusivity only, and no effects.
        register(context, PROTECTION, Enchantment.enchantment(Enchantment.definition(any, 10, 4, Enchantment.dynamicCost(1, 11), Enchantment.dynamicCost(12, 11), 1, EquipmentSlotGroup.ARMOR)).exclusiveWith(armorExclusive));
        register(context, FIRE_PROTECTION, Enchantment.enchantment(Enchantment.definition(any, 5, 4, Enchantment.dynamicCost(10, 8), Enchantment.dynamicCost(18, 8), 2, EquipmentSlotGroup.ARMOR)).exclusiveWith(armorExclusive));
        register(context, BLAST_PROTECTION, Enchantment.enchantment(Enchantment.definition(any, 2, 4, Enchantment.dynamicCost(5, 8), Enchantment.dynamicCost(13, 8), 4, EquipmentSlotGroup.ARMOR)).exclusiveWith(armorExclusive));
        register(context, PROJECTILE_PROTECTION, Enchantment.enchantment(Enchantment.definition(any, 5, 4, Enchantment.dynamicCost(3, 6), Enchantment.dynamicCost(9, 6), 2, EquipmentSlotGroup.ARMOR)).exclusiveWith(armorExclusive));
        register(context, UNBREAKING, Enchantment.enchantment(Enchantment.definition(any, 5, 3, Enchantment.dynamicCost(5, 8), Enchantment.dynamicCost(55, 8), 2, EquipmentSlotGroup.ANY)));
        register(context, MENDING, Enchantment.enchantment(Enchantment.definition(any, 2, 1, Enchantment.dynamicCost(25, 25), Enchantment.dynamicCost(75, 25), 4, EquipmentSlotGroup.ANY)));
        register(context, BINDING_CURSE, Enchantment.enchantment(Enchantment.definition(any, 1, 1, Enchantment.constantCost(25), Enchantment.constantCost(50), 8, EquipmentSlotGroup.ARMOR)));
        register(context, VANISHING_CURSE, Enchantment.enchantment(Enchantment.definition(any, 1, 1, Enchantment.constantCost(25), Enchantment.constantCost(50), 8, EquipmentSlotGroup.ANY)));
    }

    private static void register(BootstrapContext<Enchantment> context, ResourceKey<Enchantment> key, Enchantment.Builder builder) {
        context.register(key, builder.build(key.location()));
    }
}
