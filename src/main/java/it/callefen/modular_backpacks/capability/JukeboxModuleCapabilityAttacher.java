/*
 * Attaches a serializable JukeboxModuleCapability to each ItemStack that passes the m_150930_
 * check against Items.f_41984_, listening on the Forge event bus. Each qualifying stack gets its
 * own backend, built when the event fires. The anonymous wrapper forwards capability lookups and
 * NBT saving and loading straight to that backend, so all state lives there.
 */
package it.callefen.modular_backpacks.capability;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ICapabilitySerializable;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.event.AttachCapabilitiesEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Mod.EventBusSubscriber(modid = "modular_backpacks", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class JukeboxModuleCapabilityAttacher {
    /**
     * Every attached instance is registered under this one ID; saved data is matched back to the
     * capability by it.
     */
    private static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath("modular_backpacks", "jukebox_module_inventory");

    @SubscribeEvent
    public static void attachCapabilities(AttachCapabilitiesEvent<ItemStack> event) {
        ItemStack stack = event.getObject();

        // Every other stack returns here before a backend is built, so it carries no instance at
        // all.
        if (!stack.m_150930_(Items.f_41984_)) return;

        // A fresh backend per event, so two stacks never share state through this capability.
        JukeboxModuleCapability backend = new JukeboxModuleCapability();

        event.addCapability(ID, new ICapabilitySerializable<CompoundTag>() {

            @NotNull
            @Override
            public <T> LazyOptional<T> getCapability(@NotNull Capability<T> cap, @Nullable Direction side) {
                return backend.getCapability(cap, side);
            }

            @Override
            public CompoundTag serializeNBT() {
                return backend.serializeNBT();
            }

            @Override
            public void deserializeNBT(CompoundTag nbt) {
                backend.deserializeNBT(nbt);
            }
        });
    }
}
