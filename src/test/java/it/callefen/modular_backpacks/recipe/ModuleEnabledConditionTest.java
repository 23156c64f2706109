/*
 * Parses a module_enabled condition from JSON through NeoForge's ICondition codec and tests it,
 * checking that module names are trimmed and that an unknown name fails.
 */
package it.callefen.modular_backpacks.recipe;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;

import it.callefen.modular_backpacks.TestGame;

import net.neoforged.neoforge.common.conditions.ICondition;

import org.junit.jupiter.api.Test;

/** The module_enabled load condition, read the way NeoForge reads a "neoforge:conditions" entry (a disabled module's recipe: BackpackRecipesTest). */
class ModuleEnabledConditionTest {
    private static boolean holds(String module) {
        String json = "{\"type\": \"modular_backpacks:module_enabled\", \"module\": \"" + module + "\"}";
        // getOrThrow turns a parse error into an exception, so a malformed condition fails the
        // test instead of reading as false.
        return ICondition.CODEC.parse(JsonOps.INSTANCE, JsonParser.parseString(json)).getOrThrow().test(ICondition.IContext.EMPTY);
    }

    @Test
    void namesAreTrimmedAndUnknownOnesAreFalse() {
        TestGame.game();
        assertTrue(holds(" Toolbox "));
        assertFalse(holds("jetpack"));
    }
}
