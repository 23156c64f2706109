/*
 * Checks what the mod registers and generates, and how the game behaves when started in a separate
 * JVM. The in-process tests read TestGame's record of registrations, the level's data-driven
 * registries and the creative tab. launch() runs a child java process with the test classpath and
 * a fresh game folder. This class's main() is the entry point that one of those children runs.
 */
package it.callefen.modular_backpacks.registry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import it.callefen.modular_backpacks.TestGame;
import it.callefen.modular_backpacks.compat.cobblemon.PokedexModuleHeldLayer;
import it.callefen.modular_backpacks.config.ModConfig;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.armortrim.TrimPattern;
import net.minecraft.world.item.enchantment.Enchantment;
import net.neoforged.fml.launch.Launcher;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RegistrationTest {
    /**
     * Keeps only the path of each id the mod registered in the named registry; a registry it
     * registered nothing in gives an empty list.
     */
    private static List<String> ids(Map<ResourceLocation, List<ResourceLocation>> registered, String registry) {
        return registered.getOrDefault(ResourceLocation.parse(registry), List.of()).stream().map(ResourceLocation::getPath).toList();
    }

    @Test
    void modRegistersEveryEntryUnderItsId() {
        Map<ResourceLocation, List<ResourceLocation>> registered = TestGame.game().registered();

        // Items are checked by count and a sample of ids. Every other registry is compared whole,
        // so any added entry there changes the expected list.
        assertEquals(29, ids(registered, "item").size());
        assertTrue(ids(registered, "item").containsAll(List.of("backpack", "echo_pouch", "glider", "bag_o_wind", "ancient_sieve", "climbing_gear")));
        assertEquals(List.of("modular_backpacks_tab"), ids(registered, "creative_mode_tab"));
        assertEquals(List.of("backpack_menu"), ids(registered, "menu"));
        assertEquals(List.of("packopen", "sift", "toolboxswap"), ids(registered, "sound_event"));
        assertEquals(List.of("backpack_dye", "backpack_trim_smithing", "farming"), ids(registered, "recipe_serializer"));
        assertEquals(List.of("farming"), ids(registered, "recipe_type"));
        assertEquals(List.of("copper_tank_fluid"), ids(registered, "data_component_type"));
        assertEquals(List.of("backpack"), ids(registered, "armor_material"));
        assertEquals(List.of("dyed_backpack"), ids(registered, "trigger_type"));
        assertEquals(List.of("bag_o_wind_vault", "linking_book"), ids(registered, "neoforge:global_loot_modifier_serializers"));
        assertEquals(List.of("module_enabled"), ids(registered, "neoforge:condition_codecs"));
        assertEquals(List.of("echo_pouch_inventory", "selected_module_slot"), ids(registered, "neoforge:attachment_types"));
        // The backpack's armour material gives 2 defence in the chestplate slot.
        assertEquals(2, BackpackArmorMaterial.BACKPACK.value().getDefense(ArmorItem.Type.CHESTPLATE));
    }

    @Test
    void generatedDataHoldsTheHorizonTrimAndTheEnchantments() {
        RegistryAccess access = TestGame.game().level.registryAccess();
        // Trim patterns and enchantments come from generated data, not code registration, so they
        // are read from the live level's registry access.
        TrimPattern horizon = access.registryOrThrow(Registries.TRIM_PATTERN).get(TrimPatternRegistry.HORIZON);
        assertTrue(new ItemStack(ItemRegistry.HORIZON_ARMOR_TRIM_SMITHING_TEMPLATE.get()).is(horizon.templateItem()));

        Registry<Enchantment> enchantments = access.registryOrThrow(Registries.ENCHANTMENT);
        // Maximum levels in order: linking 1, packing 1, rationing 2, back protection 4.
        assertEquals(List.of(1, 1, 2, 4), Stream.of(EnchantmentRegistry.LINKING, EnchantmentRegistry.PACKING,
                EnchantmentRegistry.RATIONING, EnchantmentRegistry.BACK_PROTECTION).map(k -> enchantments.get(k).getMaxLevel()).toList());
        Holder<Enchantment> linking = enchantments.getHolderOrThrow(EnchantmentRegistry.LINKING);
        assertEquals(4, linking.value().getAnvilCost());
        assertEquals(10, enchantments.get(EnchantmentRegistry.BACK_PROTECTION).getWeight());
        assertTrue(linking.value().canEnchant(new ItemStack(ItemRegistry.BACKPACK.get())), "enchantable/backpack tag from data");
        assertFalse(Enchantment.areCompatible(linking, enchantments.getHolderOrThrow(EnchantmentRegistry.PACKING)), "exclusive_set/packing_linking");
    }

    @Test
    void creativeTabListsWhatTheFlagsAllow() {
        TestGame.game();
        assertEquals(29, CreativeTabRegistry.TAB.get().listDisplayItems().size(), "every item with the default flags");
        ModConfig.COMMON.enableGlider.set(false);
        ModConfig.COMMON.enablePouch.set(false);
        try {
            List<ItemStack> listed = CreativeTabRegistry.TAB.get().listDisplayItems();
            // Disabling the glider and the pouch removes exactly those two, taking 29 items down
            // to 27.
            assertEquals(27, listed.size());
            assertTrue(listed.get(0).is(ItemRegistry.BACKPACK.get()));
            assertTrue(listed.get(5).is(ItemRegistry.LATCHED_POUCH.get()), "optional items follow the five fixed ones");
            assertFalse(listed.stream().anyMatch(s -> s.is(ItemRegistry.GLIDER.get()) || s.is(ItemRegistry.POUCH.get())));
        } finally {
            ModConfig.COMMON.enableGlider.set(true);
            ModConfig.COMMON.enablePouch.set(true);
        }
    }

    /** Starts the game in a process of its own on the given game folder (JVM options, then the main class) and returns what it printed. */
    private static String launch(Path game, String... command) throws Exception {
        Path out = game.resolve("out.txt");
        // The child uses this JVM's java binary and classpath and gets the game folder as a system
        // property; the caller's arguments follow, JVM options before the main class.
        List<String> line = new java.util.ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
                System.getProperty("java.class.path"), "-Dmodular_backpacks.gameDir=" + game));
        line.addAll(List.of(command));
        Process process = new ProcessBuilder(line)
                .directory(game.toFile()).redirectErrorStream(true).redirectOutput(out.toFile()).start();
        int exit = process.waitFor();
        // A non-zero exit fails the test with the child's whole output as the message.
        assertEquals(0, exit, Files.readString(out));
        return Files.readString(out);
    }

    @Test
    void legacyCommonConfigIsCopiedOnceAndNeverOverAServerFile(@TempDir Path game) throws Exception {
        Path legacy = Files.createDirectories(game.resolve("config")).resolve("modular_backpacks-common.toml");
        Path server = game.resolve("config/modular_backpacks-server.toml");
        Files.writeString(legacy, "[backpack]\nbaseBackpackSlots = 20\n");
        // The first launch must copy the legacy common file into the absent server file.
        launch(game, Launcher.class.getName());
        assertTrue(Files.readString(server).contains("baseBackpackSlots = 20"), "the copy is the file the server config loads");

        // The legacy file now says 25, but the second launch finds the server file already present
        // and must leave the 20 in place.
        Files.writeString(legacy, "[backpack]\nbaseBackpackSlots = 25\n");
        launch(game, Launcher.class.getName());
        assertTrue(Files.readString(server).contains("baseBackpackSlots = 20"), "an existing server file is never overwritten");
    }

    /** The start, mixins woven, with none of the optional mods (run by the next test in a process of its own), then ticks and a frame of the player. */
    public static void main(String[] args) {
        Launcher game = Launcher.get();
        // Ten game ticks, then one client tick, one entity render of the local player at the
        // origin and one frame, so load, tick and render paths all run in the child.
        game.tick(10);
        game.minecraft.tick();
        game.minecraft.getEntityRenderDispatcher().render(game.minecraft.player, 0, 0, 0, 0, 0, new PoseStack(),
                game.minecraft.renderBuffers().bufferSource(), 0xF000F0);
        game.minecraft.renderFrame(0);
    }

    @Test
    void withoutTheOptionalModsNoCompatCodeRunsAndNothingLogsAnError(@TempDir Path game) throws Exception {
        // The stubs jar is looked up by name on this JVM's classpath; orElseThrow fails the test
        // if it is absent.
        String stubs = Stream.of(System.getProperty("java.class.path").split(java.io.File.pathSeparator))
                .filter(entry -> entry.contains("modular-backpacks-stubs")).findFirst().orElseThrow();
        // -Xlog:class+init=info makes the JVM print a line tagged [class,init] for each class
        // initialised, which the assertions below filter on.
        String output = launch(game, "-javaagent:" + stubs, "-Xlog:class+init=info", RegistrationTest.class.getName());
        // Every other output line counts as logged output, so the child must print nothing besides
        // class-initialisation lines.
        assertEquals(List.of(), output.lines().filter(line -> !line.contains("[class,init]")).toList(), "nothing is logged");
        // No class of an optional mod is initialised (the launcher's class scan only reads the @JeiPlugin annotation).
        assertEquals(List.of(), output.lines().filter(line -> line.matches(
                ".*Initializing '(top/theillusivec4|mezz/jei|com/cobblemon|gg/moonflower|noobanidus|sereneseasons|com/simibubi|dev/lambdaurora)/.*")
                && !line.contains("/JeiPlugin'")).toList());
        // In this process, no player skin renderer may carry a PokedexModuleHeldLayer; each is
        // cast to LivingEntityRenderer to read its layers.
        assertFalse(TestGame.game().minecraft.getEntityRenderDispatcher().getSkinMap().values().stream().anyMatch(renderer ->
                ((LivingEntityRenderer<?, ?>) renderer).layers().stream().anyMatch(PokedexModuleHeldLayer.class::isInstance)), "no Pokedex layer");
    }
}
