// Stand-in for Cobblemon's RenderContext: typed key/value settings handed to a model while it renders (nothing renders here: they are dropped).
package com.cobblemon.mod.common.client.render.models.blockbench.repository;

import com.cobblemon.mod.common.client.render.models.blockbench.PosableState;
import java.util.Set;

public class RenderContext {
    // Kotlin companion object, seen from Java as a static field of this nested type.
    public static final Companion Companion = new Companion();

    public <T> void put(Key<T> key, T value) { }

    public enum RenderState { GUI, WORLD, PROFILE, BLOCK }

    public static final class Key<T> {
    }

    public static final class Companion {
        private static final Key<PosableState> POSABLE_STATE = new Key<>();
        private static final Key<Set<String>> ASPECTS = new Key<>();
        private static final Key<RenderState> RENDER_STATE = new Key<>();

        private Companion() {}

        public Key<PosableState> getPOSABLE_STATE() { return POSABLE_STATE; }
        public Key<Set<String>> getASPECTS() { return ASPECTS; }
        public Key<RenderState> getRENDER_STATE() { return RENDER_STATE; }
    }
}
