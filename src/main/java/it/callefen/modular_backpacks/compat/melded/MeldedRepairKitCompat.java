package it.callefen.modular_backpacks.compat.melded;

import it.callefen.modular_backpacks.ModularBackpacks;

/**
 * Entry point for the Melded repair-kit integration, called from common setup only when the mod
 * "melded" is loaded. This mod has no code that uses Melded's API, so register() only logs (the
 * Melded trim visuals are a separate thing: the client's resourcepacks/melded_compat pack).
 */
public final class MeldedRepairKitCompat {
    private MeldedRepairKitCompat() {
    }

    public static void register() {
        ModularBackpacks.LOGGER.debug("Melded is loaded; the repair kit integration has no hook to register");
    }
}
