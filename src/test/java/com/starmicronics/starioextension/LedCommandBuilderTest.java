/*
 * Checks the command bytes that l1 builds for the printer LEDs: the commands appear in the order
 * the calls were made, and bad arguments throw IllegalArgumentException.
 */
package com.starmicronics.starioextension;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertThrows;

/** The LED builder returns 7-byte commands in call order, times in rounded-up tenths of a second. */
public class LedCommandBuilderTest {

    @Test
    public void commandsComeInCallOrder() {
        l1 builder = new l1();
        builder.appendBlink(Led.Error, 2, 150, 1000);
        builder.appendAutomaticBlinkMode(Led.Printing, Led.Error);
        // The expected array is three 7-byte commands back to back. The arguments 150 and 1000 ms
        // show up as 2 and 10: 1.5 tenths rounds up to 2.
        assertArrayEquals(new byte[]{
                0x1b, 0x1d, 0x1a, 0x13, 0x02, 2, 10,
                0x1b, 0x1d, 0x1a, 0x13, 0x02, 2, 10,
                0x1b, 0x1d, 0x1a, 0x11, 0x03, 0, 0}, builder.getCommands());
    }

    @Test
    public void idleAloneAndZeroBlinkTimesAreRefused() {
        l1 builder = new l1();
        // Idle on its own is refused as the automatic blink mode.
        assertThrows(IllegalArgumentException.class, () -> builder.appendAutomaticBlinkMode(Led.Idle));
        // A zero in the place where the first test passes 150 is refused as well.
        assertThrows(IllegalArgumentException.class, () -> builder.appendBlink(Led.Printing, 1, 0, 100));
    }
}
