package fr.zalritia.airkitchencore.modele.article;

import android.content.Context;

import fr.zalritia.airkitchencore.R;
import fr.zalritia.airkitchencore.modele.AKObject;
import fr.zalritia.airkitchencore.modele.AKPreparationZone;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelect;
import fr.zalritia.core.model.MetaFilter.LMBCategArticle;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Article category extended with a preparation zone column and checks against the system root
 * categories.
 */
public class AKArticleCategorie extends LMBCategArticle implements AKObject {

    public static final String REF_SYSTEM_MENU = "ak_menus";
    public static final String REF_SYSTEM_ENTREE = "ak_entrees";
    public static final String REF_SYSTEM_PLAT = "ak_plats";
    public static final String REF_SYSTEM_DESSERT = "ak_desserts";
    public static final String REF_SYSTEM_BOISSON = "ak_boissons";


    public static final String ID_PREPARATION_ZONE = "id_preparation_zone";

    @Override
    public void onLoadedFromDatabase() {
        super.onLoadedFromDatabase();
        convertLMBtoAK();
    }

    @Override
    public void convertLMBtoAK() {

    }

    @Override
    public String[] getDBModel() {
        // Appends the zone column after the inherited columns; the parent array is copied, not
        // modified.
        String[] dbModel = super.getDBModel();
        String[] model = Arrays.copyOf(dbModel, dbModel.length + 1);
        model[dbModel.length] = ID_PREPARATION_ZONE;
        return model;
    }

    public long getIdPreparationZone(){
        return getDataAsLong(ID_PREPARATION_ZONE);
    }

    public void setIdPreparationZone(long iIdPreparationZone) {
        setData(ID_PREPARATION_ZONE, iIdPreparationZone);
    }

    public AKPreparationZone getZonePreparation() {
        return (AKPreparationZone) UIFront.getById(AKPreparationZone.class, getIdPreparationZone());
    }

    /**
     * Vérifie si la catégorie est une catégorie d'entrées.
     *
     * @return true si la catégorie est une catégorie d'entrées, false sinon
     */
    public boolean isEntree() {
        return isCategCategOf(REF_SYSTEM_ENTREE);
    }

    /**
     * Vérifie si la catégorie est une catégorie de plats.
     *
     * @return true si la catégorie est une catégorie de plats, false sinon
     */
    public boolean isPlat() {
        return isCategCategOf(REF_SYSTEM_PLAT);
    }

    /**
     * Vérifie si la catégorie est une catégorie de desserts.
     *
     * @return true si la catégorie est une catégorie de desserts, false sinon
     */
    public boolean isDessert() {
        return isCategCategOf(REF_SYSTEM_DESSERT);
    }

    /**
     * Vérifie si la catégorie est une catégorie de boissons.
     *
     * @return true si la catégorie est une catégorie de boissons, false sinon
     */
    public boolean isBoisson() { return isCategCategOf(REF_SYSTEM_BOISSON); }

    public boolean isMenu() {
        return isCategCategOf(REF_SYSTEM_MENU);
    }

    /**
     * Vérifie si la catégorie est de la catégorie système donnée.
     *
     * @param refSystem la référence système
     * @return true si la catégorie est de la catégorie système donnée, false sinon
     */
    private boolean isCategCategOf(String refSystem){
        // matches treats refSystem as a regular expression, so the system refs must stay free of
        // regex metacharacters. A root with no ref_system, or a missing root, may fail here.
        return getParentRacine().getDataAsString("ref_system").matches(refSystem);
    }

    public boolean isCategSystem() {
        // A category counts as system when its ref_system is non-blank; whitespace alone does not
        // count.
        return StringUtils.isNotBlank(getDataAsString("ref_system"));
    }

    public List<AKArticleCategorie> getAKDirectChildren(){
        return getDirectChildren(this.getKeyValue());
    }

    public void delete(){
        QueryExecutor.delete(this);
    }

    @Override
    public String toString() {
        // Builds a resource key from the lowercased label with "é" replaced by "e", e.g. "Entrées"
        // becomes "entrees".
        String tradKey = getLibelle().toLowerCase().replace("é", "e");
        String text = CommonsCore.getResourceString(tradKey);
        // With no matching translation the raw label is shown as is.
        if(text.isEmpty()){
            text = getLibelle();
        }
        return text;
    }

    public static List<AKArticleCategorie> getDirectChildren(long id) {
        return getDirectChildren(id, false);
    }

    public static List<AKArticleCategorie> getDirectChildren(long id, boolean isAlphaOrdered){
        // An empty orderBy leaves the result order to the database.
        String orderBy = "";
        if(isAlphaOrdered){
            orderBy = "lib";
        }
        // The id is concatenated straight into the filter; with id 0 this returns categories whose
        // parent is 0.
        return UIFront.getListOf(new LMBSimpleSelect(AKArticleCategorie.class, "parent_id_catalogue_categorie = " + id, orderBy, ""));
    }

    /**
     * Obtient la catégorie des articles favoris.
     *
     * @return la catégorie des articles favoris
     */
    public static AKArticleCategorie getCategFavoris(Context context){
        // Synthetic in-memory category with key 0; it is never saved, and equals compares it only
        // by key.
        AKArticleCategorie categ = new AKArticleCategorie();
        categ.setKeyValue(0);
        categ.setData("lib", context.getResources().getString(R.string.articles_favoris));
        return  categ;
    }

    @Override
    public boolean equals(Object obj) {
        // Equality is by key only; hashCode is not overridden, so hash-based collections will not
        // group equal categories.
        if(obj instanceof AKArticleCategorie){
            return this.getKeyValue() == ((AKArticleCategorie) obj).getKeyValue();
        }
        return false;
    }
}
