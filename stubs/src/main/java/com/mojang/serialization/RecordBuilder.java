// Stand-in for DataFixerUpper's RecordBuilder: collects the fields of a record being encoded, then builds the map.
package com.mojang.serialization;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Has fewer members than DataFixerUpper's RecordBuilder, which also offers adds taking plain
 * values or an encoder, plus setLifecycle and mapError; no lifecycle is tracked here.
 */
public interface RecordBuilder<T> {
    DynamicOps<T> ops();

    RecordBuilder<T> add(T key, DataResult<T> value);

    default RecordBuilder<T> add(String key, DataResult<T> value) { return add(ops().createString(key), value); }

    RecordBuilder<T> withErrorsFrom(DataResult<?> result);

    DataResult<T> build(T prefix);

    // Keeps the fields in insertion order and remembers every error met while adding them.
    final class MapBuilder<T> implements RecordBuilder<T> {
        private final DynamicOps<T> ops;
        private final Map<T, T> fields = new LinkedHashMap<>();
        private String errors;

        public MapBuilder(DynamicOps<T> ops) { this.ops = ops; }

        public DynamicOps<T> ops() { return ops; }

        public RecordBuilder<T> add(T key, DataResult<T> value) {
            value.partialOrResult().ifPresent(v -> fields.put(key, v));
            return withErrorsFrom(value);
        }

        public RecordBuilder<T> withErrorsFrom(DataResult<?> result) {
            result.error().ifPresent(e -> errors = errors == null ? e.message() : errors + "; " + e.message());
            return this;
        }

        public DataResult<T> build(T prefix) {
            DataResult<T> built = ops.mergeToMap(prefix == null ? ops.empty() : prefix, fields);
            if (errors == null) {
                return built;
            }
            String message = errors;
            T partial = built.partialOrResult().orElse(null);
            return partial == null ? DataResult.error(() -> message) : DataResult.error(() -> message, partial);
        }
    }
}
