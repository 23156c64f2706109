/*
 * Empties the copper tank in the backpack module slot the player is viewing, on a client request
 * with no payload. On the server thread, handle stops at the first failed check: ServerPlayer,
 * open BackpackMenu, module index 0 to 3, equipped BackpackItem, modifiable handler,
 * CopperTankItem with a fluid capability holding fluid. It then drains the tank, plays the
 * bucket-empty sound, writes the stack back, saves and syncs the backpack, and refreshes the menu.
 */
package it.callefen.modular_backpacks.network.packets;

import it.callefen.modular_backpacks.capability.BackpackCapabilityProvider;
import it.callefen.modular_backpacks.client.menu.BackpackMenu;
import it.callefen.modular_backpacks.compat.EquippedBackpackHelper;
import it.callefen.modular_backpacks.items.BackpackItem;
import it.callefen.modular_backpacks.items.CopperTankItem;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.IItemHandlerModifiable;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record ServerboundClearTankPacket() implements CustomPacketPayload {
    public static final Type<ServerboundClearTankPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("modular_backpacks", "clear_tank"));

    /**
     * StreamCodec.unit writes no bytes and every decode yields this one instance, which works
     * because the record has no fields.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ServerboundClearTankPacket> STREAM_CODEC =
            StreamCodec.unit(new ServerboundClearTankPacket());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(ServerboundClearTankPacket pkt, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer player)) return;
            if (!(player.containerMenu instanceof BackpackMenu menu)) return;

            int tankSlot = menu.moduleIndex;

            if (tankSlot < 0 || tankSlot > 3) return;

            ItemStack backpack = EquippedBackpackHelper.getStack(player);
            if (!(backpack.getItem() instanceof BackpackItem)) return;

            // Prefers the menu's live handler so the edit lands in what the screen shows; only
            // when that is null is a handler built from the equipped backpack stack.
            IItemHandler handlerRaw = (menu.handler != null)
                    ? menu.handler
                    : BackpackCapabilityProvider.createHandlerFor(backpack, player.registryAccess(), false);

            if (!(handlerRaw instanceof IItemHandlerModifiable handler)) return;

            ItemStack tankStack = handler.getStackInSlot(tankSlot);
            if (!(tankStack.getItem() instanceof CopperTankItem)) return;

            IFluidHandler tank = tankStack.getCapability(Capabilities.FluidHandler.ITEM);
            if (tank == null) return;

            FluidStack available = tank.getFluidInTank(0);
            if (available.isEmpty()) return; // Already empty, nothing to clear

            // Integer.MAX_VALUE as the amount drains whatever the tank holds, whatever its
            // capacity.
            tank.drain(Integer.MAX_VALUE, IFluidHandler.FluidAction.EXECUTE);

            // A null player argument makes the sound play for everyone nearby, the requester
            // included.
            player.level().playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.BUCKET_EMPTY, SoundSource.PLAYERS, 0.7f, 1.0f);

            // Separate copies keep the handler slot and the menu's module slot from sharing one
            // ItemStack instance.
            handler.setStackInSlot(tankSlot, tankStack.copy());
            BackpackItem.saveBackpackHandlerAndSync(player, backpack, handlerRaw);

            menu.syncModuleStackFromPassiveTick(tankSlot, tankStack.copy());
            menu.refreshModuleContentSlots(tankSlot);
            // Sends any changed slots to the client now.
            menu.broadcastChanges();
        });
    }
}
