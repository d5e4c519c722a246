/*
 * The Intent carries only ids. onCreate reloads the article from UIFront and the lines from the
 * current document, then builds the whole view in code around an ArticleCaracsFieldsManager.
 * valider reads the chosen characteristics, then either adds one new line or overwrites the
 * characteristics of the lines and saves. done sets the result and finishes on the UI thread.
 */
package fr.zalritia.commons.activities.popup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.RCPopupActivity;
import fr.zalritia.commons.activities.article.ArticleCaracsFieldsManager;
import fr.zalritia.commons.graphics.view.fillFieldStyle.LINE_STYLE;
import fr.zalritia.commons.graphics.view.input.InputGenerator;
import fr.zalritia.commons.popup.communication.RCToast;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.caracteristique.ModelArticleCarac;
import fr.zalritia.core.model.document.DocLineCarac;
import fr.zalritia.core.model.document.LMBDocLineStandard;
import fr.zalritia.core.model.document.LMBDocLineWithCarac;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.document.OnResultAddDocLine;
import fr.zalritia.core.utils.DisplayUtils;

/**
 * Options / personalisation popup of the sale screen (the article's option and personalisation
 * characteristics, through ArticleCaracsFieldsManager).
 * - start(activity, article): the article is added to the current document with the chosen
 *   options on validation;
 * - start(activity, doc, lines): the options of lines already in the document are replaced.
 * The activity result is RESULT_OK when something changed.
 */
public class VenteOptionEditionActivity extends RCPopupActivity {

    public static final String EXTRA_ID_ARTICLE = "vente_option_id_article";
    public static final String EXTRA_IDS_LINES = "vente_option_ids_lines";
    /**
     * Used by both start methods; callers match it in onActivityResult.
     */
    public static final int REQUEST_CODE = 4512;

    /**
     * Starts as the article loaded from the Intent, and is replaced when the manager finds exactly
     * one matching article.
     */
    private LMBArticle article;
    /**
     * Empty in add mode and filled in onCreate in edit mode; its emptiness chooses the path taken
     * by valider.
     */
    private final List<LMBDocLineStandard> lines = new ArrayList<>();
    private ArticleCaracsFieldsManager caracsFieldsManager;

