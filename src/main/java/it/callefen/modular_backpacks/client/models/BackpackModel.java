/*
 * Draws a backpack from the geometry stored under the name "backpack", walking its bone tree
 * recursively and drawing only the bones the current backpack stack allows. renderModularBackpack
 * first stores the stack in currentBackpack. Each bone then gets a push, its transform, an
 * optional cube draw, its children and a pop. A bone named "backpack" always draws, once with the
 * base texture and, when the stack carries an int backpack_dye, a second time with a tinted mask.
 * Other bones are named module_position and draw only when the module in that slot of the stack's
 * item handler maps to the same id, which also picks their texture.
 */
package it.callefen.modular_backpacks.client.models;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import it.callefen.modular_backpacks.capability.BackpackCapabilityProvider;
import it.callefen.modular_backpacks.epicora.geometry.GeometryStorage;
import it.callefen.modular_backpacks.epicora.geometry.components.GeometryBone;
import it.callefen.modular_backpacks.epicora.geometry.components.GeometryCube;
import it.callefen.modular_backpacks.epicora.geometry.data.GeometryData;
import it.callefen.modular_backpacks.items.data.IModuleItem;

import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.neoforged.neoforge.items.IItemHandler;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Modello della backpack - rendering geo-driven dei bone della geometria "backpack"
 */
public class BackpackModel<T extends Entity> extends EntityModel<T> {
	/**
	 * Layer key for the nearly empty mesh built by createBodyLayer. The constructor ignores the
	 * part baked from it.
	 */
	public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(
			ResourceLocation.fromNamespaceAndPath("modular_backpacks", "backpack_converted"), "main");

	public static final ResourceLocation BASE_TEXTURE = ResourceLocation.fromNamespaceAndPath("modular_backpacks",
			"textures/model/backpackleather.png");
	public static final ResourceLocation DYE_MASK_TEXTURE = ResourceLocation.fromNamespaceAndPath("modular_backpacks",
			"textures/model/backpack_dye_mask.png");
	public static final ResourceLocation SOUL_LANTERN_TEXTURE = ResourceLocation.fromNamespaceAndPath("modular_backpacks",
			"textures/model/lantern_soul.png");
	/**
	 * Checked in getTextureForBone after the pokedex and soul lantern cases and before the
	 * textures/model/<id>.png fallback.
	 */
	private static final Map<String, ResourceLocation> SPECIAL_TEXTURES = Map.of(
			"buckler3", ResourceLocation.fromNamespaceAndPath("modular_backpacks", "textures/model/buckler3.png"),
			"crafting", ResourceLocation.fromNamespaceAndPath("modular_backpacks", "textures/model/crafting.png"),
			"aviatorsgoggles", ResourceLocation.fromNamespaceAndPath("modular_backpacks",
					"textures/model/aviatorsgoggles.png"));

	/**
	 * Set at the start of each renderModularBackpack call and read by shouldRenderBone during the
	 * bone walk. It starts empty, so no module bone passes before the first call.
	 */
	private ItemStack currentBackpack = ItemStack.EMPTY;

	/**
	 * The root part is not kept. All geometry comes from GeometryStorage at draw time.
	 */
	public BackpackModel(ModelPart root) {
		// Il modello e' geo-driven: il root non viene usato.
	}

	/**
	 * Layer vuoto con un solo part "backpack"
	 */
	public static LayerDefinition createBodyLayer() {
		MeshDefinition meshdefinition = new MeshDefinition();
		PartDefinition root = meshdefinition.getRoot();

		root.addOrReplaceChild("backpack",
				CubeListBuilder.create(),
				PartPose.ZERO);

		return LayerDefinition.create(meshdefinition, 16, 16);
	}

	/**
	 * Restituisce sempre null.
	 */
	public ModelPart getBackpackPart() {
		return null;
	}

	public void renderModularBackpack(PoseStack poseStack, MultiBufferSource bufferSource,
			int packedLight, int packedOverlay, int color, ItemStack backpackItem) {
		// Stored before the geometry check, so shouldRenderBone reads this stack during the walk
		// below.
		this.currentBackpack = backpackItem;
		GeometryData model = GeometryStorage.getGeometry("backpack");
		// Nothing is drawn when the geometry is missing or is the placeholder with the identifier
		// geometry.empty.
		if (model == null || model.getIdentifier().equals("geometry.empty")) {
			return;
		}
		// Each top bone starts a recursive walk, and its children inherit its transform.
		for (GeometryBone rootBone : model.getTopBones().values()) {
			renderBoneGeoDriven(rootBone, poseStack, bufferSource, packedLight, packedOverlay, color, backpackItem);
		}
	}

