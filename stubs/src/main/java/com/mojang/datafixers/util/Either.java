// Stand-in for DataFixerUpper's Either: a value that is either a left or a right.
package com.mojang.datafixers.util;

import java.util.Objects;
import java.util.function.Function;

/**
 * Only map reads the value back here; DataFixerUpper's Either also has left(), right(), mapLeft,
 * mapRight and more.
 */
public abstract class Either<L, R> {
    private Either() {}

    public static <L, R> Either<L, R> left(L value) { return new Left<>(value); }

    public static <L, R> Either<L, R> right(R value) { return new Right<>(value); }

    public abstract <T> T map(Function<? super L, ? extends T> l, Function<? super R, ? extends T> r);

    private static final class Left<L, R> extends Either<L, R> {
        private final L value;
        Left(L value) { this.value = value; }
        public <T> T map(Function<? super L, ? extends T> l, Function<? super R, ? extends T> r) { return l.apply(value); }
        public boolean equals(Object o) { return o instanceof Left<?, ?> other && Objects.equals(value, other.value); }
        public int hashCode() { return Objects.hashCode(value); }
        public String toString() { return "Left[" + value + "]"; }
    }

    private static final class Right<L, R> extends Either<L, R> {
        private final R value;
        Right(R value) { this.value = value; }
        public <T> T map(Function<? super L, ? extends T> l, Function<? super R, ? extends T> r) { return r.apply(value); }
        public boolean equals(Object o) { return o instanceof Right<?, ?> other && Objects.equals(value, other.value); }
        public int hashCode() { return 31 + Objects.hashCode(value); }
        public String toString() { return "Right[" + value + "]"; }
    }
}
