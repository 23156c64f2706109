/*
 * Registers a single armor material in the modular_backpacks namespace through a deferred
 * register, so the material object is built only when registration runs.
 */
package it.callefen.modular_backpacks.registry;

import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.Registries;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Armor material of the backpack.
 */
public final class BackpackArmorMaterial {

    /**
     * Nothing in this register exists until the register is attached to the mod event bus, and
     * BACKPACK cannot be resolved before then.
     */
    public static final DeferredRegister<ArmorMaterial> ARMOR_MATERIALS =
            DeferredRegister.create(Registries.ARMOR_MATERIAL, "modular_backpacks");

    /**
     * Only the chestplate slot gets defense (2). Enchantability is 8, leather repairs it, the
     * layer list is empty, and toughness and knockback resistance are both zero.
     */
    public static final DeferredHolder<ArmorMaterial, ArmorMaterial> BACKPACK = ARMOR_MATERIALS.register("backpack",
            () -> new ArmorMaterial(
                    Map.of(
                            ArmorItem.Type.BOOTS, 0,
                            ArmorItem.Type.LEGGINGS, 0,
                            ArmorItem.Type.CHESTPLATE, 2,
                            ArmorItem.Type.HELMET, 0,
                            ArmorItem.Type.BODY, 0
                    ),
                    8,
                    SoundEvents.ARMOR_EQUIP_LEATHER,
                    () -> Ingredient.of(Items.LEATHER),
                    List.of(),
                    0.0f,
                    0.0f
            ));

    /**
     * The class holds only static registry fields and is never instantiated.
     */
    private BackpackArmorMaterial() {
    }
}
