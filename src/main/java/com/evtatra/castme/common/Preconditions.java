/*
 * Null checks that return their argument unchanged, so a caller can check and assign in one
 * expression; a null throws NullPointerException, with or without the given message.
 */
package com.evtatra.castme.common;

public final class Preconditions
{

    public static <T> T checkNotNull(T reference)
    {
        if(reference == null)
        {
            throw new NullPointerException();
        }
        return reference;
    }

    public static <T> T checkNotNull(T reference, Object errorMessage)
    {
        if(reference == null)
        {
            throw new NullPointerException(String.valueOf(errorMessage));
        }
        return reference;
    }

}
