// Stand-in for FML's FMLPaths: the game, config and mods folders (game dir from -Dmodular_backpacks.gameDir, default ./run).
package net.neoforged.fml.loading;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

public enum FMLPaths {
    GAMEDIR(""), CONFIGDIR("config"), MODSDIR("mods");

    private final String relative;

    FMLPaths(String relative) { this.relative = relative; }

    /** The folder, created if missing; re-reads the system property each call. */
    public Path get() {
        Path game = Path.of(System.getProperty("modular_backpacks.gameDir", "run")).toAbsolutePath().normalize();
        Path dir = relative.isEmpty() ? game : game.resolve(relative);
        try {
            return Files.createDirectories(dir);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
