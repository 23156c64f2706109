// Stand-in for Cobblemon's PokedexItem: a Pokedex of one colour.
package com.cobblemon.mod.common.item;

import com.cobblemon.mod.common.client.pokedex.PokedexType;
import net.minecraft.world.item.Item;

public class PokedexItem extends Item {
    private final PokedexType type;

    public PokedexItem(PokedexType type) {
        super(new Item.Properties().stacksTo(1));
        this.type = type;
    }

    public PokedexType getType() { return type; }
}
