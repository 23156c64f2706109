/*
 * Stores a vertex position with a texture coordinate pair and round-trips them through NBT, with
 * the position written as a nested compound by NbtUtils.
 */
package it.callefen.modular_backpacks.epicora.geometry.data;

import it.callefen.modular_backpacks.utils.NbtUtils;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import net.minecraft.nbt.CompoundTag;

import org.joml.Vector3f;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class TexVertex {
    private Vector3f pos;
    private float texU, texV;

    /**
     * Texture coordinates start at zero until setUv supplies them.
     */
    public TexVertex(float x, float y, float z) {
        this.pos = new Vector3f(x, y, z);
        this.texU = 0.0f;
        this.texV = 0.0f;
    }

    /**
     * Returns a new vertex instead of changing this one, but both share the same Vector3f, so
     * moving one position in place moves the other too.
     */
    public TexVertex setUv(float u, float v) {
        return new TexVertex(pos, u, v);
    }

    public CompoundTag serializeNBT() {
        CompoundTag tag = new CompoundTag();

        tag.put("pos", NbtUtils.writeVector3f(pos));

        tag.putFloat("texU", texU);
        tag.putFloat("texV", texV);

        return tag;
    }

    public void deserializeNBT(CompoundTag tag) {
        pos = NbtUtils.readVector3f(tag.getCompound("pos"));

        texU = tag.getFloat("texU");
        texV = tag.getFloat("texV");
    }
}
