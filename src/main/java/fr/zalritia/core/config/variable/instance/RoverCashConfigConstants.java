package fr.zalritia.core.config.variable.instance;

/**
 * Fixed values the configuration variables compare against.
 */
public class RoverCashConfigConstants {

    /**
     * DISPLAY_TARIF_CATALOGUE value meaning "the default tarif of the sale".
     */
    public static final Integer DISPLAY_TARIF_PAR_DEFAUT = 0;
}
