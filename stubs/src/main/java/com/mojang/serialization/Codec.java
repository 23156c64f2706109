// Stand-in for DataFixerUpper's Codec: encodes and decodes values through any DynamicOps, with the usual combinators.
package com.mojang.serialization;

import com.mojang.datafixers.util.Either;
import com.mojang.datafixers.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;

public interface Codec<A> extends Encoder<A>, Decoder<A> {
    PrimitiveCodec<Boolean> BOOL = new PrimitiveCodec<>() {
        public <T> DataResult<Boolean> read(DynamicOps<T> ops, T input) { return ops.getBooleanValue(input); }
        public <T> T write(DynamicOps<T> ops, Boolean value) { return ops.createBoolean(value); }
        public String toString() { return "Bool"; }
    };
    PrimitiveCodec<Integer> INT = new PrimitiveCodec<>() {
        public <T> DataResult<Integer> read(DynamicOps<T> ops, T input) { return ops.getNumberValue(input).map(Number::intValue); }
        public <T> T write(DynamicOps<T> ops, Integer value) { return ops.createInt(value); }
        public String toString() { return "Int"; }
    };
    PrimitiveCodec<Float> FLOAT = new PrimitiveCodec<>() {
        public <T> DataResult<Float> read(DynamicOps<T> ops, T input) { return ops.getNumberValue(input).map(Number::floatValue); }
        public <T> T write(DynamicOps<T> ops, Float value) { return ops.createFloat(value); }
        public String toString() { return "Float"; }
    };
    PrimitiveCodec<String> STRING = new PrimitiveCodec<>() {
        public <T> DataResult<String> read(DynamicOps<T> ops, T input) { return ops.getStringValue(input); }
        public <T> T write(DynamicOps<T> ops, String value) { return ops.createString(value); }
        public String toString() { return "String"; }
    };

