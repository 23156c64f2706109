/*
 * Defines four enchantment resource keys and builds their definitions in a registry bootstrap. It
 * also provides a helper that reads an enchantment's level from a stack. The keys are plain
 * identifiers usable anywhere, but a definition exists only after bootstrap has registered it
 * through the BootstrapContext, so any lookup passed to getLevel must contain these entries. All
 * four definitions target ModTags.Items.BACKPACK_ENCHANTABLE and apply in the chest slot group.
 */
package it.callefen.modular_backpacks.registry;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.registries.Registries;
import net.minecraft.data.worldgen.BootstrapContext;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.EnchantmentTags;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;

/**
 * Enchantment keys of the mod and their bootstrap definitions.
 */
public final class EnchantmentRegistry {
    /**
     * The path for BACK_PROTECTION is backprotection, with no underscore. Tags and data that refer
     * to it must use that exact id.
     */
    public static final ResourceKey<Enchantment> LINKING = key("linking");
    public static final ResourceKey<Enchantment> BACK_PROTECTION = key("backprotection");
    public static final ResourceKey<Enchantment> PACKING = key("packing");
    public static final ResourceKey<Enchantment> RATIONING = key("rationing");

    private EnchantmentRegistry() {
    }

    /**
     * Puts every key in the modular_backpacks namespace, so each key matches the id passed to
     * build below.
     */
    private static ResourceKey<Enchantment> key(String name) {
        return ResourceKey.create(Registries.ENCHANTMENT, ResourceLocation.fromNamespaceAndPath("modular_backpacks", name));
    }

    public static void bootstrap(BootstrapContext<Enchantment> context) {
        HolderGetter<Item> items = context.lookup(Registries.ITEM);
        HolderGetter<Enchantment> enchantments = context.lookup(Registries.ENCHANTMENT);

        // Linking and Packing use the same PACKING_LINKING_EXCLUSIVE tag as their exclusive set.
        // Both are single-level with weight 1 and anvil cost 4, and they differ only in maximum
        // cost: 70 for Linking and 50 for Packing.
        context.register(LINKING, Enchantment.enchantment(
                Enchantment.definition(
                        items.getOrThrow(ModTags.Items.BACKPACK_ENCHANTABLE),
                        1,
                        1,
                        Enchantment.constantCost(25),
                        Enchantment.constantCost(70),
                        4,
                        EquipmentSlotGroup.CHEST))
                .exclusiveWith(enchantments.getOrThrow(ModTags.Enchantments.PACKING_LINKING_EXCLUSIVE))
                .build(LINKING.location()));

        context.register(PACKING, Enchantment.enchantment(
                Enchantment.definition(
                        items.getOrThrow(ModTags.Items.BACKPACK_ENCHANTABLE),
                        1,
                        1,
                        Enchantment.constantCost(25),
                        Enchantment.constantCost(50),
                        4,
                        EquipmentSlotGroup.CHEST))
                .exclusiveWith(enchantments.getOrThrow(ModTags.Enchantments.PACKING_LINKING_EXCLUSIVE))
                .build(PACKING.location()));

        // Rationing has two levels, weight 1 and no exclusive set. dynamicCost adds the per-level
        // step for each level above the first, so level 2 needs a minimum of 10 + 15 = 25 and
        // allows a maximum of 30 + 15 = 45.
        context.register(RATIONING, Enchantment.enchantment(
                Enchantment.definition(
                        items.getOrThrow(ModTags.Items.BACKPACK_ENCHANTABLE),
                        1,
                        2,
                        Enchantment.dynamicCost(10, 15),
                        Enchantment.dynamicCost(30, 15),
                        2,
                        EquipmentSlotGroup.CHEST))
                .build(RATIONING.location()));

        // Weight 10 makes this the most common of the four, with up to four levels. At level 4 the
        // costs are 1 + 3×11 = 34 and 12 + 3×11 = 45. The vanilla ARMOR_EXCLUSIVE tag makes it
        // incompatible with every enchantment in that tag.
        context.register(BACK_PROTECTION, Enchantment.enchantment(
                Enchantment.definition(
                        items.getOrThrow(ModTags.Items.BACKPACK_ENCHANTABLE),
                        10,
                        4,
                        Enchantment.dynamicCost(1, 11),
                        Enchantment.dynamicCost(12, 11),
                        1,
                        EquipmentSlotGroup.CHEST))
                .exclusiveWith(enchantments.getOrThrow(EnchantmentTags.ARMOR_EXCLUSIVE))
                .build(BACK_PROTECTION.location()));
    }

    /**
     * Resolves the key through the given lookup, then returns the stack's level for that
     * enchantment, which is 0 when the enchantment is absent. getOrThrow throws if the lookup has
     * no entry for the key.
     */
    public static int getLevel(HolderGetter<Enchantment> enchantments, ResourceKey<Enchantment> key, ItemStack stack) {
        Holder<Enchantment> holder = enchantments.getOrThrow(key);
        return EnchantmentHelper.getItemEnchantmentLevel(holder, stack);
    }
}
