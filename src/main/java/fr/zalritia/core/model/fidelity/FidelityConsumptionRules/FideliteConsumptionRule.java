/*
 * Base of the rules for spending loyalty points. It holds the two flags every consumption rule
 * shares and carries them through a Parcel, while subclasses supply their ref and their JSON form.
 */
package fr.zalritia.core.model.fidelity.FidelityConsumptionRules;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;

/**
 * Règle de consommation des points d'un programme de fidélité. Cumulable : tous les points
 * disponibles peuvent servir ; allowUseCurrent : les points gagnés par la vente en cours aussi.
 */
public abstract class FideliteConsumptionRule implements Parcelable {

    protected boolean cumulable;
    protected boolean allowUseCurrent;

    public FideliteConsumptionRule(boolean cumulable, boolean allowUseCurrent) {
        this.cumulable = cumulable;
        this.allowUseCurrent = allowUseCurrent;
    }

    protected FideliteConsumptionRule(Parcel in) {
        // Booleans travel as ints, 1 for true. This read order must match writeToParcel, and a
        // subclass must read and write its own fields after these.
        cumulable = in.readInt() == 1;
        allowUseCurrent = in.readInt() == 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(cumulable ? 1 : 0);
        dest.writeInt(allowUseCurrent ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public boolean isCumulable() {
        return cumulable;
    }

    public boolean isAllowUseCurrent() {
        return allowUseCurrent;
    }

    protected abstract String getRefKey();

    public abstract JSONArray toJsonArray();
}
