/*
 * Runs server-side jukebox module logic for the backpack a player has equipped. Each player tick,
 * onPlayerTick resolves an item handler, preferring the one from an open BackpackMenu, then for
 * every jukebox module in slots 0 to 3 advances playback and spawns note particles. On login,
 * onPlayerLogin clears saved playback state from those modules and writes the updated inventory
 * back into the backpack's custom data. The annotation registers both static handlers on the mod's
 * event bus.
 */
package it.callefen.modular_backpacks.events;

import it.callefen.modular_backpacks.capability.BackpackCapabilityProvider;
import it.callefen.modular_backpacks.client.menu.BackpackMenu;
import it.callefen.modular_backpacks.compat.EquippedBackpackHelper;
import it.callefen.modular_backpacks.items.BackpackItem;
import it.callefen.modular_backpacks.utils.JukeboxModuleHelper;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemStackHandler;

@EventBusSubscriber(modid = "modular_backpacks")
public final class JukeboxModuleServerEvents {

    private JukeboxModuleServerEvents() {}

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        // Client-side player instances are skipped, so playback and particles run only on the
        // server.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        ItemStack backpack = EquippedBackpackHelper.getStack(player);
        if (!(backpack.getItem() instanceof BackpackItem)) return;

        // While the player has a BackpackMenu open with a handler, that live handler is used so
        // playback changes act on the same items the menu shows. Otherwise a handler is built from
        // the backpack stack.
        IItemHandler backpackHandler = (player.containerMenu instanceof BackpackMenu menu && menu.handler != null)
                ? menu.handler
                : BackpackCapabilityProvider.createHandlerFor(backpack, player.registryAccess(), false);

        // Checks slots 0 to 3, the same range the particle code maps to four positions on the
        // player's back.
        for (int i = 0; i < 4; i++) {
            ItemStack jukeboxStack = backpackHandler.getStackInSlot(i);
            if (!JukeboxModuleHelper.isJukeboxModule(jukeboxStack)) continue;
            tickJukeboxModule(player, backpack, backpackHandler, i, jukeboxStack);
            spawnPlayingJukeboxParticles(player, i, jukeboxStack);
        }
    }

    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        ItemStack backpack = EquippedBackpackHelper.getStack(player);
        if (!(backpack.getItem() instanceof BackpackItem)) return;

        var provider = player.registryAccess();
        ItemStackHandler handler = BackpackCapabilityProvider.createHandlerFor(backpack, provider, false);
        boolean changed = false;
        // Clears playback state on each jukebox module, then puts a copy back into the slot so the
        // handler records the change.
        for (int i = 0; i < 4; i++) {
            ItemStack stack = handler.getStackInSlot(i);
            if (JukeboxModuleHelper.isJukeboxModule(stack)) {
                JukeboxModuleHelper.clearSavedPlaybackState(stack);
                handler.setStackInSlot(i, stack.copy());
                changed = true;
            }
        }

        if (changed) {
            // CustomData is immutable, so the tag is copied, edited and set back on the stack.
            // This happens only when at least one module changed, so a backpack with no jukebox
            // module is left as it was.
            CompoundTag tag = backpack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
            tag.put("Inventory", BackpackCapabilityProvider.serializeInventorySafely(backpack, handler, provider));
            tag.putBoolean("DirtyFlag", true);
            tag.putBoolean("SyncFlag", true);
            backpack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
            BackpackItem.refreshEquippedBackpackLite(player);
        }
    }

    private static void spawnPlayingJukeboxParticles(ServerPlayer player, int moduleSlot, ItemStack jukeboxStack) {
        CompoundTag tag = jukeboxStack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        if (tag == null || !tag.getBoolean("Playing") || tag.getBoolean("Paused")) return;
        if (!(player.level() instanceof ServerLevel level)) return;
        // Limits particles to one every 5 game ticks for each playing module.
        if ((level.getGameTime() % 5L) != 0L) return;

        // Converts body yaw from degrees to radians. At yaw 0, back is (0, -1) and the side axis
        // is (1, 0), so the point lands 0.26 toward negative Z and 0.28 along X.
        float yaw = player.yBodyRot * ((float)Math.PI / 180F);
        double backX = Mth.sin(yaw);
        double backZ = -Mth.cos(yaw);
        double rightX = Mth.cos(yaw);
        double rightZ = Mth.sin(yaw);
        // Places the four slots in a 2x2 layout: even slots on one side and odd slots on the
        // other, with slots 0 and 1 higher at 1.45 and slots 2 and 3 lower at 1.18.
        double sideOffset = moduleSlot % 2 == 0 ? 0.28 : -0.28;
        double backOffset = 0.26;
        double heightOffset = moduleSlot < 2 ? 1.45 : 1.18;
        double x = player.getX() + backX * backOffset + rightX * sideOffset;
        double y = player.getY() + heightOffset;
        double z = player.getZ() + backZ * backOffset + rightZ * sideOffset;
        double noteColor = player.getRandom().nextDouble();
        // With a count of 0, one particle is spawned and the offset arguments, scaled by the last
        // argument, become its motion values. The note particle reads the first of these, the
        // random value, to vary its colour.
        level.sendParticles(ParticleTypes.NOTE, x, y, z, 0, noteColor, 0.12D, 0.0D, 0.5D);
    }

    private static void tickJukeboxModule(ServerPlayer player, ItemStack backpack, IItemHandler backpackHandler, int moduleSlot, ItemStack jukeboxStack) {
        JukeboxModuleHelper.tickPlayback(player, backpack, backpackHandler, moduleSlot, jukeboxStack);
    }
}
