/*
 * Manages the lines of one inventory, stored in inv_lines and tied to inventaires by id. ajouter
 * resolves a code to an article and either inserts a line with quantity 1 or adds one to the
 * existing line. afficherLignes rebuilds the whole list from the database after each change.
 * Quantities edited by hand are saved by setQuantite when their field loses focus. valider writes
 * each counted quantity into stocks_articles for the current stock, then stamps the inventory's
 * validation date. From then on isValide is true, so adding and editing are refused.
 */
package fr.zalritia.commons.activities.inventaire;

import android.app.Activity;
import android.content.ContentValues;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.commons.graphics.LMBRefreshFragments;
import fr.zalritia.commons.graphics.OnDataRefresh;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.display.LMBDateFormatters;
import fr.zalritia.core.holder.StocksHolder;
import fr.zalritia.core.holder.VendeurHolder;
import fr.zalritia.core.utils.GetterUtil;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Lines of one inventory: each counted article with its stock before and the quantity counted
 * (editable). A scanned or typed barcode adds one to its article. Validating sets the stock of
 * every counted article to the quantity counted and closes the inventory.
 */
public class InventaireDetailFragment extends LMBRefreshFragments {

    /**
     * The screen hosting the list of inventories, told when one is validated.
     */
    public interface OnAfficheInventaire {
        /**
         * Called by valider just before the hosting activity finishes.
         */
        void onAfficheInventaire();
    }

    private final long idInventaire;
    private LinearLayout lines;
    private TextView txtInfo;

    public InventaireDetailFragment(Activity activity, ViewGroup container, long idInventaire, OnDataRefresh onDataRefresh) {
        super(activity, container, onDataRefresh);
        this.idInventaire = idInventaire;
    }

    @Override
    public Integer getIdFragment() {
        // This fragment has no fragment id.
        return null;
    }

    public boolean isValide() {
        // An inventory counts as validated once date_validation is non-empty. The database is
        // queried on every call, so the state is never cached.
        return !GetterUtil.getString(QueryExecutor.rawSelectValue("SELECT date_validation FROM inventaires WHERE id_inventaire = " + idInventaire)).isEmpty();
    }

    @Override
    public View initView() {
        View view = getLayoutInflater().inflate(R.layout.inventaire_detail, container, false);
        lines = view.findViewById(R.id.inventaire_detail_lignes);
        txtInfo = view.findViewById(R.id.inventaire_detail_info);
        final EditText edtCode = view.findViewById(R.id.inventaire_detail_code);
        // The Enter/Done action adds the trimmed code, then empties the field for the next entry.
        // Returning true consumes the action.
        edtCode.setOnEditorActionListener((v, actionId, event) -> {
            ajouter(edtCode.getText().toString().trim());
            edtCode.setText("");
            return true;
        });
        View btnValider = view.findViewById(R.id.inventaire_detail_valider);
        btnValider.setOnClickListener(v -> valider());
        // A validated inventory cannot be validated again, so the button is hidden.
        btnValider.setVisibility(isValide() ? View.GONE : View.VISIBLE);
        afficherLignes();
        return view;
    }

    /**
     * One more of the article of this barcode or reference.
     */
    public void ajouter(String code) {
        // Empty codes are ignored, and so are additions to a validated inventory.
        if (code.isEmpty() || isValide()) return;
        // Only the first article that matches the barcode clause is used.
        Long idArticle = QueryExecutor.rawSelectLong("SELECT articles.id_article FROM articles"
                + fr.zalritia.commons.utils.SearchRequestGenerator.generateWhereClauseBarCode(code) + " LIMIT 1");
        // For an unknown code, nothing is written; the message names the code instead.
        if (idArticle == null || idArticle <= 0) {
            txtInfo.setText(getActivity().getString(R.string.inventaire_article_inconnu, code));
            return;
        }
        HashMap<String, Object> ligne = QueryExecutor.rawSelectOne("SELECT id_inv_line, qte_inventaire FROM inv_lines WHERE id_inventaire = "
                + idInventaire + " AND id_article = " + idArticle);
        // The first count of an article stores its current stock quantity in the current stock as
        // qte_before, and 1 as the counted quantity.
        if (ligne == null || ligne.isEmpty()) {
            ContentValues values = new ContentValues();
            values.put("id_inventaire", idInventaire);
            values.put("id_article", idArticle);
            values.put("qte_before", GetterUtil.getString(QueryExecutor.rawSelectValue("SELECT qte FROM stocks_articles WHERE id_article = " + idArticle + " AND id_stock = " + StocksHolder.getIdStock())));
            values.put("qte_inventaire", 1);
            values.put("code_barre", code);
            values.put("date_ajout", LMBDateFormatters.getFormatterForRequest().format(new Date()));
            values.put("id_user", VendeurHolder.getCurrentVendeur().getKeyValue());
            QueryExecutor.rawInsert("inv_lines", values);
        } else {
            // Later scans of the same article add one to the count; for example, a stored 3
            // becomes 4.
            setQuantite(GetterUtil.getLong(ligne.get("id_inv_line")), GetterUtil.getBigDecimal(ligne.get("qte_inventaire")).add(BigDecimal.ONE));
        }
        txtInfo.setText("");
        afficherLignes();
    }

