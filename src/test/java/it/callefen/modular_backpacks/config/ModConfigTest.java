/*
 * Checks the server-side common config. Loading a TOML file keeps in-range values, resets
 * out-of-range ones to their default and writes the corrected file back. The mod container
 * registers the common spec as the server config and the client spec second.
 */
package it.callefen.modular_backpacks.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import it.callefen.modular_backpacks.TestGame;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ModConfigTest {
    @Test
    void fileValuesAreReadAndKeptInRange(@TempDir Path dir) throws Exception {
        Path file = dir.resolve("modular_backpacks-server.toml");
        // baseBackpackSlots = 100 is out of range, so the test expects the default 12 in its
        // place.
        Files.writeString(file, "[backpack]\nbaseBackpackSlots = 100\nallowRemovingBackpackWithItems = true\n"
                + "[packing]\npackedBackpackCapacity = 1000\n");
        ModConfig.COMMON_SPEC.load(file);

        assertEquals(12, ModConfig.COMMON.baseBackpackSlots.get(), "out of range falls back to the default");
        assertTrue(ModConfig.COMMON.allowRemovingBackpackWithItems.get());
        // packedBackpackCapacity is read through the static Common field, not the COMMON instance.
        assertEquals(1000, ModConfig.Common.packedBackpackCapacity.get());
        assertTrue(Files.readString(file).contains("baseBackpackSlots = 12"), "the corrected file is written back");

        // Back to the defaults, which the other tests expect.
        ModConfig.COMMON_SPEC.load(dir.resolve("defaults.toml"));
        // The temp directory never had defaults.toml written, and loading it must leave
        // allowRemovingBackpackWithItems back at false.
        assertFalse(ModConfig.COMMON.allowRemovingBackpackWithItems.get());
    }

    @Test
    void commonSpecIsRegisteredAsTheServerConfig() {
        List<net.neoforged.fml.config.ModConfig> configs = TestGame.game().container.getConfigs();
        // The file names must come in this order; the spec checks below index 0 as server and 1 as
        // client.
        assertEquals(List.of("modular_backpacks-server.toml", "modular_backpacks-client.toml"),
                configs.stream().map(net.neoforged.fml.config.ModConfig::getFileName).toList());
        assertSame(ModConfig.COMMON_SPEC, configs.get(0).getSpec());
        assertSame(ModConfig.CLIENT_SPEC, configs.get(1).getSpec());
    }
}
