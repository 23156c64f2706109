// Stand-in for NeoForge's ICondition: a data-load condition (a recipe or other entry loads only when it holds).
package net.neoforged.neoforge.common.conditions;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import java.util.List;
import java.util.function.Function;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

public interface ICondition {
    /** A condition in data: its "type" names a registered condition codec, which reads the rest. */
    Codec<ICondition> CODEC = Codec.lazyInitialized(() -> NeoForgeRegistries.CONDITION_SERIALIZERS.byNameCodec())
            .dispatch(ICondition::codec, Function.identity());
    Codec<List<ICondition>> LIST_CODEC = CODEC.listOf();

    boolean test(IContext context);

    MapCodec<? extends ICondition> codec();

    /** What a condition may ask about the data being loaded (tags); the stand-in offers no queries yet. */
    interface IContext {
        IContext EMPTY = new IContext() {
        };
    }
}
