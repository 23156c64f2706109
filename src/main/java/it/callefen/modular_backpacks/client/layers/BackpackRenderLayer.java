/*
 * Draws a backpack, as a layer of the player renderer, on players whose chest slot holds a
 * BackpackItem. Each frame the chest stack is loaded into the layer's single BackpackArmorModel
 * and its animation setup runs. Then all seven player parts, the hat included, are copied along
 * with the attack, riding and young fields from the parent PlayerModel, so the backpack follows
 * the player's current pose. Crouching is copied as well, but it is forced off while the client's
 * glider check passes for that player.
 */
package it.callefen.modular_backpacks.client.layers;

import com.mojang.blaze3d.vertex.PoseStack;

import it.callefen.modular_backpacks.client.ModularBackpacksClient;
import it.callefen.modular_backpacks.client.models.BackpackArmorModel;
import it.callefen.modular_backpacks.items.BackpackItem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Renderer della schiena per il player 3D
 */
public class BackpackRenderLayer<T extends Player> extends RenderLayer<T, PlayerModel<T>> {
    /**
     * One model per layer, reused for every player this layer draws. Its item, part poses and
     * state fields are rewritten on each render call.
     */
    private final BackpackArmorModel backpackModel;
    
    /**
     * The model is built once, from the baked inner armor layer, when the layer is created.
     */
    public BackpackRenderLayer(RenderLayerParent<T, PlayerModel<T>> parent) {
        super(parent);
        // Inizializza il modello con il layer interno dell'armatura del giocatore
        ModelPart playerModel = Minecraft.getInstance().getEntityModels().bakeLayer(
            ModelLayers.PLAYER_INNER_ARMOR
        );
        backpackModel = new BackpackArmorModel(playerModel);
    }

    @Override
    public void render(PoseStack poseStack, MultiBufferSource bufferSource, int packedLight,
                       T player, float limbSwing, float limbSwingAmount, float partialTick,
                       float ageInTicks, float netHeadYaw, float headPitch) {
        
        // Controlla se il giocatore ha una backpack nel torso
        ItemStack chestStack = player.getItemBySlot(EquipmentSlot.CHEST);
        // An empty chest slot or any item that is not a backpack draws nothing.
        if (!(chestStack.getItem() instanceof BackpackItem)) {
            return;
        }

        // Aggiorna il modello della backpack con l'item corrente
        backpackModel.setItem(chestStack);
        // setupAnim runs before the copies below, so the parent model's poses win over anything it
        // sets on those parts.
        backpackModel.setupAnim(player, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);

        // Sincronizza le pose dei rigs del player
        backpackModel.head.copyFrom(getParentModel().head);
        backpackModel.hat.copyFrom(getParentModel().hat);
        backpackModel.body.copyFrom(getParentModel().body);
        backpackModel.rightArm.copyFrom(getParentModel().rightArm);
        backpackModel.leftArm.copyFrom(getParentModel().leftArm);
        backpackModel.rightLeg.copyFrom(getParentModel().rightLeg);
        backpackModel.leftLeg.copyFrom(getParentModel().leftLeg);

        // Trasferisci i campi di stato dalla PlayerModel
        backpackModel.attackTime = getParentModel().attackTime;
        backpackModel.riding = getParentModel().riding;
        backpackModel.young = getParentModel().young;
        // While a glider is active, the backpack keeps its standing pose even when the player
        // model crouches.
        backpackModel.crouching = getParentModel().crouching
                && !ModularBackpacksClient.ForgeEvents.isGliderActiveFor(player);

        // Rendi la backpack come parte del modello player
        backpackModel.renderBackpack(poseStack, bufferSource, packedLight,
                OverlayTexture.NO_OVERLAY, -1);
    }
}
