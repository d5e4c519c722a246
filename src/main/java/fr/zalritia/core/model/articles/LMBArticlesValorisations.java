/*
 * Models one unit of measure row from the articles_valorisations table, with its abbreviation,
 * singular and plural labels, default number of quantity decimals, display flag and group. The
 * nested Liste class keeps a process-wide cache of all rows, keyed by id in load order. The cache
 * is filled on the first get() and dropped by clear(), so the next read reloads it. getByID
 * answers from that cache and returns a built-in "unite" record for any id the cache lacks.
 */
package fr.zalritia.core.model.articles;

import android.content.res.Resources;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.R;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.model.LMBMetaModel;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class LMBArticlesValorisations extends LMBMetaModel {

    public final static String SQL_TABLE = "articles_valorisations";

    public static final String PRIMARY = "id_valorisation";
    public final static String REF = "ref_valorisation";
    public final static String GROUPE = "groupe";
    public final static String LIB = "lib";
    public final static String LIBS = "libs";
    public final static String ABREV = "abrev";
    public final static String DEFAUT_QTE_NB_DECIMALES = "defaut_qte_nb_decimales";
    public final static String ORDRE = "ordre";
    public final static String ACTIF = "actif";
    public final static String SYSTEME = "systeme";
    public final static String AFFICHAGE = "affichage";
    public final static String MUST_BE_EDITED = "valorisation_must_be_edited";


    public String getAbrev() {
        return getDataAsString(ABREV);
    }

    public int getQteNbDecimales() {
        return getDataAsInt(DEFAUT_QTE_NB_DECIMALES);
    }

    public Groupe getGroupe() {
        return Groupe.get(getDataAsString(GROUPE));
    }

    public String getLibelle() {
        return getDataAsString(LIB);
    }
    public String getLibelles() {
        return getDataAsString(LIBS);
    }

    /**
     * Quantities up to and including one take the singular label and anything above takes the
     * plural: 0.5 and 1 give LIB, 1.01 and 2 give LIBS.
     */
    public String getLibelle(BigDecimal nbValeur) {
        return getDataAsString(nbValeur.compareTo(BigDecimal.ONE) <= 0 ? LIB : LIBS);
    }

    public boolean isShown(){
        return getDataAsInt(AFFICHAGE) == 1;
    }

    public enum Groupe{
        Quantite,
        Poids,
        Temps,
        Longueur,
        Surface,
        Volume,
        None;

        /**
         * valueOf is case-sensitive and throws on null or unknown names, and every such exception
         * maps to None, so "Poids" gives Poids but "poids" or null gives None.
         */
        static Groupe get(String groupe){
            try {
                return valueOf(groupe);
            } catch (Exception e) {
                return None;
            }
        }
    }

    public static class Liste {
        /**
         * Null means not loaded yet; LinkedHashMap keeps rows in the order the database returned
         * them, which get() later reproduces.
         */
        private static LinkedHashMap<Long, LMBArticlesValorisations> liste;

        /**
         * Built once by the static block below, which needs CommonsCore to already have a context
         * and resources when the Liste class is first used.
         */
        private static LMBArticlesValorisations DEFAULT_UNITE = new LMBArticlesValorisations();

        static {
            DEFAULT_UNITE.setData(REF, "unite");
            // GROUPE receives a localized resource string, so getGroupe() on this record gives a
            // real enum value only when that text exactly matches a Groupe name, otherwise None.
            DEFAULT_UNITE.setData(GROUPE, CommonsCore.getResourceString(R.string.nf_qte));
            DEFAULT_UNITE.setData(LIB, CommonsCore.getContext().getResources().getQuantityString(R.plurals.unite, 1));
            DEFAULT_UNITE.setData(LIBS, CommonsCore.getContext().getResources().getQuantityString(R.plurals.unite, 2));
            DEFAULT_UNITE.setData(ABREV, "pce");
            DEFAULT_UNITE.setData(DEFAUT_QTE_NB_DECIMALES, 2);
            DEFAULT_UNITE.setData(ORDRE, 1);
            DEFAULT_UNITE.setData(ACTIF, 1);
            DEFAULT_UNITE.setData(SYSTEME, 1);
        }

        /**
         * The first call loads the rows, indexes them by key and returns the loaded list itself.
         * Later calls return a fresh ArrayList of the cached values. If two rows share a key, the
         * later one replaces the earlier in the map, so only the first call would still show both.
         */
        public static List<LMBArticlesValorisations> get() {
            if (liste == null) {
                List<LMBArticlesValorisations> listeTmp = UIFront.getListOf(LMBArticlesValorisations.class);
                liste = new LinkedHashMap<>();
                for (LMBArticlesValorisations val : listeTmp) {
                    liste.put(val.getKeyValue(), val);
                }
                return listeTmp;
            } else {
                try {
                    return new ArrayList<>(liste.values());
                } catch (Exception e) {
                    return new ArrayList<>();
                }
            }
        }

        public static void clear() {
            if (liste != null) {
                liste.clear();
                // Setting the field back to null is what makes the next get() query the database
                // again.
                liste = null;
            }
        }

        public static LMBArticlesValorisations getByID(long idValo){
            get();
            if(liste.containsKey(idValo)){
                return liste.get(idValo);
            } else {
                // The same default instance is returned for every id not found, including ids of
                // rows added after the cache was filled.
                return DEFAULT_UNITE;
            }
        }

    }

    @Override
    public String[] getDBModel() {
        return new String[] {
                PRIMARY,
                REF,
                GROUPE,
                LIB,
                LIBS,
                ABREV,
                DEFAUT_QTE_NB_DECIMALES,
                ORDRE,
                ACTIF,
                SYSTEME,
                AFFICHAGE
        };
    }

    /**
     * Renders as a per-unit suffix: an abbreviation of "kg" gives "/kg".
     */
    public String toString() {
        return "/" + getAbrev();
    }

    @Override
    public String getEvtModelName() {
        return "valorisation";
    }

    @Override
    public String getKeyName() {
        return PRIMARY;
    }

    @Override
    public String getSQLTable() {
        return SQL_TABLE;
    }
}
