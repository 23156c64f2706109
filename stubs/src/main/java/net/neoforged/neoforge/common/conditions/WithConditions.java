// Stand-in for NeoForge's WithConditions: a value (the carrier) given with load conditions (the conditions are not kept).
package net.neoforged.neoforge.common.conditions;

public record WithConditions<A>(A carrier) {
    public WithConditions(A carrier, ICondition... conditions) {
        this(carrier);
    }
}
