// Stand-in for Minecraft's PlayerSkin: a player's cape and elytra textures and arm model.
package net.minecraft.client.resources;

import net.minecraft.resources.ResourceLocation;
import org.jetbrains.annotations.Nullable;

public record PlayerSkin(@Nullable ResourceLocation capeTexture, @Nullable ResourceLocation elytraTexture, Model model) {
    public enum Model {
        SLIM, WIDE;
    }
}
