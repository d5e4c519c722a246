/*
 * Adds nothing to the shared axis settings; BarChart draws the left axis's limit lines.
 */
package fr.zalritia.commons.charting.components;

public class YAxis extends AxisBase {
}
