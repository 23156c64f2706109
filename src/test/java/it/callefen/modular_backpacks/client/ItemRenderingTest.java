/*
 * Checks the backpack's looks on the client that don't come from the wearer's layer: its
 * item-model properties and colour tint, the model on an armour stand, and the pet bat cosmetic's
 * animation. Tests set components and custom data on the server's stacks and tick so the client
 * player's copies update. They then either query ItemProperties and ItemColors on those copies or
 * filter the world vertices TestGame recorded by texture.
 */
package it.callefen.modular_backpacks.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import it.callefen.modular_backpacks.TestGame;
import it.callefen.modular_backpacks.client.models.BackpackArmorModel;
import it.callefen.modular_backpacks.registry.ItemRegistry;
import it.callefen.modular_backpacks.registry.TrimPatternRegistry;

import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;

import net.minecraft.client.CameraType;
import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.armortrim.ArmorTrim;
import net.minecraft.world.item.armortrim.TrimMaterials;
import net.minecraft.world.item.component.CustomData;
import net.neoforged.neoforge.items.ItemStackHandler;

import org.junit.jupiter.api.Test;

/** The backpack as the client draws it apart from the wearer's layer: its item model's properties and tint, on an armour stand, its pet bat. */
class ItemRenderingTest {
    /** An item-model property of the client's copy of a stack, as the item renderer reads it for the model's overrides. */
    private static float property(ItemStack stack, String name) {
        // Looks up the property function under the mod's namespace and calls it with the client
        // level, the client player and seed 0. The model's overrides pick a variant from the float
        // it returns.
        return ItemProperties.getProperty(stack, ResourceLocation.fromNamespaceAndPath("modular_backpacks", name))
                .call(stack, TestGame.client().level, TestGame.client().player, 0);
    }

    @Test
    void theClientsCopiesReadTheirTrimDyeButtonAndLinkAsModelPropertiesAndTheDyeTintsLayerOne() {
        ServerPlayer player = TestGame.newPlayer();
        ItemStack backpack = TestGame.wear(player);
        var access = player.registryAccess();
        // An emerald trim in the horizon pattern, built from holders in the player's registry
        // access.
        backpack.set(DataComponents.TRIM, new ArmorTrim(access.registryOrThrow(Registries.TRIM_MATERIAL).getHolderOrThrow(TrimMaterials.EMERALD),
                access.registryOrThrow(Registries.TRIM_PATTERN).getHolderOrThrow(TrimPatternRegistry.HORIZON)));
        // Three cosmetic slots. The diamond in slot 0 is what the cosmetic_button_material
        // property reads as 8 below.
        ItemStackHandler cosmetics = new ItemStackHandler(3);
        cosmetics.setStackInSlot(0, new ItemStack(Items.DIAMOND));
        CompoundTag tag = new CompoundTag();
        // The cosmetic inventory and the dye both sit in the stack's custom data under these keys,
        // not in components of their own.
        tag.put("CosmeticInventory", cosmetics.serializeNBT(access));
        tag.putInt("backpack_dye", 0x3366CC);
        backpack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        ItemStack pouch = new ItemStack(ItemRegistry.ECHO_POUCH.get());
        player.getInventory().setItem(0, pouch);
        // One tick syncs both the chest stack and the pouch in hotbar slot 0 to the client player.
        TestGame.tick(1);

        ItemStack seen = TestGame.client().player.getItemBySlot(EquipmentSlot.CHEST);
        ItemStack seenPouch = TestGame.client().player.getInventory().getItem(0);
        // dyed reads 1 once backpack_dye is set. The two material indices come from the data file
        // named in the message.
        assertEquals(List.of(7.0F, 1.0F, 8.0F), List.of(property(seen, "trim_material"), property(seen, "dyed"), property(seen, "cosmetic_button_material")),
                "emerald and diamond are the 7th and 8th materials of backpack_trim_materials.json");
        assertEquals(0.0F, property(seenPouch, "linked"));
        // Layer 1 gets the dye with alpha forced to 0xFF, so 0x3366CC becomes 0xFF3366CC. Layer 0
        // gets -1, which ItemColors uses for no tint.
        assertEquals(0xFF3366CC, TestGame.client().getItemColors().getColor(seen, 1));
        assertEquals(-1, TestGame.client().getItemColors().getColor(seen, 0), "only layer 1 is dyed");

        CompoundTag linked = new CompoundTag();
        linked.putString("LinkedSensor", "minecraft:overworld|1,2,3");
        pouch.set(DataComponents.CUSTOM_DATA, CustomData.of(linked)); // what using it on a sculk sensor writes
        // The server stack changed again, so another tick must pass before the client copy reports
        // linked as 1.
        TestGame.tick(1);
        assertEquals(1.0F, property(TestGame.client().player.getInventory().getItem(0), "linked"));
    }

    /**
     * Flattens the vertices of every recorded world batch whose render type uses this texture,
     * across all batches that share it.
     */
    private static List<VertexConsumer.Recording.Vertex> vertices(ResourceLocation texture) {
        return TestGame.worldBatches().stream().filter(b -> texture.equals(b.renderType().texture()))
                .flatMap(b -> b.vertices().stream()).toList();
    }

    @Test
    void anArmourStandWearingABackpackDrawsIt() {
        ServerPlayer player = TestGame.newPlayer();
        // Placed 3 blocks along +Z from the player, so its vertices can be told from the player's
        // by their z, which the assert expects between 2 and 4.
        ArmorStand stand = new ArmorStand(player.level(), player.getX(), player.getY(), player.getZ() + 3);
        stand.setItemSlot(EquipmentSlot.CHEST, new ItemStack(ItemRegistry.BACKPACK.get()));
        player.level().addFreshEntity(stand);
        // The stand is discarded in finally, so the shared level holds no extra entity for later
        // tests to draw.
        try {
            TestGame.tick(1);
            TestGame.frame();
            List<VertexConsumer.Recording.Vertex> pack = vertices(BackpackArmorModel.BASE_TEXTURE);
            // 24 vertices: one cube of six faces with four vertices each.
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
        // A fossilized fruit in cosmetic slot 1 is the setup under which the pet bat texture is
        // expected on the back.
        cosmetics.setStackInSlot(1, new ItemStack(ItemRegistry.FOSSILIZED_FRUIT.get()));
        CompoundTag tag = new CompoundTag();
        tag.put("CosmeticInventory", cosmetics.serializeNBT(player.registryAccess()));
        backpack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        TestGame.tick(1);

        ResourceLocation bat = ResourceLocation.fromNamespaceAndPath("modular_backpacks", "textures/model/cosmetics/pet_bat.png");
        // Third person from behind brings the wearer's back into the frame. The option is reset in
        // finally because it persists across tests.
        TestGame.client().options.setCameraType(CameraType.THIRD_PERSON_BACK);
        try {
            TestGame.frame();
            List<VertexConsumer.Recording.Vertex> first = vertices(bat);
            // 20 ticks, one second, apart. The same vertex count with different x values shows the
            // same model posed differently by the idle clip.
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
