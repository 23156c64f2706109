// Stand-in for Minecraft's ArmorMaterials: the vanilla armour materials, registered in the armour material registry.
package net.minecraft.world.item;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.crafting.Ingredient;

public final class ArmorMaterials {
    /**
     * Iron equips with the generic armour sound in this stub, where the game's iron material uses
     * its own iron equip sound.
     */
    public static final Holder<ArmorMaterial> IRON = register("iron", defense(2, 5, 6, 2, 5), 9, SoundEvents.ARMOR_EQUIP_GENERIC, 0.0F, 0.0F, () -> Ingredient.of(Items.IRON_INGOT), false);

    private ArmorMaterials() {}

    private static Map<ArmorItem.Type, Integer> defense(int boots, int leggings, int chestplate, int helmet, int body) {
        Map<ArmorItem.Type, Integer> map = new EnumMap<>(ArmorItem.Type.class);
        map.put(ArmorItem.Type.BOOTS, boots);
        map.put(ArmorItem.Type.LEGGINGS, leggings);
        map.put(ArmorItem.Type.CHESTPLATE, chestplate);
        map.put(ArmorItem.Type.HELMET, helmet);
        map.put(ArmorItem.Type.BODY, body);
        return map;
    }

    private static Holder<ArmorMaterial> register(String name, Map<ArmorItem.Type, Integer> defense, int enchantmentValue, Holder<SoundEvent> equipSound,
                                                  float toughness, float knockbackResistance, Supplier<Ingredient> repair, boolean dyeable) {
        ResourceLocation id = ResourceLocation.withDefaultNamespace(name);
        List<ArmorMaterial.Layer> layers = List.of(new ArmorMaterial.Layer(id, "", dyeable));
        return BuiltInRegistries.ARMOR_MATERIAL.register(ResourceKey.create(Registries.ARMOR_MATERIAL, id),
                new ArmorMaterial(defense, enchantmentValue, equipSound, repair, layers, toughness, knockbackResistance));
    }
}
