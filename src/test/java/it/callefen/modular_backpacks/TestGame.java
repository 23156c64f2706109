package it.callefen.modular_backpacks;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.neoforged.fml.launch.Launcher;

import org.junit.jupiter.api.extension.BeforeAllCallback;
import org.junit.jupiter.api.extension.ExtensionContext;

/**
 * The running game for tests: the mod started once through the stand-in launcher, as NeoForge
 * starts it, and a fresh player for each test that needs one. Registered for every test class
 * (junit-platform.properties), so the game runs before any test touches a registry.
 */
public final class TestGame implements BeforeAllCallback {
    private static int players;

    @Override
    public void beforeAll(ExtensionContext context) {
        game();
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

    /** Puts the entity in the player's world at its feet, where the player's next tick touches it. */
    public static <T extends Entity> T atFeetOf(ServerPlayer player, T entity) {
        entity.setPos(player.getX(), player.getY(), player.getZ());
        player.level().addFreshEntity(entity);
        return entity;
    }
}
