/*
 * Callback that AbovePopup runs after closing itself when the line holding it is tapped.
 */
package fr.zalritia.commons.popup.abovePopup;

/**
 * What a line of an AbovePopup does once tapped.
 */
public interface AbovePopupLink {
    void onClick();
}
