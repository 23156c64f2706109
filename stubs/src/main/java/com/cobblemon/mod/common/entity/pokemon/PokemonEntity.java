// Stand-in for Cobblemon's PokemonEntity: a Pokemon sent out into the world (nothing of it is kept).
package com.cobblemon.mod.common.entity.pokemon;

import com.cobblemon.mod.common.pokemon.Pokemon;

public class PokemonEntity {
}
