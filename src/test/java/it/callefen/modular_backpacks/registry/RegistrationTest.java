package it.callefen.modular_backpacks.registry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import it.callefen.modular_backpacks.TestGame;

import java.util.List;
import java.util.Map;

import io.netty.buffer.Unpooled;

import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.SimpleFluidContent;

import org.junit.jupiter.api.Test;

class RegistrationTest {
    private static List<String> ids(Map<ResourceLocation, List<ResourceLocation>> registered, String registry) {
        return registered.getOrDefault(ResourceLocation.parse(registry), List.of()).stream().map(ResourceLocation::getPath).toList();
    }

    @Test
    void modRegistersEveryEntryUnderItsId() {
        Map<ResourceLocation, List<ResourceLocation>> registered = TestGame.game().registered();

        assertEquals(29, ids(registered, "item").size());
        assertTrue(ids(registered, "item").containsAll(List.of("backpack", "echo_pouch", "glider", "bag_o_wind", "ancient_sieve", "climbing_gear")));
        assertEquals(List.of("backpack_menu"), ids(registered, "menu"));
        assertEquals(List.of("packopen", "sift", "toolboxswap"), ids(registered, "sound_event"));
        assertEquals(List.of("backpack_dye", "backpack_trim_smithing", "farming"), ids(registered, "recipe_serializer"));
        assertEquals(List.of("farming"), ids(registered, "recipe_type"));
        assertEquals(List.of("copper_tank_fluid"), ids(registered, "data_component_type"));
        assertEquals(List.of("backpack"), ids(registered, "armor_material"));
        assertEquals(List.of("dyed_backpack"), ids(registered, "trigger_type"));
        assertEquals(List.of("bag_o_wind_vault", "linking_book"), ids(registered, "neoforge:global_loot_modifier_serializers"));
        assertEquals(List.of("module_enabled"), ids(registered, "neoforge:condition_codecs"));
        assertEquals(List.of("echo_pouch_inventory", "selected_module_slot"), ids(registered, "neoforge:attachment_types"));
        assertEquals(2, BackpackArmorMaterial.BACKPACK.value().getDefense(ArmorItem.Type.CHESTPLATE));
    }

    @Test
    void tankFluidComponentIsSavedAndSynced() {
        TestGame.game();
        ItemStack tank = new ItemStack(Items.BUCKET);
        tank.set(DataComponentRegistry.COPPER_TANK_FLUID.get(), SimpleFluidContent.copyOf(new FluidStack(Fluids.WATER, 1000)));

        ItemStack loaded = ItemStack.parseOptional(RegistryAccess.EMPTY, (CompoundTag) tank.save(RegistryAccess.EMPTY));
        assertEquals(1000, loaded.get(DataComponentRegistry.COPPER_TANK_FLUID.get()).getAmount());

        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), RegistryAccess.EMPTY);
        ItemStack.OPTIONAL_STREAM_CODEC.encode(buf, tank);
        ItemStack synced = ItemStack.OPTIONAL_STREAM_CODEC.decode(buf);
        assertTrue(ItemStack.matches(tank, synced));
        assertTrue(synced.get(DataComponentRegistry.COPPER_TANK_FLUID.get()).is(Fluids.WATER));
    }
}
