// Stand-in for NeoForge's RegisterCapabilitiesEvent: fired on the mod bus so mods attach capability providers.
package net.neoforged.neoforge.capabilities;

import java.util.Objects;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.fluids.capability.wrappers.FluidBucketWrapper;
import net.minecraft.world.item.Items;

public class RegisterCapabilitiesEvent extends Event implements IModBusEvent {
    /** A new round forgets earlier providers and starts with NeoForge's own (bucket fluid handlers). */
    public RegisterCapabilitiesEvent() {
        ItemCapability.clearAllProviders();
        registerItem(Capabilities.FluidHandler.ITEM, (stack, ctx) -> new FluidBucketWrapper(stack),
                Items.BUCKET, Items.WATER_BUCKET, Items.LAVA_BUCKET);
    }

    public <T, C> void registerItem(ItemCapability<T, C> capability, ICapabilityProvider<ItemStack, C, T> provider, ItemLike... items) {
        Objects.requireNonNull(provider);
        if (items.length == 0) throw new IllegalArgumentException("Must register at least one item");
        for (ItemLike item : items) capability.addProvider(Objects.requireNonNull(item.asItem()), provider);
    }
}
