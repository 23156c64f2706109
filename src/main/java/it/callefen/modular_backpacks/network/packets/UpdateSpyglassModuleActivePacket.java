/*
 * Carries a player's spyglass-module active flag in both directions. A client sends only the flag,
 * leaving playerId at -1. The server ignores that ID and recomputes whether the flag may be true
 * for the sender. It then sends a new packet with the sender's m_19879_ value to the sender and
 * everyone tracking them. On the client, that packet's ID and flag are passed to
 * ModularBackpacksClient.ForgeEvents.setRemoteSpyglassActive.
 */
package it.callefen.modular_backpacks.network.packets;

import it.callefen.modular_backpacks.client.ModularBackpacksClient;
import it.callefen.modular_backpacks.items.BackpackItem;
import it.callefen.modular_backpacks.network.Networking;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public class UpdateSpyglassModuleActivePacket {

    private final int playerId;
    private final boolean active;

    public UpdateSpyglassModuleActivePacket(boolean active) {
        // -1 marks a client request; the server branch never reads playerId from such a packet.
        this.playerId = -1;
        this.active = active;
    }

    public UpdateSpyglassModuleActivePacket(int playerId, boolean active) {
        this.playerId = playerId;
        this.active = active;
    }

    /**
     * Reads fields in exactly the order encode writes them, an int then a boolean; changing one
     * side alone corrupts the packet.
     */
    public UpdateSpyglassModuleActivePacket(FriendlyByteBuf buf) {
        this.playerId = buf.readInt();
        this.active = buf.readBoolean();
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeInt(playerId);
        buf.writeBoolean(active);
    }

    public void handle(Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();

        // The queued work runs on the main thread, and the reception side chooses between the
        // server branch and the client branch below.
        context.enqueueWork(() -> {
            if (context.getDirection().getReceptionSide().isServer()) {
                ServerPlayer sender = context.getSender();

                if (sender == null) {
                    return;
                }

                // Not active while a real spyglass is held in either hand
                boolean allowed = this.active
                        && BackpackItem.hasSpyglassModule(sender)
                        && !sender.m_21205_().m_150930_(net.minecraft.world.item.Items.f_151059_)
                        && !sender.m_21206_().m_150930_(net.minecraft.world.item.Items.f_151059_);

                // The reply goes out even when allowed is false, so a denied activation or a
                // requested deactivation still reaches the sender and every tracking client.
                Networking.INSTANCE.send(
                        PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> sender),
                        new UpdateSpyglassModuleActivePacket(sender.m_19879_(), allowed)
                );
                return;
            }

            // Client branch: the packet came from the server, so playerId holds the entity value
            // the server filled in.
            Minecraft mc = Minecraft.m_91087_();

            // With no client level loaded there is nothing to update, so the packet is dropped.
            if (mc.f_91073_ == null) {
                return;
            }

            ModularBackpacksClient.ForgeEvents.setRemoteSpyglassActive(
                    this.playerId,
                    this.active
            );
        });

        // Marked handled at once, before the queued work has run.
        context.setPacketHandled(true);
    }
}
