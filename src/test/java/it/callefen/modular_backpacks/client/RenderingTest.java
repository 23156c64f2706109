/*
 * Renders frames of a player whose backpack has a pouch in its first module slot, and checks the
 * vertices recorded for the pack and pouch textures. First person draws neither. Third person from
 * behind draws one untinted cube each, behind the player, with the pouch further back and higher
 * than the pack. The camera is reset to first person in finally so later tests start from the
 * default view.
 */
package it.callefen.modular_backpacks.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import it.callefen.modular_backpacks.TestGame;
import it.callefen.modular_backpacks.client.models.BackpackArmorModel;
import it.callefen.modular_backpacks.registry.ItemRegistry;

import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;

import net.minecraft.client.CameraType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

/** The worn backpack as a frame draws it. */
class RenderingTest {
    /**
     * Gathers the vertices of every recorded world batch drawn with this texture, across all
     * matching batches.
     */
    private static List<VertexConsumer.Recording.Vertex> vertices(ResourceLocation texture) {
        return TestGame.worldBatches().stream().filter(b -> texture.equals(b.renderType().texture()))
                .flatMap(b -> b.vertices().stream()).toList();
    }

    private static double mean(List<VertexConsumer.Recording.Vertex> vertices, java.util.function.ToDoubleFunction<VertexConsumer.Recording.Vertex> axis) {
        // Averages one coordinate. On an empty list orElseThrow throws, so a model that was never
        // drawn fails the test with an exception instead of a comparison.
        return vertices.stream().mapToDouble(axis).average().orElseThrow();
    }

    @Test
    void theBackpackLayerDrawsThePackAndAPouchInSlotOneOnThePlayersBack() {
        ServerPlayer player = TestGame.newPlayer();
        TestGame.wear(player, new ItemStack(ItemRegistry.POUCH.get()));
        TestGame.tick(1);

        // The camera is first person here, and that frame must record no pack vertices at all.
        TestGame.frame();
        assertEquals(0, vertices(BackpackArmorModel.BASE_TEXTURE).size(), "first person: the camera is inside the player");

        TestGame.client().options.setCameraType(CameraType.THIRD_PERSON_BACK);
        try {
            TestGame.frame();
        } finally {
            TestGame.client().options.setCameraType(CameraType.FIRST_PERSON);
        }
        var pack = vertices(BackpackArmorModel.BASE_TEXTURE);
        var pouch = vertices(BackpackArmorModel.POUCH1_TEXTURE);
        assertEquals(24, pack.size(), "the pack's one cube, six faces of four vertices");
        assertEquals(24, pouch.size(), "the pouch bone of the top-left slot");
        assertTrue(pack.stream().allMatch(v -> v.color == -1), "no dye: drawn untinted");
        // The player faces +Z, so the back lies at negative z. The pouch's mean z is lower still,
        // putting it on the pack's outer face.
        assertTrue(mean(pouch, v -> v.z) < mean(pack, v -> v.z) && mean(pack, v -> v.z) < 0, "behind the player (who faces +Z), the pouch on the pack's back");
        // A higher mean y than the pack's places the pouch in the pack's upper half, matching the
        // top-left slot.
        assertTrue(mean(pouch, v -> v.y) > mean(pack, v -> v.y), "in the pack's upper half");
    }
}
