// Stand-in for Cobblemon's EmptyPokeBallClientDelegate: the animation state of a ball with nothing in it.
package com.cobblemon.mod.common.client.entity;

import com.cobblemon.mod.common.client.render.models.blockbench.PosableState;

public class EmptyPokeBallClientDelegate extends PosableState {
}
