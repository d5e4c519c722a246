/*
 * A lazy singleton with no fields of its own. The drawer id and the open state live in
 * RoverCashVariableInstance variables, so every call re-reads them and reloads the drawer through
 * UIFront. getTiroirCaisse underlies hasTiroir, getTiroirId and isCaissePartage.
 */
package fr.zalritia.core.holder;

import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.model.terminalCaisse.LMBTiroirCaisse;

import java.util.List;

/**
 * The cash drawer this terminal works with (its id in CURRENT_CAISSE_ID, 0 for none) and whether
 * the terminal is open (CAISSE_STATE "1").
 */
public class TerminalCaisseHolder {

    /**
     * Checked exception thrown by getTiroirId when the terminal has no drawer.
     */
    public static class NoTiroirCaisseException extends Exception {
        public NoTiroirCaisseException() {
            super("Aucun tiroir caisse sur ce terminal");
        }
    }

    private static TerminalCaisseHolder INSTANCE;

    public static synchronized TerminalCaisseHolder getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new TerminalCaisseHolder();
        }
        return INSTANCE;
    }

    public boolean hasTiroir() {
        return getTiroirCaisse() != null;
    }

    /**
     * The drawer of this terminal, null when none is set or it no longer exists.
     */
    public LMBTiroirCaisse getTiroirCaisse() {
        long id = RoverCashVariableInstance.CURRENT_CAISSE_ID.get();
        // An id of 0 or below means none is set, and no lookup is made.
        if (id <= 0) {
            return null;
        }
        return UIFront.getById(LMBTiroirCaisse.class, id);
    }

    public Long getTiroirId() throws NoTiroirCaisseException {
        LMBTiroirCaisse tiroir = getTiroirCaisse();
        if (tiroir == null) {
            // Callers wanting an id must handle the no-drawer case explicitly, unlike
            // getTiroirCaisse, which returns null.
            throw new NoTiroirCaisseException();
        }
        return tiroir.getKeyValue();
    }

    /**
     * Sets the drawer of this terminal (null: none).
     */
    public void setTiroirCaisse(LMBTiroirCaisse tiroir, String message, boolean save) {
        // Only the id is stored. No drawer is stored as 0, which getTiroirCaisse reads as none.
        long id = tiroir == null ? 0L : tiroir.getKeyValue();
        RoverCashVariableInstance.CURRENT_CAISSE_ID.set(id);
    }

    /**
     * Active drawers the terminal may choose from.
     */
    public List<LMBTiroirCaisse> getTiroirCaisseAvailable() {
        // Only drawers with ACTIF = 1, sorted by the ORDRE column.
        return UIFront.getListOf(LMBTiroirCaisse.class, "SELECT * FROM " + LMBTiroirCaisse.SQL_TABLE
                + " WHERE " + LMBTiroirCaisse.ACTIF + " = 1 ORDER BY " + LMBTiroirCaisse.ORDRE);
    }

    /**
     * Internal reference of that drawer, else its label; empty when unknown.
     */
    public String getTiroirCaisseRefById(Long id) {
        if (id == null) {
            return "";
        }
        LMBTiroirCaisse tiroir = UIFront.getById(LMBTiroirCaisse.class, id);
        if (tiroir == null) {
            return "";
        }
        String ref = tiroir.getDataAsString(LMBTiroirCaisse.REF_INTERNE);
        // An empty or missing REF_INTERNE falls back to the drawer's toString.
        return ref == null || ref.isEmpty() ? tiroir.toString() : ref;
    }

    /**
     * A shared drawer is counted by the back office: its controls are sent there.
     */
    public boolean isCaissePartage() {
        LMBTiroirCaisse tiroir = getTiroirCaisse();
        // equals is called on the literal, so a drawer with no type gives false.
        return tiroir != null && "partagee".equals(tiroir.getDataAsString(LMBTiroirCaisse.TYPE_CAISSE));
    }

    public boolean isTerminalOpen() {
        // Any value other than "1", null included, counts as closed.
        return "1".equals(RoverCashVariableInstance.CAISSE_STATE.get());
    }

    public void setTerminalOpen(boolean open) {
        RoverCashVariableInstance.CAISSE_STATE.set(open ? "1" : "0");
    }
}
