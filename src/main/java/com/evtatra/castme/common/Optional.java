package com.evtatra.castme.common;

import java.io.Serializable;

/**
 * An immutable object that may contain a non-null reference to another object. Each instance of
 * this type either contains a non-null reference, or contains nothing (in which case we say that
 * the reference is "absent"); it is never said to "contain null".
 */
public abstract class Optional<T> implements Serializable
{
    /**
     * Package-private, so only classes in this package can subclass Optional, which keeps every
     * instance either present or absent.
     */
    Optional()
    {
    }

    /*
     * Creates an {@code Optional <T>} instance containing {@code reference}, which must be
     * non-null. To have an {@code Optional} instance containing a potentially null reference, use
     * {@link #fromNullable}.
     *
     * @param reference non-null object reference to wrap
     *
     * @throws NullPointerException if {@code reference} is null.
     */
    public static <T> Optional<T> of(T reference)
    {
        // Null is rejected here, so a Present built through of() never holds null.
        return new Present<>(Preconditions.checkNotNull(reference));
    }

    /*
     * Creates an {@code Optional <T>} containing {@code reference} if the reference is non-null;
     * otherwise it returns an absent instance.
     */
    public static <T> Optional<T> fromNullable(T reference)
    {
        // Null maps to an absent instance instead of throwing, so use this where null is an
        // expected input.
        return reference == null ? absent() : new Present<>(reference);
    }

    /*
     * Returns an {@code Optional <T>} instance with no contained value.
     */
    public static <T> Optional<T> absent()
    {
        return Absent.absent2();
    }


    /*
     * Returns {@code true} if this holder contains a non-null instance, {@code false} otherwise.
     */
    public abstract boolean isPresent();


    /*
     * Returns the contained instance.
     */
    public abstract T get();

    /*
     * Returns the contained instance, or {@code defaultValue} if this instance does not have a
     * non-null value. The {@code defaultValue} must be non-null.
     */
    public abstract T or(T defaultValue);

    /**
     * Returns the contained instance, or {@code null} if there is no non-null contained instance.
     */
    public abstract T orNull();

}
