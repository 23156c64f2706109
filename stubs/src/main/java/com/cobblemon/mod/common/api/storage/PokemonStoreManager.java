// Stand-in for Cobblemon's PokemonStoreManager: each player's party, made empty on first use.
package com.cobblemon.mod.common.api.storage;

import com.cobblemon.mod.common.api.storage.party.PlayerPartyStore;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.core.RegistryAccess;

public final class PokemonStoreManager {
    private final Map<UUID, PlayerPartyStore> parties = new ConcurrentHashMap<>();

    public PlayerPartyStore getParty(UUID playerID, RegistryAccess registryAccess) {
        return parties.computeIfAbsent(playerID, PlayerPartyStore::new);
    }
}
