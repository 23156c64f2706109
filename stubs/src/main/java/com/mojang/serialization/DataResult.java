// Stand-in for DataFixerUpper's DataResult: a decoded/encoded value, or an error message with an optional partial value.
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;

/**
 * Neither record carries a Lifecycle, unlike DataFixerUpper's Success and Error, which do and
 * which combine it in flatMap; this stub has no lifecycle to set, read or merge.
 */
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

    <E extends Throwable> R getOrThrow(Function<String, E> exceptionSupplier) throws E;

    default R getOrThrow() {
        return getOrThrow(IllegalStateException::new);
    }

    default boolean isSuccess() {
        return this instanceof Success;
    }

    default boolean isError() {
        return this instanceof Error;
    }

    record Success<R>(R value) implements DataResult<R> {
        public Optional<R> result() { return Optional.of(value); }
        public Optional<Error<R>> error() { return Optional.empty(); }
        public Optional<R> partialOrResult() { return Optional.of(value); }
        public <T> DataResult<T> map(Function<? super R, ? extends T> fn) { return new Success<>(fn.apply(value)); }
        public <T> DataResult<T> flatMap(Function<? super R, ? extends DataResult<T>> fn) { return fn.apply(value); }
        public DataResult<R> mapError(UnaryOperator<String> fn) { return this; }
        public <E extends Throwable> R getOrThrow(Function<String, E> exceptionSupplier) { return value; }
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

        public <E extends Throwable> R getOrThrow(Function<String, E> exceptionSupplier) throws E {
            throw exceptionSupplier.apply(message());
        }

        public String toString() { return "DataResult.Error['" + message() + "'" + partialValue.map(p -> ": " + p).orElse("") + "]"; }
    }
}
