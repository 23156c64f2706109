// Stand-in for Cobblemon's PrimaryAnimation: the one animation that overrides a model's poses (no content here).
package com.cobblemon.mod.common.client.render.models.blockbench.animation;

public class PrimaryAnimation {
}
