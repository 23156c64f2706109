package it.callefen.modular_backpacks.epicora;

import static org.junit.jupiter.api.Assertions.assertEquals;

import it.callefen.modular_backpacks.epicora.geometry.data.TexVertex;

import net.minecraft.nbt.CompoundTag;

import org.joml.Vector3f;
import org.junit.jupiter.api.Test;

class TexVertexTest {
    @Test
    void vertexSurvivesAnNbtRoundTrip() {
        TexVertex vertex = new TexVertex(1.5f, -2f, 3.25f).setUv(0.25f, 0.75f);
        CompoundTag tag = vertex.serializeNBT();

        TexVertex read = new TexVertex();
        read.deserializeNBT(tag);

        assertEquals(new Vector3f(1.5f, -2f, 3.25f), read.getPos());
        assertEquals(vertex, read);
    }
}
