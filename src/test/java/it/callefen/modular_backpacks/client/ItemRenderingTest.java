package it.callefen.modular_backpacks.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import it.callefen.modular_backpacks.TestGame;
import it.callefen.modular_backpacks.client.models.BackpackArmorModel;
import it.callefen.modular_backpacks.registry.ItemRegistry;

import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;

import net.minecraft.client.CameraType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.neoforged.neoforge.items.ItemStackHandler;

import org.junit.jupiter.api.Test;

/** The backpack as the client draws it apart from the wearer's layer: on an armour stand (E2), its pet bat (E4). */
class ItemRenderingTest {
    private static List<VertexConsumer.Recording.Vertex> vertices(ResourceLocation texture) {
        return TestGame.worldBatches().stream().filter(b -> texture.equals(b.renderType().texture()))
                .flatMap(b -> b.vertices().stream()).toList();
    }

    @Test
    void anArmourStandWearingABackpackDrawsIt() {
        ServerPlayer player = TestGame.newPlayer();
        ArmorStand stand = new ArmorStand(player.level(), player.getX(), player.getY(), player.getZ() + 3);
        stand.setItemSlot(EquipmentSlot.CHEST, new ItemStack(ItemRegistry.BACKPACK.get()));
        player.level().addFreshEntity(stand);
        try {
            TestGame.tick(1);
            TestGame.frame();
            List<VertexConsumer.Recording.Vertex> pack = vertices(BackpackArmorModel.BASE_TEXTURE);
            assertEquals(24, pack.size(), "the pack's cube");
            assertTrue(pack.stream().allMatch(v -> v.z > 2 && v.z < 4), "at the stand, 3 blocks ahead");
        } finally {
            stand.discard();
        }
    }

    @Test
    void aPetBatOnTheBackSwaysThroughItsIdleClip() {
        ServerPlayer player = TestGame.newPlayer();
        ItemStack backpack = TestGame.wear(player);
        ItemStackHandler cosmetics = new ItemStackHandler(3);
        cosmetics.setStackInSlot(1, new ItemStack(ItemRegistry.FOSSILIZED_FRUIT.get()));
        CompoundTag tag = new CompoundTag();
        tag.put("CosmeticInventory", cosmetics.serializeNBT(player.registryAccess()));
        backpack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        TestGame.tick(1);

        ResourceLocation bat = ResourceLocation.fromNamespaceAndPath("modular_backpacks", "textures/model/cosmetics/pet_bat.png");
        TestGame.client().options.setCameraType(CameraType.THIRD_PERSON_BACK);
        try {
            TestGame.frame();
            List<VertexConsumer.Recording.Vertex> first = vertices(bat);
            TestGame.tick(20);
            TestGame.frame();
            List<VertexConsumer.Recording.Vertex> second = vertices(bat);
            assertTrue(!first.isEmpty() && first.size() == second.size());
            assertNotEquals(first.stream().map(v -> v.x).toList(), second.stream().map(v -> v.x).toList(), "a second later the bat leans the other way");
        } finally {
            TestGame.client().options.setCameraType(CameraType.FIRST_PERSON);
        }
    }
}
