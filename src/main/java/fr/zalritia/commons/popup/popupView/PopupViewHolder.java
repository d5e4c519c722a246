/*
 * Gives PopupView the layout id to use for one device type.
 */
package fr.zalritia.commons.popup.popupView;

/**
 * The layout a PopupView uses on this kind of device (tablet or phone).
 */
public interface PopupViewHolder {
    int getResLayoutId();
}
