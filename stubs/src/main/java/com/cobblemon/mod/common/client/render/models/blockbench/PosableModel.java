// Stand-in for Cobblemon's PosableModel: a posable model's render context and default pose (no geometry here; a tint is accepted and dropped).
package com.cobblemon.mod.common.client.render.models.blockbench;

import com.cobblemon.mod.common.client.render.models.blockbench.repository.RenderContext;

public class PosableModel {
    public RenderContext context = new RenderContext();
    private int defaultPoseCount;

    /** Puts the model in its default pose (counted, as there are no parts to move). */
    public void setDefault() { defaultPoseCount++; }

    public void setRed(float red) { }
    public void setGreen(float green) { }
    public void setBlue(float blue) { }

    public void resetLayerContext() { }
}
