// Stand-in for Minecraft's SimpleCriterionTrigger: a trigger whose instances are tested when the game fires it for a player.
package net.minecraft.advancements.critereon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Predicate;
import net.minecraft.advancements.CriterionTrigger;
import net.minecraft.advancements.CriterionTriggerInstance;
import net.minecraft.server.level.ServerPlayer;

/**
 * Without advancement progress, the host registers the criterion instances it wants watched with
 * {@link #listen} (as loading an advancement would), and reads per player how often the trigger
 * fired and how often a watched instance matched.
 */
public abstract class SimpleCriterionTrigger<T extends SimpleCriterionTrigger.SimpleInstance> implements CriterionTrigger<T> {
    private final List<T> listening = new ArrayList<>();
    private final Map<UUID, Integer> fired = new HashMap<>();
    private final Map<UUID, Integer> matched = new HashMap<>();

    /** Fires the trigger: counts the call, and each watched instance that passes the test and its player conditions. */
    protected void trigger(ServerPlayer player, Predicate<T> testTrigger) {
        UUID id = player.getUUID();
        fired.merge(id, 1, Integer::sum);
        for (T instance : List.copyOf(listening)) {
            if (testTrigger.test(instance) && instance.player().map(p -> p.matches(player)).orElse(true)) {
                matched.merge(id, 1, Integer::sum);
            }
        }
    }

    public void listen(T instance) { listening.add(instance); }

    public void stopListening(T instance) { listening.remove(instance); }

    public int getFiredCount(ServerPlayer player) { return fired.getOrDefault(player.getUUID(), 0); }

    public int getMatchedCount(ServerPlayer player) { return matched.getOrDefault(player.getUUID(), 0); }

    public interface SimpleInstance extends CriterionTriggerInstance {
        Optional<ContextAwarePredicate> player();
    }
}