	private void renderBoneGeoDriven(GeometryBone bone, PoseStack poseStack, MultiBufferSource bufferSource,
			int packedLight, int packedOverlay, int color, ItemStack backpackItem) {
		// The push here and the pop at the end keep a bone's transform on the stack while its
		// children draw, and remove it before its siblings draw.
		poseStack.pushPose();
		applyBoneTransform(bone, poseStack);

		// A bone with no cubes, or whose module is not equipped, draws nothing itself, but its
		// children are still visited.
		if (shouldRenderBone(bone.getName()) && !bone.getCubes().isEmpty()) {
			renderBoneCubes(bone, poseStack, bufferSource, packedLight, packedOverlay, color, backpackItem);
		}

		for (GeometryBone child : bone.getChildren()) {
			renderBoneGeoDriven(child, poseStack, bufferSource, packedLight, packedOverlay, color, backpackItem);
		}

		poseStack.popPose();
	}

	/**
	 * Pos and pivot are in pixels and are divided by 16 to get blocks. For example, a pivot of (8,
	 * 16, 0) is a move of (0.5, 1, 0) blocks. Pos is applied with x and y negated. Rotation and
	 * scale happen around the pivot: move to it, rotate, scale, then move back.
	 */
	private void applyBoneTransform(GeometryBone bone, PoseStack poseStack) {
		// Geometry units are pixels: 16 per block
		if (!bone.getPos().equals(new Vector3f(0F, 0F, 0F))) {
			poseStack.translate(-bone.getPos().x() / 16.0F, -bone.getPos().y() / 16.0F, bone.getPos().z() / 16.0F);
		}

		poseStack.translate(bone.getPivot().x() / 16.0F, bone.getPivot().y() / 16.0F, bone.getPivot().z() / 16.0F);
		// An animation override quaternion replaces the bone's own rotation completely.
		if (bone.getAnimationRotationOverride() != null) {
			poseStack.mulPose(bone.getAnimationRotationOverride());
		} else {
			Vector3f rot = bone.getRotation();
			// Rotates about Z, then Y with its sign flipped, then X. The stored values are passed
			// to JOML as radians.
			Quaternionf rotationQuat = new Quaternionf().rotateZYX(rot.z(), -rot.y(), rot.x());
			poseStack.mulPose(rotationQuat);
		}
		// Scale only if no axis is zero and the scale is not the identity
		if (bone.getScale().x() != 0.0F && bone.getScale().y() != 0.0F && bone.getScale().z() != 0.0F &&
				!(bone.getScale().x() == 1.0F && bone.getScale().y() == 1.0F && bone.getScale().z() == 1.0F)) {
			poseStack.scale(
					bone.getScale().x(),
					bone.getScale().y(),
					bone.getScale().z());
		}
		// Undoes the pivot shift, so the cubes are drawn in bone space with the rotation taken
		// about the pivot.
		poseStack.translate(-bone.getPivot().x() / 16.0F, -bone.getPivot().y() / 16.0F, -bone.getPivot().z() / 16.0F);
	}

	private void renderBoneCubes(GeometryBone bone, PoseStack poseStack, MultiBufferSource bufferSource,
			int packedLight, int packedOverlay, int color, ItemStack backpackItem) {
		// The backpack bone takes its own two-pass path. Module bones are drawn once, with their
		// module texture, the caller's color, and foil when the backpack stack has foil.
		if (bone.getName().equals("backpack")) {
			renderBackpackBaseAndDye(bone, poseStack, bufferSource, packedLight, packedOverlay, backpackItem);
			return;
		}
		ResourceLocation texture = getTextureForBone(bone.getName(), backpackItem);
		// Module bones use a cutout render type with culling, unlike the no-cull types used for
		// the backpack bone.
		VertexConsumer buffer = ItemRenderer.getFoilBufferDirect(bufferSource, RenderType.entityCutout(texture), false,
				backpackItem.hasFoil());
		for (GeometryCube cube : bone.getCubes()) {
			poseStack.pushPose();
			cube.render(poseStack, buffer, packedLight, packedOverlay, color);
			poseStack.popPose();
		}
	}

