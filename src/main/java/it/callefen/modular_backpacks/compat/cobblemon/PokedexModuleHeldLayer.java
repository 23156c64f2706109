/*
 * A player render layer that draws the Pokedex held in the right hand while
 * isBackpackPokedexScanning reports that player as scanning. It takes the first Cobblemon Pokedex
 * found in the first four slots of the equipped backpack's handler and draws it with that Pokedex
 * type's standalone scanning model. The pose is pushed, moved into the arm's space, offset and
 * rotated, and then popped, so later layers see the caller's pose unchanged.
 */
package it.callefen.modular_backpacks.compat.cobblemon;

import com.cobblemon.mod.common.item.PokedexItem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import it.callefen.modular_backpacks.capability.BackpackCapabilityProvider;
import it.callefen.modular_backpacks.compat.EquippedBackpackHelper;
import it.callefen.modular_backpacks.items.BackpackItem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.ItemStackHandler;

/**
 * Renders the Pokedex from the backpack's module slots in the player's right hand
 * while a backpack-module scan is active, using the Pokedex's "scanning" model.
 */
public class PokedexModuleHeldLayer<T extends Player> extends RenderLayer<T, PlayerModel<T>> {

    public PokedexModuleHeldLayer(RenderLayerParent<T, PlayerModel<T>> renderer) {
        super(renderer);
    }

    @Override
    public void render(
            PoseStack poseStack,
            MultiBufferSource buffer,
            int packedLight,
            T player,
            float limbSwing,
            float limbSwingAmount,
            float partialTick,
            float ageInTicks,
            float netHeadYaw,
            float headPitch
    ) {
        // The scan check comes first, so the backpack handler is built only for players who are
        // scanning.
        if (!CobblemonPokedexScanClient.isBackpackPokedexScanning(player)) {
            return;
        }

        ItemStack pokedex = getPokedexFromBackpack(player);
        if (pokedex.isEmpty()) {
            return;
        }

        poseStack.pushPose();

        ModelPart arm = getParentModel().rightArm;

        // The arm's transform is applied first so the Pokedex follows the arm as it moves. The
        // translation and rotations that follow are in arm-local units.
        arm.translateAndRotate(poseStack);
        poseStack.translate(0.05F, 0.625F, -0.125F);
        poseStack.mulPose(Axis.XP.rotationDegrees(-90));
        poseStack.mulPose(Axis.YP.rotationDegrees(180));
        poseStack.mulPose(Axis.ZP.rotationDegrees(0));
        poseStack.scale(1.0f, 1.0f, 1.0f);

        ItemRenderer itemRenderer = Minecraft.getInstance().getItemRenderer();

        // The cast has no type check and relies on isCobblemonPokedex having accepted the stack.
        // The model path comes from the Pokedex type, so each colour gets its own scanning model.
        PokedexItem pokedexItem = (PokedexItem) pokedex.getItem();
        ModelResourceLocation modelLoc = new ModelResourceLocation(
                pokedexItem.getType().getItemModelPath("scanning"),
                "standalone"
        );
        BakedModel model = itemRenderer.getItemModelShaper().getModelManager().getModel(modelLoc);

        // Passing the baked model here bypasses the stack's usual item model in favour of the
        // scanning one.
        itemRenderer.render(
                pokedex,
                ItemDisplayContext.THIRD_PERSON_RIGHT_HAND,
                false,
                poseStack,
                buffer,
                packedLight,
                OverlayTexture.NO_OVERLAY,
                model
        );

        poseStack.popPose();
    }

    private static ItemStack getPokedexFromBackpack(Player player) {
        ItemStack backpack = EquippedBackpackHelper.getStack(player);
        if (!(backpack.getItem() instanceof BackpackItem)) {
            return ItemStack.EMPTY;
        }

        // The handler is rebuilt from the backpack stack on every rendered frame. A null result
        // ends the search with an empty stack.
        ItemStackHandler handler =
                BackpackCapabilityProvider.createHandlerFor(backpack, player.registryAccess(), false);
        if (handler == null) {
            return ItemStack.EMPTY;
        }

        // Only the first four slots are searched, or fewer if the handler is smaller, and the
        // first match wins.
        for (int i = 0; i < 4 && i < handler.getSlots(); i++) {
            ItemStack module = handler.getStackInSlot(i);
            if (BackpackCapabilityProvider.isCobblemonPokedex(module)) {
                // A copy is returned so that rendering works on its own stack instead of the one
                // in the handler.
                return module.copy();
            }
        }

        return ItemStack.EMPTY;
    }
}
