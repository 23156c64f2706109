package it.callefen.modular_backpacks.events;

import it.callefen.modular_backpacks.advancements.ModTriggers;
import it.callefen.modular_backpacks.capability.BackpackCapabilityProvider;
import it.callefen.modular_backpacks.capability.ModAttachments;
import it.callefen.modular_backpacks.compat.EquippedBackpackHelper;
import it.callefen.modular_backpacks.compat.curios.CuriosCommonCompat;
import it.callefen.modular_backpacks.config.ModConfig;
import it.callefen.modular_backpacks.items.BackpackItem;
import it.callefen.modular_backpacks.items.BagOWindItem;
import it.callefen.modular_backpacks.items.FarmingPotItem;
import it.callefen.modular_backpacks.network.Networking;
import it.callefen.modular_backpacks.network.packets.ClientboundSyncSelectedModuleSlotPacket;
import it.callefen.modular_backpacks.utils.ClimbingHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.AddReloadListenerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.items.IItemHandler;

/**
 * Server-side game events that belong to no single feature class: the climbing and Bag o' Wind
 * ticks, the selected-module sync, the dyed backpack trigger, and the farming pot's recipe cache,
 * dropped whenever the server's data is (re)loaded.
 */
@EventBusSubscriber(modid = "modular_backpacks", bus = EventBusSubscriber.Bus.GAME)
public final class CommonEvents {

    /**
     * Ticks of sneaking for a full Bag o' Wind charge (2 seconds). The client bar shows it in five
     * segments of 8 ticks, through BackpackItem.getBagOWindMaxCharge.
     */
    public static final int BAG_O_WIND_MAX_CHARGE = 40;

    /**
     * CUSTOM_DATA key on the worn backpack, read back by BackpackItem.getBagOWindCharge. It sits on
     * the stack rather than on the player because the stack is what already reaches the client.
     */
    private static final String BAG_O_WIND_CHARGE_KEY = "BagOWindCharge";

    /**
     * Horizontal speed of a full-charge dash, in blocks per tick, and the lift that comes with it.
     * The lift takes the player off the ground: ground friction would otherwise stop a purely
     * horizontal push within a few blocks.
     */
    private static final double BAG_O_WIND_DASH_SPEED = 1.4D;
    private static final double BAG_O_WIND_DASH_LIFT = 0.45D;

    /**
     * The client zeroes its axes the moment sneak is let go, so that zero update and the sneak
     * release reach the server together, in either order. A direction dropped no more than this
     * many ticks before the release still counts.
     */
    private static final long BAG_O_WIND_INPUT_GRACE_TICKS = 2L;
    private static final long STILL_HELD = Long.MAX_VALUE;

    /**
     * Last non-zero direction each player sent, with the game time it was dropped, or STILL_HELD.
     * Server thread only.
     */
    private static final Map<UUID, WindInput> BAG_O_WIND_INPUT = new HashMap<>();

    private record WindInput(float forward, float strafe, long droppedAt) {
    }

    private CommonEvents() {
    }

    /**
     * forward is +1 for the forward key and -1 for back; strafe is +1 for right and -1 for left.
     * The client sends values only while sneaking, and only when they change.
     */
    public static void setBagOWindInput(ServerPlayer player, float forward, float strafe) {
        UUID id = player.getUUID();
        if (forward == 0.0F && strafe == 0.0F) {
            WindInput last = BAG_O_WIND_INPUT.get(id);
            if (last != null && last.droppedAt() == STILL_HELD) {
                BAG_O_WIND_INPUT.put(id, new WindInput(last.forward(), last.strafe(), player.level().getGameTime()));
            }
            return;
        }
        BAG_O_WIND_INPUT.put(id, new WindInput(forward, strafe, STILL_HELD));
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        ClimbingHelper.tickPlayer(player);
        tickBagOWind(player);
    }

    /**
     * Charges by one per tick of sneaking (on the ground only, when bagOWindChargeRequiresGround is
     * set) up to the max, and spends the whole charge in one dash on the first tick without sneak.
     */
    private static void tickBagOWind(ServerPlayer player) {
        EquippedBackpackHelper.EquippedBackpack equipped = EquippedBackpackHelper.find(player);
        if (equipped.isEmpty()) {
            return;
        }

        ItemStack backpack = equipped.stack();
        int charge = backpack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag()
                .getInt(BAG_O_WIND_CHARGE_KEY);
        boolean sneaking = player.isShiftKeyDown();
        // The common case returns here, before the module slots are read.
        if (!sneaking && charge <= 0) {
            return;
        }

        // A charge left over after the module was removed is cleared, so it can neither fire
        // later nor keep the bar on screen.
        if (!hasBagOWind(player, backpack)) {
            if (charge > 0) {
                setBagOWindCharge(player, equipped, 0);
            }
            return;
        }

        if (sneaking) {
            boolean canCharge = !ModConfig.COMMON.bagOWindChargeRequiresGround.get() || player.onGround();
            if (canCharge && charge < BAG_O_WIND_MAX_CHARGE) {
                setBagOWindCharge(player, equipped, charge + 1);
            }
            return;
        }

        dash(player, (double) Math.min(charge, BAG_O_WIND_MAX_CHARGE) / BAG_O_WIND_MAX_CHARGE);
        setBagOWindCharge(player, equipped, 0);
    }

