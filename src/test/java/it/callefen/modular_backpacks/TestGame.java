package it.callefen.modular_backpacks;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.launch.Launcher;

/**
 * The running game for tests: the mod started once through the stand-in launcher, as NeoForge
 * starts it, and a fresh player for each test that needs one.
 */
public final class TestGame {
    private static int players;

    private TestGame() {
    }

    public static Launcher game() {
        return Launcher.get();
    }

    /** A new player joins with an empty inventory and becomes the server and client player. */
    public static synchronized ServerPlayer newPlayer() {
        return game().joinPlayer("Player" + (++players));
    }

    public static void tick(int ticks) {
        game().tick(ticks);
    }
}
