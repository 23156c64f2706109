// Stand-in for Minecraft's RenderType: a named draw state (shader, texture, blending); here just its name and texture.
package net.minecraft.client.renderer;

import java.util.Objects;
import net.minecraft.resources.ResourceLocation;

public class RenderType {
    private static final RenderType LINES = new RenderType("lines", null);
    private final String name;
    private final ResourceLocation texture;

    protected RenderType(String name, ResourceLocation texture) { this.name = name; this.texture = texture; }

    public static RenderType entityCutout(ResourceLocation t) { return new RenderType("entity_cutout", t); }
    public static RenderType entityCutoutNoCull(ResourceLocation t) { return new RenderType("entity_cutout_no_cull", t); }
    public static RenderType entityTranslucent(ResourceLocation t) { return new RenderType("entity_translucent", t); }
    public static RenderType armorCutoutNoCull(ResourceLocation t) { return new RenderType("armor_cutout_no_cull", t); }
    public static RenderType eyes(ResourceLocation t) { return new RenderType("eyes", t); }
    public static RenderType lines() { return LINES; }

    public ResourceLocation texture() { return texture; }
    @Override public boolean equals(Object o) { return o instanceof RenderType r && r.name.equals(name) && Objects.equals(r.texture, texture); }
    @Override public int hashCode() { return Objects.hash(name, texture); }
    @Override public String toString() { return name + (texture == null ? "" : "[" + texture + "]"); }
}
