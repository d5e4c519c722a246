/*
 * Holds a table's cover count, read from the map's "nb_couverts" entry with -1 as the fallback
 * passed to GetterUtil, plus an occupied flag set at construction.
 */
package fr.zalritia.airkitchencore.tables;

import fr.zalritia.core.utils.GetterUtil;

import java.util.HashMap;

public class TableMiniInfoHolder {
    private final int nbCouverts;
    private boolean isOccupee;

    TableMiniInfoHolder(HashMap<String, Object> tableObject, boolean isOccupee) {
        nbCouverts = GetterUtil.getInt(tableObject, "nb_couverts", -1);
        this.isOccupee = isOccupee;
    }

    boolean isOccupee() {
        return isOccupee;
    }

    public int getNbCouverts() {
        return nbCouverts;
    }
}
