package it.callefen.modular_backpacks.recipe;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;

import it.callefen.modular_backpacks.TestGame;
import it.callefen.modular_backpacks.config.ModConfig;

import java.util.function.Function;

import net.neoforged.neoforge.common.conditions.ICondition;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

import org.junit.jupiter.api.Test;

/** R2: the module_enabled load condition, read the way NeoForge reads a "neoforge:conditions" entry. */
class ModuleEnabledConditionTest {
    private static boolean holds(String module) {
        Codec<ICondition> conditions = NeoForgeRegistries.CONDITION_SERIALIZERS.byNameCodec().dispatch(ICondition::codec, Function.identity());
        String json = "{\"type\": \"modular_backpacks:module_enabled\", \"module\": \"" + module + "\"}";
        return conditions.parse(JsonOps.INSTANCE, JsonParser.parseString(json)).getOrThrow().test(ICondition.IContext.EMPTY);
    }

    @Test
    void conditionDecodesThroughItsRegisteredCodecAndFollowsTheFlag() {
        TestGame.game();
        assertTrue(holds("quiver"));
        ModConfig.COMMON.enableQuiver.set(false);
        try {
            assertFalse(holds("quiver"));
        } finally {
            ModConfig.COMMON.enableQuiver.set(true);
        }
    }

    @Test
    void namesAreTrimmedAndUnknownOnesAreFalse() {
        TestGame.game();
        assertTrue(holds(" Toolbox "));
        assertFalse(holds("jetpack"));
    }
}
