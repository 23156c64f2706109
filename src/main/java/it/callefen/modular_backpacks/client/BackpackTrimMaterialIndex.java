/*
 * Gives each trim material id a 1-based number that backpack item models read as a property, and
 * resolves materials from trims, ingredient stacks or item ids. The id list comes from a JSON
 * array resource, or from the built-in vanilla list when that resource is absent or is not an
 * array. reload fills the shared INDEX and sets loaded, and the resolving and property methods
 * call it on their first use. getPropertyValue reads the stack's armor trim, while
 * getCosmeticButtonPropertyValue reads slot 0 of a stored cosmetic inventory and matches it
 * against trim material ingredients. getMaterialColor turns a stack's material into an ARGB colour
 * from the vanilla trim palette texture.
 */
package it.callefen.modular_backpacks.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.platform.NativeImage;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.item.ClampedItemPropertyFunction;
import net.minecraft.client.renderer.item.ItemPropertyFunction;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.armortrim.ArmorTrim;
import net.minecraft.world.item.armortrim.TrimMaterial;
import net.minecraft.world.item.component.CustomData;
import net.neoforged.neoforge.items.ItemStackHandler;

public final class BackpackTrimMaterialIndex {
    /**
     * Read through the client resource manager, so a resource pack can supply it under the
     * modular_backpacks namespace.
     */
    private static final ResourceLocation INDEX_FILE = ResourceLocation.fromNamespaceAndPath("modular_backpacks", "backpack_trim_materials.json");
    /**
     * List position sets the number: quartz is 1, iron 2 and netherite 3, through amethyst at 10.
     * Any model that tests these numbers depends on this order.
     */
    private static final List<String> VANILLA_DEFAULTS = List.of(
            "minecraft:quartz",
            "minecraft:iron",
            "minecraft:netherite",
            "minecraft:redstone",
            "minecraft:copper",
            "minecraft:gold",
            "minecraft:emerald",
            "minecraft:diamond",
            "minecraft:lapis",
            "minecraft:amethyst"
    );

    /**
     * Insertion-ordered map from material id to its number. 0 is never stored, so callers use 0
     * for no trim or no match.
     */
    private static final Map<String, Integer> INDEX = new LinkedHashMap<>();
    private static boolean loaded = false;

    private BackpackTrimMaterialIndex() {
    }

    public static void reload() {
        INDEX.clear();
        List<String> materials = new ArrayList<>(VANILLA_DEFAULTS);
        try {
            var resource = Minecraft.getInstance().getResourceManager().getResource(INDEX_FILE);
            if (resource.isPresent()) {
                try (InputStreamReader reader = new InputStreamReader(resource.get().open(), StandardCharsets.UTF_8)) {
                    JsonElement parsed = JsonParser.parseReader(reader);
                    if (parsed.isJsonArray()) {
                        JsonArray array = parsed.getAsJsonArray();
                        // A valid array replaces the defaults outright rather than adding to them.
                        // An element that is not a string throws after this clear, and the catch
                        // then leaves only the ids read before it.
                        materials.clear();
                        for (JsonElement element : array) {
                            materials.add(element.getAsString());
                        }
                    }
                }
            }
        } catch (Exception ignored) {
        }

        // A duplicated id keeps the number of its last position. For example, [a, b, a] gives a=3
        // and b=2, and leaves 1 unused.
        for (int i = 0; i < materials.size(); i++) {
            INDEX.put(materials.get(i), i + 1);
        }
        loaded = true;
    }

    public static int getMaterialColor(ItemStack stack) {
        String materialId = getMaterialIdFromIngredient(stack);
        if (materialId.isEmpty()) {
            materialId = "minecraft:iron";
        }
        // The namespace is dropped and the palette is always looked up under minecraft, so
        // minecraft:gold reads minecraft:textures/trims/color_palettes/gold.png.
        String materialName = materialId.contains(":") ? materialId.substring(materialId.indexOf(':') + 1) : materialId;
        ResourceLocation palette = ResourceLocation.fromNamespaceAndPath("minecraft", "textures/trims/color_palettes/" + materialName + ".png");
        try {
            var resource = Minecraft.getInstance().getResourceManager().getResource(palette);
            if (resource.isPresent()) {
                try (var stream = resource.get().open()) {
                    NativeImage image = NativeImage.read(stream);
                    int color = image.getPixelRGBA(0, 0);
                    image.close();
                    // NativeImage PixelRGBA is ABGR - swap red and blue for ARGB
                    int a = (color >> 24) & 0xFF;
                    int b = (color >> 16) & 0xFF;
                    int g = (color >> 8) & 0xFF;
                    int r = color & 0xFF;
                    // For example, a read value of 0xFF3322AA (alpha FF, blue 33, green 22, red
                    // AA) becomes 0xFFAA2233.
                    return (a << 24) | (r << 16) | (g << 8) | b;
                }
            }
        } catch (Exception ignored) {
        }
        // -1 is 0xFFFFFFFF, which is opaque white in ARGB. It is returned when the palette is
        // missing or cannot be read.
        return -1;
    }

