// Stand-in for Minecraft's RenderType: a named draw state (shader, texture, blending); here just its name and texture.
package net.minecraft.client.renderer;

import java.util.Objects;
import net.minecraft.resources.ResourceLocation;

public class RenderType {
    private static final RenderType LINES = new RenderType("lines", null);
    private static final RenderType SOLID = new RenderType("solid", null);
    private static final RenderType CUTOUT = new RenderType("cutout", null);
    private static final RenderType TRANSLUCENT = new RenderType("translucent", null);
    private final String name;
    private final ResourceLocation texture;

    protected RenderType(String name, ResourceLocation texture) { this.name = name; this.texture = texture; }

    public static RenderType entityCutout(ResourceLocation t) { return new RenderType("entity_cutout", t); }
    public static RenderType entityCutoutNoCull(ResourceLocation t) { return new RenderType("entity_cutout_no_cull", t); }
    public static RenderType entityCutoutNoCull(ResourceLocation t, boolean outline) { return new RenderType("entity_cutout_no_cull", t); }
    public static RenderType entitySolid(ResourceLocation t) { return new RenderType("entity_solid", t); }
    public static RenderType entityTranslucent(ResourceLocation t) { return new RenderType("entity_translucent", t); }
    public static RenderType entityTranslucent(ResourceLocation t, boolean outline) { return new RenderType("entity_translucent", t); }
    public static RenderType entityTranslucentCull(ResourceLocation t) { return new RenderType("entity_translucent_cull", t); }
    public static RenderType armorCutoutNoCull(ResourceLocation t) { return new RenderType("armor_cutout_no_cull", t); }
    public static RenderType eyes(ResourceLocation t) { return new RenderType("eyes", t); }
    public static RenderType energySwirl(ResourceLocation t, float u, float v) { return new RenderType("energy_swirl", t); }
    public static RenderType text(ResourceLocation t) { return new RenderType("text", t); }
    public static RenderType glint() { return new RenderType("glint", null); }
    public static RenderType entityGlint() { return new RenderType("entity_glint", null); }
    public static RenderType armorEntityGlint() { return new RenderType("armor_entity_glint", null); }
    public static RenderType lines() { return LINES; }
    public static RenderType solid() { return SOLID; }
    public static RenderType cutout() { return CUTOUT; }
    public static RenderType translucent() { return TRANSLUCENT; }

    public String name() { return name; }
    public ResourceLocation texture() { return texture; }
    @Override public boolean equals(Object o) { return o instanceof RenderType r && r.name.equals(name) && Objects.equals(r.texture, texture); }
    @Override public int hashCode() { return Objects.hash(name, texture); }
    @Override public String toString() { return name + (texture == null ? "" : "[" + texture + "]"); }
}
