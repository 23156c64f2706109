// Stand-in for Cobblemon's Pokemon: here only the ball it was caught in and its entity while sent out.
package com.cobblemon.mod.common.pokemon;

import com.cobblemon.mod.common.api.pokeball.PokeBalls;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokeball.PokeBall;

public class Pokemon {
    private PokeBall caughtBall = PokeBalls.INSTANCE.getPOKE_BALL();
    private PokemonEntity entity;

    public PokeBall getCaughtBall() { return caughtBall; }

    public void setCaughtBall(PokeBall caughtBall) { this.caughtBall = caughtBall; }

    /** The entity while the Pokemon is out in the world; null while it is in its ball. */
    public PokemonEntity getEntity() { return entity; }
}