    public static String getMaterialIdFromIngredient(ItemStack stack) {
        if (!loaded) {
            reload();
        }
        if (stack.isEmpty() || Minecraft.getInstance().level == null) {
            return "";
        }
        var registryAccess = Minecraft.getInstance().level.registryAccess();
        Registry<TrimMaterial> materials = registryAccess.registryOrThrow(Registries.TRIM_MATERIAL);
        // Only materials that are in both the client level's registry and INDEX are tried, in
        // registry iteration order. The first whose ingredient matches the stack wins.
        for (Map.Entry<ResourceKey<TrimMaterial>, TrimMaterial> entry : materials.entrySet()) {
            ResourceLocation materialId = entry.getKey().location();
            if (!INDEX.containsKey(materialId.toString())) {
                continue;
            }
            TrimMaterial trimMaterial = entry.getValue();
            if (stack.is(trimMaterial.ingredient())) {
                return materialId.toString();
            }
        }
        return "";
    }

    public static float getCosmeticButtonPropertyValue(ItemStack backpack) {
        if (!loaded) {
            reload();
        }
        if (backpack.isEmpty()) {
            return 0.0F;
        }
        CustomData customData = backpack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        CompoundTag tag = customData.copyTag();
        // Tag type 10 is a compound. Without a stored CosmeticInventory compound the property
        // reads 0.
        if (!tag.contains("CosmeticInventory", 10)) {
            return 0.0F;
        }
        // A three-slot handler receives the stored inventory, and only slot 0 is consulted, as the
        // material source.
        ItemStackHandler handler = new ItemStackHandler(3);
        if (Minecraft.getInstance().player == null) {
            return 0.0F;
        }
        handler.deserializeNBT(Minecraft.getInstance().player.registryAccess(), tag.getCompound("CosmeticInventory"));
        ItemStack materialStack = handler.getStackInSlot(0);
        String materialId = getMaterialIdFromIngredient(materialStack);
        if (materialId.isEmpty()) {
            return 0.0F;
        }
        Integer exact = INDEX.get(materialId);
        if (exact != null) {
            return exact.floatValue();
        }
        return 0.0F;
    }

    public static String getMaterialIdFromItem(ItemStack stack) {
        if (!loaded) {
            reload();
        }
        if (stack.isEmpty()) {
            return "";
        }
        // This matches only when the item's own registry id is an indexed material id, such as
        // minecraft:diamond. minecraft:iron_ingot gives an empty string, since iron is indexed as
        // minecraft:iron.
        String itemId = BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
        if (INDEX.containsKey(itemId)) {
            return itemId;
        }
        return "";
    }

    public static float getPropertyValue(ItemStack stack) {
        if (!loaded) {
            reload();
        }
        ArmorTrim trim = stack.get(DataComponents.TRIM);
        if (trim == null) {
            return 0.0F;
        }
        // A trim whose material holder carries no registry key yields an empty id and reads 0.
        String material = trim.material().unwrapKey().map(key -> key.location().toString()).orElse("");
        if (material.isEmpty()) {
            return 0.0F;
        }
        Integer exact = INDEX.get(material);
        if (exact != null) {
            return exact.floatValue();
        }
        // An unknown material falls back to iron's number, which is 2 with the defaults, or to 1
        // when a custom list omits iron.
        Integer fallback = INDEX.get("minecraft:iron");
        if (fallback != null) {
            return fallback.floatValue();
        }
        return 1.0F;
    }

    /**
     * An item model property answering these indexes as they are: ItemProperties takes a
     * ClampedItemPropertyFunction, whose default call would clamp every index above 1 to the
     * first material's.
     */
    public static ClampedItemPropertyFunction unclamped(ItemPropertyFunction index) {
        return new ClampedItemPropertyFunction() {
            @Override
            public float call(ItemStack stack, ClientLevel level, LivingEntity entity, int seed) {
                return index.call(stack, level, entity, seed);
            }

            @Override
            public float unclampedCall(ItemStack stack, ClientLevel level, LivingEntity entity, int seed) {
                return index.call(stack, level, entity, seed);
            }
        };
    }
}
