// Stand-in for Minecraft's MultiBufferSource: hands out a vertex consumer per render type.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.LinkedHashMap;
import java.util.Map;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType renderType);

    static BufferSource immediate() { return new BufferSource(); }

    /** Keeps one counting consumer per render type; ending a batch forgets it. */
    class BufferSource implements MultiBufferSource {
        protected final Map<RenderType, VertexConsumer.Counting> buffers = new LinkedHashMap<>();
        @Override public VertexConsumer getBuffer(RenderType renderType) { return buffers.computeIfAbsent(renderType, r -> new VertexConsumer.Counting()); }
        public void endBatch() { buffers.clear(); }
        public void endBatch(RenderType renderType) { buffers.remove(renderType); }
        public void endLastBatch() {}
        public Map<RenderType, VertexConsumer.Counting> pending() { return buffers; }
    }
}
