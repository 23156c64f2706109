// Stand-in for Cobblemon's PokeBalls object: the registry of ball kinds by id.
package com.cobblemon.mod.common.api.pokeball;

import com.cobblemon.mod.common.pokeball.PokeBall;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;

public final class PokeBalls {
    private static final Map<ResourceLocation, PokeBall> BALLS = new LinkedHashMap<>();

    public static final PokeBalls INSTANCE = new PokeBalls();

    private final PokeBall pokeBall;

    private PokeBalls() {
        pokeBall = register(new PokeBall(ResourceLocation.fromNamespaceAndPath("cobblemon", "poke_ball")));
        // Only these five kinds are registered here, unlike Cobblemon, which registers many more
        // balls.
        for (String path : new String[]{"great_ball", "ultra_ball", "master_ball", "premier_ball"}) {
            register(new PokeBall(ResourceLocation.fromNamespaceAndPath("cobblemon", path)));
        }
    }

    public static PokeBall register(PokeBall ball) {
        BALLS.put(ball.getName(), ball);
        return ball;
    }

    /** The registered ball of this id, or null. */
    public static PokeBall getPokeBall(ResourceLocation name) { return BALLS.get(name); }

    public PokeBall getPOKE_BALL() { return pokeBall; }
}
