/*
 * Lets an object expose the Appium identifier to set on the view that displays it.
 */
package fr.zalritia.commons;

/**
 * An object that gives the Appium id of the view showing it (statuses listed as buttons).
 */
public interface hasAppiumId {
    String getAppiumId();
}
