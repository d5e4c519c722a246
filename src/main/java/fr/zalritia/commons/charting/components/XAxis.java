/*
 * Adds a top-or-bottom position, bottom by default, to the shared axis settings; BarChart reads
 * this axis's bounds and label formatter.
 */
package fr.zalritia.commons.charting.components;

public class XAxis extends AxisBase {

    public enum XAxisPosition {
        TOP, BOTTOM
    }

    private XAxisPosition position = XAxisPosition.BOTTOM;

    public void setPosition(XAxisPosition position) {
        this.position = position;
    }

    public XAxisPosition getPosition() {
        return position;
    }
}
