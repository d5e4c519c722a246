/*
 * Gives each chart part an enabled flag, true by default, which the charts check before drawing
 * that part.
 */
package fr.zalritia.commons.charting.components;

/**
 * A part of a chart that can be hidden.
 */
public abstract class ComponentBase {

    protected boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