    private static boolean hasBagOWind(ServerPlayer player, ItemStack backpack) {
        IItemHandler handler = BackpackCapabilityProvider.createHandlerFor(backpack, player.registryAccess(), false);
        // Only the first four slots hold modules.
        for (int i = 0; i < Math.min(4, handler.getSlots()); i++) {
            if (handler.getStackInSlot(i).getItem() instanceof BagOWindItem) {
                return true;
            }
        }
        return false;
    }

    /**
     * Pushes the player along the last input direction, turned by their yaw; with no recent input
     * the push goes straight ahead. power runs from 0 to 1.
     */
    private static void dash(ServerPlayer player, double power) {
        float forward = 1.0F;
        float strafe = 0.0F;
        WindInput input = BAG_O_WIND_INPUT.remove(player.getUUID());
        if (input != null && (input.droppedAt() == STILL_HELD
                || player.level().getGameTime() - input.droppedAt() <= BAG_O_WIND_INPUT_GRACE_TICKS)) {
            forward = input.forward();
            strafe = input.strafe();
        }

        // Facing yaw 0 looks along +Z, with the player's right towards -X.
        float yaw = player.getYRot() * Mth.DEG_TO_RAD;
        double sin = Mth.sin(yaw);
        double cos = Mth.cos(yaw);
        Vec3 direction = new Vec3(-sin * forward - cos * strafe, 0.0D, cos * forward - sin * strafe);
        if (direction.lengthSqr() < 1.0e-4D) {
            direction = new Vec3(-sin, 0.0D, cos);
        }
        direction = direction.normalize().scale(BAG_O_WIND_DASH_SPEED * power);

        Vec3 motion = player.getDeltaMovement();
        player.setDeltaMovement(direction.x, Math.max(motion.y, BAG_O_WIND_DASH_LIFT * power), direction.z);
        // Makes the server send the new velocity to the client.
        player.hurtMarked = true;
        player.fallDistance = 0.0F;
    }

    /**
     * Writes the worn backpack the way BackpackMenu does: change the live stack, then put a copy
     * back where it is worn so the change is noticed and synced. Replacing the chest stack with an
     * equal copy plays no equip sound. A charge of 0 removes the key, which reads as 0.
     */
    private static void setBagOWindCharge(ServerPlayer player, EquippedBackpackHelper.EquippedBackpack equipped, int charge) {
        ItemStack backpack = equipped.stack();
        CompoundTag tag = backpack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        if (charge > 0) {
            tag.putInt(BAG_O_WIND_CHARGE_KEY, charge);
        } else {
            tag.remove(BAG_O_WIND_CHARGE_KEY);
        }
        backpack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));

        if (equipped.location() == EquippedBackpackHelper.BackpackLocation.CHEST) {
            player.setItemSlot(EquipmentSlot.CHEST, backpack.copy());
        } else if (ModList.get().isLoaded("curios")) {
            CuriosCommonCompat.setEquippedBackpack(player, backpack);
        }
    }

    @SubscribeEvent
    public static void onAddReloadListeners(AddReloadListenerEvent event) {
        event.addListener((ResourceManagerReloadListener) resourceManager -> FarmingPotItem.invalidateRecipeCache());
    }

    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            syncSelectedModuleSlot(player);
        }
    }

    @SubscribeEvent
    public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            syncSelectedModuleSlot(player);
        }
    }

    @SubscribeEvent
    public static void onPlayerChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            syncSelectedModuleSlot(player);
        }
    }

    /**
     * The attachment is saved with the player and survives death, but the client's copy in
     * ModuleSelectionHandler starts at its default, so it is sent whenever the client may have
     * lost it.
     */
    private static void syncSelectedModuleSlot(ServerPlayer player) {
        int slot = player.getData(ModAttachments.SELECTED_MODULE_SLOT).getSelectedSlot();
        Networking.sendToPlayer(new ClientboundSyncSelectedModuleSlotPacket(slot), player);
    }

    /**
     * BackpackDyeRecipe writes "backpack_dye" onto its result, so a crafted backpack carrying the
     * key was just dyed. The event also fires on the client, hence the ServerPlayer check.
     */
    @SubscribeEvent
    public static void onItemCrafted(PlayerEvent.ItemCraftedEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        ItemStack result = event.getCrafting();
        if (result.getItem() instanceof BackpackItem
                && result.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag()
                        .contains("backpack_dye", Tag.TAG_INT)) {
            ModTriggers.DYED_BACKPACK.get().trigger(player);
        }
    }
}