    private void setQuantite(long idLine, BigDecimal qte) {
        ContentValues values = new ContentValues();
        // toPlainString stores the number without exponent notation; for example, 1E+1 is stored
        // as "10".
        values.put("qte_inventaire", qte.toPlainString());
        values.put("date_maj_qte", LMBDateFormatters.getFormatterForRequest().format(new Date()));
        fr.zalritia.core.database.DatabaseMaster.getInstance().getDatabase().update("inv_lines", values, "id_inv_line = ?", new String[]{String.valueOf(idLine)});
    }

    private void afficherLignes() {
        // Every call rebuilds the list from scratch, so it always matches the database.
        lines.removeAllViews();
        boolean valide = isValide();
        // The LEFT JOIN keeps lines whose article no longer exists; their label comes out of
        // GetterUtil.getString from a null lib_article.
        List<HashMap<String, Object>> rows = QueryExecutor.rawSelect("SELECT inv_lines.id_inv_line, inv_lines.qte_before, inv_lines.qte_inventaire, articles.lib AS lib_article "
                + "FROM inv_lines LEFT JOIN articles ON inv_lines.id_article = articles.id_article WHERE inv_lines.id_inventaire = " + idInventaire);
        for (HashMap<String, Object> row : rows) {
            final long idLine = GetterUtil.getLong(row.get("id_inv_line"));
            View line = getLayoutInflater().inflate(R.layout.inventaire_detail_line, lines, false);
            ((TextView) line.findViewById(R.id.inventaire_line_lib)).setText(GetterUtil.getString(row.get("lib_article")));
            ((TextView) line.findViewById(R.id.inventaire_line_avant)).setText(GetterUtil.getString(row.get("qte_before")));
            final EditText qte = line.findViewById(R.id.inventaire_line_qte);
            qte.setText(GetterUtil.getString(row.get("qte_inventaire")));
            // Quantities can no longer be edited once the inventory is validated.
            qte.setEnabled(!valide);
            // A quantity is saved only when its field loses focus. A comma is accepted as the
            // decimal separator, so "2,5" is saved as 2.5. Text that is not a number leaves the
            // stored value unchanged and shows a message instead.
            qte.setOnFocusChangeListener((v, hasFocus) -> {
                if (!hasFocus) {
                    try {
                        setQuantite(idLine, new BigDecimal(qte.getText().toString().replace(',', '.')));
                    } catch (NumberFormatException e) {
                        txtInfo.setText(R.string.quantite_invalide);
                    }
                }
            });
            lines.addView(line);
        }
    }

    /**
     * The stock of each counted article becomes the quantity counted; the inventory is closed.
     */
    private void valider() {
        // Clearing focus first makes the focus listener save a quantity that is still being typed,
        // before the lines are read below.
        if (getActivity().getCurrentFocus() != null) getActivity().getCurrentFocus().clearFocus();
        long idStock = StocksHolder.getIdStock();
        // Articles that were never counted keep their stock; only the lines of this inventory are
        // written.
        List<HashMap<String, Object>> rows = QueryExecutor.rawSelect("SELECT id_article, qte_inventaire FROM inv_lines WHERE id_inventaire = " + idInventaire);
        android.database.sqlite.SQLiteDatabase db = fr.zalritia.core.database.DatabaseMaster.getInstance().getDatabase();
        for (HashMap<String, Object> row : rows) {
            ContentValues values = new ContentValues();
            values.put("qte", GetterUtil.getString(row.get("qte_inventaire")));
            String[] args = {GetterUtil.getString(row.get("id_article")), String.valueOf(idStock)};
            // The stock row for the article in the current stock is updated. If no row was
            // updated, a new one is inserted with that quantity.
            if (db.update("stocks_articles", values, "id_article = ? AND id_stock = ?", args) == 0) {
                values.put("id_article", GetterUtil.getLong(row.get("id_article")));
                values.put("id_stock", idStock);
                db.insert("stocks_articles", null, values);
            }
        }
        // Setting the validation date closes the inventory: isValide now returns true.
        ContentValues inventaire = new ContentValues();
        inventaire.put("date_validation", LMBDateFormatters.getFormatterForRequest().format(new Date()));
        db.update("inventaires", inventaire, "id_inventaire = ?", new String[]{String.valueOf(idInventaire)});
        // The host is told only if it implements OnAfficheInventaire.
        if (getActivity() instanceof OnAfficheInventaire) {
            ((OnAfficheInventaire) getActivity()).onAfficheInventaire();
        }
        getActivity().finish();
    }
}
