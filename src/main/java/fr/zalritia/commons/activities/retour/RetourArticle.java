/*
 * Screen content for returning articles from a past sale. getContentLayout inflates the layout and
 * loads the sale passed in the intent, or waits for a ticket barcode search. setVente rebuilds one
 * row per returnable line, whose plus and minus buttons change LineAndQtes.selectedQte within 0
 * and maxQte. valider checks that something is chosen, settles the client through
 * RetourUtils.checkClientSource, then ajouterLignes writes negative lines into the current
 * document, saves it and moves to checkout.
 */
package fr.zalritia.commons.activities.retour;

import android.app.Activity;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.commons.popup.communication.RCToast;
import fr.zalritia.commons.popup.communication.YesNoPopupNice;
import fr.zalritia.commons.popup.lineEdition.ModifLineDatas;
import fr.zalritia.core.appBridge.ActivityBridge;
import fr.zalritia.core.appBridge.ModelBridge;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelect;
import fr.zalritia.core.database.query.LMBSimpleSelectById;
import fr.zalritia.core.display.LMBPriceDisplay;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.model.document.LMBDocLineStandard;
import fr.zalritia.core.model.document.LMBDocLineWithCarac;
import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.document.OnResultAddDocLine;
import fr.zalritia.core.objectTools.LineAndQtes;
import fr.zalritia.core.process.retourArticle.RetourUtils;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.List;

/**
 * Return of articles from a past sale: the sale is found by its ticket barcode (or given), its
 * lines are listed with a quantity to return each; validating adds the returned lines, with a
 * negative quantity and the price paid, to the current document, and checkout refunds them.
 */
public class RetourArticle {

    /**
     * Carries the sale's key value from open() to getContentLayout().
     */
    public static final String EXTRA_ID_VENTE = "id_vente_retour";

    private final Activity activity;
    private LMBVente vente;
    private View layout;
    /**
     * Built by setVente from the sale; valider and ajouterLignes read the quantities chosen on it.
     */
    private List<LineAndQtes> lignes;

    public RetourArticle(Activity activity) {
        this.activity = activity;
    }

    /**
     * With a null sale no extra is set, so the screen starts empty and asks for a ticket.
     */
    public static void open(Activity activity, LMBVente vente) {
        Intent intent = new Intent(activity, ActivityBridge.getInstance().getRetourActivity());
        if (vente != null) {
            intent.putExtra(EXTRA_ID_VENTE, vente.getKeyValue());
        }
        activity.startActivity(intent);
    }

    public String getTitle() {
        return activity.getString(R.string.retour_articles);
    }

    public View getContentLayout(LinearLayout parent) {
        // Must run before setVente, which looks up its views in this layout.
        layout = activity.getLayoutInflater().inflate(R.layout.retour_article, parent, false);
        final EditText edtCodeBarre = layout.findViewById(R.id.retour_edt_code_barre);
        layout.findViewById(R.id.retour_btn_rechercher).setOnClickListener(v -> rechercher(edtCodeBarre.getText().toString().trim()));
        layout.findViewById(R.id.retour_btn_valider).setOnClickListener(v -> valider());
        // -1 when the extra is absent; only positive ids load a sale.
        long idVente = activity.getIntent().getLongExtra(EXTRA_ID_VENTE, -1);
        if (idVente > 0) {
            setVente((LMBVente) UIFront.getById(new LMBSimpleSelectById(ModelBridge.getInstance().getVente(), idVente)));
        } else {
            setVente(null);
        }
        return layout;
    }

    /**
     * The sale of this ticket barcode, among the validated sales of this till.
     */
    private void rechercher(String codeBarre) {
        // An empty field does nothing and keeps the current sale on screen.
        if (codeBarre.isEmpty()) return;
        @SuppressWarnings("unchecked")
        List<LMBVente> ventes = (List<LMBVente>) (List) UIFront.getListOf(new LMBSimpleSelect(ModelBridge.getInstance().getVente(), "code_barre = " + DatabaseUtils.sqlEscapeString(codeBarre)));
        if (ventes.isEmpty()) {
            RCToast.makeText(activity, activity.getString(R.string.retour_vente_introuvable));
        }
        // A failed search also clears the previous sale, after the not-found toast.
        setVente(ventes.isEmpty() ? null : ventes.get(0));
    }

