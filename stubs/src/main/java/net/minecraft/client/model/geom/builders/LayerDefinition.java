// Stand-in for Minecraft's LayerDefinition: a mesh plus its texture size, baked into a ModelPart tree.
package net.minecraft.client.model.geom.builders;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;

/**
 * player, wings and humanoid are not Minecraft methods, whose LayerDefinition only creates and
 * bakes; box sizes are passed but, as CubeListBuilder keeps none, only part names and poses
 * survive baking.
 */
public class LayerDefinition {
    private final MeshDefinition mesh;
    private final int texWidth, texHeight;

    private LayerDefinition(MeshDefinition mesh, int texWidth, int texHeight) { this.mesh = mesh; this.texWidth = texWidth; this.texHeight = texHeight; }
    public static LayerDefinition create(MeshDefinition mesh, int texWidth, int texHeight) { return new LayerDefinition(mesh, texWidth, texHeight); }
    public ModelPart bakeRoot() { return mesh.getRoot().bake(texWidth, texHeight); }

    /** The player layer: the humanoid parts plus jacket, sleeves, pants, ear and cloak. */
    public static LayerDefinition player() {
        LayerDefinition def = humanoid();
        PartDefinition root = def.mesh.getRoot();
        root.addOrReplaceChild("jacket", CubeListBuilder.create().addBox(-4, 0, -2, 8, 12, 4, new CubeDeformation()), PartPose.ZERO);
        root.addOrReplaceChild("left_sleeve", CubeListBuilder.create().addBox(-1, -2, -2, 4, 12, 4, new CubeDeformation()), PartPose.offset(5, 2, 0));
        root.addOrReplaceChild("right_sleeve", CubeListBuilder.create().addBox(-3, -2, -2, 4, 12, 4, new CubeDeformation()), PartPose.offset(-5, 2, 0));
        root.addOrReplaceChild("left_pants", CubeListBuilder.create().addBox(-2, 0, -2, 4, 12, 4, new CubeDeformation()), PartPose.offset(1.9F, 12, 0));
        root.addOrReplaceChild("right_pants", CubeListBuilder.create().addBox(-2, 0, -2, 4, 12, 4, new CubeDeformation()), PartPose.offset(-1.9F, 12, 0));
        root.addOrReplaceChild("ear", CubeListBuilder.create().addBox(-3, -6, -1, 6, 6, 1), PartPose.ZERO);
        root.addOrReplaceChild("cloak", CubeListBuilder.create().addBox(-5, 0, -1, 10, 16, 1), PartPose.offset(0, 0, 0));
        return def;
    }

    /** Elytra wings (left_wing, right_wing). */
    public static LayerDefinition wings() {
        MeshDefinition mesh = new MeshDefinition();
        mesh.getRoot().addOrReplaceChild("left_wing", CubeListBuilder.create().addBox(-10, 0, 0, 10, 20, 2), PartPose.offset(5, 0, 0));
        // Both wings get offsets only, while Minecraft also tilts them.
        mesh.getRoot().addOrReplaceChild("right_wing", CubeListBuilder.create().mirror().addBox(0, 0, 0, 10, 20, 2), PartPose.offset(-5, 0, 0));
        return create(mesh, 64, 32);
    }

    /** The humanoid part names (head, hat, body, arms, legs) with their usual pivots; used for vanilla layers. */
    public static LayerDefinition humanoid() {
        // Armor layers reuse this plain mesh, where Minecraft grows armor parts by a margin.
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        root.addOrReplaceChild("head", CubeListBuilder.create().addBox(-4, -8, -4, 8, 8, 8), PartPose.ZERO);
        root.addOrReplaceChild("hat", CubeListBuilder.create().addBox(-4, -8, -4, 8, 8, 8, new CubeDeformation()), PartPose.ZERO);
        root.addOrReplaceChild("body", CubeListBuilder.create().addBox(-4, 0, -2, 8, 12, 4), PartPose.ZERO);
        root.addOrReplaceChild("right_arm", CubeListBuilder.create().addBox(-3, -2, -2, 4, 12, 4), PartPose.offset(-5, 2, 0));
        root.addOrReplaceChild("left_arm", CubeListBuilder.create().addBox(-1, -2, -2, 4, 12, 4), PartPose.offset(5, 2, 0));
        root.addOrReplaceChild("right_leg", CubeListBuilder.create().addBox(-2, 0, -2, 4, 12, 4), PartPose.offset(-1.9F, 12, 0));
        root.addOrReplaceChild("left_leg", CubeListBuilder.create().addBox(-2, 0, -2, 4, 12, 4), PartPose.offset(1.9F, 12, 0));
        return create(mesh, 64, 64);
    }
}
