/*
 * Produces tinted copies of the backpack GUI textures in the backpack's dye colour, or in a fixed
 * default. resolve skips textures that must stay untouched and picks the colour from the client
 * config and the stack's custom data. It memoizes one generated texture per colour and base
 * texture. buildTintedTexture reads the image, scales each opaque pixel's brightness by the colour
 * and registers the result. clear releases the generated textures and empties the cache, after
 * which resolve rebuilds them on demand.
 */
package it.callefen.modular_backpacks.client.gui;

import com.mojang.blaze3d.platform.NativeImage;

import it.callefen.modular_backpacks.config.ModConfig;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

public final class BackpackUiPaletteManager {

    private static final String MODID = "modular_backpacks";
    /**
     * Used when the config hides backpack colours or the stack carries no dye.
     */
    private static final int DEFAULT_PALETTE_COLOR = 0xC1845F;

    private static final ResourceLocation SOURCE_PALETTE = ResourceLocation.fromNamespaceAndPath(MODID,
            "textures/gui/backpack/palettes/source.png");

    /**
     * The outer key is the colour as lowercase hex (the default gives "c1845f"); the inner map
     * goes from base texture to the texture to draw.
     */
    private static final Map<String, Map<ResourceLocation, ResourceLocation>> CACHE = new HashMap<>();

    private BackpackUiPaletteManager() {}

    public static ResourceLocation resolve(ResourceLocation baseTexture, ItemStack backpackStack) {
        // A null base yields null; the three path checks below return the base unchanged.
        if (baseTexture == null) return null;

        String path = baseTexture.getPath();

        // never tint echo textures
        if (path.contains("_echo")) {
            return baseTexture;
        }

        // never tint select_* textures
        if (path.contains("select_")) {
            return baseTexture;
        }

        // only tint textures under textures/gui/backpack/
        if (!path.startsWith("textures/gui/backpack/")) {
            return baseTexture;
        }

        int color;
        if(!ModConfig.CLIENT.showBackpackUiColor.get()) {
            color = DEFAULT_PALETTE_COLOR;
        } else {

            // The -1 sentinel can only mean no dye, because stripAlpha always yields a
            // non-negative value.
            color = getBackpackColor(backpackStack);
            if (color == -1) color = DEFAULT_PALETTE_COLOR;
        }

        final int finalColor = color;

        // Keying by colour means toggling the config or redyeing selects another entry instead of
        // needing a clear.
        String key = Integer.toHexString(color);
        Map<ResourceLocation, ResourceLocation> perColor = CACHE.computeIfAbsent(key, k -> new HashMap<>());

        // The builder falls back to the base texture instead of returning null, so each texture is
        // built at most once per colour, failures included.
        return perColor.computeIfAbsent(baseTexture, tex -> buildTintedTexture(tex, finalColor));
    }

    public static void clear() {
        Minecraft mc = Minecraft.getInstance();

        for (Map<ResourceLocation, ResourceLocation> perColor : CACHE.values()) {
            for (Map.Entry<ResourceLocation, ResourceLocation> entry : perColor.entrySet()) {
                ResourceLocation generated = entry.getValue();
                // Entries that fell back to the base texture map to themselves; skipping them
                // keeps the original texture from being released.
                if (generated.equals(entry.getKey())) continue;
                mc.getTextureManager().release(generated);
            }
        }

        CACHE.clear();
    }

    private static ResourceLocation buildTintedTexture(ResourceLocation baseTexture, int colorHex) {
        Minecraft mc = Minecraft.getInstance();

        try (InputStream baseStream = mc.getResourceManager().open(baseTexture);
             NativeImage sourceImage = NativeImage.read(baseStream)) {

            NativeImage out = new NativeImage(sourceImage.getWidth(), sourceImage.getHeight(), true);

            float tintR = ((colorHex >> 16) & 255) / 255.0F;
            float tintG = ((colorHex >> 8) & 255) / 255.0F;
            float tintB = (colorHex & 255) / 255.0F;

            for (int y = 0; y < sourceImage.getHeight(); y++) {
                for (int x = 0; x < sourceImage.getWidth(); x++) {
                    int pixel = sourceImage.getPixelRGBA(x, y);

                    // Pixels come back with red in the low byte and blue in bits 16 to 23, and the
                    // repacked value below uses that same order.
                    int alpha = (pixel >>> 24) & 255;
                    if (alpha == 0) {
                        out.setPixelRGBA(x, y, pixel);
                        continue;
                    }

                    int r = pixel & 255;
                    int g = (pixel >> 8) & 255;
                    int b = (pixel >> 16) & 255;

                    // average brightness of the RGB channels
                    float brightness = (r + g + b) / 765.0F;

                    // Example with the default colour: a grey 128,128,128 pixel has brightness
                    // 384/765 ≈ 0.502, giving 96, 66 and 47 after truncation; brightness and tint
                    // never exceed 1, so every channel fits its byte.
                    r = (int)(255.0F * tintR * brightness);
                    g = (int)(255.0F * tintG * brightness);
                    b = (int)(255.0F * tintB * brightness);

                    int tinted = (alpha << 24) | (b << 16) | (g << 8) | r;
                    out.setPixelRGBA(x, y, tinted);
                }
            }

            // Example: textures/gui/backpack/main.png in the default colour becomes
            // modular_backpacks:generated/gui/backpack/c1845f/gui_backpack_main.png.
            ResourceLocation generated = ResourceLocation.fromNamespaceAndPath(
                    MODID,
                    "generated/gui/backpack/" + Integer.toHexString(colorHex) + "/" + sanitize(baseTexture.getPath())
            );

            mc.getTextureManager().register(generated, new DynamicTexture(out));
            return generated;

        } catch (IOException e) {
            // On a read failure the untinted base is returned, and resolve caches it, so that
            // texture stays untinted until clear.
            System.out.println("[ModularBackpacks] Failed to tint UI texture: " + baseTexture);
            e.printStackTrace();
            return baseTexture;
        }
    }

    private static int getBackpackColor(ItemStack backpackStack) {
        if (backpackStack.isEmpty()) return -1;

        // The dye is an int tag named backpack_dye in the stack's custom data; a stack without
        // that component reads as an empty tag.
        CompoundTag tag = backpackStack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        if (tag.contains("backpack_dye", Tag.TAG_INT)) {
            return stripAlpha(tag.getInt("backpack_dye"));
        }

        return -1;
    }

    private static int stripAlpha(int color) {
        return color & 0x00FFFFFF;
    }

    private static String sanitize(String path) {
        // Removes every "textures/" occurrence and turns separators into underscores, so the whole
        // path becomes a single name segment.
        return path.replace("textures/", "")
                .replace('/', '_')
                .replace('\\', '_');
    }
}
