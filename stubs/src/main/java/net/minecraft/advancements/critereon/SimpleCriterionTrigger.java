// Stand-in for Minecraft's SimpleCriterionTrigger: a trigger whose instances are tested when the game fires it for a player.
package net.minecraft.advancements.critereon;

import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.Criterion;
import net.minecraft.advancements.CriterionTrigger;
import net.minecraft.advancements.CriterionTriggerInstance;
import net.minecraft.server.level.ServerPlayer;

public abstract class SimpleCriterionTrigger<T extends SimpleCriterionTrigger.SimpleInstance> implements CriterionTrigger<T> {
    /**
     * Fires the trigger: each of the server's advancement criteria of this trigger whose instance
     * passes the test and its player conditions is awarded to the player. (The game keeps
     * listeners per player instead; an awarded criterion stays awarded either way.)
     */
    @SuppressWarnings("unchecked")
    protected void trigger(ServerPlayer player, Predicate<T> testTrigger) {
        for (AdvancementHolder advancement : player.server.getAdvancements().getAllAdvancements()) {
            for (Map.Entry<String, Criterion<?>> criterion : advancement.value().criteria().entrySet()) {
                if (criterion.getValue().trigger() != this) continue;
                T instance = (T) criterion.getValue().triggerInstance();
                if (testTrigger.test(instance) && instance.player().map(p -> p.matches(player)).orElse(true)) {
                    player.getAdvancements().award(advancement, criterion.getKey());
                }
            }
        }
    }

    public interface SimpleInstance extends CriterionTriggerInstance {
        Optional<ContextAwarePredicate> player();
    }
}
