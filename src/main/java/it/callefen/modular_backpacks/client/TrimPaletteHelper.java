/*
 * Builds recoloured copies of armor-trim pattern textures and of the backpack's item trim overlay
 * for a given trim material, then registers each result as a dynamic texture and memoizes it. Both
 * texture getters parse namespaced ids and pass a base image to generateRecoloredTexture. That
 * method loads the base image with vanilla's source trim palette and the material's palette, then
 * swaps colours column for column. The sprite getter builds on the overlay getter and looks the
 * result up in the block atlas. Results stay in two static maps, most failures included as nulls,
 * until clearCache empties both.
 */
package it.callefen.modular_backpacks.client;

import com.mojang.blaze3d.platform.NativeImage;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

public class TrimPaletteHelper {

    /**
     * Keys combine a kind prefix, the ids and CACHE_VERSION; a null value is a remembered failure,
     * which is why lookups test containsKey instead of relying on a null get.
     */
    private static final Map<String, ResourceLocation> CACHE = new HashMap<>();
    /**
     * Holds block-atlas sprites per material; a stored null means the overlay texture could not be
     * generated for that material.
     */
    private static final Map<String, TextureAtlasSprite> SPRITE_CACHE = new HashMap<>();

    /**
     * Goes into every cache key and generated texture name, so changing it yields keys and names
     * distinct from those built with another value.
     */
    private static final String CACHE_VERSION = "exact3";

    /**
     * Empties both maps so the next calls rebuild their textures; nothing is released from the
     * texture manager here.
     */
    public static void clearCache() {
        CACHE.clear();
        SPRITE_CACHE.clear();
    }

    @Nullable
    public static ResourceLocation getGeneratedTrimTexture(String pattern, String material) {
        // Example: pattern "minecraft:coast" with material "gold" gives the key
        // pattern|minecraft:coast|gold|exact3.
        String cacheKey = "pattern|" + pattern + "|" + material + "|" + CACHE_VERSION;

        // A stored null means generation failed before, so the null is returned again without
        // retrying until clearCache runs.
        if (CACHE.containsKey(cacheKey)) {
            return CACHE.get(cacheKey);
        }

        try {
            String patternNamespace = "modular_backpacks";
            String patternPath = pattern;

            // A bare pattern falls back to this mod's namespace; splitting with limit 2 keeps any
            // further colons in the path, so "minecraft:coast" reads
            // minecraft:textures/model/trims/coast.png.
            if (pattern.contains(":")) {
                String[] split = pattern.split(":", 2);
                patternNamespace = split[0];
                patternPath = split[1];
            }

            ResourceLocation baseTrim = ResourceLocation.fromNamespaceAndPath(
                    patternNamespace,
                    "textures/model/trims/" + patternPath + ".png"
            );

            // The pattern's colon becomes an underscore in the name prefix, so minecraft:coast
            // gives generated_trim/exact3/minecraft_coast.
            ResourceLocation generated = generateRecoloredTexture(
                    baseTrim,
                    "generated_trim/" + CACHE_VERSION + "/" + pattern.replace(':', '_'),
                    material
            );

            // generateRecoloredTexture catches its own exceptions and returns null, so a failed
            // recolour is cached here as well; the outer catch only covers parsing and location
            // building.
            CACHE.put(cacheKey, generated);
            return generated;
        } catch (Exception e) {
            return null;
        }
    }

    @Nullable
    public static ResourceLocation getGeneratedItemTrimOverlayTexture(String material) {
        String cacheKey = "item_overlay|" + material + "|" + CACHE_VERSION;

        if (CACHE.containsKey(cacheKey)) {
            return CACHE.get(cacheKey);
        }

        try {
            // Every material recolours this same fixed overlay image, so only the palette and the
            // registered name vary with the material.
            ResourceLocation baseOverlay = ResourceLocation.fromNamespaceAndPath(
                    "modular_backpacks",
                    "textures/item/backpacks/backpack_trim_overlay.png"
            );

            ResourceLocation generated = generateRecoloredTexture(
                    baseOverlay,
                    "generated_item_trim/" + CACHE_VERSION + "/backpack_overlay",
                    material
            );

            CACHE.put(cacheKey, generated);
            return generated;
        } catch (Exception e) {
            return null;
        }
    }

