// Stand-in for Minecraft's AdvancementProgress: which of an advancement's criteria a player has yet to meet.
package net.minecraft.advancements;

import java.util.HashSet;
import java.util.Set;

public class AdvancementProgress {
    private final Set<String> remaining;

    public AdvancementProgress(Set<String> criteria) { this.remaining = new HashSet<>(criteria); }

    /** Marks the criterion met; false if it was met already or is not one of the advancement's. */
    public boolean grantProgress(String criterion) { return remaining.remove(criterion); }

    public boolean isDone() { return remaining.isEmpty(); }
}
