// Stand-in for Cobblemon's PokeBall: a kind of ball, named by its id (e.g. cobblemon:great_ball).
package com.cobblemon.mod.common.pokeball;

import net.minecraft.resources.ResourceLocation;

public class PokeBall {
    private final ResourceLocation name;

    public PokeBall(ResourceLocation name) { this.name = name; }

    public ResourceLocation getName() { return name; }

    @Override
    public String toString() { return "PokeBall[" + name + "]"; }
}
