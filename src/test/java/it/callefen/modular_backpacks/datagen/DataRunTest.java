/*
 * Runs data generation into a temp directory and spot-checks three outputs: the pouch recipe's
 * condition, the echo pouch's item-model overrides and the linking enchantment's exclusive set. It
 * then compares every generated file under data, except advancement files, plus the trim materials
 * asset, with the class-path resource at the same relative path. Each file must be present and
 * match as text.
 */
package it.callefen.modular_backpacks.datagen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import it.callefen.modular_backpacks.TestGame;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import net.neoforged.fml.launch.DataLoader;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The data run writes the generated data, and what is committed of it is what it writes. */
class DataRunTest {
    /**
     * Parses the whole file as JSON and throws if the top level is not an object.
     */
    private static JsonObject read(Path file) throws IOException {
        return JsonParser.parseString(Files.readString(file)).getAsJsonObject();
    }

    @Test
    void dataRunWritesConditionalRecipesItemModelsAndEnchantments(@TempDir Path out) throws IOException {
        DataLoader.runData(TestGame.game(), out);

        Path data = out.resolve("data/modular_backpacks");
        // The pouch recipe must carry exactly one condition, of type module_enabled for the pouch
        // module.
        assertEquals("[{\"type\":\"modular_backpacks:module_enabled\",\"module\":\"pouch\"}]",
                read(data.resolve("recipe/pouch.json")).get("neoforge:conditions").toString());
        assertEquals(1, read(out.resolve("assets/modular_backpacks/models/item/echo_pouch.json")).getAsJsonArray("overrides").size(),
                "the linked override, once");
        assertEquals("#modular_backpacks:exclusive_set/packing_linking", read(data.resolve("enchantment/linking.json")).get("exclusive_set").getAsString());

        // The committed generated data (on the class path from src/generated/resources) is up to date.
        List<Path> committed;
        try (Stream<Path> files = Files.walk(out.resolve("data"))) {
            // Any path containing "advancement" anywhere is skipped. The trim materials file lives
            // under assets, so it is added by hand.
            committed = Stream.concat(files.filter(f -> Files.isRegularFile(f) && !f.toString().contains("advancement")),
                    Stream.of(out.resolve("assets/modular_backpacks/backpack_trim_materials.json"))).toList();
        }
        for (Path file : committed) {
            // Backslashes are turned into forward slashes so the resource name is valid on Windows
            // paths too.
            try (InputStream in = DataRunTest.class.getResourceAsStream("/" + out.relativize(file).toString().replace('\\', '/'))) {
                // A null stream means the generated file has no committed copy on the class path.
                assertNotNull(in, "committed: " + file);
                assertEquals(Files.readString(file), new String(in.readAllBytes(), StandardCharsets.UTF_8), file.toString());
            }
        }
    }
}
