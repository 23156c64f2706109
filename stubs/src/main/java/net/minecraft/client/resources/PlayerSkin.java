// Stand-in for Minecraft's PlayerSkin: a player's skin, cape and elytra textures and arm model.
package net.minecraft.client.resources;

import net.minecraft.resources.ResourceLocation;
import org.jetbrains.annotations.Nullable;

public record PlayerSkin(ResourceLocation texture, @Nullable String textureUrl, @Nullable ResourceLocation capeTexture,
        @Nullable ResourceLocation elytraTexture, Model model, boolean secure) {
    public enum Model {
        SLIM, WIDE;
    }
}
