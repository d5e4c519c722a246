/*
 * Holds one menu entry's label, icon resource id and active flag, and runs its display action
 * through show(), which also marks the entry active.
 */
package fr.zalritia.commons.activities.clients.fiche.util;

/**
 * An entry of the client card menu: its label, its icon, whether it is the one shown, and what
 * showing it does.
 */
public class ObjectMenuFicheClient {

    private final String intitule;
    private final int iconID;
    private final Runnable onShow;
    private boolean actif;

    public ObjectMenuFicheClient(String intitule, int iconID, Runnable onShow) {
        this.intitule = intitule;
        this.iconID = iconID;
        this.onShow = onShow;
    }

    public String getIntitule() {
        return intitule;
    }

    public int getIconID() {
        return iconID;
    }

    public boolean isActif() {
        return actif;
    }

    public void setActif(boolean actif) {
        this.actif = actif;
    }

    public void show() {
        // The flag is set before the action runs, so code in onShow already sees this entry as
        // active; nothing here clears the flag of other entries, which callers do through
        // setActif.
        actif = true;
        onShow.run();
    }
}
