/*
 * Shows that ZEventDispatcher instances share one pending-event slot: a later addEvent replaces a
 * pending value, getNextEvent(true) empties the slot after reading, and clearEvent on any instance
 * empties it for all; an empty slot reads as 0.
 */
package com.zf;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ZEventDispatcherTest {
    @Test
    public void oneSharedSlotThatReadingCanClear() {
        ZEventDispatcher first = new ZEventDispatcher(null);
        ZEventDispatcher second = new ZEventDispatcher(null);

        first.addEvent(3);
        first.addEvent(7);
        assertEquals("a later event overwrites a pending one", 7, second.getNextEvent(false));
        assertEquals("reading without autoRemove kept it", 7, first.getNextEvent(true));
        assertEquals("autoRemove cleared it", 0, second.getNextEvent(false));

        second.addEvent(5);
        first.clearEvent();
        assertEquals(0, second.getNextEvent(true));
    }
}
