package fr.zalritia.core.model.caracteristique;

import android.os.Parcel;
import android.os.Parcelable;

public abstract class ModelCarac implements Parcelable {
}
