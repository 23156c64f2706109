// Stand-in for DataFixerUpper's RecordCodecBuilder: builds a MapCodec for a record from its fields' codecs and getters.
package com.mojang.serialization.codecs;

import com.mojang.datafixers.kinds.App;
import com.mojang.datafixers.kinds.Applicative;
import com.mojang.datafixers.kinds.K1;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.MapLike;
import com.mojang.serialization.RecordBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

// O is the record type, F the value this part decodes (a field, or the finished record).
public final class RecordCodecBuilder<O, F> implements App<RecordCodecBuilder.Mu<O>, F> {

    public static final class Mu<O> implements K1 {
    }

    private abstract static class Part<O, F> {
        abstract <T> DataResult<F> decode(DynamicOps<T> ops, MapLike<T> input);

        abstract <T> RecordBuilder<T> encode(O input, DynamicOps<T> ops, RecordBuilder<T> builder);
    }

    private final Part<O, F> part;

    private RecordCodecBuilder(Part<O, F> part) {
        this.part = part;
    }

    public static <O, F> RecordCodecBuilder<O, F> unbox(App<Mu<O>, F> box) {
        return (RecordCodecBuilder<O, F>) box;
    }

    public static <O, F> RecordCodecBuilder<O, F> of(Function<O, F> getter, MapCodec<F> codec) {
        return new RecordCodecBuilder<>(new Part<>() {
            <T> DataResult<F> decode(DynamicOps<T> ops, MapLike<T> input) { return codec.decode(ops, input); }

            <T> RecordBuilder<T> encode(O input, DynamicOps<T> ops, RecordBuilder<T> builder) {
                return codec.encode(getter.apply(input), ops, builder);
            }
        });
    }

    public static <O> Codec<O> create(Function<Instance<O>, ? extends App<Mu<O>, O>> builder) {
        return mapCodec(builder).codec();
    }

    public static <O> MapCodec<O> mapCodec(Function<Instance<O>, ? extends App<Mu<O>, O>> builder) {
        RecordCodecBuilder<O, O> built = unbox(builder.apply(new Instance<>()));
        return new MapCodec<>() {
            public <T> DataResult<O> decode(DynamicOps<T> ops, MapLike<T> input) { return built.part.decode(ops, input); }

            public <T> RecordBuilder<T> encode(O input, DynamicOps<T> ops, RecordBuilder<T> prefix) {
                return built.part.encode(input, ops, prefix);
            }

            public String toString() { return "RecordCodec"; }
        };
    }

    /**
     * DataFixerUpper's Instance also offers point, stable, deprecated, ap and map, which its
     * group(...).apply(...) runs on; here of and combine are the only ways to make a
     * RecordCodecBuilder, as the constructor is private.
     */
    public static final class Instance<O> implements Applicative<RecordCodecBuilder.Mu<O>, Instance.Mu<O>> {
        public static final class Mu<O> implements Applicative.Mu {
        }

        // Decodes every part (gathering all errors) and feeds the values to fn; encodes every part in turn.
        @Override
        public <R> App<RecordCodecBuilder.Mu<O>, R> combine(List<? extends App<RecordCodecBuilder.Mu<O>, ?>> apps,
                                                            Function<Object[], ? extends R> fn) {
            List<Part<O, ?>> parts = new ArrayList<>();
            for (App<RecordCodecBuilder.Mu<O>, ?> app : apps) {
                parts.add(((RecordCodecBuilder<O, ?>) app).part);
            }
            return new RecordCodecBuilder<>(new Part<O, R>() {
                <T> DataResult<R> decode(DynamicOps<T> ops, MapLike<T> input) {
                    Object[] values = new Object[parts.size()];
                    StringBuilder errors = new StringBuilder();
                    boolean complete = true;
                    for (int i = 0; i < values.length; i++) {
                        DataResult<?> r = parts.get(i).decode(ops, input);
                        r.error().ifPresent(e -> errors.append(errors.length() == 0 ? "" : "; ").append(e.message()));
                        if (r.partialOrResult().isPresent()) {
                            values[i] = r.partialOrResult().get();
                        } else {
                            complete = false;
                        }
                    }
                    String message = errors.toString();
                    if (!complete) {
                        return DataResult.error(() -> message);
                    }
                    R value = fn.apply(values);
                    return message.isEmpty() ? DataResult.success(value) : DataResult.error(() -> message, value);
                }

                <T> RecordBuilder<T> encode(O input, DynamicOps<T> ops, RecordBuilder<T> builder) {
                    for (Part<O, ?> p : parts) {
                        builder = p.encode(input, ops, builder);
                    }
                    return builder;
                }
            });
        }
    }
}
