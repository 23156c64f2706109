// Stand-in for Cobblemon's PosableState: the animation state of one posed thing (active animations and quirks; aspects, partial ticks and the primary animation are accepted and dropped).
package com.cobblemon.mod.common.client.render.models.blockbench;

import com.cobblemon.mod.common.client.render.models.blockbench.animation.ActiveAnimation;
import com.cobblemon.mod.common.client.render.models.blockbench.animation.PrimaryAnimation;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PosableState {
    private final List<ActiveAnimation> activeAnimations = new ArrayList<>();
    // Keyed by Cobblemon's ModelQuirk in the real API; the quirks themselves are not modelled.
    private final Map<Object, Object> quirks = new HashMap<>();

    public void setCurrentAspects(Set<String> aspects) { }

    public void updatePartialTicks(float partialTicks) { }

    public void setPrimaryAnimation(PrimaryAnimation primaryAnimation) { }

    public List<ActiveAnimation> getActiveAnimations() { return activeAnimations; }

    public Map<Object, Object> getQuirks() { return quirks; }
}
