// Stand-in for DataFixerUpper's MapLike: read access to the values of a map-shaped value, by key.
package com.mojang.serialization;

import java.util.Map;

public interface MapLike<T> {
    T get(T key);

    T get(String key);

    static <T> MapLike<T> forMap(Map<T, T> map, DynamicOps<T> ops) {
        return new MapLike<>() {
            public T get(T key) { return map.get(key); }
            public T get(String key) { return map.get(ops.createString(key)); }
            public String toString() { return "MapLike[" + map + "]"; }
        };
    }
}
