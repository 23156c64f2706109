package it.callefen.modular_backpacks.registry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.netty.buffer.Unpooled;

import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.Bootstrap;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.SimpleFluidContent;
import net.neoforged.neoforge.registries.RegisterEvent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class RegistrationTest {
    @BeforeAll
    static void fireRegistration() {
        Bootstrap.bootStrap();
        IEventBus modBus = BusBuilder.builder().build();
        SoundRegistry.SOUNDS.register(modBus);
        DataComponentRegistry.DATA_COMPONENTS.register(modBus);
        BackpackArmorMaterial.ARMOR_MATERIALS.register(modBus);
        // What the host does: one RegisterEvent per registry.
        for (Registry<?> registry : BuiltInRegistries.REGISTRY) {
            modBus.post(new RegisterEvent((ResourceKey) registry.key(), registry));
        }
    }

    @Test
    void entriesAreRegisteredUnderTheirIds() {
        assertEquals(ResourceLocation.fromNamespaceAndPath("modular_backpacks", "packopen"), SoundRegistry.PACK_OPEN.get().location());
        assertSame(SoundRegistry.SIFT.get(), BuiltInRegistries.SOUND_EVENT.get(ResourceLocation.parse("modular_backpacks:sift")));
        assertEquals(2, BackpackArmorMaterial.BACKPACK.value().getDefense(ArmorItem.Type.CHESTPLATE));
        assertTrue(BuiltInRegistries.DATA_COMPONENT_TYPE.containsKey(ResourceLocation.parse("modular_backpacks:copper_tank_fluid")));
    }

    @Test
    void tankFluidComponentIsSavedAndSynced() {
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
