// Stand-in for the StarIO extension LED command builder contract (implemented by l1 in the tree).
package com.starmicronics.starioextension;

public interface ILedCommandBuilder {
    void appendAutomaticBlinkInterval(Led led, int onTime, int offTime);

    void appendAutomaticBlinkMode(Led... leds);

    void appendBlink(Led led, int repeat, int onTime, int offTime);

    byte[] getCommands();
}
