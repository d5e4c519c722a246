/*
 * One consent request for an animation's condition group. ok stays false until setOk is called.
 */
package fr.zalritia.core.process.animationMarketing;

/**
 * Accord à demander au client pour appliquer une animation (groupe de conditions ACCORD_CLIENT).
 */
public class AccordsToAsk {
    public final Long idAm;
    public final Long idConditionGroupe;
    private boolean ok;

    public AccordsToAsk(Long idAm, Long idConditionGroupe) {
        this.idAm = idAm;
        this.idConditionGroupe = idConditionGroupe;
    }

    public boolean isOk() {
        return ok;
    }

    public void setOk(boolean ok) {
        this.ok = ok;
    }
}
