/*
 * Checks Optional: absent answers with the fallback or null, present values compare equal by their
 * contents, get on absent throws IllegalStateException, and of and or reject null.
 */
package com.evtatra.castme.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class OptionalTest {
    @Test
    public void absentAndPresentAnswerAsTheirContents() {
        Optional<String> absent = Optional.absent();
        assertFalse(absent.isPresent());
        // fromNullable(null) must return the same absent object, not just an equal one.
        assertSame(absent, Optional.fromNullable(null));
        assertEquals("fallback", absent.or("fallback"));
        assertNull(absent.orNull());

        Optional<String> present = Optional.fromNullable("value");
        assertTrue(present.isPresent());
        assertEquals("value", present.get());
        assertEquals("value", present.or("fallback"));
        assertEquals(Optional.of("value"), present);
        assertNotEquals(Optional.of("other"), present);
        assertNotEquals(absent, present);
    }

    @Test(expected = IllegalStateException.class)
    public void getOnAbsentThrows() {
        Optional.absent().get();
    }

    @Test
    public void nullIsRefused() {
        // Each lambda must throw NullPointerException, even or(null) on a present value whose
        // fallback is never needed; the AssertionError raised otherwise escapes the handler and
        // fails the test.
        for (Runnable refused : new Runnable[] {
            () -> Optional.of(null),
            () -> Optional.absent().or(null),
            () -> Optional.of("value").or(null),
        }) {
            try {
                refused.run();
                throw new AssertionError("NullPointerException expected");
            } catch (NullPointerException expected) {
                // expected
            }
        }
    }
}
