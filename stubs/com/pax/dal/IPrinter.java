// Stand-in for the PAX terminal printer interface: nothing calls its members here.
package com.pax.dal;

public interface IPrinter {
}
