/*
 * Abstract client-search fragment that passes its activity, parent view and refresh callback to
 * LMBClientRechercheFragment and leaves subclasses to decide how an Intent is started.
 */
package fr.zalritia.airkitchen;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import fr.zalritia.commons.activities.clients.LMBClientRechercheFragment;
import fr.zalritia.commons.graphics.OnDataRefresh;

public abstract class AKClientRechercheClientFragment_Bridge extends LMBClientRechercheFragment{

	public AKClientRechercheClientFragment_Bridge(Activity activity, ViewGroup parent, OnDataRefresh onDataRefresh) {
		super(activity, parent, onDataRefresh);
	}

	protected abstract void startIntent(Intent intent);
}