	/**
	 * The base pass is drawn untinted with a white color and ignores the caller's color. When a
	 * dye is present, the same cubes are drawn again with the mask texture, tinted by the dye
	 * color, on top of the base.
	 */
	private void renderBackpackBaseAndDye(GeometryBone bone, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, int packedOverlay, ItemStack backpackItem) {
		VertexConsumer baseBuffer = ItemRenderer.getFoilBufferDirect(bufferSource,
				RenderType.entityCutoutNoCull(BASE_TEXTURE), false, backpackItem.hasFoil());
		for (GeometryCube cube : bone.getCubes()) {
			poseStack.pushPose();
			cube.render(poseStack, baseBuffer, packedLight, packedOverlay, 0xFFFFFFFF);
			poseStack.popPose();
		}
		if (!hasBackpackDye(backpackItem)) {
			return;
		}
		VertexConsumer dyeBuffer = ItemRenderer.getFoilBufferDirect(bufferSource,
				RenderType.entityCutoutNoCull(DYE_MASK_TEXTURE), false, backpackItem.hasFoil());
		int dyeColor = getBackpackDyeColor(backpackItem);
		for (GeometryCube cube : bone.getCubes()) {
			poseStack.pushPose();
			cube.render(poseStack, dyeBuffer, packedLight, packedOverlay, dyeColor);
			poseStack.popPose();
		}
	}

	/**
	 * The backpack bone always passes. A module bone passes only when the id parsed from its name
	 * equals the id of the module in that slot, so an empty slot or an unmapped item (a null id)
	 * hides it. A name that cannot be parsed also hides the bone.
	 */
	private boolean shouldRenderBone(String boneName) {
		if (boneName.equals("backpack")) {
			return true;
		}
		SlotInfo slotInfo = getSlotInfoFromBoneName(boneName);
		if (slotInfo == null) {
			return false;
		}
		String equippedModule = getModuleIdFromNbt(currentBackpack, slotInfo.slot());
		return slotInfo.moduleId().equals(equippedModule);
	}

	/**
	 * Checked in this order: a name without slot info gives the base texture, pokedex picks a
	 * colour variant, a lantern bone takes the soul texture when its slot holds a soul lantern,
	 * then the special table is used, and otherwise textures/model/<moduleId>.png.
	 */
	private ResourceLocation getTextureForBone(String boneName, ItemStack backpackItem) {
		SlotInfo slotInfo = getSlotInfoFromBoneName(boneName);
		if (slotInfo == null) {
			return BASE_TEXTURE;
		}
		String moduleId = slotInfo.moduleId();
		ItemStack moduleStack = getModuleStackFromNbt(backpackItem, slotInfo.slot());
		if (moduleId.equals("pokedex")) {
			return getPokedexTexture(moduleStack);
		}
		if (moduleId.equals("lantern") && moduleStack.is(Items.SOUL_LANTERN)) {
			return SOUL_LANTERN_TEXTURE;
		}
		ResourceLocation special = SPECIAL_TEXTURES.get(moduleId);
		if (special != null) {
			return special;
		}
		return ResourceLocation.fromNamespaceAndPath("modular_backpacks", "textures/model/" + moduleId + ".png");
	}

	/**
	 * Splits the name at its last underscore. For example, lantern_topleft gives (lantern, 1) and
	 * a_b_bottomright gives (a_b, 4). A name with no underscore, one that starts or ends with the
	 * underscore, or an unknown position gives null.
	 */
	private SlotInfo getSlotInfoFromBoneName(String boneName) {
		int underscore = boneName.lastIndexOf('_');
		if (underscore <= 0 || underscore >= boneName.length() - 1) {
			return null;
		}
		String moduleId = boneName.substring(0, underscore);
		String position = boneName.substring(underscore + 1);
		int slot = switch (position) {
			case "topleft" -> 1;
			case "topright" -> 2;
			case "bottomleft" -> 3;
			case "bottomright" -> 4;
			default -> -1;
		};
		if (slot == -1) {
			return null;
		}
		return new SlotInfo(moduleId, slot);
	}

	/**
	 * Slot runs from 1 to 4 in reading order: top left, top right, bottom left, bottom right.
	 */
	private record SlotInfo(String moduleId, int slot) {
	}

