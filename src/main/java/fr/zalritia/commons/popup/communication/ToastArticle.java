/*
 * Shows a single shared toast announcing items added to the cart, accumulating the count while the
 * same article keeps being added within a cooldown. All state is static: the article name, a
 * counter and a delayed reset task on the main-thread Handler. Each makeToast call cancels the
 * previous toast and pending reset, updates the counter, shows a new toast and reschedules the
 * reset.
 */
package fr.zalritia.commons.popup.communication;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.WindowManager;
import android.widget.Toast;

import fr.zalritia.commons.R;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.utils.GetterUtil;

import java.util.concurrent.atomic.AtomicInteger;

import me.drakeet.support.toast.ToastCompat;

public class ToastArticle extends RCToast{

	private static String nomArticle;
	private static AtomicInteger compteur = new AtomicInteger();
	private static Runnable runnable = () -> reset();
	private static Handler handler = new Handler(Looper.getMainLooper());

	private static void push(Context context, String nomArticle, int nb) {
		// Example: adding "X" twice (nb 2) then once (nb 1) before the reset fires gives a count
		// of 3; a different name restarts the count at its own nb.
		if (ToastArticle.nomArticle != null && ToastArticle.nomArticle.equals(nomArticle)) {
			//L'article est le même, on incrémente
			for (int i = 0; i < nb; i++) {
				compteur.incrementAndGet();
			}
		} else {
			//Un nouvel article
			ToastArticle.nomArticle = nomArticle;
			compteur.set(nb);
		}
		formatText(context);
	}

	public static synchronized void makeToast(Context context, String nomArticle, int nb, int duration) {
		if (mToast != null) mToast.cancel();
		//Suppression du cooldown précedent !
		handler.removeCallbacks(runnable);
		//Création du toast !
		mToast = ToastCompat.makeText(context, nomArticle, Toast.LENGTH_SHORT);
		mToast.setDuration(duration);
		//Mise à jour du compteur et du texte
		push(context, nomArticle, nb);
		try {
			// A BadTokenException, raised when the window is no longer valid, is ignored so the
			// counter and cooldown still update.
			mToast.show();
		} catch (WindowManager.BadTokenException ignore) {
		}
		//Cooldown de "duration" qui réinitialise le compteur !
		handler.postDelayed(runnable, duration == Toast.LENGTH_LONG ? 3500 : duration == Toast.LENGTH_SHORT ? 2000 : duration);
	}

	private static void reset() {
		nomArticle = null;
		// Clearing the name makes the next push start a new count regardless of the article.
		compteur.set(1);
	}

	private static void formatText(Context context) {
		String nb = GetterUtil.getString(ToastArticle.compteur);
		String completetext = CommonsCore.getResourceString(context, R.string.product_added_in_shopping_cart, nb );
		mToast.setText(completetext);
	}

}
