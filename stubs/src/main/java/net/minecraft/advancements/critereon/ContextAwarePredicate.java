// Stand-in for Minecraft's ContextAwarePredicate: the loot conditions an advancement puts on a player or entity.
package net.minecraft.advancements.critereon;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.JsonOps;
import net.minecraft.server.level.ServerPlayer;

// The conditions are kept as read (so they save back unchanged) but not evaluated: there are no
// loot-condition stand-ins, so every player passes.
public final class ContextAwarePredicate {
    public static final ContextAwarePredicate ANY = new ContextAwarePredicate(new JsonArray());
    public static final Codec<ContextAwarePredicate> CODEC = new Codec<>() {
        @Override public <T> DataResult<T> encode(ContextAwarePredicate input, DynamicOps<T> ops, T prefix) {
            return DataResult.success(JsonOps.INSTANCE.convertTo(ops, input.conditions));
        }

        @Override public <T> DataResult<Pair<ContextAwarePredicate, T>> decode(DynamicOps<T> ops, T input) {
            return DataResult.success(Pair.of(new ContextAwarePredicate(ops.convertTo(JsonOps.INSTANCE, input)), ops.empty()));
        }
    };

    private final JsonElement conditions;

    private ContextAwarePredicate(JsonElement conditions) { this.conditions = conditions; }

    public boolean matches(ServerPlayer player) { return true; }

    @Override public boolean equals(Object o) { return o instanceof ContextAwarePredicate other && conditions.equals(other.conditions); }
    @Override public int hashCode() { return conditions.hashCode(); }
}
