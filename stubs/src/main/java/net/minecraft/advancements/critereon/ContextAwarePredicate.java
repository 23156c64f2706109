// Stand-in for Minecraft's ContextAwarePredicate: the loot conditions an advancement puts on a player or entity.
package net.minecraft.advancements.critereon;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.JsonOps;
import net.minecraft.server.level.ServerPlayer;

// There are no loot-condition stand-ins to evaluate conditions with: only the empty predicate
// ([] or {}), which every player passes, is read; one with conditions is refused.
public final class ContextAwarePredicate {
    private static final ContextAwarePredicate ANY = new ContextAwarePredicate();
    public static final Codec<ContextAwarePredicate> CODEC = new Codec<>() {
        @Override public <T> DataResult<T> encode(ContextAwarePredicate input, DynamicOps<T> ops, T prefix) {
            return DataResult.success(ops.emptyList());
        }

        @Override public <T> DataResult<Pair<ContextAwarePredicate, T>> decode(DynamicOps<T> ops, T input) {
            var json = ops.convertTo(JsonOps.INSTANCE, input);
            boolean empty = json.isJsonArray() ? json.getAsJsonArray().isEmpty() : json.isJsonObject() && json.getAsJsonObject().isEmpty();
            return empty ? DataResult.success(Pair.of(ANY, ops.empty()))
                    : DataResult.error(() -> "Player conditions are not evaluated here: " + json);
        }
    };

    private ContextAwarePredicate() {}

    public boolean matches(ServerPlayer player) { return true; }
}
