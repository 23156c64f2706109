// Stand-in for Cobblemon's PlayerPartyStore: a player's six party slots.
package com.cobblemon.mod.common.api.storage.party;

import com.cobblemon.mod.common.pokemon.Pokemon;
import java.util.UUID;

public class PlayerPartyStore {
    public static final int SIZE = 6;

    private final Pokemon[] slots = new Pokemon[SIZE];

    public PlayerPartyStore(UUID playerUUID) { }

    /** The Pokemon in the slot, or null when it is empty or out of range. */
    public Pokemon get(int index) { return index >= 0 && index < SIZE ? slots[index] : null; }

    /** Puts the Pokemon in the first empty slot; false when the party is full. */
    public boolean add(Pokemon pokemon) {
        for (int i = 0; i < SIZE; i++) {
            if (slots[i] == null) {
                slots[i] = pokemon;
                return true;
            }
        }
        return false;
    }
}
