// Stand-in for DataFixerUpper's Either: a value that is either a left or a right.
package com.mojang.datafixers.util;

import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;

public abstract class Either<L, R> {
    private Either() {}

    public static <L, R> Either<L, R> left(L value) { return new Left<>(value); }

    public static <L, R> Either<L, R> right(R value) { return new Right<>(value); }

    public abstract Optional<L> left();

    public abstract Optional<R> right();

    public abstract <T> T map(Function<? super L, ? extends T> l, Function<? super R, ? extends T> r);

    public <C, D> Either<C, D> mapBoth(Function<? super L, ? extends C> l, Function<? super R, ? extends D> r) {
        return map(v -> Either.<C, D>left(l.apply(v)), v -> Either.<C, D>right(r.apply(v)));
    }

    public <T> Either<T, R> mapLeft(Function<? super L, ? extends T> l) { return mapBoth(l, Function.identity()); }

    public <T> Either<L, T> mapRight(Function<? super R, ? extends T> r) { return mapBoth(Function.identity(), r); }

    public Either<R, L> swap() { return map(Either::right, Either::left); }

    public Either<L, R> ifLeft(Consumer<? super L> consumer) { left().ifPresent(consumer); return this; }

    public Either<L, R> ifRight(Consumer<? super R> consumer) { right().ifPresent(consumer); return this; }

    public L orThrow() {
        return map(l -> l, r -> { throw new IllegalStateException(String.valueOf(r)); });
    }

    private static final class Left<L, R> extends Either<L, R> {
        private final L value;
        Left(L value) { this.value = value; }
        public Optional<L> left() { return Optional.of(value); }
        public Optional<R> right() { return Optional.empty(); }
        public <T> T map(Function<? super L, ? extends T> l, Function<? super R, ? extends T> r) { return l.apply(value); }
        public boolean equals(Object o) { return o instanceof Left<?, ?> other && Objects.equals(value, other.value); }
        public int hashCode() { return Objects.hashCode(value); }
        public String toString() { return "Left[" + value + "]"; }
    }

    private static final class Right<L, R> extends Either<L, R> {
        private final R value;
        Right(R value) { this.value = value; }
        public Optional<L> left() { return Optional.empty(); }
        public Optional<R> right() { return Optional.of(value); }
        public <T> T map(Function<? super L, ? extends T> l, Function<? super R, ? extends T> r) { return r.apply(value); }
        public boolean equals(Object o) { return o instanceof Right<?, ?> other && Objects.equals(value, other.value); }
        public int hashCode() { return 31 + Objects.hashCode(value); }
        public String toString() { return "Right[" + value + "]"; }
    }
}
