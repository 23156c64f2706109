package it.callefen.modular_backpacks.client;

/**
 * Key bindings are handled by {@link ModKeybindings} using vanilla KeyMapping.
 */
public final class BackpackKeyHandler {
    /**
     * Holds no members and is never instantiated.
     */
    private BackpackKeyHandler() {
    }
}
