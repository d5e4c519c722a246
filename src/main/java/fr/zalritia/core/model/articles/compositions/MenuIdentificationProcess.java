/*
 * Finds which composed menus can be formed from the top-level lines of a document and reports them
 * to a listener. On a background thread it loads each line's quantity into linesAndQte and
 * collects candidate menu ids whose rules match a line's article or article category. It scores
 * each candidate by the gap between the summed unit prices of its blocs' dearest lines and the
 * menu's own price, then sorts from largest to smallest gap. It then builds menus greedily in that
 * order, consuming one unit of each chosen line per menu, so lines used by a higher-scored menu
 * are no longer available to later ones. The result is handed to the listener in onPostExecute.
 */
package fr.zalritia.core.model.articles.compositions;

import android.database.DatabaseUtils;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Pair;

import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.utils.GetterUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MenuIdentificationProcess extends AsyncTask<Void, Void, List<IdentificatedMenu>> {

    /**
     * Receives the menus found; called from onPostExecute, which AsyncTask runs on the UI thread.
     */
    public interface MenuIdentificationListener {
        void identifiedMenus(List<IdentificatedMenu> menus);
    }

    private MenuIdentificationListener listener;

    private LMDocument doc;
    /**
     * Remaining quantity per line key. It is filled at the start of doInBackground and read by
     * getMostExpensiveArticleInBloc to limit which lines can be picked. getMenusToCreate reduces
     * it as menus are built, and a line disappears once its quantity reaches zero.
     */
    private HashMap<Long,BigDecimal> linesAndQte;

    public MenuIdentificationProcess(LMDocument doc, MenuIdentificationListener listener) {
        super();
        this.doc = doc;
        this.listener = listener;
    }

    @Override
    protected List<IdentificatedMenu> doInBackground(Void... voids) {
        // Must run first, because every later query builds its IN list from this map's keys.
        linesAndQte = selectLinesAndQte();

        List<Long> menusIds = getPossiblesMenuIds();
        // Scoring runs on the full quantities; only getMenusToCreate consumes units afterwards.
        return getMenusToCreate(getMenusAndBenefs(menusIds));
    }

    @Override
    protected void onPostExecute(List<IdentificatedMenu> identificatedMenus) {
        listener.identifiedMenus(identificatedMenus);
    }

    /**
     * Fonction comprenant la requête permettant de récupérer tous les ID de menus possibles avec les lignes du document.
     *
     * @return La liste des ID des menus possibles. Cette liste est constitué de la somme des ID des menus présents dans
     * les requêtes suivantes ajouté à une liste et retravaillé pour en retirer les doublons.
     * - Liste des ids de menus dont l'article ou la catégorie d'article forme une règle du menu.
     */
    private List<Long> getPossiblesMenuIds() {
        // Menus dont une règle contient un article présent dans le document
        String query = "SELECT r.id_article_composition FROM articles_compositions_regles r";
        query += " JOIN articles_compositions_listes_articles ra ON r.id = ra.id_article_composition_regle";
        query += " JOIN " + doc.getContentTableName() + " ct ON ra.id_article = ct.id_article";

        query += " AND ct." + doc.getKeyName() + " = " + doc.getKeyValue();
        // Only lines whose parent key is zero or negative count, the same filter used by
        // selectLinesAndQte and getMostExpensiveArticleInBloc.
        query += " AND ct." + doc.getContentParentKeyName() + " <= 0";

        // Menus dont une règle contient une catégorie d'un article présent dans le document
        String query2 = "SELECT r.id_article_composition FROM articles_compositions_regles r";
        query2 += " JOIN articles_compositions_listes_art_categs rc ON r.id = rc.id_article_composition_regle";
        query2 += " JOIN articles_categories ca ON rc.id_art_categ = ca.id_catalogue_categorie";
        query2 += " JOIN " + doc.getContentTableName() + " ct ON ca.id_article = ct.id_article";

        query2 += " AND ct." + doc.getKeyName() + " = " + doc.getKeyValue();
        query2 += " AND ct." + doc.getContentParentKeyName() + " <= 0";

        List<Long> ids1 = QueryExecutor.rawSelectLongs(query);
        List<Long> ids2 = QueryExecutor.rawSelectLongs(query2);

        List<Long> idsFinal = new ArrayList<>();
        idsFinal.addAll(ids1);
        idsFinal.addAll(ids2);
        // Removes duplicates while keeping first-seen order, so ids from the article query come
        // before those found only through categories; e.g. [4, 7] and [7, 9] give [4, 7, 9].
        List<Long> resultTmp = idsFinal;
        idsFinal = new ArrayList<>();
        for (Long id : resultTmp){
            if(!idsFinal.contains(id)) idsFinal.add(id);
        }

        Log_Dev.vente.i(getClass(), "getPossiblesMenuIds", "Result = "+idsFinal.toString());
        return idsFinal;
    }

    private List<MenuAndBenef> getMenusAndBenefs(List<Long> menusIds){
        List<MenuAndBenef> menus = new ArrayList<>();

        for(Long id : menusIds) {
            List<Long> blocsIds = getBlocsIds(id);

            BigDecimal benef = getMenuBenef(id, blocsIds);
            // A null benefit means some bloc has no matching line, so the menu is dropped from the
            // candidates; a negative benefit is still kept.
            if(benef != null) {
                MenuAndBenef menu = new MenuAndBenef(id, blocsIds, benef);
                menus.add(menu);
            }
        }
        class MenuBenefComparator implements Comparator<MenuAndBenef> {
            /*
            On veut que les menus avec le plus gros bénéf soit en premier.
            (on tri du plus grand au plus petit)
             */

            @Override
            public int compare(MenuAndBenef m1, MenuAndBenef m2) {
                // The reversed comparison sorts by descending benefit; since Collections.sort is
                // stable, equal benefits keep candidate-id order.
                return m2.benef.compareTo(m1.benef);
            }
        }
        Collections.sort(menus, new MenuBenefComparator());

        Log_Dev.vente.i(getClass(), "getMenusAndBenefs", "Nombre de Menus à tester : "+menus.size());
        return menus;
    }

    /**
     * Récupération des id blocs de la composition.
     */
    private List<Long> getBlocsIds(long menuId) {
        String query = "SELECT id FROM articles_compositions_blocs";
        query += " WHERE id_article_composition = " + menuId;

        return QueryExecutor.rawSelectLongs(query);
    }

    /**
     * Récupérer le Bénéfice du menu
     */
    private BigDecimal getMenuBenef(Long menuId, List<Long> blocsIds) {
        // Sums, over all blocs, the unit price of the dearest eligible line, then subtracts the
        // menu price. Example: blocs whose dearest lines cost 5.00 and 3.50 give 8.50, and a menu
        // price of 7.50 yields a benefit of 1.00.
        BigDecimal prixOutils = BigDecimal.ZERO;
        List<Long> idArticlesMenu = new ArrayList<>();

        for (Long bloc : blocsIds){
            //récupérer l'article le plus cher
            Pair<Long, BigDecimal> selection = getMostExpensiveArticleInBloc(bloc);
            // One bloc with no line makes the whole menu impossible, so null is returned instead
            // of a partial sum.
            if(selection == null)  return null;
            // Stores the line key, not the article id; evaluateMenuPrice maps it back to articles.
            idArticlesMenu.add(selection.first);
            prixOutils = prixOutils.add(selection.second);
        }
        BigDecimal prixMenu = evaluateMenuPrice(menuId, idArticlesMenu);

        return prixOutils.subtract(prixMenu);
    }

    /**
     * Récupérer le prix du menu en parsant le JSONObject de la règle plus-value.
     */
    private BigDecimal evaluateMenuPrice(Long menuId, List<Long> idArticlesMenu) {
        // The base price is the pu_ttc of the tariff of the article that carries this composition
        // id.
        String query = "SELECT t.pu_ttc FROM articles_tarifs t";
        query += " JOIN articles a ON t.id_article = a.id_article";
        query += " AND a.id_article_composition = " + menuId;
        BigDecimal result = QueryExecutor.rawSelectBigDecimal(query);

        String query2 = "SELECT param";
        query2 += " FROM articles_compositions_regles";
        query2 += " WHERE id_article_composition = " + menuId;
        query2 += " AND ref_regle = " + DatabaseUtils.sqlEscapeString(ArticleComposition.Regle.PlusValue.name());
        List<HashMap<String, Object>> results2 = QueryExecutor.rawSelect(query2);
        String query3 = "SELECT id_article FROM " + doc.getContentTableName();
        // Turns the chosen line keys into their article ids, with one ? placeholder per key so the
        // values are bound as arguments.
        query3 += " WHERE " + doc.getContentKeyName() + " IN (" + TextUtils.join(",", Collections.nCopies(idArticlesMenu.size(), "?")) + ")";
        String[] args3 = new String[idArticlesMenu.size()];
        for (int i = 0; i < args3.length; i++) args3[i] = String.valueOf(idArticlesMenu.get(i));
        List<Long> idArticlesOfLines = new ArrayList<>();
        for (HashMap<String, Object> row : QueryExecutor.rawSelect(query3, args3)) {
            idArticlesOfLines.add(GetterUtil.getLong(row, "id_article"));
        }
        // Each plus-value rule holds a JSON param with ref_article and supplement, and every
        // matching rule adds its own supplement. Example: a base price of 7.00 with one matching
        // supplement of 0.50 gives 7.50.
        for(HashMap<String, Object> rule : results2){
            JSONObject json = GetterUtil.getJson(rule.get("param"));
            // A plus-value rule adds its supplement only when its ref_article is among the
            // articles of the selected lines from getMostExpensiveArticleInBloc.
            if(idArticlesOfLines.contains(GetterUtil.getLong(json, "ref_article").longValue())) {
                result = result.add(GetterUtil.getBigDecimal(json, "supplement"));
            }
        }
        return result;
    }

    /**
     * @return Pair<IDArticleLine, Prix>
     */
    private Pair<Long, BigDecimal> getMostExpensiveArticleInBloc(Long blocId) {
        String idsArticlesLines = "";
        try {
            // Serialises the remaining line keys as a JSON array and swaps the brackets for
            // parentheses, turning [12,15] into (12,15) for the SQL IN clause. Lines whose
            // quantity has been used up are excluded this way.
            JSONArray json = new JSONArray(linesAndQte.keySet().toArray());
            idsArticlesLines = json.toString().replace("[", "(").replace("]", ")");
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        // Ligne la plus chère dont l'article fait partie du bloc
        String query = "SELECT ct." + doc.getContentKeyName() + ", (ct.montant_ttc / ct.qte) AS price";
        query += " FROM " + doc.getContentTableName() + " ct";
        query += " JOIN articles_compositions_listes_articles ra ON ct.id_article = ra.id_article";
        query += " AND ra.id_article_composition_bloc = " + blocId;
        query += " WHERE ct." + doc.getKeyName() + " = " + doc.getKeyValue();
        query += " AND ct."+ doc.getContentKeyName() + " IN " + idsArticlesLines;
        query += " AND ct." + doc.getContentParentKeyName() + " <= 0";
        query += " ORDER BY price DESC limit 1";

        // Ligne la plus chère dont la catégorie de l'article fait partie du bloc
        String query2 = "SELECT ct." + doc.getContentKeyName() + ", (ct.montant_ttc / ct.qte) AS price";
        query2 += " FROM " + doc.getContentTableName() + " ct";
        query2 += " JOIN articles_categories ca ON ct.id_article = ca.id_article";
        query2 += " JOIN articles_compositions_listes_art_categs rc ON ca.id_catalogue_categorie = rc.id_art_categ";
        query2 += " AND rc.id_article_composition_bloc = " + blocId;
        query2 += " WHERE ct." + doc.getKeyName() + " = " + doc.getKeyValue();
        query2 += " AND ct."+ doc.getContentKeyName() + " IN " + idsArticlesLines;
        query2 += " AND ct." + doc.getContentParentKeyName() + " <= 0";
        query2 += " ORDER BY price DESC limit 1";

        HashMap<String, Object> resultMap = QueryExecutor.rawSelectOne(query);
        HashMap<String, Object> resultMap2 = QueryExecutor.rawSelectOne(query2);
        // Keeps the dearer of the two rows. On equal prices the category match wins because the
        // comparison uses <=, and when one query finds nothing the other's row is used.
        if (resultMap != null && resultMap2 != null) {
            BigDecimal result1 = GetterUtil.getBigDecimal(resultMap, "price");
            BigDecimal result2 = GetterUtil.getBigDecimal(resultMap2, "price");
            if (result1.compareTo(result2) <= 0) resultMap = resultMap2;
        } else if (resultMap == null) {
            resultMap = resultMap2;
        }

        if(resultMap != null) {
            Long id = GetterUtil.getLong(resultMap, doc.getContentKeyName());
            BigDecimal price = GetterUtil.getBigDecimal(resultMap, "price");
            Log_Dev.vente.i(getClass(), "getMostExpensiveArticleInBloc", "Id de la ligne la plus chère du bloc "+blocId+": " + id + " = "+price);

            return new Pair<>(id, price);
        }
        else{
            Log_Dev.vente.i(getClass(), "getMostExpensiveArticleInBloc", "Pas d'article pour le bloc "+blocId);
            return null;
        }
    }

    private List<IdentificatedMenu> getMenusToCreate(List<MenuAndBenef> menus) {
        List<IdentificatedMenu> result = new ArrayList<>();

        // Menus are tried in descending-benefit order, so higher-benefit menus get first claim on
        // line units.
        for(MenuAndBenef menu : menus){
            IdentificatedMenu im = tryCreateMenu(menu);
            // Repeats the same menu while it can still be formed. The loop ends because each
            // success consumes at least one unit, and tryCreateMenu only succeeds for menus that
            // have blocs.
            while (im != null) {
                result.add(im);
                for (Long idArt : im.idArticlesLines) {
                    // The line is in the map here because tryCreateMenu only picks keys still
                    // present and restores the map before returning.
                    BigDecimal updatedqte = linesAndQte.get(idArt).subtract(BigDecimal.ONE);
                    // compareTo returns -1, 0 or 1, so ">= 1" means strictly positive. A line with
                    // qte 2 drops to 1 and stays; a line with qte 1 drops to 0 and is removed.
                    if(updatedqte.compareTo(BigDecimal.ZERO) >= 1)
                        linesAndQte.put(idArt, updatedqte);
                    else
                        linesAndQte.remove(idArt);
                }
                im = tryCreateMenu(menu);
            }
        }

        return result;
    }

    /**
     * @return Retourne une HashMap associant id de la ligne et qte correspondante.
     */
    private HashMap<Long, BigDecimal> selectLinesAndQte() {
        // Reads every top-level line of the document with its quantity, keyed by the line's
        // content key.
        String query="SELECT " + doc.getContentKeyName() + ", qte";
        query += " FROM " + doc.getContentTableName();
        query += " WHERE " + doc.getKeyName()+" = "+doc.getKeyValue();
        query += " AND "+doc.getContentParentKeyName()+" <= 0";
        List<HashMap<String, Object>> res = QueryExecutor.rawSelect(query);
        HashMap<Long, BigDecimal> result = new HashMap<>();
        for(HashMap<String, Object> item : res){
            result.put(GetterUtil.getLong(item, doc.getContentKeyName()), GetterUtil.getBigDecimal(item, "qte"));
        }
        return result;
    }

    /**
     * Tente de créer le menu avec la ligne la plus chère de chaque bloc.
     * @return null si un bloc n'a aucune ligne disponible ou si le menu n'a pas de bloc.
     */
    private IdentificatedMenu tryCreateMenu(MenuAndBenef menu) {
        List<Long> idArticles = new ArrayList<>();
        // A menu without blocs yields null; otherwise getMenusToCreate would keep receiving an
        // empty menu and never leave its loop.
        if(menu.blocsIds.size() > 0) {
            // Snapshot of the quantities. Units are reserved in the live map while the blocs are
            // filled, then the snapshot is put back on both exits, so only getMenusToCreate
            // commits consumption.
            HashMap<Long, BigDecimal> saved = new HashMap<>(linesAndQte);
            for (Long bloc : menu.blocsIds) {
                Pair<Long, BigDecimal> match = getMostExpensiveArticleInBloc(bloc);
                if (match != null) {
                    idArticles.add(match.first);
                    // Reserving one unit before the next bloc stops a line with qte 1 from being
                    // chosen for two blocs of the same menu, while a line with qte 2 can fill two.
                    BigDecimal left = linesAndQte.get(match.first).subtract(BigDecimal.ONE);
                    if (left.compareTo(BigDecimal.ZERO) > 0) linesAndQte.put(match.first, left);
                    else linesAndQte.remove(match.first);
                }
                else {
                    linesAndQte = saved;
                    return null;
                }
            }
            linesAndQte = saved;
            return new IdentificatedMenu(doc, menu.idMenu, idArticles);
        }
        return null;
    }


    /**
     * Candidate menu with its bloc ids and the benefit used to order the menus.
     */
    private static class MenuAndBenef{
        long idMenu;
        List<Long> blocsIds;
        BigDecimal benef;

        MenuAndBenef(long idMenu, List<Long> blocsIds, BigDecimal benef) {
            this.idMenu = idMenu;
            this.blocsIds = blocsIds;
            this.benef = benef;

            Log_Dev.vente.i(MenuIdentificationProcess.class, "MenuAndBenef", "Menu "+idMenu+" Benef = "+benef);
        }
    }

}
