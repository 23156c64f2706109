// Stand-in for Minecraft's NbtOps: DynamicOps over NBT tags, so codecs read and write CompoundTags.
package net.minecraft.nbt;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapLike;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.LongStream;
import java.util.stream.Stream;

public class NbtOps implements DynamicOps<Tag> {
    public static final NbtOps INSTANCE = new NbtOps();
    // Key under which an element of a mixed-type list is wrapped in a compound.
    private static final String WRAPPER_KEY = "";

    protected NbtOps() {
    }

    @Override
    public Tag empty() { return EndTag.INSTANCE; }

    @Override
    public <U> U convertTo(DynamicOps<U> outOps, Tag input) {
        if (outOps == this) {
            @SuppressWarnings("unchecked") U same = (U) input;
            return same;
        }
        switch (input.getId()) {
            case Tag.TAG_END: return outOps.empty();
            case Tag.TAG_BYTE: return outOps.createByte(((NumericTag) input).getAsByte());
            case Tag.TAG_SHORT: return outOps.createShort(((NumericTag) input).getAsShort());
            case Tag.TAG_INT: return outOps.createInt(((NumericTag) input).getAsInt());
            case Tag.TAG_LONG: return outOps.createLong(((NumericTag) input).getAsLong());
            case Tag.TAG_FLOAT: return outOps.createFloat(((NumericTag) input).getAsFloat());
            case Tag.TAG_DOUBLE: return outOps.createDouble(((NumericTag) input).getAsDouble());
            case Tag.TAG_BYTE_ARRAY: return outOps.createByteList(ByteBuffer.wrap(((ByteArrayTag) input).getAsByteArray()));
            case Tag.TAG_STRING: return outOps.createString(input.getAsString());
            case Tag.TAG_LIST: return convertList(outOps, input);
            case Tag.TAG_COMPOUND: return convertMap(outOps, input);
            case Tag.TAG_INT_ARRAY: return outOps.createIntList(Arrays.stream(((IntArrayTag) input).getAsIntArray()));
            case Tag.TAG_LONG_ARRAY: return outOps.createLongList(Arrays.stream(((LongArrayTag) input).getAsLongArray()));
            default: throw new IllegalStateException("Unknown tag type: " + input);
        }
    }

    @Override
    public Tag createNumeric(Number value) { return DoubleTag.valueOf(value.doubleValue()); }

    @Override
    public Tag createByte(byte value) { return ByteTag.valueOf(value); }

    @Override
    public Tag createShort(short value) { return ShortTag.valueOf(value); }

    @Override
    public Tag createInt(int value) { return IntTag.valueOf(value); }

    @Override
    public Tag createLong(long value) { return LongTag.valueOf(value); }

    @Override
    public Tag createFloat(float value) { return FloatTag.valueOf(value); }

    @Override
    public Tag createDouble(double value) { return DoubleTag.valueOf(value); }

    @Override
    public Tag createBoolean(boolean value) { return ByteTag.valueOf(value); }

    @Override
    public Tag createString(String value) { return StringTag.valueOf(value); }

    @Override
    public DataResult<Number> getNumberValue(Tag input) {
        return input instanceof NumericTag n ? DataResult.success(n.getAsNumber()) : DataResult.error(() -> "Not a number: " + input);
    }

    @Override
    public DataResult<String> getStringValue(Tag input) {
        return input instanceof StringTag s ? DataResult.success(s.getAsString()) : DataResult.error(() -> "Not a string: " + input);
    }

    // Ints, bytes and longs become array tags; one other type becomes a ListTag; mixed types are wrapped in compounds.
    @Override
    public Tag createList(Stream<Tag> input) {
        List<Tag> tags = input.collect(Collectors.toList());
        if (tags.isEmpty()) {
            return new ListTag();
        }
        byte type = tags.get(0).getId();
        boolean uniform = tags.stream().allMatch(t -> t.getId() == type);
        if (uniform) {
            switch (type) {
                case Tag.TAG_BYTE: {
                    byte[] data = new byte[tags.size()];
                    for (int i = 0; i < data.length; i++) data[i] = ((ByteTag) tags.get(i)).getAsByte();
                    return new ByteArrayTag(data);
                }
                case Tag.TAG_INT:
                    return new IntArrayTag(tags.stream().mapToInt(t -> ((IntTag) t).getAsInt()).toArray());
                case Tag.TAG_LONG:
                    return new LongArrayTag(tags.stream().mapToLong(t -> ((LongTag) t).getAsLong()).toArray());
                default:
                    if (type != Tag.TAG_COMPOUND || tags.stream().noneMatch(NbtOps::isWrapper)) {
                        return new ListTag(new ArrayList<>(tags), type);
                    }
            }
        }
        List<Tag> wrapped = new ArrayList<>(tags.size());
        for (Tag tag : tags) {
            if (tag instanceof CompoundTag c && !isWrapper(c)) {
                wrapped.add(c);
            } else {
                CompoundTag wrapper = new CompoundTag();
                wrapper.put(WRAPPER_KEY, tag);
                wrapped.add(wrapper);
            }
        }
        return new ListTag(wrapped, Tag.TAG_COMPOUND);
    }

