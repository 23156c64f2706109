/*
 * Holds a string key with two float arrays and converts them to and from an NBT compound, storing
 * each array as a list of float tags under "uv" and "uvSize". deserializeNBT reads back what
 * serializeNBT writes, and the array lengths are not fixed but come from the list sizes.
 */
package it.callefen.modular_backpacks.epicora.geometry.data;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class GeometryUV {
    private String key;
    private float[] uv;
    private float[] uvSize;

    public CompoundTag serializeNBT() {
        CompoundTag tag = new CompoundTag();

        tag.putString("key", key);

        ListTag uvTag = new ListTag();
        for (float f : uv) {
            uvTag.add(FloatTag.valueOf(f));
        }
        tag.put("uv", uvTag);

        ListTag uvSizeTag = new ListTag();
        for (float f : uvSize) {
            uvSizeTag.add(FloatTag.valueOf(f));
        }
        tag.put("uvSize", uvSizeTag);

        return tag;
    }

    public void deserializeNBT(CompoundTag tag) {
        key = tag.getString("key");

        // Asking for TAG_FLOAT means a missing key or a list of another element type gives an
        // empty list, so the array comes out with length zero.
        ListTag uvTag = tag.getList("uv", Tag.TAG_FLOAT);
        uv = new float[uvTag.size()];
        for (int i = 0; i < uvTag.size(); i++) {
            uv[i] = uvTag.getFloat(i);
        }

        ListTag uvSizeTag = tag.getList("uvSize", Tag.TAG_FLOAT);
        uvSize = new float[uvSizeTag.size()];
        for (int i = 0; i < uvSizeTag.size(); i++) {
            uvSize[i] = uvSizeTag.getFloat(i);
        }
    }
}
