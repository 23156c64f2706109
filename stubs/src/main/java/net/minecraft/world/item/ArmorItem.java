// Stand-in for Minecraft's ArmorItem: an item worn in one armour slot, made of an armour material.
package net.minecraft.world.item;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.EquipmentSlot;

/**
 * Unlike the game's ArmorItem, this stub does not override getDefaultAttributeModifiers, so the
 * material's defence, toughness and knockback resistance add no attribute modifiers.
 */
public class ArmorItem extends Item implements Equipable {
    protected final Type type;
    protected final Holder<ArmorMaterial> material;

    public ArmorItem(Holder<ArmorMaterial> material, Type type, Properties properties) {
        super(properties.stacksTo(1));
        this.material = material;
        this.type = type;
    }

    @Override public EquipmentSlot getEquipmentSlot() { return type.getSlot(); }
    @Override public Holder<net.minecraft.sounds.SoundEvent> getEquipSound() { return material.value().equipSound(); }
    @Override public int getEnchantmentValue() { return material.value().enchantmentValue(); }
    @Override public boolean isValidRepairItem(ItemStack stack, ItemStack repair) { return material.value().repairIngredient().get().test(repair); }

    public enum Type {
        HELMET(EquipmentSlot.HEAD),
        CHESTPLATE(EquipmentSlot.CHEST),
        LEGGINGS(EquipmentSlot.LEGS),
        BOOTS(EquipmentSlot.FEET),
        BODY(EquipmentSlot.BODY);

        private final EquipmentSlot slot;

        Type(EquipmentSlot slot) {
            this.slot = slot;
        }

        public EquipmentSlot getSlot() { return slot; }
    }
}
