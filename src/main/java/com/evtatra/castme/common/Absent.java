/*
 * Represents the empty case of Optional as one shared instance, so equality can be identity: the
 * private constructor means only INSTANCE exists. get throws, or returns the caller's default, and
 * orNull returns null.
 */
package com.evtatra.castme.common;

/**
 * Implementation of an {@link Optional} not containing a reference.
 */
final class Absent<T> extends Optional<T> {

    static final Absent<Object> INSTANCE = new Absent<Object>();

    private Absent() {}

    @SuppressWarnings("unchecked")
    static <T> Optional<T> absent2() {
        // The unchecked cast works for any T because no value of type T is ever stored here.
        return (Optional<T>) INSTANCE;
    }

    @Override
    public boolean isPresent() {
        return false;
    }

    @Override
    public T get() {
        throw new IllegalStateException(
                "Optional.get() cannot be called on an absent value"
        );
    }

    @Override public T or(T defaultValue) {
        // A null default is rejected so that or() never returns null; orNull() exists for that
        // case.
        Preconditions.checkNotNull(defaultValue,
                "use Optional.orNull() instead of Optional.or(null)");
        return defaultValue;
    }

    @Override
    public T orNull() {
        return null;
    }

    @Override public boolean equals(Object object) {
        return (object == this);
    }

    @Override public int hashCode() {
        return 0x598df91c;
    }

    @Override public String toString() {
        return "Optional.absent()";
    }
}
