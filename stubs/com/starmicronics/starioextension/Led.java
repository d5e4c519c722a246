// Stand-in for the StarIO extension LED identifiers.
package com.starmicronics.starioextension;

public enum Led {
    Printing, Error, Idle
}
