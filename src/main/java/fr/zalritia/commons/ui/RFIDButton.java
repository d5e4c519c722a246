/*
 * Drives the basket's RFID button: it is shown only while the EPC search variable is on, and a
 * click opens an input popup where the reader types the tag. EpcUtils turns the tag into an EAN,
 * and the article with that barcode is looked up in the local articles table. One unit of it is
 * then added to the current document through DocHolder, with the result going to the listener. An
 * unknown barcode only shows a toast.
 */
package fr.zalritia.commons.ui;

import android.app.Activity;
import android.database.Cursor;
import android.view.View;

import fr.zalritia.commons.R;
import fr.zalritia.commons.popup.communication.InputPopupNice;
import fr.zalritia.commons.popup.communication.RCToast;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.database.DatabaseMaster;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.document.LMBAbstractDocument;
import fr.zalritia.core.model.document.OnResultAddDocLine;
import fr.zalritia.core.utils.EpcUtils;

import java.math.BigDecimal;
import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;

/**
 * The RFID button of the basket (when the EPC search is on): the tag read by the reader (which
 * types it in) gives the article's EAN, and the article is added to the current sale.
 */
public class RFIDButton {

    private final Activity activity;
    private final View button;
    private final LMBAbstractDocument.RCResultAddArticleListener listener;

    private RFIDButton(Activity activity, View button, LMBAbstractDocument.RCResultAddArticleListener listener) {
        this.activity = activity;
        this.button = button;
        this.listener = listener;
    }

    public static RFIDButton createForPanier(Activity activity, View button, LMBAbstractDocument.RCResultAddArticleListener listener) {
        return new RFIDButton(activity, button, listener);
    }

    /**
     * Shown only while the EPC search is on.
     */
    public void updateView() {
        // Read on each call, so calling updateView again after the setting changes shows or hides
        // the button.
        boolean actif = MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.EPC_SEARCH_MODE);
        button.setVisibility(actif ? View.VISIBLE : View.GONE);
    }

    public void start() {
        button.setOnClickListener(v -> {
            InputPopupNice popup = new InputPopupNice(activity.getString(R.string.rfid_lire_etiquette));
            popup.setOnValidateListener(epc -> {
                // Blank input is ignored; other input is trimmed before being decoded.
                if (StringUtils.isNotBlank(epc)) {
                    addArticleFromEpc(epc.trim());
                }
            });
            popup.show(activity);
        });
    }

    private void addArticleFromEpc(String epc) {
        String ean = EpcUtils.getEAN(epc);
        LMBArticle article = findByCodeBarre(ean);
        if (article == null) {
            RCToast.makeText(activity, activity.getString(R.string.rfid_article_inconnu, ean));
            return;
        }
        // Each tag read adds exactly one unit.
        DocHolder.getInstance().addDocLineStdImpl(article, BigDecimal.ONE, OnResultAddDocLine.wrap(listener));
    }

    private static LMBArticle findByCodeBarre(String ean) {
        // The barcode is bound as a parameter, and LIMIT 1 keeps the first matching row if several
        // articles share it. Try-with-resources closes the cursor on both returns.
        try (Cursor cursor = DatabaseMaster.getInstance().getDatabase().rawQuery("SELECT * FROM articles WHERE code_barre = ? LIMIT 1", new String[]{ean})) {
            if (!cursor.moveToFirst()) {
                return null;
            }
            HashMap<String, Object> row = new HashMap<>();
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                // Every column goes in as a string, so LMBArticle receives text values whatever
                // the column type.
                row.put(cursor.getColumnName(i), cursor.getString(i));
            }
            return new LMBArticle(row);
        }
    }
}
