/*
 * Compound view that shows a document's cover count and, when tapped, opens an NbCouvertsPopup
 * anchored on itself. The picked count is written to the document through AKCommandeController and
 * then displayed. init binds the log element and document and shows their current count. If a
 * count is picked before any document is bound, setNbCouverts asks AKDocHolder for a new AKVente
 * and binds its current document.
 */
package fr.zalritia.airkitchencore.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;

import fr.zalritia.airkitchencore.AKDocHolder;
import fr.zalritia.airkitchencore.R;
import fr.zalritia.airkitchencore.modele.commande.AKCommande;
import fr.zalritia.airkitchencore.modele.commande.AKCommandeController;
import fr.zalritia.airkitchencore.modele.vente.AKVente;
import fr.zalritia.commons.ui.LMOnClickListener;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.model.document.LMDocument;

public class UpdateCmdNbCouvertsView extends LinearLayoutCompat {

	private TextView txtNbCouvert;

	private LMDocument document;

	private Log_User.Element logElement;
	public UpdateCmdNbCouvertsView(Context context) {
		super(context);
		initView();
	}

	public UpdateCmdNbCouvertsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		// Clears any children first so the view holds only the inflated layout.
		removeAllViews();
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with attachToRoot false and then added by hand, so the layout becomes this
		// view's single child.
		addView(inflater.inflate(R.layout.update_nb_couvert_view, this, false));

		txtNbCouvert = (TextView)findViewById(R.id.txt_nb_couverts);
		setOnClickListener(new LMOnClickListener(logElement) {
			@Override
			public void onClickDone(View view) {
				new NbCouvertsPopup(UpdateCmdNbCouvertsView.this.getContext(), new NbCouvertsPopup.OnNbCouvertsSelected() {
					@Override
					public void onNbCouvertsSelected(int nbCouverts) {
						UpdateCmdNbCouvertsView.this.setNbCouverts(nbCouverts);
					}
				}).show(UpdateCmdNbCouvertsView.this);
				// Hands focus back to this view once the popup has been shown.
				UpdateCmdNbCouvertsView.this.requestFocus();
			}
		});
	}

	public void init(Log_User.Element logElement, LMDocument document){
		this.logElement = logElement;
		this.document = document;
		// Stays 0 for a null document or one that is neither AKCommande nor AKVente, because
		// instanceof is false for null.
		int nbCouvert = 0;
		if(document instanceof AKCommande){
			nbCouvert = ((AKCommande)document).getNbCouvert();
		}else if(document instanceof AKVente){
			nbCouvert = ((AKVente)document).getNbCouvert();
		}

		txtNbCouvert.setText(String.valueOf(nbCouvert));
	}

	public void setNbCouverts(int nbCouverts){
		// No document bound yet: a fresh AKVente is requested and the holder's current document is
		// used from then on.
		if(document == null){
			AKDocHolder.getInstance().requestNewDocument(new AKVente());
			document  = AKDocHolder.getInstance().getCurrentDoc();
		}

		// The count is stored in the document before the label is updated, so the text shows the
		// value that was just written.
		AKCommandeController.setNbCouvert(document , nbCouverts);
		txtNbCouvert.setText(String.valueOf(nbCouverts));
	}
}
