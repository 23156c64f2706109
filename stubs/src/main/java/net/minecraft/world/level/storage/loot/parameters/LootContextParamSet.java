// Stand-in for Minecraft's LootContextParamSet: which loot parameters a kind of roll needs and which it allows.
package net.minecraft.world.level.storage.loot.parameters;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Holds the required parameters and the union of required and optional ones. A parameter given as
 * both is accepted here, where Minecraft's builder throws.
 */
public class LootContextParamSet {
    private final Set<LootContextParam<?>> required;
    private final Set<LootContextParam<?>> all;

    LootContextParamSet(Set<LootContextParam<?>> required, Set<LootContextParam<?>> optional) {
        this.required = Set.copyOf(required);
        Set<LootContextParam<?>> both = new LinkedHashSet<>(required);
        both.addAll(optional);
        this.all = Set.copyOf(both);
    }

    public Set<LootContextParam<?>> getRequired() { return required; }

    public boolean isAllowed(LootContextParam<?> param) { return all.contains(param); }

    public static Builder builder() { return new Builder(); }

    public static class Builder {
        private final Set<LootContextParam<?>> required = new LinkedHashSet<>();
        private final Set<LootContextParam<?>> optional = new LinkedHashSet<>();

        public Builder required(LootContextParam<?> param) {
            required.add(param);
            return this;
        }

        public Builder optional(LootContextParam<?> param) {
            optional.add(param);
            return this;
        }

        public LootContextParamSet build() { return new LootContextParamSet(required, optional); }
    }
}
