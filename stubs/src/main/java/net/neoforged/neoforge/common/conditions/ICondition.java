// Stand-in for NeoForge's ICondition: a data-load condition (a recipe or other entry loads only when it holds).
package net.neoforged.neoforge.common.conditions;

import com.mojang.serialization.MapCodec;

public interface ICondition {
    boolean test(IContext context);

    MapCodec<? extends ICondition> codec();

    /** What a condition may ask about the data being loaded (tags); the stand-in offers no queries yet. */
    interface IContext {
        IContext EMPTY = new IContext() {
        };
    }
}
