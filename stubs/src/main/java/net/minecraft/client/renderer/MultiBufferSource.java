// Stand-in for Minecraft's MultiBufferSource: hands out a vertex consumer per render type.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType renderType);

    /** What one batch drew: the render type (its texture) and the vertices it was sent. */
    record Batch(RenderType renderType, List<VertexConsumer.Recording.Vertex> vertices) {}

    /** Keeps one recording consumer per render type; ending a batch "draws" it: it joins the drawn list. */
    class BufferSource implements MultiBufferSource {
        protected final Map<RenderType, VertexConsumer.Recording> buffers = new LinkedHashMap<>();
        private final List<Batch> drawn = new ArrayList<>();
        @Override public VertexConsumer getBuffer(RenderType renderType) { return buffers.computeIfAbsent(renderType, r -> new VertexConsumer.Recording()); }
        public void endBatch() { List.copyOf(buffers.keySet()).forEach(this::endBatch); }
        public void endBatch(RenderType renderType) {
            VertexConsumer.Recording buffer = buffers.remove(renderType);
            if (buffer != null && !buffer.vertices.isEmpty()) drawn.add(new Batch(renderType, buffer.vertices));
        }
        /** The batches drawn since the last clear (the host clears it when a frame starts). */
        public List<Batch> drawn() { return drawn; }
        public void clearDrawn() { drawn.clear(); }
    }
}
