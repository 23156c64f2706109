/*
 * Clears the two persistent-data entries that the ancient sieve use packet keeps for its
 * archaeology sweet-spot streak, so the next brush stroke starts from a score of zero. The payload
 * has no fields: the unit codec writes nothing and always decodes to the same instance. The
 * handler runs on the main thread through enqueueWork and ignores any sender that is not a server
 * player.
 */
package it.callefen.modular_backpacks.network.packets;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record ServerboundResetAncientSievePacket() implements CustomPacketPayload {
    /**
     * These tag names must match the ones in ServerboundUseAncientSievePacket, or this reset would
     * remove nothing.
     */
    private static final String ARCHAEOLOGY_SWEET_POS_TAG = "ModularBackpacksSieveSweetPos";
    private static final String ARCHAEOLOGY_SWEET_SCORE_TAG = "ModularBackpacksSieveSweetScore";

    public static final Type<ServerboundResetAncientSievePacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("modular_backpacks", "reset_ancient_sieve"));
    public static final StreamCodec<FriendlyByteBuf, ServerboundResetAncientSievePacket> STREAM_CODEC = StreamCodec.unit(
            new ServerboundResetAncientSievePacket());

    public static void handle(ServerboundResetAncientSievePacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) {
                return;
            }

            CompoundTag data = player.getPersistentData();
            data.remove(ARCHAEOLOGY_SWEET_POS_TAG);
            data.remove(ARCHAEOLOGY_SWEET_SCORE_TAG);
        });
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
