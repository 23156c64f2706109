// Stand-in for Minecraft's CubeDeformation: grows a cube by a margin (not modelled: cubes here keep no geometry).
package net.minecraft.client.model.geom.builders;

public class CubeDeformation {
    public static final CubeDeformation NONE = new CubeDeformation();
}
