// Stand-in for Cobblemon's ActiveAnimation: an animation running on a model state (no content here).
package com.cobblemon.mod.common.client.render.models.blockbench.animation;

public class ActiveAnimation {
}
