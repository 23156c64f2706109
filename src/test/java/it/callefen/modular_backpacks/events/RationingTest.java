/*
 * Tests the Rationing enchantment on a worn backpack by running a server player through real
 * ticks. The helpers build a player wearing an enchanted backpack and make it eat cooked beef to
 * the end. The reserve is read back from the last sync packet that the loopback network recorded
 * for that player, so every assertion sees the reserve as the client's HUD would.
 */
package it.callefen.modular_backpacks.events;

import static org.junit.jupiter.api.Assertions.assertEquals;

import it.callefen.modular_backpacks.TestGame;
import it.callefen.modular_backpacks.network.packets.SyncRationingReservePacket;
import it.callefen.modular_backpacks.registry.EnchantmentRegistry;
import it.callefen.modular_backpacks.registry.ItemRegistry;

import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.LoopbackNetwork;

import org.junit.jupiter.api.Test;

/** The Rationing enchantment: food eaten beyond the hunger need goes into a reserve, released later. */
class RationingTest {
    /** A fresh player wearing a backpack with Rationing I. */
    private static ServerPlayer rationingPlayer() {
        ServerPlayer player = TestGame.newPlayer();
        ItemStack backpack = new ItemStack(ItemRegistry.BACKPACK.get());
        // Enchantments are registry entries, so level 1 is applied through the holder looked up in
        // the player's registry access.
        backpack.enchant(player.registryAccess().lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(EnchantmentRegistry.RATIONING), 1);
        player.setItemSlot(EquipmentSlot.CHEST, backpack);
        return player;
    }

    /** The player eats one cooked beef (nutrition 8) to the end. */
    private static void eatBeef(ServerPlayer player) {
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.COOKED_BEEF));
        player.startUsingItem(InteractionHand.MAIN_HAND);
        // 32 ticks is the eating time of ordinary food, so the beef is finished and its nutrition
        // applied by the time this returns.
        TestGame.tick(32);
    }

    /** The last reserve the HUD was sent for this player. */
    private static float syncedReserve(ServerPlayer player) {
        // Keeps only this player's reserve packets and reduces them to the last one; if none was
        // sent, the result is 0, which looks the same as a synced reserve of 0.
        return LoopbackNetwork.sent().stream()
                .filter(sent -> sent.player() == player && sent.payload() instanceof SyncRationingReservePacket)
                .map(sent -> ((SyncRationingReservePacket) sent.payload()).reserve())
                .reduce((first, last) -> last).orElse(0.0F);
    }

    @Test
    void eatingBeyondTheHungerNeedFillsTheReserveUpTo20() {
        ServerPlayer player = rationingPlayer();
        // 16 + 8 = 24: 4 points fill hunger to 20 and the other 4 go to the reserve.
        player.getFoodData().setFoodLevel(16);
        eatBeef(player);
        assertEquals(20, player.getFoodData().getFoodLevel());
        assertEquals(4.0F, syncedReserve(player), "8 nutrition, 4 needed");

        // Each further beef adds its 8 points: 4 + 8 + 8 = 20.
        eatBeef(player);
        eatBeef(player);
        assertEquals(20.0F, syncedReserve(player));
    }

    @Test
    void reserveIsReleasedAfterTheNoDamageDelayAndWipedWithoutTheBackpack() {
        ServerPlayer player = rationingPlayer();
        // A new player starts with a full hunger bar, so all 8 points go to the reserve.
        eatBeef(player);
        assertEquals(8.0F, syncedReserve(player));
        player.getFoodData().setFoodLevel(10);
        player.getFoodData().setSaturation(10.0F);
        // The hit starts the delay during which nothing is released.
        player.hurt(player.damageSources().generic(), 1.0F);

        TestGame.tick(239);
        assertEquals(10, player.getFoodData().getFoodLevel(), "still within 240 ticks of the damage");
        // 279 ticks after the hit the delay is over: one point moves from the reserve to hunger, 8
        // − 1 = 7.
        TestGame.tick(40);
        assertEquals(11, player.getFoodData().getFoodLevel(), "saturation is full, so a point of hunger");
        assertEquals(7.0F, syncedReserve(player));

        player.setItemSlot(EquipmentSlot.CHEST, ItemStack.EMPTY);
        // Without the backpack, the next tick syncs an empty reserve.
        TestGame.tick(1);
        assertEquals(0.0F, syncedReserve(player));
    }
}