    private void setVente(LMBVente vente) {
        this.vente = vente;
        LinearLayout container = layout.findViewById(R.id.retour_lignes);
        // Old rows are removed first so switching sales never mixes lines.
        container.removeAllViews();
        ((TextView) layout.findViewById(R.id.retour_txt_vente)).setText((String) (vente != null
                ? activity.getString(R.string.retour_vente_du, vente.getReference(), LMBPriceDisplay.getDisplayablePriceWithDevise(vente.getMontantTTC()))
                : activity.getString(R.string.retour_scanner_ticket)));
        // Hiding the validate button without a sale keeps valider from running with no sale.
        layout.findViewById(R.id.retour_btn_valider).setVisibility(vente != null ? View.VISIBLE : View.GONE);
        if (vente == null) return;
        lignes = LineAndQtes.getLinesByQtePositive(vente);
        for (final LineAndQtes ligne : lignes) {
            final View line = activity.getLayoutInflater().inflate(R.layout.retour_article_line, container, false);
            ((TextView) line.findViewById(R.id.retour_line_lib)).setText(ligne.docLine.getLibelle());
            final TextView txtQte = line.findViewById(R.id.retour_line_qte);
            txtQte.setText(activity.getString(R.string.retour_qte, ligne.selectedQte, ligne.maxQte));
            line.findViewById(R.id.retour_line_moins).setOnClickListener(v -> {
                // Bounds keep the choice between 0 and maxQte: with maxQte 2, three taps on plus
                // leave 2, and minus at 0 stays 0.
                if (ligne.selectedQte > 0) ligne.selectedQte--;
                txtQte.setText(activity.getString(R.string.retour_qte, ligne.selectedQte, ligne.maxQte));
            });
            line.findViewById(R.id.retour_line_plus).setOnClickListener(v -> {
                if (ligne.selectedQte < ligne.maxQte) ligne.selectedQte++;
                txtQte.setText(activity.getString(R.string.retour_qte, ligne.selectedQte, ligne.maxQte));
            });
            container.addView(line);
        }
    }

    /**
     * The refund keeps the sale's client (asked first when the current document has another one),
     * then the chosen quantities go in as negative lines at the price paid, and checkout opens.
     */
    private void valider() {
        boolean auMoinsUne = false;
        for (LineAndQtes ligne : lignes) {
            // True as soon as one line has a quantity above zero.
            auMoinsUne |= ligne.selectedQte > 0;
        }
        if (!auMoinsUne) {
            RCToast.makeText(activity, activity.getString(R.string.retour_aucun_article));
            return;
        }
        final LMDocument doc = DocHolder.getInstance().getNonNullCurrentDoc();
        // checkClientSource runs one of the two callbacks: the first asks the user about the
        // client, the second adds the lines directly.
        RetourUtils.checkClientSource(vente, doc, () -> {
            YesNoPopupNice popup = new YesNoPopupNice(activity.getString(R.string.retour_client_different, vente.getNomClient(), doc.getNomClient()));
            popup.setOnValidateListener(reprendre -> {
                // Only a yes moves the sale's client onto the document; either answer still adds
                // the lines.
                if (reprendre) {
                    doc.setClient(vente.getClient(), false);
                }
                ajouterLignes(doc);
            });
            popup.show(activity);
        }, () -> ajouterLignes(doc));
    }

    private void ajouterLignes(LMDocument doc) {
        for (LineAndQtes ligne : lignes) {
            if (ligne.selectedQte <= 0) continue;
            LMBDocLineStandard source = ligne.docLine;
            // The chosen quantity is negated, so returning 2 adds a line of -2; the result
            // callbacks do nothing, and the returned id is used below.
            long id = doc.addDocLineStdImpl(source.getArticle(), new BigDecimal(ligne.selectedQte).negate(), new OnResultAddDocLine("RetourArticle") {
                @Override
                public void ADDED(LMBDocLineWithCarac insertedLine) {
                }

                @Override
                public void UPDATED(LMBDocLineWithCarac updatedLine) {
                }
            });
            Object ajoutee = doc.getDocLineByID(id);
            if (ajoutee instanceof LMBDocLineStandard) {
                // The added line takes the unit price paid on the original sale rather than the
                // current price.
                new ModifLineDatas(Collections.singletonList((LMBDocLineStandard) ajoutee)).updatePu(source.getPuTtc());
            }
        }
        // Totals are recomputed once after every line is in, then the document is saved before
        // checkout opens.
        doc.updatePrices();
        doc.doSaveOrUpdate();
        activity.startActivity(new Intent(activity, ActivityBridge.getInstance().getEncaissementActivity()));
        // Finishing this screen keeps the return from being validated a second time from it.
        activity.finish();
    }
}
