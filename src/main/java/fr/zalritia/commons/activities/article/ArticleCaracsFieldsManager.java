/*
 * Builds the sale-time input fields of one article and turns their values into document line
 * characteristics. generateFields fills two containers: a spinner per variant characteristic,
 * listing the values found on the non-archived children of the article's variant group, and a text
 * input per sale personalisation option. Every spinner selection reports the chosen value to the
 * listener, then reports through onFound the children that match all spinners;
 * notifyOnCaracSelected pre-selects values and reports the same way. The two maps keep the fields
 * in creation order and are read back by findArticles and getLinesCaracs, so generateFields must
 * run before either is useful.
 */
package fr.zalritia.commons.activities.article;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import fr.zalritia.commons.graphics.view.fillFieldStyle.LINE_STYLE;
import fr.zalritia.commons.graphics.view.input.InputGenerator;
import fr.zalritia.core.appBridge.ModelBridge;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelectById;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.articlesDeclinaisons.LMBDeclinaisonGroupe;
import fr.zalritia.core.model.caracteristique.ArticleCarac;
import fr.zalritia.core.model.caracteristique.LMBCaracteristique;
import fr.zalritia.core.model.caracteristique.ModelArticleCarac;
import fr.zalritia.core.model.document.DocLineCarac;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Fields of an article's characteristics when it is sold:
 * - one choice per variant characteristic (size, colour...); each choice looks for the variants
 *   (children of the variant group) matching every value chosen;
 * - one input per sale personalisation option, mandatory ones checked by getLinesCaracs.
 */
public class ArticleCaracsFieldsManager {

    /**
     * Raised by getLinesCaracs with the label of the first mandatory personalisation left blank as
     * its message.
     */
    public static class FieldEmptyException extends Exception {
        public FieldEmptyException(String carac) {
            super(carac);
        }
    }

    public static class CaracCheckException extends Exception {
        public CaracCheckException(String message) {
            super(message);
        }
    }

    public interface ArticlesCaracsListener {
        void onCaracSelected(ModelArticleCarac caracteristique);

        void onFound(List<LMBArticle> lstFound);
    }

    private final Activity activity;
    private final LMBArticle article;
    private final LinearLayout declinaisonsContainer;
    private final LinearLayout personnalisationsContainer;
    private final LinearLayout.LayoutParams params;
    private final LINE_STYLE lineStyle;
    private final InputGenerator.STYLE inputStyle;
    private final boolean edition;
    private final ArticlesCaracsListener listener;
    /**
     * Spinner of each variant characteristic, in creation order; findArticles reads every one of
     * them, so one left on its blank entry blocks all matches.
     */
    private final Map<LMBCaracteristique, Spinner> declinaisons = new LinkedHashMap<>();
    /**
     * Input of each personalisation option, read by getLinesCaracs in the order they were added.
     */
    private final Map<LMBCaracteristique, EditText> personnalisations = new LinkedHashMap<>();

    public ArticleCaracsFieldsManager(Activity activity, LMBArticle article, LinearLayout declinaisonsContainer, LinearLayout personnalisationsContainer,
                                      LinearLayout.LayoutParams params, LINE_STYLE lineStyle, InputGenerator.STYLE inputStyle, boolean edition,
                                      ArticlesCaracsListener listener) {
        this.activity = activity;
        this.article = article;
        this.declinaisonsContainer = declinaisonsContainer;
        this.personnalisationsContainer = personnalisationsContainer;
        this.params = params;
        this.lineStyle = lineStyle;
        this.inputStyle = inputStyle;
        this.edition = edition;
        this.listener = listener;
    }

