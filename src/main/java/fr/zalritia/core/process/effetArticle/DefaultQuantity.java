/*
 * Applies a default quantity from the effect's JSON params on the personalisation and
 * add-to-basket triggers, passing it on through validate; personalisation also hands the quantity
 * and lock flag to the UI listener on the main thread.
 */
package fr.zalritia.core.process.effetArticle;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;

public class DefaultQuantity extends ArticleEffetFilter implements OnPersonnalisation, OnAjoutPanier {

	public interface UIListener{
		void onEffectFinished(BigDecimal qty, boolean locked);
	}

	protected UIListener listener;
	private Params params;

	public DefaultQuantity(UIListener listener) {
		this.listener = listener;
	}

	@Override
	public RefArticleEffet getRefEffet() {
		return RefArticleEffet.default_quantity;
	}

	@Override
	protected void doSerializeParams() {
		params = new Gson().fromJson(jsonParam, Params.class);
	}

	@Override
	public void onPersonnalisation() {
		serializeParams();
		if(listener != null) {
			new Handler(Looper.getMainLooper()).post(() -> {
				// Locked only when locked_quantity is exactly 1; a missing or other value counts
				// as unlocked.
				boolean locked = params.lockedQuantity != null && params.lockedQuantity == 1;
				listener.onEffectFinished(params.defaultQuantity, locked);
				// validate runs inside the posted task, so on personalisation it happens only when
				// a listener is set, after the listener has the quantity.
				validate(new PayloadInfo(null, null, params.defaultQuantity));
			});
		}
	}

	@Override
	public void onAjoutPanier() {
		serializeParams();
		validate(new PayloadInfo(null, null, params.defaultQuantity));
	}

	private static class Params{
		@SerializedName("default_quantity")
		BigDecimal defaultQuantity;
		@SerializedName("locked_quantity")
		Integer lockedQuantity;
	}
}
