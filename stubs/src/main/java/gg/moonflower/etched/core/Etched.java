// Stand-in for Etched's mod class: here only its flag for whether Sophisticated Core is loaded.
package gg.moonflower.etched.core;

import net.neoforged.fml.ModList;

public final class Etched {
    /** Set once at class load (the spelling is Etched's own). */
    public static final boolean SOPHSTICATED_CORE_LOADED = ModList.get().isLoaded("sophisticatedcore");

    private Etched() {}
}
