// Stand-in for Minecraft's ByteBufCodecs: stream codecs for primitives, NBT, collections and registry holders, over FriendlyByteBuf (which here wraps a ByteBuf rather than being one).
package net.minecraft.network.codec;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.EndTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.Tag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.VarInt;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.IntFunction;
import java.util.function.Supplier;

/**
 * The codecs here keep Minecraft's wire layout except for NBT end tags and registry holders;
 * failed checks throw IllegalArgumentException on write and IllegalStateException on read, where
 * Minecraft throws Netty's EncoderException and DecoderException.
 */
public interface ByteBufCodecs {
    int MAX_INITIAL_COLLECTION_SIZE = 65536;

    StreamCodec<FriendlyByteBuf, Boolean> BOOL = StreamCodec.of(FriendlyByteBuf::writeBoolean, FriendlyByteBuf::readBoolean);
    StreamCodec<FriendlyByteBuf, Integer> INT = StreamCodec.of(FriendlyByteBuf::writeInt, FriendlyByteBuf::readInt);
    StreamCodec<FriendlyByteBuf, Integer> VAR_INT = StreamCodec.of(FriendlyByteBuf::writeVarInt, FriendlyByteBuf::readVarInt);
    StreamCodec<FriendlyByteBuf, CompoundTag> COMPOUND_TAG = compoundTagCodec(() -> NbtAccounter.create(FriendlyByteBuf.DEFAULT_NBT_QUOTA));

    // An end tag on the wire reads back as EndTag.INSTANCE.
    static StreamCodec<FriendlyByteBuf, Tag> tagCodec(Supplier<NbtAccounter> accounter) {
        return StreamCodec.of((buf, tag) -> buf.writeNbt(tag), buf -> {
            // Minecraft throws a DecoderException when the tag read is null and an
            // EncoderException when asked to write EndTag; this stub has neither check.
            Tag tag = FriendlyByteBuf.readNbt(buf, accounter.get());
            return tag == null ? EndTag.INSTANCE : tag;
        });
    }

    static StreamCodec<FriendlyByteBuf, CompoundTag> compoundTagCodec(Supplier<NbtAccounter> accounter) {
        return tagCodec(accounter).map(tag -> {
            if (tag instanceof CompoundTag compound) {
                return compound;
            }
            throw new IllegalStateException("Not a compound tag: " + tag);
        }, compound -> compound);
    }

    static <B extends FriendlyByteBuf, V> StreamCodec<B, Optional<V>> optional(StreamCodec<B, V> codec) {
        return StreamCodec.of((buf, value) -> {
            buf.writeBoolean(value.isPresent());
            value.ifPresent(v -> codec.encode(buf, v));
        }, buf -> buf.readBoolean() ? Optional.of(codec.decode(buf)) : Optional.empty());
    }

    static <B extends FriendlyByteBuf, V, C extends Collection<V>> StreamCodec<B, C> collection(IntFunction<C> factory, StreamCodec<? super B, V> codec) {
        return collection(factory, codec, Integer.MAX_VALUE);
    }

    static <B extends FriendlyByteBuf, V, C extends Collection<V>> StreamCodec<B, C> collection(IntFunction<C> factory, StreamCodec<? super B, V> codec,
                                                                                       int maxSize) {
        return StreamCodec.of((buf, collection) -> {
            if (collection.size() > maxSize) {
                throw new IllegalArgumentException(collection.size() + " elements exceeded max size of: " + maxSize);
            }
            buf.writeVarInt(collection.size());
            for (V v : collection) {
                codec.encode(buf, v);
            }
        }, buf -> {
            int size = buf.readVarInt();
            if (size > maxSize) {
                throw new IllegalStateException(size + " elements exceeded max size of: " + maxSize);
            }
            C collection = factory.apply(Math.min(size, MAX_INITIAL_COLLECTION_SIZE));
            for (int i = 0; i < size; i++) {
                collection.add(codec.decode(buf));
            }
            return collection;
        });
    }

    static <B extends FriendlyByteBuf, V> StreamCodec.CodecOperation<B, V, List<V>> list() {
        return codec -> collection(ArrayList::new, codec);
    }

    static <B extends FriendlyByteBuf, V> StreamCodec.CodecOperation<B, V, List<V>> list(int maxSize) {
        return codec -> collection(ArrayList::new, codec, maxSize);
    }

    static <B extends FriendlyByteBuf, K, V, M extends Map<K, V>> StreamCodec<B, M> map(IntFunction<? extends M> factory,
                                                                                StreamCodec<? super B, K> keyCodec,
                                                                                StreamCodec<? super B, V> valueCodec) {
        return map(factory, keyCodec, valueCodec, Integer.MAX_VALUE);
    }

    static <B extends FriendlyByteBuf, K, V, M extends Map<K, V>> StreamCodec<B, M> map(IntFunction<? extends M> factory,
                                                                                StreamCodec<? super B, K> keyCodec,
                                                                                StreamCodec<? super B, V> valueCodec, int maxSize) {
        return StreamCodec.of((buf, map) -> {
            if (map.size() > maxSize) {
                throw new IllegalArgumentException(map.size() + " elements exceeded max size of: " + maxSize);
            }
            buf.writeVarInt(map.size());
            map.forEach((k, v) -> {
                keyCodec.encode(buf, k);
                valueCodec.encode(buf, v);
            });
        }, buf -> {
            int size = buf.readVarInt();
            if (size > maxSize) {
                throw new IllegalStateException(size + " elements exceeded max size of: " + maxSize);
            }
            M map = factory.apply(Math.min(size, MAX_INITIAL_COLLECTION_SIZE));
            for (int i = 0; i < size; i++) {
                K key = keyCodec.decode(buf);
                map.put(key, valueCodec.decode(buf));
            }
            return map;
        });
    }

    /** A holder of a (possibly data-driven) registry, sent as its id and looked up in the buffer's registries. */
    static <T> StreamCodec<net.minecraft.network.RegistryFriendlyByteBuf, net.minecraft.core.Holder<T>> holderRegistry(
            net.minecraft.resources.ResourceKey<? extends net.minecraft.core.Registry<T>> registryKey) {
        // Sends the key's ResourceLocation, whereas Minecraft sends the holder's numeric id in the
        // registry as a VarInt, so the bytes differ.
        return StreamCodec.of(
                (buf, holder) -> buf.writeResourceLocation(holder.unwrapKey().orElseThrow().location()),
                buf -> net.minecraft.resources.RegistryFixedCodec.resolve(registryKey, buf.readResourceLocation(), buf.registryAccess()));
    }
}