    @Nullable
    public static TextureAtlasSprite getGeneratedItemTrimSprite(String material) {
        String cacheKey = "item_sprite|" + material + "|" + CACHE_VERSION;

        if (SPRITE_CACHE.containsKey(cacheKey)) {
            return SPRITE_CACHE.get(cacheKey);
        }

        // Going through the overlay getter reuses its cache, so the overlay texture is generated
        // at most once per material.
        ResourceLocation generated = getGeneratedItemTrimOverlayTexture(material);
        if (generated == null) {
            // Caching null skips both generation and the atlas lookup on later calls for this
            // material.
            SPRITE_CACHE.put(cacheKey, null);
            return null;
        }

        try {
            // Resolves the generated location through the block atlas's sprite lookup function.
            TextureAtlasSprite sprite = Minecraft.getInstance()
                    .getTextureAtlas(TextureAtlas.LOCATION_BLOCKS)
                    .apply(generated);

            SPRITE_CACHE.put(cacheKey, sprite);
            return sprite;
        } catch (Exception e) {
            // Unlike the null-overlay case, an exception here is not cached, so the next call
            // tries the atlas lookup again.
            return null;
        }
    }

    @Nullable
    private static ResourceLocation generateRecoloredTexture(ResourceLocation baseTexture, String generatedPrefix, String material) {
        try {
            // A material without a namespace reads vanilla's palettes: "gold" gives
            // minecraft:textures/trims/color_palettes/gold.png.
            String namespace = "minecraft";
            String path = material;

            if (material.contains(":")) {
                String[] split = material.split(":", 2);
                namespace = split[0];
                path = split[1];
            }

            ResourceLocation paletteLoc = ResourceLocation.fromNamespaceAndPath(
                    namespace,
                    "textures/trims/color_palettes/" + path + ".png"
            );

            // Every recolour maps from vanilla's shared trim_palette, whatever namespace the
            // material comes from.
            ResourceLocation sourcePaletteLoc = ResourceLocation.fromNamespaceAndPath(
                    "minecraft",
                    "textures/trims/color_palettes/trim_palette.png"
            );

            // All three input images are closed when this block ends; the output image is not,
            // because it is handed to the DynamicTexture.
            try (NativeImage trimImage = loadImage(baseTexture);
                 NativeImage paletteImage = loadImage(paletteLoc);
                 NativeImage sourcePalette = loadImage(sourcePaletteLoc)) {

                NativeImage output = recolorWithPalette(trimImage, sourcePalette, paletteImage);

                DynamicTexture dynamicTexture = new DynamicTexture(output);
                // The name joins prefix, namespace and path, e.g.
                // generated_trim/exact3/minecraft_coast_minecraft_gold; the texture manager
                // returns the location it registers the texture under.
                return Minecraft.getInstance().getTextureManager().register(
                        generatedPrefix + "_" + namespace + "_" + path,
                        dynamicTexture
                );
            }
        } catch (Exception e) {
            return null;
        }
    }

    private static NativeImage loadImage(ResourceLocation location) throws IOException {
        // The stream is closed after decoding; a missing or unreadable resource throws, and the
        // callers turn that into null.
        try (InputStream resource = Minecraft.getInstance().getResourceManager().open(location)) {
            return NativeImage.read(resource);
        }
    }

    // replaces each pixel whose colour appears in the source palette with the same column of the target palette
    private static NativeImage recolorWithPalette(NativeImage trim, NativeImage sourcePalette, NativeImage targetPalette) {
        int width = trim.getWidth();
        int height = trim.getHeight();
        // The output takes the trim's size; every pixel is written below, so its initial content
        // never matters.
        NativeImage output = new NativeImage(width, height, true);

        // Using the narrower width keeps every column matched in the source palette valid for
        // reading in the target palette.
        int paletteWidth = Math.min(sourcePalette.getWidth(), targetPalette.getWidth());

        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Trim and palettes are all read through getPixelRGBA, so colours compare and copy
                // consistently whatever the channel order; only the top byte is alpha.
                int argb = trim.getPixelRGBA(x, y);

                int alpha = (argb >> 24) & 0xFF;
                // Fully transparent pixels are written as 0 before any matching, so their colour
                // bits are never recoloured even if they equal a palette entry.
                if (alpha == 0) {
                    output.setPixelRGBA(x, y, 0);
                    continue;
                }

                int rgb = argb & 0x00FFFFFF;
                int paletteIndex = findPaletteIndex(rgb, sourcePalette, paletteWidth);

                // Opaque colours absent from the source palette pass through with their original
                // value.
                if (paletteIndex == -1) {
                    output.setPixelRGBA(x, y, argb);
                    continue;
                }

                // Only row 0 of the target palette is read; the new pixel keeps the trim's own
                // alpha with the target's colour channels.
                int target = targetPalette.getPixelRGBA(paletteIndex, 0);
                int out = (alpha << 24) | (target & 0x00FFFFFF);
                output.setPixelRGBA(x, y, out);
            }
        }

        return output;
    }

    private static int findPaletteIndex(int rgb, NativeImage palette, int width) {
        // Linear scan of row 0: the first matching column wins when the palette repeats a colour,
        // and -1 means no match.
        for (int x = 0; x < width; x++) {
            int paletteRgb = palette.getPixelRGBA(x, 0) & 0x00FFFFFF;
            if (paletteRgb == rgb) {
                return x;
            }
        }
        return -1;
    }
}
