/*
 * Runs the mod's Cobblemon integration inside a test game. It checks that each player's party ball
 * ids reach the clients, and that holding a key with a Pokedex worn as a module opens Cobblemon's
 * scan on the client and relays its start and stop. The tests read the client-side state classes
 * and the packets logged by LoopbackNetwork. They tick the game, and sleep real time where the
 * code under test waits on the clock.
 */
package it.callefen.modular_backpacks.compat;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import it.callefen.modular_backpacks.TestGame;
import it.callefen.modular_backpacks.compat.cobblemon.ClientboundPartyBallStatePacket;
import it.callefen.modular_backpacks.compat.cobblemon.ClientboundPokedexModuleStatePacket;
import it.callefen.modular_backpacks.compat.cobblemon.CobblemonPartyBallClientState;
import it.callefen.modular_backpacks.compat.cobblemon.CobblemonPokedexScanClient;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.pokeball.PokeBalls;
import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.client.pokedex.PokedexType;
import com.cobblemon.mod.common.pokedex.scanner.PokedexUsageContext;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.cobblemon.mod.common.util.PlayerExtensionsKt;
import com.mojang.authlib.GameProfile;

import java.util.List;
import java.util.UUID;
import java.util.stream.Stream;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.LoopbackNetwork;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** Cobblemon loaded: the party's balls and the Pokedex module's scan. */
class CobblemonCompatTest {
    @Test
    void thePartyBallsReachTheClient() {
        ServerPlayer player = TestGame.newPlayer();
        // Six empty strings, one per party place, are already on the client right after login,
        // before any Pokemon is added.
        assertArrayEquals(new String[]{"", "", "", "", "", ""}, CobblemonPartyBallClientState.getPartyBalls(player.getUUID()), "sent at login");

        Pokemon pokemon = new Pokemon();
        pokemon.setCaughtBall(PokeBalls.getPokeBall(ResourceLocation.fromNamespaceAndPath("cobblemon", "great_ball")));
        // Adding to the stored party is enough; after five ticks place 0 on the client must show
        // the ball's path without its namespace.
        Cobblemon.INSTANCE.getStorage().getParty(player.getUUID(), player.registryAccess()).add(pokemon);
        TestGame.tick(5);
        assertEquals("great_ball", CobblemonPartyBallClientState.getPartyBalls(player.getUUID())[0]);
    }

    @Test
    void aPlayerWhoJoinsLaterAndOneAlreadyThereEachReceiveTheOthersBallsAsTheyStartTrackingEachOther() {
        // A second player built by hand with a name-based UUID, placed on the server and added to
        // the loopback network so packets to it are logged; finally removes it again.
        ServerPlayer first = new ServerPlayer(TestGame.game().server, TestGame.game().level, new GameProfile(UUID.nameUUIDFromBytes("Trainer".getBytes()), "Trainer"));
        TestGame.game().server.getPlayerList().placeNewPlayer(first);
        LoopbackNetwork.addPlayer(first);
        try {
            // Clearing the log first means only packets caused by the second login are counted
            // below.
            LoopbackNetwork.clearLog();
            ServerPlayer second = TestGame.newPlayer();
            // For each of the two players, counts the party ball packets sent to it about the
            // other one; both counts must be 2.
            assertEquals(List.of(2L, 2L), Stream.of(second, first).map(viewer -> LoopbackNetwork.sent().stream()
                    .filter(sent -> sent.player() == viewer && sent.payload() instanceof ClientboundPartyBallStatePacket state
                            && state.playerUuid().equals((viewer == first ? second : first).getUUID())).count()).toList(),
                    "each has the other's balls once at login, once as it starts tracking the other");
        } finally {
            TestGame.game().server.getPlayerList().remove(first);
            LoopbackNetwork.removePlayer(first);
        }
    }

    @Test
    void holdingTheKeyOnAPokedexModuleScansAndTheStateIsRelayed() throws InterruptedException {
        ServerPlayer player = TestGame.newPlayer();
        TestGame.wear(player, new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("cobblemon", "pokedex_blue"))));
        PokedexUsageContext scan = CobblemonClient.INSTANCE.getPokedexUsageContext();
        TestGame.tick(1);

        // Pressing without releasing keeps the key held across the ticks and the 210 ms sleep that
        // follow.
        TestGame.press(GLFW.GLFW_KEY_LEFT_ALT);
        try {
            TestGame.tick(1);
            Thread.sleep(210);
            TestGame.tick(1);
            // A logged state packet for this player with active set shows the start was relayed.
            assertTrue(LoopbackNetwork.sent().stream().anyMatch(sent -> sent.payload() instanceof ClientboundPokedexModuleStatePacket state
                    && state.playerUuid().equals(player.getUUID()) && state.active()), "held past the hold threshold: relayed to the clients");
            TestGame.tick(5);
            assertTrue(scan.getScanningGuiOpen());
            assertEquals(PokedexType.BLUE, scan.getType());
            assertTrue(PlayerExtensionsKt.isUsingPokedex(TestGame.client().player), "Cobblemon sees a Pokedex in use");
            // The overlay frame counter must rise by exactly one over one rendered frame.
            int frames = scan.getOverlayFrames();
            TestGame.frame();
            assertEquals(frames + 1, scan.getOverlayFrames(), "the scan overlay, drawn once a frame");
        } finally {
            // Released in finally, so the key is not left held for later tests if an assertion
            // fails.
            TestGame.release(GLFW.GLFW_KEY_LEFT_ALT);
        }
        // One tick after the release, both the client scan and the backpack's scanning state must
        // be off.
        TestGame.tick(1);
        assertFalse(scan.getScanningGuiOpen());
        assertFalse(CobblemonPokedexScanClient.isBackpackPokedexScanning(player), "the stop is relayed too");
    }
}
