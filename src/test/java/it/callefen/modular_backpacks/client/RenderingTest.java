package it.callefen.modular_backpacks.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import it.callefen.modular_backpacks.TestGame;
import it.callefen.modular_backpacks.client.models.BackpackArmorModel;
import it.callefen.modular_backpacks.registry.ItemRegistry;

import net.minecraft.client.CameraType;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

/** The worn backpack as a frame draws it (E1). */
class RenderingTest {
    private static int vertices(ResourceLocation texture) {
        return TestGame.worldBatches().stream().filter(b -> texture.equals(b.renderType().texture()))
                .mapToInt(b -> b.vertices().size()).sum();
    }

    @Test
    void theBackpackLayerDrawsThePackAndAPouchInSlotOne() {
        ServerPlayer player = TestGame.newPlayer();
        TestGame.wear(player, new ItemStack(ItemRegistry.POUCH.get()));
        TestGame.tick(1);

        TestGame.frame();
        assertEquals(0, vertices(BackpackArmorModel.BASE_TEXTURE), "first person: the camera is inside the player");

        TestGame.client().options.setCameraType(CameraType.THIRD_PERSON_BACK);
        try {
            TestGame.frame();
        } finally {
            TestGame.client().options.setCameraType(CameraType.FIRST_PERSON);
        }
        assertEquals(24, vertices(BackpackArmorModel.BASE_TEXTURE), "the pack's one cube, six faces of four vertices");
        assertEquals(24, vertices(BackpackArmorModel.POUCH1_TEXTURE), "the pouch bone of the top-left slot");
        assertTrue(TestGame.worldBatches().stream().flatMap(b -> b.vertices().stream())
                .allMatch(v -> v.color == -1), "no dye: drawn untinted");
    }
}