    static <A> Codec<A> lazyInitialized(Supplier<Codec<A>> supplier) {
        return new Codec<>() {
            private Codec<A> codec;
            private Codec<A> get() { if (codec == null) codec = supplier.get(); return codec; }
            public <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix) { return get().encode(input, ops, prefix); }
            public <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input) { return get().decode(ops, input); }
        };
    }

    static <E> Codec<List<E>> list(Codec<E> elementCodec) {
        return list(elementCodec, 0, Integer.MAX_VALUE);
    }

    static <E> Codec<List<E>> list(Codec<E> elementCodec, int minSize, int maxSize) {
        return new Codec<>() {
            public <T> DataResult<T> encode(List<E> input, DynamicOps<T> ops, T prefix) {
                if (input.size() < minSize || input.size() > maxSize) {
                    return DataResult.error(() -> "List size " + input.size() + " outside of range [" + minSize + "-" + maxSize + "]");
                }
                List<T> encoded = new ArrayList<>();
                StringBuilder errors = new StringBuilder();
                for (E e : input) {
                    DataResult<T> r = elementCodec.encodeStart(ops, e);
                    r.error().ifPresent(err -> errors.append(errors.length() == 0 ? "" : "; ").append(err.message()));
                    r.partialOrResult().ifPresent(encoded::add);
                }
                DataResult<T> merged = ops.mergeToList(prefix, encoded);
                return errors.length() == 0 ? merged : withError(merged, errors.toString());
            }

            public <T> DataResult<Pair<List<E>, T>> decode(DynamicOps<T> ops, T input) {
                return ops.getStream(input).flatMap(stream -> {
                    List<E> values = new ArrayList<>();
                    StringBuilder errors = new StringBuilder();
                    stream.forEach(t -> {
                        DataResult<E> r = elementCodec.parse(ops, t);
                        r.error().ifPresent(err -> errors.append(errors.length() == 0 ? "" : "; ").append(err.message()));
                        r.partialOrResult().ifPresent(values::add);
                    });
                    List<E> list = Collections.unmodifiableList(values);
                    // The rest part is always ops.empty() here, where DataFixerUpper's list codec
                    // gives a list of the elements that failed to decode.
                    Pair<List<E>, T> pair = Pair.of(list, ops.empty());
                    if (errors.length() > 0) {
                        String message = errors.toString();
                        return DataResult.error(() -> message, pair);
                    }
                    if (list.size() < minSize || list.size() > maxSize) {
                        return DataResult.error(() -> "List size " + list.size() + " outside of range [" + minSize + "-" + maxSize + "]", pair);
                    }
                    return DataResult.success(pair);
                });
            }

            public String toString() { return "ListCodec[" + elementCodec + "]"; }
        };
    }

    static <K, V> Codec<Map<K, V>> unboundedMap(Codec<K> keyCodec, Codec<V> elementCodec) {
        return new Codec<>() {
            public <T> DataResult<T> encode(Map<K, V> input, DynamicOps<T> ops, T prefix) {
                RecordBuilder<T> builder = ops.mapBuilder();
                for (Map.Entry<K, V> e : input.entrySet()) {
                    DataResult<T> key = keyCodec.encodeStart(ops, e.getKey());
                    DataResult<T> value = elementCodec.encodeStart(ops, e.getValue());
                    if (key.result().isPresent()) {
                        builder.add(key.result().get(), value);
                    } else {
                        builder.withErrorsFrom(key);
                    }
                }
                return builder.build(prefix);
            }

            public <T> DataResult<Pair<Map<K, V>, T>> decode(DynamicOps<T> ops, T input) {
                return ops.getMapValues(input).flatMap(entries -> {
                    Map<K, V> map = new LinkedHashMap<>();
                    StringBuilder errors = new StringBuilder();
                    entries.forEach(p -> {
                        DataResult<K> k = keyCodec.parse(ops, p.getFirst());
                        DataResult<V> v = elementCodec.parse(ops, p.getSecond());
                        k.error().ifPresent(err -> errors.append(errors.length() == 0 ? "" : "; ").append(err.message()));
                        v.error().ifPresent(err -> errors.append(errors.length() == 0 ? "" : "; ").append(err.message()));
                        if (k.result().isPresent() && v.result().isPresent()) {
                            map.put(k.result().get(), v.result().get());
                        }
                    });
                    Pair<Map<K, V>, T> pair = Pair.of(Collections.unmodifiableMap(map), input);
                    String message = errors.toString();
                    return message.isEmpty() ? DataResult.success(pair) : DataResult.error(() -> message, pair);
                });
            }

            public String toString() { return "UnboundedMapCodec[" + keyCodec + " -> " + elementCodec + "]"; }
        };
    }

    static <F, S> Codec<Either<F, S>> either(Codec<F> first, Codec<S> second) {
        return new Codec<>() {
            public <T> DataResult<T> encode(Either<F, S> input, DynamicOps<T> ops, T prefix) {
                return input.map(l -> first.encode(l, ops, prefix), r -> second.encode(r, ops, prefix));
            }

            public <T> DataResult<Pair<Either<F, S>, T>> decode(DynamicOps<T> ops, T input) {
                DataResult<Pair<F, T>> l = first.decode(ops, input);
                if (l.isSuccess()) {
                    return l.map(p -> p.mapFirst(Either::left));
                }
                DataResult<Pair<S, T>> r = second.decode(ops, input);
                if (r.isSuccess()) {
                    return r.map(p -> p.mapFirst(Either::right));
                }
                // When both sides fail, any partial result is dropped here; DataFixerUpper's
                // returns the first side's partial result, then the second's, before falling back
                // to this combined error.
                String lm = l.error().get().message();
                String rm = r.error().get().message();
                return DataResult.error(() -> "Failed to parse either. First: " + lm + "; Second: " + rm);
            }

            public String toString() { return "Either[" + first + ", " + second + "]"; }
        };
    }

    static <A> Codec<A> withAlternative(Codec<A> primary, Codec<? extends A> alternative) {
        return either(primary, alternative).xmap(e -> e.map(a -> a, a -> a), Either::left);
    }

    static Codec<Integer> intRange(int min, int max) {
        return INT.validate(v -> v >= min && v <= max ? DataResult.success(v)
                : DataResult.error(() -> "Value " + v + " outside of range [" + min + ":" + max + "]", v));
    }

    private static <T> DataResult<T> withError(DataResult<T> result, String message) {
        Optional<T> partial = result.partialOrResult();
        return partial.isPresent() ? DataResult.error(() -> message, partial.get()) : DataResult.error(() -> message);
    }

    default Codec<List<A>> listOf() {
        return list(this);
    }

    default Codec<List<A>> sizeLimitedListOf(int maxSize) {
        return list(this, 0, maxSize);
    }

    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        return flatXmap(a -> DataResult.success(to.apply(a)), s -> DataResult.success(from.apply(s)));
    }

    default <S> Codec<S> comapFlatMap(Function<? super A, ? extends DataResult<? extends S>> to, Function<? super S, ? extends A> from) {
        return flatXmap(to, s -> DataResult.success(from.apply(s)));
    }

    default <S> Codec<S> flatXmap(Function<? super A, ? extends DataResult<? extends S>> to,
                                  Function<? super S, ? extends DataResult<? extends A>> from) {
        Codec<A> self = this;
        return new Codec<>() {
            public <T> DataResult<T> encode(S input, DynamicOps<T> ops, T prefix) {
                DataResult<A> a = from.apply(input).map(v -> (A) v);
                return a.flatMap(v -> self.encode(v, ops, prefix));
            }

            public <T> DataResult<Pair<S, T>> decode(DynamicOps<T> ops, T input) {
                return self.decode(ops, input).flatMap(p -> to.apply(p.getFirst()).map(s -> Pair.<S, T>of(s, p.getSecond())));
            }

            public String toString() { return self + "[xmapped]"; }
        };
    }

    default Codec<A> validate(Function<A, DataResult<A>> checker) {
        return flatXmap(checker, checker);
    }

    default MapCodec<A> fieldOf(String name) {
        return MapCodec.field(name, this);
    }

    default MapCodec<Optional<A>> optionalFieldOf(String name) {
        return MapCodec.optionalField(name, this, false);
    }

    // The field is left out when the value equals the default.
    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        return optionalFieldOf(name).xmap(o -> o.orElse(defaultValue),
                a -> Objects.equals(a, defaultValue) ? Optional.empty() : Optional.of(a));
    }

    default <E> Codec<E> dispatch(Function<? super E, ? extends A> type, Function<? super A, ? extends MapCodec<? extends E>> codec) {
        return dispatch("type", type, codec);
    }

    default <E> Codec<E> dispatch(String typeKey, Function<? super E, ? extends A> type,
                                  Function<? super A, ? extends MapCodec<? extends E>> codec) {
        return dispatchMap(typeKey, type, codec).codec();
    }

    // A map with a type field, read with this codec, plus the fields of the codec that the type selects.
    default <E> MapCodec<E> dispatchMap(String typeKey, Function<? super E, ? extends A> type,
                                        Function<? super A, ? extends MapCodec<? extends E>> codec) {
        Codec<A> self = this;
        return new MapCodec<>() {
            public <T> DataResult<E> decode(DynamicOps<T> ops, MapLike<T> input) {
                T typeValue = input.get(typeKey);
                if (typeValue == null) {
                    return DataResult.error(() -> "Input does not contain a key [" + typeKey + "]: " + input);
                }
                return self.parse(ops, typeValue).flatMap(t -> codec.apply(t).decode(ops, input).map(e -> (E) e));
            }

            @SuppressWarnings("unchecked")
            public <T> RecordBuilder<T> encode(E input, DynamicOps<T> ops, RecordBuilder<T> prefix) {
                A t = type.apply(input);
                MapCodec<E> elementCodec = (MapCodec<E>) codec.apply(t);
                prefix.add(typeKey, self.encodeStart(ops, t));
                return elementCodec.encode(input, ops, prefix);
            }

            public String toString() { return "KeyDispatchCodec[" + self + "]"; }
        };
    }
}