	/**
	 * Slot 1 to 4 maps to handler index 0 to 3. Any other slot, or an index past the handler's
	 * size, gives an empty stack. A client player is needed for registry access, and a handler is
	 * built from the stack on every call.
	 */
	private ItemStack getModuleStackFromNbt(ItemStack stack, int slot) {
		if (stack == null || stack.isEmpty()) {
			return ItemStack.EMPTY;
		}
		if (Minecraft.getInstance().player == null) {
			return ItemStack.EMPTY;
		}

		IItemHandler handler = BackpackCapabilityProvider.createHandlerFor(
				stack,
				Minecraft.getInstance().player.registryAccess(),
				false
		);
		if (handler == null) {
			return ItemStack.EMPTY;
		}

		int moduleSlot = slot - 1;
		if (moduleSlot < 0 || moduleSlot >= 4 || moduleSlot >= handler.getSlots()) {
			return ItemStack.EMPTY;
		}

		return handler.getStackInSlot(moduleSlot);
	}

	/**
	 * A module item reports its own model id first. Other items map to fixed ids by registry id or
	 * item check, and anything else gives null, which no bone name matches.
	 */
	private String getModuleIdFromNbt(ItemStack stack, int slot) {
		ItemStack moduleStack = getModuleStackFromNbt(stack, slot);
		if (moduleStack.isEmpty()) {
			return null;
		}

		if (moduleStack.getItem() instanceof IModuleItem module) {
			return normalizeModuleId(module.getModelId());
		}

		var id = BuiltInRegistries.ITEM.getKey(moduleStack.getItem());
		if (BackpackCapabilityProvider.isCobblemonPokedex(moduleStack)) {
			return "pokedex";
		}
		if (id.getNamespace().equals("create") && id.getPath().equals("goggles")) {
			return "goggles";
		}
		if (id.getNamespace().equals("aeronautics") && id.getPath().equals("aviators_goggles")) {
			return "aviatorsgoggles";
		}
		if (moduleStack.is(Items.JUKEBOX)) {
			return "jukebox";
		}
		if (moduleStack.is(Items.SPYGLASS)) {
			return "spyglass";
		}
		if (moduleStack.is(Items.LANTERN) || moduleStack.is(Items.SOUL_LANTERN)) {
			return "lantern";
		}
		if (id.getNamespace().equals("create") && id.getPath().equals("copper_backtank")) {
			return "backtankcopper";
		}
		if (id.getNamespace().equals("create") && id.getPath().equals("netherite_backtank")) {
			return "backtanknetherite";
		}
		return null;
	}

	/**
	 * Only netheritebuckler is renamed, to buckler3, which then takes its texture from the special
	 * table.
	 */
	private String normalizeModuleId(String modelId) {
		if ("netheritebuckler".equals(modelId)) {
			return "buckler3";
		}
		return modelId;
	}

	/**
	 * True only when the custom data holds backpack_dye as an int tag. A backpack_dye of any other
	 * tag type counts as no dye.
	 */
	private static boolean hasBackpackDye(ItemStack stack) {
		if (stack == null || stack.isEmpty()) {
			return false;
		}
		CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
		return tag.contains("backpack_dye", Tag.TAG_INT);
	}

	/**
	 * Keeps the low 24 RGB bits and forces full alpha. For example, a stored 0x12345678 gives
	 * 0xFF345678.
	 */
	private static int getBackpackDyeColor(ItemStack stack) {
		CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
		int rgb = tag.getInt("backpack_dye") & 0x00FFFFFF;
		return 0xFF000000 | rgb;
	}

	/**
	 * Only the item path is matched, so any namespace with one of these six paths picks that
	 * variant. An empty slot or any other path uses pokedex.png.
	 */
	private static ResourceLocation getPokedexTexture(ItemStack stack) {
		if (stack == null || stack.isEmpty()) {
			return ResourceLocation.fromNamespaceAndPath("modular_backpacks", "textures/model/pokedex.png");
		}
		var id = BuiltInRegistries.ITEM.getKey(stack.getItem());
		String variantName = switch (id.getPath()) {
			case "pokedex_blue" -> "pokedex_blue";
			case "pokedex_green" -> "pokedex_green";
			case "pokedex_yellow" -> "pokedex_yellow";
			case "pokedex_pink" -> "pokedex_pink";
			case "pokedex_black" -> "pokedex_black";
			case "pokedex_white" -> "pokedex_white";
			default -> "pokedex";
		};
		return ResourceLocation.fromNamespaceAndPath("modular_backpacks",
				"textures/model/" + variantName + ".png");
	}

	// Implementazioni vuote dei metodi base
	@Override
	public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw,
			float headPitch) {
		// Non necessario per il modello backpack
	}

	@Override
	public void renderToBuffer(PoseStack poseStack, VertexConsumer vertexConsumer, int packedLight, int packedOverlay,
			int color) {
		// Questo metodo non è utilizzato - usiamo renderModularBackpack() invece
	}
}
