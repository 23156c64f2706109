/*
 * Loads a farming recipe from JSON text into the server's RecipeManager and checks the parsed
 * FarmingPotRecipe. load() registers the recipe under a fixed id, finds it among all recipes of
 * the farming type, and removes it again. Each test therefore works on a fresh parse and leaves
 * the manager as it was.
 */
package it.callefen.modular_backpacks.recipe;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;

import io.netty.buffer.Unpooled;

import it.callefen.modular_backpacks.TestGame;
import it.callefen.modular_backpacks.registry.ModRecipeSerializers;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeManager;

import org.junit.jupiter.api.Test;

/** The farming recipe type, read from recipe JSON through its registered serializer. */
class FarmingPotRecipeTest {
    private static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath("modular_backpacks", "farming/wheat");
    /**
     * The JSON sets no needs_water and lists one season twice under different spellings. It has
     * three results, of which only wheat (1 to 3) can drop; air and a zero chance yield nothing.
     */
    private static final String WHEAT = "{\"type\": \"modular_backpacks:farming\", \"input\": \"minecraft:wheat_seeds\","
            + " \"soils\": {\"item\": \"minecraft:dirt\"}, \"seasons\": [\" Fall\", \"autumn\"], \"results\": ["
            + "{\"item\": \"minecraft:wheat\", \"min\": 1, \"max\": 3}, {\"item\": \"minecraft:air\"},"
            + " {\"item\": \"minecraft:wheat_seeds\", \"chance\": 0.0}]}";

    private static FarmingPotRecipe load(String json) {
        RecipeManager recipes = TestGame.game().server.getRecipeManager();
        recipes.loadRecipe(ID, JsonParser.parseString(json));
        try {
            // orElseThrow fails the test if the JSON did not produce a farming recipe under ID.
            return recipes.getAllRecipesFor(ModRecipeTypes.FARMING_POT_TYPE.get()).stream().filter(r -> r.id().equals(ID)).findFirst().orElseThrow().value();
        } finally {
            // Removal sits in finally, so a failed lookup still leaves no stray recipe for later
            // tests.
            recipes.removeRecipe(ID);
        }
    }

    @Test
    void datapackRecipeOfWheatSeedsOnDirtYieldsWheat() {
        FarmingPotRecipe recipe = load(WHEAT);

        assertEquals(Items.WHEAT_SEEDS, recipe.getInput());
        assertTrue(recipe.getSoils().test(new ItemStack(Items.DIRT)));
        assertTrue(recipe.needsWater(), "needs_water defaults to true");
        // A fixed seed keeps the harvest repeatable.
        List<ItemStack> harvest = recipe.generate(RandomSource.create(7));
        assertEquals(1, harvest.size(), "air and a zero chance add nothing");
        assertTrue(harvest.get(0).is(Items.WHEAT));
    }

    @Test
    void fieldsAreNormalisedRangedAndSurviveTheNetwork() {
        FarmingPotRecipe recipe = load(WHEAT);
        assertEquals(Set.of("autumn"), recipe.getSeasons(), "\" Fall\" is autumn");
        assertTrue(recipe.allowsSeason("FALL"));
        assertFalse(recipe.allowsSeason("winter"));

        Set<Integer> counts = new HashSet<>();
        RandomSource random = RandomSource.create(3);
        // With a fixed seed, 100 harvests give a repeatable set of wheat counts, which must
        // include both ends of the 1 to 3 range.
        for (int i = 0; i < 100; i++) counts.add(recipe.generate(random).get(0).getCount());
        assertEquals(Set.of(1, 2, 3), counts, "min and max are both reachable");

        // The recipe is written into a plain buffer and read back through the serializer's stream
        // codec, and every checked field must come out equal.
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), RegistryAccess.EMPTY);
        ModRecipeSerializers.FARMING_POT.get().streamCodec().encode(buf, recipe);
        FarmingPotRecipe synced = ModRecipeSerializers.FARMING_POT.get().streamCodec().decode(buf);
        assertEquals(recipe.getResults(), synced.getResults());
        assertEquals(recipe.getSeasons(), synced.getSeasons());
        assertTrue(synced.getSoils().test(new ItemStack(Items.DIRT)) && synced.needsWater() && synced.getInput() == Items.WHEAT_SEEDS);
    }

    @Test
    void emptySoilsAreRefused() {
        // Replacing the soils object with an empty array must make load() throw
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> load(WHEAT.replace("{\"item\": \"minecraft:dirt\"}", "[]")));
    }
}
