/*
 * Asks the server to step the crafting-station recipe of the module currently shown in the
 * player's BackpackMenu, in the direction given by one boolean. That boolean is the whole payload;
 * handle checks that a BackpackMenu is open and that its moduleIndex is in 0 to 3 before calling
 * cycleCraftingRecipe.
 */
package it.callefen.modular_backpacks.network.packets;

import it.callefen.modular_backpacks.client.menu.BackpackMenu;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record ServerboundCycleCraftingStationRecipePacket(boolean backwards) implements CustomPacketPayload {

    public static final Type<ServerboundCycleCraftingStationRecipePacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("modular_backpacks", "cycle_crafting_station_recipe"));

    /**
     * backwards is a single byte on the wire and is passed unchanged to cycleCraftingRecipe.
     */
    public static final StreamCodec<FriendlyByteBuf, ServerboundCycleCraftingStationRecipePacket> STREAM_CODEC =
            StreamCodec.of(
                    (buf, pkt) -> buf.writeBoolean(pkt.backwards()),
                    buf -> new ServerboundCycleCraftingStationRecipePacket(buf.readBoolean())
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(ServerboundCycleCraftingStationRecipePacket pkt, IPayloadContext ctx) {
        // Queued so the menu is read and changed on the server thread.
        ctx.enqueueWork(() -> {
            AbstractContainerMenu menu = ctx.player().containerMenu;
            if (!(menu instanceof BackpackMenu backpackMenu)) return;

            int moduleIndex = backpackMenu.moduleIndex;
            // An index of -1 or 4, for example, is ignored; only module slots 0 to 3 go on.
            if (moduleIndex < 0 || moduleIndex >= 4) return;

            backpackMenu.cycleCraftingRecipe(moduleIndex, pkt.backwards());
        });
    }
}
