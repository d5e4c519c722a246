/*
 * Lists the three states a payment mode can have on a sale, each fixing whether the mode is shown
 * and whether it can be used. No state is hidden yet enabled.
 */
package fr.zalritia.core.model.payment;

/**
 * États d'un mode de règlement pour un document.
 */
public class ReglementsTypes {

    public enum StatutForVente {
        OK(true, true), DISABLED(true, false), HIDDEN(false, false);

        private final boolean visible;
        private final boolean enabled;

        StatutForVente(boolean visible, boolean enabled) {
            this.visible = visible;
            this.enabled = enabled;
        }

        public boolean isVisible() {
            return visible;
        }

        public boolean isEnabled() {
            return enabled;
        }
    }
}
