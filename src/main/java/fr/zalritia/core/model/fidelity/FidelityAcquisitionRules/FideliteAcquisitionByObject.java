/*
 * Acquisition rule that keeps its programme id and leaves each subclass to pick the per-object
 * rule through selectFideliteModelRule.
 */
package fr.zalritia.core.model.fidelity.FidelityAcquisitionRules;

import android.os.Parcel;

import fr.zalritia.core.model.fidelity.fideliteModel.LMBFideliteModelRule;

/**
 * Acquisition par objet (article...) : chaque objet a sa règle dans le programme.
 */
public abstract class FideliteAcquisitionByObject<T extends LMBFideliteModelRule> extends FideliteAcquisitionRule {

    private final long idProgramme;

    public FideliteAcquisitionByObject(long idProgramme) {
        this.idProgramme = idProgramme;
    }

    protected FideliteAcquisitionByObject(Parcel in) {
        super(in);
        // Read after super so the order matches writeToParcel, which writes the parent's fields
        // before idProgramme.
        idProgramme = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(idProgramme);
    }

    public long getIdProgramme() {
        return idProgramme;
    }

    public abstract T selectFideliteModelRule(long idObject);
}
