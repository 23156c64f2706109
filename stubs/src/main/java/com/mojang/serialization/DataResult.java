// Stand-in for DataFixerUpper's DataResult: a decoded/encoded value, or an error message with an optional partial value.
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;

public sealed interface DataResult<R> permits DataResult.Success, DataResult.Error {

    static <R> DataResult<R> success(R value) {
        return new Success<>(value);
    }

    static <R> DataResult<R> error(Supplier<String> message) {
        return new Error<>(message, Optional.empty());
    }

    static <R> DataResult<R> error(Supplier<String> message, R partialValue) {
        return new Error<>(message, Optional.of(partialValue));
    }

    Optional<R> result();

    Optional<Error<R>> error();

    Optional<R> partialOrResult();

    <T> DataResult<T> map(Function<? super R, ? extends T> fn);

    <T> DataResult<T> flatMap(Function<? super R, ? extends DataResult<T>> fn);

    DataResult<R> mapError(UnaryOperator<String> fn);

    DataResult<R> setPartial(Supplier<R> partial);

    DataResult<R> promotePartial(Consumer<String> onError);

    <E extends Throwable> R getOrThrow(Function<String, E> exceptionSupplier) throws E;

    <E extends Throwable> R getPartialOrThrow(Function<String, E> exceptionSupplier) throws E;

    default R getOrThrow() {
        return getOrThrow(IllegalStateException::new);
    }

    default R getPartialOrThrow() {
        return getPartialOrThrow(IllegalStateException::new);
    }

    // Reports the error (if any) and returns the value or, failing that, the partial value.
    default Optional<R> resultOrPartial(Consumer<String> onError) {
        error().ifPresent(e -> onError.accept(e.message()));
        return partialOrResult();
    }

    default Optional<R> resultOrPartial() {
        return partialOrResult();
    }

    default boolean isSuccess() {
        return this instanceof Success;
    }

    default boolean isError() {
        return this instanceof Error;
    }

    default boolean hasResultOrPartial() {
        return partialOrResult().isPresent();
    }

    default DataResult<R> ifSuccess(Consumer<? super R> consumer) {
        result().ifPresent(consumer);
        return this;
    }

    default DataResult<R> ifError(Consumer<? super Error<R>> consumer) {
        error().ifPresent(consumer);
        return this;
    }

    default <R2, S> DataResult<S> apply2(BiFunction<R, R2, S> fn, DataResult<R2> other) {
        return flatMap(a -> other.map(b -> fn.apply(a, b)));
    }

    record Success<R>(R value) implements DataResult<R> {
        public Optional<R> result() { return Optional.of(value); }
        public Optional<Error<R>> error() { return Optional.empty(); }
        public Optional<R> partialOrResult() { return Optional.of(value); }
        public <T> DataResult<T> map(Function<? super R, ? extends T> fn) { return new Success<>(fn.apply(value)); }
        public <T> DataResult<T> flatMap(Function<? super R, ? extends DataResult<T>> fn) { return fn.apply(value); }
        public DataResult<R> mapError(UnaryOperator<String> fn) { return this; }
        public DataResult<R> setPartial(Supplier<R> partial) { return this; }
        public DataResult<R> promotePartial(Consumer<String> onError) { return this; }
        public <E extends Throwable> R getOrThrow(Function<String, E> exceptionSupplier) { return value; }
        public <E extends Throwable> R getPartialOrThrow(Function<String, E> exceptionSupplier) { return value; }
        public String toString() { return "DataResult.Success[" + value + "]"; }
    }

    record Error<R>(Supplier<String> messageSupplier, Optional<R> partialValue) implements DataResult<R> {
        public String message() { return messageSupplier.get(); }
        public Optional<R> result() { return Optional.empty(); }
        public Optional<Error<R>> error() { return Optional.of(this); }
        public Optional<R> partialOrResult() { return partialValue; }

        public <T> DataResult<T> map(Function<? super R, ? extends T> fn) {
            return new Error<>(messageSupplier, partialValue.map(fn));
        }

        public <T> DataResult<T> flatMap(Function<? super R, ? extends DataResult<T>> fn) {
            if (partialValue.isEmpty()) {
                return new Error<>(messageSupplier, Optional.empty());
            }
            DataResult<T> second = fn.apply(partialValue.get());
            if (second instanceof Error<T> e) {
                return new Error<>(() -> message() + "; " + e.message(), e.partialValue());
            }
            return new Error<>(messageSupplier, second.result());
        }

        public DataResult<R> mapError(UnaryOperator<String> fn) {
            return new Error<>(() -> fn.apply(message()), partialValue);
        }

        public DataResult<R> setPartial(Supplier<R> partial) {
            return new Error<>(messageSupplier, Optional.of(partial.get()));
        }

        public DataResult<R> promotePartial(Consumer<String> onError) {
            onError.accept(message());
            return partialValue.<DataResult<R>>map(Success::new).orElse(this);
        }

        public <E extends Throwable> R getOrThrow(Function<String, E> exceptionSupplier) throws E {
            throw exceptionSupplier.apply(message());
        }

        public <E extends Throwable> R getPartialOrThrow(Function<String, E> exceptionSupplier) throws E {
            if (partialValue.isPresent()) {
                return partialValue.get();
            }
            throw exceptionSupplier.apply(message());
        }

        public String toString() { return "DataResult.Error['" + message() + "'" + partialValue.map(p -> ": " + p).orElse("") + "]"; }
    }
}
