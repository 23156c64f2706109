// Stand-in for Minecraft's EntityPredicate: conditions on an entity, as advancements read them.
package net.minecraft.advancements.critereon;

import com.mojang.serialization.Codec;

public final class EntityPredicate {
    /** An advancement's player/entity field: a list of conditions (an entity predicate is read as one). */
    public static final Codec<ContextAwarePredicate> ADVANCEMENT_CODEC = ContextAwarePredicate.CODEC;

    private EntityPredicate() {}
}
