/*
 * Plays a jukebox module from the worn backpack and checks what the server's player tick does with
 * it. It sends PLAY sync packets to players within range, spawns note particles every 5 ticks and
 * moves on to the next disc when one ends. The listener helper joins extra players at chosen x
 * positions, and playsOf counts their logged PLAY packets. Those players are removed in finally so
 * later tests see only the default player.
 */
package it.callefen.modular_backpacks.events;

import static org.junit.jupiter.api.Assertions.assertEquals;

import it.callefen.modular_backpacks.TestGame;
import it.callefen.modular_backpacks.capability.BackpackCapabilityProvider;
import it.callefen.modular_backpacks.capability.JukeboxModuleCapability;
import it.callefen.modular_backpacks.network.packets.JukeboxModuleButtonPacket;
import it.callefen.modular_backpacks.network.packets.SyncJukeboxModulePlaybackPacket;
import it.callefen.modular_backpacks.network.packets.ToggleBackpackPacket;
import it.callefen.modular_backpacks.network.packets.ToggleModuleTabPacket;
import it.callefen.modular_backpacks.registry.ItemRegistry;

import com.mojang.authlib.GameProfile;

import java.util.List;
import java.util.UUID;
import java.util.stream.Stream;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.LoopbackNetwork;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;

/** A jukebox module playing in the worn backpack, ticked by the server's player tick. */
class JukeboxServerTest {
    /** Another player joins the same world at this x. */
    private static ServerPlayer listener(String name, double x) {
        // The UUID is derived from the name's bytes, so the same name always gives the same id.
        ServerPlayer other = new ServerPlayer(TestGame.game().server, TestGame.game().level, new GameProfile(UUID.nameUUIDFromBytes(name.getBytes()), name));
        TestGame.game().server.getPlayerList().placeNewPlayer(other);
        // Registering with the loopback network makes packets sent to this player appear in the
        // sent log.
        LoopbackNetwork.addPlayer(other);
        other.moveTo(x, 0.0D, 0.0D);
        return other;
    }

    /** How many PLAY packets of this disc slot each of the players received. */
    private static List<Long> playsOf(int disc, ServerPlayer... players) {
        // For each player in argument order, counts the logged PLAY packets for that disc slot
        // that were addressed to that exact player object.
        return Stream.of(players).map(player -> LoopbackNetwork.sent().stream()
                .filter(sent -> sent.player() == player && sent.payload() instanceof SyncJukeboxModulePlaybackPacket packet
                        && packet.action() == SyncJukeboxModulePlaybackPacket.PlaybackAction.PLAY && packet.selectedDisc() == disc)
                .count()).toList();
    }

    @Test
    void playbackSendsNotesAndMovesToTheNextDiscForNearbyPlayers() {
        ServerPlayer player = TestGame.newPlayer();
        ItemStack jukebox = new ItemStack(Items.JUKEBOX);
        JukeboxModuleCapability discs = new JukeboxModuleCapability(jukebox, player.registryAccess());
        discs.setStackInSlot(0, new ItemStack(Items.MUSIC_DISC_13));
        discs.setStackInSlot(1, new ItemStack(Items.MUSIC_DISC_CAT));
        ItemStack backpack = new ItemStack(ItemRegistry.BACKPACK.get());
        BackpackCapabilityProvider.createHandlerFor(backpack, player.registryAccess()).setStackInSlot(0, jukebox);
        player.setItemSlot(EquipmentSlot.CHEST, backpack);
        ServerPlayer near = listener("Near", 20.0D);
        ServerPlayer far = listener("Far", 100.0D);
        try {
            // The log is cleared so the counts only include packets from this test.
            LoopbackNetwork.clearLog();
            // Open the backpack, select module tab 0, then press PLAY; the button packet needs the
            // menu and tab set first.
            PacketDistributor.sendToServer(new ToggleBackpackPacket(true));
            PacketDistributor.sendToServer(new ToggleModuleTabPacket(0));
            PacketDistributor.sendToServer(new JukeboxModuleButtonPacket(JukeboxModuleButtonPacket.Action.PLAY));
            // Disc slot 0 starts: the wearer and the listener at x 20 each get one PLAY, and the
            // listener at x 100 gets none.
            assertEquals(List.of(1L, 1L, 0L), playsOf(0, player, near, far));
            // The menu is closed before ticking, so the notes and the disc change below come from
            // the tick, not from the open menu.
            player.closeContainer();

            // The particle count is taken first so that only particles spawned during the next 10
            // ticks are counted, giving 2 notes.
            int particles = TestGame.game().level.getSpawnedParticles().size();
            TestGame.tick(10);
            assertEquals(2, TestGame.game().level.getSpawnedParticles().stream().skip(particles)
                    .filter(particle -> particle.options() == ParticleTypes.NOTE).count(), "a note every 5 ticks");

            // 178 × 20 = 3560 ticks, 178 seconds at 20 ticks per second. After this, disc slot 1
            // must have been sent once to the wearer and the near listener only.
            TestGame.tick(178 * 20);
            assertEquals(List.of(1L, 1L, 0L), playsOf(1, player, near, far), "disc 13 ended, cat plays");
        } finally {
            for (ServerPlayer other : List.of(near, far)) {
                TestGame.game().server.getPlayerList().remove(other);
                LoopbackNetwork.removePlayer(other);
            }
        }
    }
}
