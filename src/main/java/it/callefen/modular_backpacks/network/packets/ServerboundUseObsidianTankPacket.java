/*
 * Handles a client request to use the hot-fluid tank module in one of the equipped backpack's
 * module slots. On the server thread, the handler checks the slot, a per-player cooldown and the
 * module type. It then tries a direct world action: scoop up a targeted source block, or else pour
 * a bucket's worth of stored fluid at the targeted spot. If neither works, it falls back to
 * CopperTankItem.processTank. Only when something changed is the module written back and the
 * backpack's custom data rewritten, so a failed use leaves the backpack untouched.
 */
package it.callefen.modular_backpacks.network.packets;

import it.callefen.modular_backpacks.capability.BackpackCapabilityProvider;
import it.callefen.modular_backpacks.compat.EquippedBackpackHelper;
import it.callefen.modular_backpacks.items.BackpackItem;
import it.callefen.modular_backpacks.items.CopperTankItem;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.common.SoundActions;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.FluidType;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.IItemHandlerModifiable;
import net.neoforged.neoforge.items.ItemStackHandler;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * The only payload is the module slot index, written and read as a plain int.
 */
public record ServerboundUseObsidianTankPacket(int moduleSlot) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<ServerboundUseObsidianTankPacket> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("modular_backpacks", "use_obsidian_tank"));

    public static final StreamCodec<FriendlyByteBuf, ServerboundUseObsidianTankPacket> STREAM_CODEC = StreamCodec.of(
            (buf, packet) -> buf.writeInt(packet.moduleSlot),
            buf -> new ServerboundUseObsidianTankPacket(buf.readInt())
    );

    /**
     * Game tick of each player's last successful world pickup or placement. Only the world-use
     * path stamps it, but a live stamp blocks the whole handler, including the processTank
     * fallback.
     */
    private static final Map<UUID, Long> LAST_WORLD_USE_TICK = new HashMap<>();
    /**
     * Worked example: a use at tick 100 blocks requests at ticks 101 to 103; at tick 104 the entry
     * is purged and the request goes through.
     */
    private static final int WORLD_USE_COOLDOWN_TICKS = 4;

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * enqueueWork runs the body on the main server thread, so the world, the backpack stack and
     * the static cooldown map are touched from one thread only.
     */
    public static void handle(final ServerboundUseObsidianTankPacket packet, final IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) return;
            // Only slots 0 to 3 are accepted; anything else is dropped before any lookup.
            if (packet.moduleSlot < 0 || packet.moduleSlot >= 4) return;

            // Per-player cooldown between world uses.
            long now = player.level().getGameTime();
            // Stamps older than the cooldown block nothing, so they are dropped: the map keeps no
            // entry for players who have left.
            LAST_WORLD_USE_TICK.values().removeIf(tick -> now - tick >= WORLD_USE_COOLDOWN_TICKS);
            Long last = LAST_WORLD_USE_TICK.get(player.getUUID());
            if (last != null && (now - last) < WORLD_USE_COOLDOWN_TICKS) {
                return;
            }

            ItemStack backpack = EquippedBackpackHelper.getStack(player);
            if (backpack.isEmpty()) return;

            // The handler is a view built from the backpack stack, so changes to it only persist
            // through the custom-data write further down.
            IItemHandler handler = BackpackCapabilityProvider.createHandlerFor(backpack, player.registryAccess(), false);
            // A handler that cannot be written slot by slot ends the request, since the changed
            // module could not be stored back.
            if (!(handler instanceof IItemHandlerModifiable mod)) return;

            ItemStack module = handler.getStackInSlot(packet.moduleSlot);
            if (!(module.getItem() instanceof CopperTankItem tank)) return;
            // Ordinary copper tanks are turned away; only tanks that allow hot fluids use this
            // packet.
            if (!tank.allowsHotFluids()) return;

            // Try direct world pickup/place first, otherwise fall back to regular tank processing.
            boolean changed = tryObsidianTankWorldUse(player, module);
            // Only world actions start the cooldown; a successful processTank fallback leaves no
            // stamp.
            if (changed) {
                LAST_WORLD_USE_TICK.put(player.getUUID(), now);
            } else {
                changed = CopperTankItem.processTank(player, module);
            }
            if (!changed) return;

            // The fluid handler changed the module stack itself, so the same stack goes back into
            // its slot.
            mod.setStackInSlot(packet.moduleSlot, module);

            // copyTag gives a mutable copy, and the whole tag is set back as a new CustomData
            // afterwards.
            CompoundTag tag = backpack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
            // The inventory is only re-serialized when the handler is an ItemStackHandler;
            // otherwise the old "Inventory" entry stays as it was.
            if (mod instanceof ItemStackHandler sh) {
                tag.put("Inventory", BackpackCapabilityProvider.serializeInventorySafely(backpack, sh, player.registryAccess()));
            }
            // Both flags are set to true on every successful use.
            tag.putBoolean("DirtyFlag", true);
            tag.putBoolean("SyncFlag", true);
            backpack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
            BackpackItem.refreshEquippedBackpackLite(player);
        });
    }

    /**
     * Uses the fluid capability of the tank stack itself. A stack without it gets no world use, so
     * the caller falls back to processTank.
     */
    private static boolean tryObsidianTankWorldUse(ServerPlayer player, ItemStack tankStack) {
        IFluidHandler fluidHandler = tankStack.getCapability(Capabilities.FluidHandler.ITEM);
        if (fluidHandler == null) return false;

        // Priority:
        // 1) Pick up source fluid if crosshair is on source block.
        // 2) Place stored fluid.
        if (tryPickupSourceFluid(player, fluidHandler)) return true;
        return tryPlaceStoredFluid(player, fluidHandler);
    }

    /**
     * Pickup needs room for exactly one full bucket volume: the simulated fill and the real fill
     * must both take all of it, so a nearly full tank cannot scoop.
     */
    private static boolean tryPickupSourceFluid(ServerPlayer player, IFluidHandler fluidHandler) {
        // SOURCE_ONLY lets the view ray stop on source fluid blocks, not only on solid blocks.
        BlockHitResult hit = Item.getPlayerPOVHitResult(
                player.level(), player, ClipContext.Fluid.SOURCE_ONLY
        );
        if (hit.getType() != HitResult.Type.BLOCK) return false;

        Level level = player.level();
        BlockPos pos = hit.getBlockPos();
        // Both the player's build permission and interaction rights at the hit position are
        // required before anything is changed.
        if (!player.mayBuild() || !level.mayInteract(player, pos)) return false;
        BlockState state = level.getBlockState(pos);
        FluidState fluidState = state.getFluidState();
        if (fluidState.isEmpty() || !fluidState.isSource()) return false;

        FluidStack picked = new FluidStack(fluidState.getType(), FluidType.BUCKET_VOLUME);
        int accepted = fluidHandler.fill(picked, IFluidHandler.FluidAction.SIMULATE);
        if (accepted != FluidType.BUCKET_VOLUME) return false;

        int filled = fluidHandler.fill(picked, IFluidHandler.FluidAction.EXECUTE);
        if (filled != FluidType.BUCKET_VOLUME) return false;

        // A waterlogged block keeps its block and only loses its fluid; any other source becomes
        // air.
        BlockState emptied = state.hasProperty(BlockStateProperties.WATERLOGGED)
                ? state.setValue(BlockStateProperties.WATERLOGGED, false)
                : Blocks.AIR.defaultBlockState();
        boolean removed = level.setBlock(pos, emptied, 11);
        // If the block could not be changed, the same bucket is drained back out, so no fluid is
        // made from nothing.
        if (!removed) {
            fluidHandler.drain(picked, IFluidHandler.FluidAction.EXECUTE);
            return false;
        }

        // The fluid type's own fill sound is used when it has one, otherwise the vanilla bucket
        // sound. A null player lets everyone nearby hear it, including the user.
        var pickupSound = fluidState.getType().getFluidType().getSound(SoundActions.BUCKET_FILL);
        if (pickupSound == null) pickupSound = SoundEvents.BUCKET_FILL;
        level.playSound(null, pos, pickupSound, SoundSource.PLAYERS, 0.7F, 1.0F);
        return true;
    }

    private static boolean tryPlaceStoredFluid(ServerPlayer player, IFluidHandler fluidHandler) {
        BlockHitResult hit = Item.getPlayerPOVHitResult(
                player.level(), player, ClipContext.Fluid.NONE
        );
        if (hit.getType() != HitResult.Type.BLOCK) return false;

        Level level = player.level();
        BlockPos clickedPos = hit.getBlockPos();
        BlockState clickedState = level.getBlockState(clickedPos);
        // A replaceable clicked block, such as tall grass, is filled in place; otherwise the fluid
        // goes into the neighbour on the hit face.
        BlockPos placePos = clickedState.canBeReplaced() ? clickedPos : clickedPos.relative(hit.getDirection());
        // Rights are checked at both the clicked and the placement position, since they can
        // differ.
        if (!player.mayBuild() || !level.mayInteract(player, clickedPos) || !level.mayInteract(player, placePos)) return false;
        BlockState placeState = level.getBlockState(placePos);

        // Only overwrite replaceable spaces (tall grass, flowers, etc.), not full solid blocks.
        if (!placeState.canBeReplaced()) return false;

        FluidStack simulated = fluidHandler.drain(FluidType.BUCKET_VOLUME, IFluidHandler.FluidAction.SIMULATE);
        // Less than a full bucket in the tank means nothing is placed, e.g. 600 units stored gives
        // a 600 drain and a refusal.
        if (simulated.isEmpty() || simulated.getAmount() != FluidType.BUCKET_VOLUME) return false;

        BlockState fluidBlockState = simulated.getFluid().defaultFluidState().createLegacyBlock();
        // A fluid with no block form gives air here and is refused before anything is drained.
        if (fluidBlockState.isAir()) return false;

        FluidStack drained = fluidHandler.drain(FluidType.BUCKET_VOLUME, IFluidHandler.FluidAction.EXECUTE);
        // The real drain must match the simulation in amount, fluid and components; any partial or
        // different result is filled back and the use fails.
        if (drained.isEmpty() || drained.getAmount() != FluidType.BUCKET_VOLUME ||
                !FluidStack.isSameFluidSameComponents(drained, simulated)) {
            if (!drained.isEmpty()) {
                fluidHandler.fill(drained, IFluidHandler.FluidAction.EXECUTE);
            }
            return false;
        }

        // Where the fluid type vaporizes at this spot, the bucket is consumed with the type's
        // vaporize effect, no block is placed, and the use still counts as a change.
        if (drained.getFluid().getFluidType().isVaporizedOnPlacement(level, placePos, drained)) {
            drained.getFluid().getFluidType().onVaporize(player, level, placePos, drained);
            return true;
        }

        boolean placed = level.setBlock(placePos, fluidBlockState, 11);
        // A failed block placement returns the drained bucket to the tank.
        if (!placed) {
            fluidHandler.fill(drained, IFluidHandler.FluidAction.EXECUTE);
            return false;
        }

        var placeSound = drained.getFluid().getFluidType().getSound(SoundActions.BUCKET_EMPTY);
        if (placeSound == null) placeSound = SoundEvents.BUCKET_EMPTY;
        level.playSound(null, placePos, placeSound, SoundSource.PLAYERS, 0.7F, 1.0F);
        return true;
    }
}
