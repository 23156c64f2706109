/*
 * Reacts to the client reporting that an etched track in a jukebox module has finished. With no
 * payload to read, the server finds the equipped backpack, builds an item handler for it and scans
 * the first up to four slots for a jukebox module whose custom data marks it both Playing and
 * EtchedPlaying. The first such module goes to JukeboxModuleHelper.advanceAfterEtchedEnd and the
 * scan stops.
 */
package it.callefen.modular_backpacks.network.packets;

import it.callefen.modular_backpacks.capability.BackpackCapabilityProvider;
import it.callefen.modular_backpacks.compat.EquippedBackpackHelper;
import it.callefen.modular_backpacks.items.BackpackItem;
import it.callefen.modular_backpacks.utils.JukeboxModuleHelper;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record ServerboundEtchedJukeboxEndedPacket() implements CustomPacketPayload {
    public static final Type<ServerboundEtchedJukeboxEndedPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("modular_backpacks", "etched_jukebox_ended"));

    /**
     * Unit codec: the packet carries no bytes, since the server works everything out from the
     * player's equipped backpack.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ServerboundEtchedJukeboxEndedPacket> STREAM_CODEC =
            StreamCodec.unit(new ServerboundEtchedJukeboxEndedPacket());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(ServerboundEtchedJukeboxEndedPacket packet, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer player)) return;

            ItemStack backpack = EquippedBackpackHelper.getStack(player);
            if (!(backpack.getItem() instanceof BackpackItem)) return;

            IItemHandler handler = BackpackCapabilityProvider.createHandlerFor(
                    backpack,
                    player.registryAccess(),
                    false
            );

            if (handler == null) return;

            // Both bounds apply: a handler with only 2 slots is checked at indexes 0 and 1, one
            // with 9 slots at 0 to 3.
            for (int moduleIndex = 0; moduleIndex < 4 && moduleIndex < handler.getSlots(); moduleIndex++) {
                ItemStack moduleStack = handler.getStackInSlot(moduleIndex);

                if (!JukeboxModuleHelper.isJukeboxModule(moduleStack)) {
                    continue;
                }

                // A stack without custom data falls back to an empty tag, where getBoolean reads
                // false for missing keys, so such a module is skipped; copyTag works on a separate
                // copy of the stored tag.
                CompoundTag tag = moduleStack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
                if (!tag.getBoolean("Playing") || !tag.getBoolean("EtchedPlaying")) {
                    continue;
                }

                JukeboxModuleHelper.advanceAfterEtchedEnd(
                        player,
                        backpack,
                        handler,
                        moduleIndex,
                        moduleStack
                );
                // Only the first matching module advances; a second module that also matches is
                // left untouched by this packet.
                return;
            }
        });
    }
}
