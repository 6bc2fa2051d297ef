/*
 * The Optional variant that holds a reference. Optional.of checks the reference is non-null, and
 * fromNullable builds one only for non-null input, so the accessors return it without further
 * checks.
 */
package com.evtatra.castme.common;

final class Present<T> extends Optional<T>
{
    private final T reference;

    Present(T reference)
    {
        this.reference = reference;
    }

    @Override
    public boolean isPresent()
    {
        return true;
    }

    @Override
    public T get()
    {
        return reference;
    }

    @Override
    public T or(T defaultValue)
    {
        // A null default is rejected even though this variant never returns it.
        Preconditions.checkNotNull(defaultValue, "use Optional.orNull() instead of Optional.or(null)");
        return reference;
    }

    @Override
    public T orNull()
    {
        return reference;
    }

    @Override
    public boolean equals(Object object)
    {
        if(object instanceof Present)
        {
            Present<?> other = (Present<?>) object;
            // Compares the wrapped references with equals; any object that is not a Present,
            // including null, gives false.
            return reference.equals(other.reference);
        }
        return false;
    }

    @Override
    public int hashCode()
    {
        return 0x598df91c + reference.hashCode();
    }

    @Override
    public String toString()
    {
        return "Optional.of(" + reference + ")";
    }

}
