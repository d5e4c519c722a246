/*
 * Maps rows of the characteristics table onto an object with id, label and reference fields, plus
 * lookups by usage and by reference. Loading from the database copies row data into the fields
 * through convertLMBtoAK, and save copies the fields back into the row data before the parent
 * saves. Lookups by reference are memoised in a static map shared by every caller.
 */
package fr.zalritia.airkitchencore.modele;

import android.database.DatabaseUtils;

import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelect;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.LMBEvent;
import fr.zalritia.core.model.caracteristique.LMBCaracteristique;
import fr.zalritia.core.model.extras.LMBExtraDelete;
import fr.zalritia.core.query.ColumnFilter;
import fr.zalritia.core.query.SearchEngine;
import fr.zalritia.core.query.UniqueValuable;

import java.util.HashMap;
import java.util.List;

public class AKCarac extends LMBCaracteristique implements AKObject {

    /**
     * Reference keys for the characteristics this app relies on, to be passed to getCaracWithRef.
     */
    public static final String REF_NB_COUVERT = "ak_nombre_couverts";
    public static final String REF_CUISSON = "ak_cuisson";
    public static final String REF_SAUCES = "ak_sauces";
    public static final String REF_ALLERGENES = "ak_allergenes";
    public static final String REF_ACCOMPAGNEMENTS = "ak_accompagnements";
    public static final String REF_ID_TABLE = "ak_numero_table";
    public static final String REF_LIB_TABLE = "ak_libelle_table";
    public static final String REF_TYPE_COMMANDE = "ak_type_commande";


    /**
     * Cache from reference to loaded characteristic. An entry is added only when a lookup finds a
     * row, and no shown method removes entries, so a cached object lives as long as the class.
     */
    private static HashMap<String, AKCarac> caracsMap = new HashMap<>();
    private long id;
    private String lib;
    private String ref;
    private boolean isPersonnalisable;

    public AKCarac() {
    }

    public AKCarac(String lib) {
        this.lib = lib;
    }

    public static List<AKCarac> selectOptionsPreparation() {
        // Returns only characteristics whose usage is option_personnalisation_vente, sorted by
        // label without regard to case. The usage value is quoted with sqlEscapeString before it
        // goes into the WHERE clause.
        return UIFront.getListOf(
                new LMBSimpleSelect(
                        AKCarac.class,
                        "usage = " + DatabaseUtils.sqlEscapeString(Usages.option_personnalisation_vente.toString()) + " ORDER BY lib COLLATE NOCASE"
                )
        );
    }

    @Override
    public void onLoadedFromDatabase() {
        super.onLoadedFromDatabase();
        convertLMBtoAK();
    }

    @Override
    public LMBEvent.Type save(boolean addOpe) {
        // The fields are written into the row data before super.save, since the parent persists
        // the data map and not these fields. Field edits made without this step would be lost.
        setData("id_carac", getId());
        setData("lib", getLib());
        setData("ref_lmb", getRef());
        getParams();
        return super.save(addOpe);
    }

    @Override
    public void convertLMBtoAK() {
        // The id comes from the key value, and the label and reference come from the "lib" and
        // "ref_lmb" columns, which mirror what save writes.
        setId(getKeyValue());
        setLib(getDataAsString("lib"));
        setRef(getDataAsString("ref_lmb"));
    }

    @Override
    public List<LMBExtraDelete> getExtraDeletes() {
        List<LMBExtraDelete> list = super.getExtraDeletes();
        // Deleting a characteristic also removes its links in articles_caracs that match on
        // id_carac.
        list.add(new LMBExtraDelete("articles_caracs", "id_carac", getId()));
        return list;
    }

    // Getters & Setters :
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    @Override
    public String getLib() {
        return lib;
    }

    @Override
    public void setLib(String lib) {
        this.lib = lib;
    }

    public String getRef() {
        return ref;
    }

    public void setRef(String ref) {
        this.ref = ref;
    }

    @Override
    public boolean isPersonnalisable() {
        return isPersonnalisable;
    }

    public void setPersonnalisable(boolean personnalisable) {
        isPersonnalisable = personnalisable;
    }


    public static List<AKCarac> getAllCaracForUsage(String usage) {
        return UIFront.getListOf(
                new LMBSimpleSelect(
                        AKCarac.class,
                        "usage = " + DatabaseUtils.sqlEscapeString(usage)
                )
        );
    }

    public static AKCarac getCaracWithRef(String ref) {
        // On a hit the cached object is returned without a query, so later changes in the database
        // are not seen for that reference.
        if (caracsMap.containsKey(ref)) {
            return caracsMap.get(ref);
        }

        SearchEngine searchEngine = new SearchEngine();
        searchEngine.addFilter(new ColumnFilter("caracs", "ref_carac", new UniqueValuable(ref)));

        LMBSimpleSelect select = new LMBSimpleSelect(AKCarac.class, searchEngine.generateWhereClause());
        List<AKCarac> list = UIFront.getListOf(select);
        // A miss logs a warning and returns null without caching, so the next call with the same
        // reference queries again.
        if (list.isEmpty()) {
            Log_Dev.vente.w(AKCarac.class, "getCaracWithRef", "Aucune carac trouvé pour la ref : " + ref);
            return null;
        }
        // When several rows match, only the first row returned is used and cached.
        AKCarac carac = list.get(0);
        caracsMap.put(ref, carac);
        return carac;
    }
}
