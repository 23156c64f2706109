// Stand-in for NeoForge's WithConditions: a value (the carrier) together with the load conditions attached to it.
package net.neoforged.neoforge.common.conditions;

import java.util.List;

public record WithConditions<A>(List<ICondition> conditions, A carrier) {
    public WithConditions {
        conditions = List.copyOf(conditions);
    }

    public WithConditions(A carrier, ICondition... conditions) {
        this(List.of(conditions), carrier);
    }
}