    public static void start(Activity activity, LMBArticle article) {
        Intent intent = new Intent(activity, VenteOptionEditionActivity.class);
        intent.putExtra(EXTRA_ID_ARTICLE, article.getKeyValue());
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public static void start(Activity activity, LMDocument doc, List<LMBDocLineStandard> lines) {
        // Null or empty lines open nothing.
        if (lines == null || lines.isEmpty()) return;
        long[] ids = new long[lines.size()];
        for (int i = 0; i < lines.size(); i++) ids[i] = lines.get(i).getKeyValue();
        Intent intent = new Intent(activity, VenteOptionEditionActivity.class);
        // Only the first line's article is sent, and the fields are generated for it.
        intent.putExtra(EXTRA_ID_ARTICLE, lines.get(0).getArticle().getKeyValue());
        intent.putExtra(EXTRA_IDS_LINES, ids);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // -1 is the fallback when the extra is missing. If no article is found, the popup closes
        // at once.
        article = UIFront.getById(LMBArticle.class, getIntent().getLongExtra(EXTRA_ID_ARTICLE, -1));
        if (article == null) {
            finish();
            return;
        }
        long[] ids = getIntent().getLongArrayExtra(EXTRA_IDS_LINES);
        LMDocument doc = DocHolder.getInstance().getCurrentDoc();
        // Ids no longer in the current document, or not standard lines, are skipped. If none
        // remain, lines stays empty and the screen works in add mode.
        if (ids != null && doc != null) {
            for (long id : ids) {
                Object line = doc.getDocLineByID(id);
                if (line instanceof LMBDocLineStandard) lines.add((LMBDocLineStandard) line);
            }
        }
        setContentView(buildContent());
    }

    private LinearLayout buildContent() {
        // A 10 dp margin; the root padding is twice that.
        int margin = (int) DisplayUtils.convertDpToPixel(10, this);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(margin * 2, margin * 2, margin * 2, margin * 2);
        // A minimum width of 450 dp keeps the popup from shrinking to its content.
        root.setMinimumWidth((int) DisplayUtils.convertDpToPixel(450, this));

        TextView titre = new TextView(this);
        titre.setText(article.getLibelle());
        titre.setTextSize(22);
        titre.setGravity(Gravity.CENTER_HORIZONTAL);
        root.addView(titre);

        ScrollView scroll = new ScrollView(this);
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        LinearLayout declinaisons = new LinearLayout(this);
        declinaisons.setOrientation(LinearLayout.VERTICAL);
        LinearLayout personnalisations = new LinearLayout(this);
        personnalisations.setOrientation(LinearLayout.VERTICAL);
        content.addView(declinaisons);
        content.addView(personnalisations);
        scroll.addView(content);
        // Height 0 with weight 1 gives the scroll the space left between the title and the
        // buttons, so the buttons stay visible.
        root.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        LinearLayout.LayoutParams paramEdit = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        paramEdit.setMargins(0, 0, margin, margin);
        // Declinations and personalisations fill their own containers; the flag passed is true in
        // edit mode.
        caracsFieldsManager = new ArticleCaracsFieldsManager(this, article, declinaisons, personnalisations, paramEdit,
                LINE_STYLE.BASIC, InputGenerator.STYLE.BASIC, !lines.isEmpty(), new ArticleCaracsFieldsManager.ArticlesCaracsListener() {
            @Override
            public void onCaracSelected(ModelArticleCarac caracteristique) {
            }

            @Override
            public void onFound(List<LMBArticle> lstFound) {
                // Only a single match replaces the article. Zero or several matches keep the
                // previous one, which is the article valider uses.
                if (lstFound.size() == 1) article = lstFound.get(0);
            }
        });
        // Fields are generated into the two containers once the manager exists.
        caracsFieldsManager.generateFields(this);

        LinearLayout buttons = new LinearLayout(this);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        Button annuler = new Button(this);
        annuler.setText(CommonsCore.getResourceString(this, R.string.annuler));
        annuler.setOnClickListener(v -> finish());
        Button valider = new Button(this);
        valider.setText(CommonsCore.getResourceString(this, R.string.valider));
        valider.setOnClickListener(v -> valider());
        // Width 0 with weight 1 on each button splits the row evenly between them.
        buttons.addView(annuler, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        buttons.addView(valider, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        root.addView(buttons);
        return root;
    }

    private void valider() {
        List<DocLineCarac> caracs;
        try {
            // Either exception stops validation with a toast and leaves the popup open.
            caracs = caracsFieldsManager.getLinesCaracs();
        } catch (ArticleCaracsFieldsManager.FieldEmptyException e) {
            RCToast.makeText(this, CommonsCore.getResourceString(this, R.string.champ_option_obligatoire_pas_saisie) + " : " + e.getMessage());
            return;
        } catch (ArticleCaracsFieldsManager.CaracCheckException e) {
            RCToast.makeText(this, e.getMessage());
            return;
        }
        if (lines.isEmpty()) {
            LMDocument doc = DocHolder.getInstance().getCurrentDoc();
            // Without a current document nothing is added and the popup closes without setting
            // RESULT_OK.
            if (doc == null) {
                finish();
                return;
            }
            // The line is added with a quantity of one. Only an added line or an updated one calls
            // done.
            doc.addDocLineStdImpl(article, BigDecimal.ONE, caracs, new OnResultAddDocLine("VenteOptionEditionActivity") {
                @Override
                public void ADDED(LMBDocLineWithCarac line) {
                    done();
                }

                @Override
                public void UPDATED(LMBDocLineWithCarac line) {
                    done();
                }
            });
        } else {
            for (LMBDocLineStandard line : lines) {
                // Each line gets its own copy of the list, so no two lines share one list.
                if (line instanceof LMBDocLineWithCarac) {
                    ((LMBDocLineWithCarac) line).setDocLineCaracs(new ArrayList<>(caracs));
                }
            }
            // Saved once, after all the lines are changed.
            DocHolder.getInstance().doSaveOrUpdate();
            done();
        }
    }

    private void done() {
        // done is reached from the add callback and directly from the edit path; posting keeps
        // setResult and finish on the UI thread either way.
        runOnUiThread(() -> {
            setResult(RESULT_OK);
            finish();
        });
    }
}