    public void generateFields(Activity activity) {
        // Empties both containers so a second call does not stack new lines under the old ones.
        declinaisonsContainer.removeAllViews();
        personnalisationsContainer.removeAllViews();
        // Variant characteristics: the values the children of the group take.
        for (Map.Entry<LMBCaracteristique, List<String>> entry : getValeursDeclinaisons().entrySet()) {
            final LMBCaracteristique carac = entry.getKey();
            List<String> valeurs = new ArrayList<>();
            // A blank first entry leaves each characteristic unchosen at start, so findArticles
            // returns no variant until every spinner holds a real value.
            valeurs.add("");
            valeurs.addAll(entry.getValue());
            Spinner spinner = new Spinner(activity);
            spinner.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_spinner_dropdown_item, valeurs));
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Every selection, the blank entry included, is reported before the match list
                    // is recomputed; the lookup reloads all children each time.
                    listener.onCaracSelected(new ArticleCarac(carac, (String) parent.getItemAtPosition(position)));
                    listener.onFound(findArticles());
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            declinaisons.put(carac, spinner);
            addLine(declinaisonsContainer, carac.getLib(), spinner);
        }
        // Sale personalisation options.
        for (Object o : LMBCaracteristique.getListOfCaracs(LMBCaracteristique.Usages.option_personnalisation_vente)) {
            LMBCaracteristique carac = (LMBCaracteristique) o;
            EditText input = new EditText(activity);
            personnalisations.put(carac, input);
            // Mandatory options get a trailing asterisk in their label; the check itself happens
            // in getLinesCaracs.
            addLine(personnalisationsContainer, carac.getLib() + (carac.isObligatoire() ? " *" : ""), input);
        }
    }

    /**
     * Stacks the label above the field and adds the pair to the container with the shared layout
     * params.
     */
    private void addLine(LinearLayout container, String lib, View field) {
        LinearLayout line = new LinearLayout(activity);
        line.setOrientation(LinearLayout.VERTICAL);
        TextView label = new TextView(activity);
        label.setText(lib);
        line.addView(label);
        line.addView(field);
        container.addView(line, params);
    }

    /**
     * Values taken by each variant characteristic among the children of the article's group.
     */
    private Map<LMBCaracteristique, List<String>> getValeursDeclinaisons() {
        // The linked map keeps characteristics in the order first met, which becomes the order of
        // the spinners.
        Map<LMBCaracteristique, List<String>> valeurs = new LinkedHashMap<>();
        for (LMBArticle enfant : getEnfants()) {
            for (ArticleCarac carac : enfant.getArticleCaracs(false)) {
                LMBCaracteristique c = carac.getCarac();
                List<String> liste = null;
                // Keys are matched by key value rather than by instance, so children carrying the
                // same characteristic fill one list, deduplicated in first-seen order. Example:
                // child A (size S, colour red) and child B (size M, colour red) give size [S, M]
                // and colour [red].
                for (LMBCaracteristique k : valeurs.keySet()) {
                    if (k.getKeyValue() == c.getKeyValue()) liste = valeurs.get(k);
                }
                if (liste == null) {
                    liste = new ArrayList<>();
                    valeurs.put(c, liste);
                }
                for (String v : carac.getValues()) {
                    if (!liste.contains(v)) liste.add(v);
                }
            }
        }
        return valeurs;
    }

    private List<LMBArticle> getEnfants() {
        List<LMBArticle> enfants = new ArrayList<>();
        // An article outside any variant group (id zero or below) has no children, which leaves no
        // spinners and no matches.
        if (article.getIdDeclinaisonGroupe() <= 0) return enfants;
        for (Long id : LMBDeclinaisonGroupe.getChildrenIds(article.getIdDeclinaisonGroupe())) {
            LMBArticle enfant = (LMBArticle) UIFront.getById(new LMBSimpleSelectById(ModelBridge.getInstance().getArticle(), id));
            // Ids that no longer load, and archived children, are skipped.
            if (enfant != null && !enfant.isArchived()) enfants.add(enfant);
        }
        return enfants;
    }

    /**
     * The variants whose characteristics match every value chosen.
     */
    private List<LMBArticle> findArticles() {
        List<LMBArticle> trouves = new ArrayList<>();
        for (LMBArticle enfant : getEnfants()) {
            boolean ok = true;
            // With no spinners this loop never runs, and every child is returned.
            for (Map.Entry<LMBCaracteristique, Spinner> entry : declinaisons.entrySet()) {
                String choisi = (String) entry.getValue().getSelectedItem();
                // An unset spinner fails the child at once; every child fails the same way, so the
                // result is empty.
                if (choisi == null || choisi.isEmpty()) {
                    ok = false;
                    break;
                }
                boolean trouve = false;
                for (ArticleCarac carac : enfant.getArticleCaracs(false)) {
                    // The child passes this characteristic when one of its caracs has the same key
                    // value and lists the chosen value among its values.
                    if (carac.getCarac().getKeyValue() == entry.getKey().getKeyValue() && carac.getValues().contains(choisi)) {
                        trouve = true;
                    }
                }
                // Any characteristic not matched turns ok false for good; the loop still checks
                // the rest.
                ok &= trouve;
            }
            if (ok) trouves.add(enfant);
        }
        return trouves;
    }

    /**
     * Pre-selects the values the article already carries (a variant opened directly).
     */
    public void notifyOnCaracSelected(List<? extends ModelArticleCarac> caracs) {
        if (caracs != null) {
            for (ModelArticleCarac carac : caracs) {
                for (Map.Entry<LMBCaracteristique, Spinner> entry : declinaisons.entrySet()) {
                    // Only characteristics that have a spinner are used, and only the first value
                    // of each.
                    if (entry.getKey().getKeyValue() == carac.getCarac().getKeyValue() && !carac.getValues().isEmpty()) {
                        ArrayAdapter adapter = (ArrayAdapter) entry.getValue().getAdapter();
                        int position = adapter.getPosition(carac.getValues().get(0));
                        // A value absent from the spinner's list (getPosition below zero) leaves
                        // the current selection as it is.
                        if (position >= 0) entry.getValue().setSelection(position);
                    }
                }
            }
        }
        // Reports matches even when caracs is null, from whatever the spinners hold now.
        listener.onFound(findArticles());
    }

    /**
     * The personalisation values typed; an empty mandatory one raises FieldEmptyException.
     */
    public List<DocLineCarac> getLinesCaracs() throws FieldEmptyException, CaracCheckException {
        List<DocLineCarac> lines = new ArrayList<>();
        for (Map.Entry<LMBCaracteristique, EditText> entry : personnalisations.entrySet()) {
            // Trimmed, so an input of only spaces counts as empty.
            String valeur = entry.getValue().getText().toString().trim();
            if (valeur.isEmpty()) {
                if (entry.getKey().isObligatoire()) {
                    // Stops at the first blank mandatory option; no lines are returned for any
                    // option in that case.
                    throw new FieldEmptyException(entry.getKey().getLib());
                }
                continue;
            }
            // Each filled option becomes one line characteristic with its single typed value;
            // blank optional ones are left out.
            lines.add(new DocLineCarac(entry.getKey(), Collections.singletonList(valeur)));
        }
        return lines;
    }
}
