/*
 * Accumulates LED control commands for a printer command builder. Each append method checks its
 * arguments, converts millisecond times to tenths of a second, and adds seven-byte commands to one
 * shared list in call order. getCommands passes that whole list to u0.b and returns its result. No
 * shown method clears the list, so later calls add to what earlier calls appended.
 */
package com.starmicronics.starioextension;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class l1 implements ILedCommandBuilder {
    /**
     * Pending commands, one seven-byte array per entry, kept in the order the append calls added
     * them.
     */
    private List<byte[]> a = new ArrayList<>();

    /**
     * {@inheritDoc}
     */
    @Override
    public void appendAutomaticBlinkInterval(Led led, int onTime, int offTime) {

        // Only Printing, Error and Idle have codes here; for any other Led, get returns null and
        // unboxing it into the byte array throws NullPointerException.
        Map<Led, Byte> ledPrintingErrorIdleCodeMap = new HashMap<Led, Byte>() {
            {
                put(Led.Printing, (byte) 0x01);
                put(Led.Error, (byte) 0x02);
                put(Led.Idle, (byte) 0x03);
            }
        };

        if (onTime < 0 || onTime > 25500) {
            throw new IllegalArgumentException(String.format("OnTime %d is out of range. (0-25500)", onTime));
        }

        // Rounds milliseconds up to tenths of a second: 150 gives (150 + 99) / 100 = 2, 0 gives 0,
        // and the 25500 limit gives 255, the largest count a byte holds unsigned.
        int onTimeDeciSec = (onTime + 99) / 100;

        if (offTime < 0 || offTime > 25500) {
            throw new IllegalArgumentException(String.format("OffTime %d is out of range. (0-25500)", offTime));
        }

        int offTimeDeciSec = (offTime + 99) / 100; // Round up

        a.add(new byte[] { 0x1b, 0x1d, 0x1a, 0x12, ledPrintingErrorIdleCodeMap.get(led), (byte) onTimeDeciSec, (byte) offTimeDeciSec });
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void appendAutomaticBlinkMode(Led... leds) {

        byte ledPrintingErrorIdleCode;

        List<Led> ledList = Arrays.asList(leds);

        // Idle is accepted only together with both Printing and Error; repeated LEDs in the
        // arguments change nothing, and a call with no LEDs selects code 0x00.
        if (ledList.contains(Led.Printing) && ledList.contains(Led.Error) && ledList.contains(Led.Idle)) {
            ledPrintingErrorIdleCode = 0x04;
        } else if (ledList.contains(Led.Idle)) {
            throw new IllegalArgumentException("Unavailable combination of LED(s).");
        } else if (ledList.contains(Led.Printing) && ledList.contains(Led.Error)) {
            ledPrintingErrorIdleCode = 0x03;
        } else if (ledList.contains(Led.Printing)) {
            ledPrintingErrorIdleCode = 0x01;
        } else if (ledList.contains(Led.Error)) {
            ledPrintingErrorIdleCode = 0x02;
        } else {
            ledPrintingErrorIdleCode = 0x00;
        }

        // The two trailing zero bytes keep this command the same seven-byte length as the blink
        // commands.
        a.add(new byte[] { 0x1b, 0x1d, 0x1a, 0x11, ledPrintingErrorIdleCode, 0x00, 0x00 });
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void appendBlink(Led led, int repeat, int onTime, int offTime) {
        Map<Led, Byte> ledPrintingErrorCodeMap = new HashMap<Led, Byte>() {
            {
                put(Led.Printing, (byte) 0x01);
                put(Led.Error, (byte) 0x02);
            }
        };

        if (repeat < 0) {
            throw new IllegalArgumentException(String.format("Repeat %d is out of range. (0 or more)", repeat));
        }

        // Unlike the automatic interval, zero is rejected here, so each rounded time is at least
        // 1.
        if (onTime < 1 || onTime > 25500) {
            throw new IllegalArgumentException(String.format("OnTime %d is out of range. (1-25500)", onTime));
        }

        int onTimeDeciSec = (onTime + 99) / 100; // Round up

        if (offTime < 1 || offTime > 25500) {
            throw new IllegalArgumentException(String.format("OffTime %d is out of range. (1-25500)", offTime));
        }

        int offTimeDeciSec = (offTime + 99) / 100; // Round up

        // Adds one identical command per repeat, so repeat 0 adds nothing although the times are
        // still checked first.
        for (int index = 0; index < repeat; index++) {
            a.add(new byte[]{0x1b, 0x1d, 0x1a, 0x13, ledPrintingErrorCodeMap.get(led), (byte) onTimeDeciSec, (byte) offTimeDeciSec});
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public byte[] getCommands() {
        return u0.b(a);
    }

}
