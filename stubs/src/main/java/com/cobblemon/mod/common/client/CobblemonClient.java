// Stand-in for Cobblemon's CobblemonClient object: client-side state, here only the Pokedex scan context.
package com.cobblemon.mod.common.client;

import com.cobblemon.mod.common.pokedex.scanner.PokedexUsageContext;

public final class CobblemonClient {
    public static final CobblemonClient INSTANCE = new CobblemonClient();

    private final PokedexUsageContext pokedexUsageContext = new PokedexUsageContext();

    private CobblemonClient() {}

    public PokedexUsageContext getPokedexUsageContext() { return pokedexUsageContext; }
}
