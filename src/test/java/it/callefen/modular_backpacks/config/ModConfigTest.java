package it.callefen.modular_backpacks.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ModConfigTest {
    @Test
    void specGivesDefaultsAndKeepsFileValuesInRange(@TempDir Path dir) throws Exception {
        assertEquals(12, ModConfig.COMMON.baseBackpackSlots.get());
        assertEquals(768, ModConfig.Common.packedBackpackCapacity.get());
        assertFalse(ModConfig.CLIENT.showBagOWindChargeBar.get());

        Path file = dir.resolve("modular_backpacks-server.toml");
        Files.writeString(file, "[backpack]\nbaseBackpackSlots = 100\nallowRemovingBackpackWithItems = true\n"
                + "[packing]\npackedBackpackCapacity = 1000\n");
        ModConfig.COMMON_SPEC.load(file);

        assertEquals(12, ModConfig.COMMON.baseBackpackSlots.get(), "out of range falls back to the default");
        assertTrue(ModConfig.COMMON.allowRemovingBackpackWithItems.get());
        assertEquals(1000, ModConfig.Common.packedBackpackCapacity.get());
        assertTrue(Files.readString(file).contains("baseBackpackSlots = 12"), "the corrected file is written back");

        // Back to the defaults, which the other tests expect.
        ModConfig.COMMON_SPEC.load(dir.resolve("defaults.toml"));
        assertFalse(ModConfig.COMMON.allowRemovingBackpackWithItems.get());
    }
}