    private static boolean isWrapper(Tag tag) {
        return tag instanceof CompoundTag c && c.size() == 1 && c.contains(WRAPPER_KEY);
    }

    private static Tag unwrap(Tag tag) {
        return isWrapper(tag) ? ((CompoundTag) tag).get(WRAPPER_KEY) : tag;
    }

    @Override
    public DataResult<Stream<Tag>> getStream(Tag input) {
        if (input instanceof ListTag list) {
            return DataResult.success(list.getElementType() == Tag.TAG_COMPOUND
                    ? list.stream().map(NbtOps::unwrap) : list.stream());
        }
        if (input instanceof CollectionTag<?> collection) {
            return DataResult.success(collection.stream().map(t -> (Tag) t));
        }
        return DataResult.error(() -> "Not a list: " + input);
    }

    @Override
    public Tag createByteList(ByteBuffer input) {
        ByteBuffer copy = input.duplicate();
        byte[] data = new byte[copy.remaining()];
        copy.get(data);
        return new ByteArrayTag(data);
    }

    @Override
    public Tag createIntList(IntStream input) { return new IntArrayTag(input.toArray()); }

    @Override
    public Tag createLongList(LongStream input) { return new LongArrayTag(input.toArray()); }

    @Override
    public Tag createMap(Stream<Pair<Tag, Tag>> map) {
        CompoundTag tag = new CompoundTag();
        map.forEach(p -> tag.put(p.getFirst().getAsString(), p.getSecond()));
        return tag;
    }

    @Override
    public DataResult<Stream<Pair<Tag, Tag>>> getMapValues(Tag input) {
        if (input instanceof CompoundTag compound) {
            return DataResult.success(compound.getAllKeys().stream().map(k -> Pair.of(createString(k), compound.get(k))));
        }
        return DataResult.error(() -> "Not a map: " + input);
    }

    @Override
    public DataResult<MapLike<Tag>> getMap(Tag input) {
        if (!(input instanceof CompoundTag compound)) {
            return DataResult.error(() -> "Not a map: " + input);
        }
        return DataResult.success(new MapLike<>() {
            public Tag get(Tag key) { return compound.get(key.getAsString()); }
            public Tag get(String key) { return compound.get(key); }
            public String toString() { return "MapLike[" + compound + "]"; }
        });
    }

    @Override
    public DataResult<Tag> mergeToList(Tag list, Tag value) {
        return mergeToList(list, List.of(value));
    }

    @Override
    public DataResult<Tag> mergeToList(Tag list, List<Tag> values) {
        if (list != EndTag.INSTANCE && !(list instanceof CollectionTag<?>)) {
            return DataResult.error(() -> "mergeToList called with not a list: " + list, list);
        }
        List<Tag> all = new ArrayList<>();
        if (list instanceof CollectionTag<?>) {
            getStream(list).result().ifPresent(s -> s.forEach(all::add));
        }
        all.addAll(values);
        return DataResult.success(createList(all.stream()));
    }

    @Override
    public DataResult<Tag> mergeToMap(Tag map, Tag key, Tag value) {
        return mergeToMap(map, Map.of(key, value));
    }

    @Override
    public DataResult<Tag> mergeToMap(Tag map, Map<Tag, Tag> values) {
        if (map != EndTag.INSTANCE && !(map instanceof CompoundTag)) {
            return DataResult.error(() -> "mergeToMap called with not a map: " + map, map);
        }
        CompoundTag result = new CompoundTag();
        if (map instanceof CompoundTag compound) {
            compound.getAllKeys().forEach(k -> result.put(k, compound.get(k)));
        }
        for (Map.Entry<Tag, Tag> e : values.entrySet()) {
            // Stops at the first key that is not a StringTag and returns an error whose partial
            // result is the unmerged input map. The real NbtOps keeps going, puts every string key
            // into a copy of the map, and returns that copy as the partial result with an error
            // naming the non-string keys.
            if (!(e.getKey() instanceof StringTag key)) {
                return DataResult.error(() -> "key is not a string: " + e.getKey(), map);
            }
            result.put(key.getAsString(), e.getValue());
        }
        return DataResult.success(result);
    }

    @Override
    public String toString() { return "NBT"; }
}
