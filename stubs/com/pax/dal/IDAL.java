// Stand-in for the PAX device access layer: gives the built-in printer (none on this machine).
package com.pax.dal;

public interface IDAL {
    /**
     * The PAX IDAL also gives other devices, such as the card readers and scanner; only the
     * printer is declared here.
     */
    IPrinter getPrinter();
}
