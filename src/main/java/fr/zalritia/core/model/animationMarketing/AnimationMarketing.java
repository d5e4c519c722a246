/*
 * Maps a row of animations_marketing onto LMBMetaModel and adds two lookups.
 * getAMOColonneOrderClause turns the configured AM_SORT_BY JSON array into column names through
 * the private SortParams enum. getAllIdAMNonConcurrente reads the non_concurrence JSON of an
 * animation and queries the ids of active animations it names directly, through their campaign, or
 * through an active, unarchived list. Its static overload first loads the animation by id.
 * Declencheur and ActivationMode enumerate the trigger and activation values.
 */
package fr.zalritia.core.model.animationMarketing;

import android.os.Parcel;

import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.LMBMetaModel;
import fr.zalritia.core.utils.GetterUtil;
import fr.zalritia.core.utils.SQLUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnimationMarketing extends LMBMetaModel {

    public static final String SQL_TABLE = "animations_marketing";

    public final static String PRIMARY = "id_am";
    public final static String ACTIF = "actif";
    public final static String REF_INTERNE = "ref_interne";
    public final static String LIB = "lib";
    public final static String ID_AM_CAMAGNE = "id_am_campagne";
    public final static String DATE_CREATION = "date_creation";
    public final static String DATE_MODIFICATION = "date_modification";
    public final static String DATE_DEBUT = "date_debut";
    public final static String DATE_FIN = "date_fin";
    public final static String ACTIVATION_MODE = "activation_mode";
    public final static String ACTIVATION_TRIGGER = "activation_trigger";
    public final static String PRIORITE = "priorite";
    public final static String CUMULABLE = "cumulable";
    public final static String NON_CONCURRENCE = "non_concurrence";

    public enum Declencheur {
        contact, article, prix, avant_paiement, paiement, encaissement, saisie_coupon
    }

    /**
     * Maps each AM_SORT_BY entry, matched by exact constant name, to the column it sorts on; an
     * entry that matches no constant name throws IllegalArgumentException in valueOf and is
     * skipped.
     */
    private enum SortParams {
        DEBUT_AM(AnimationMarketing.DATE_DEBUT),
        CREATION_AM(AnimationMarketing.DATE_CREATION),
        MAJ_AM(AnimationMarketing.DATE_MODIFICATION),
        REF_AM(AnimationMarketing.REF_INTERNE)
        ;
        String param;
        SortParams(String param) {
            this.param = param;
        }

    }

    public enum ActivationMode {
        manu, auto, auto_avec_code
    }

    public AnimationMarketing() {
    }

    @Override
    public String[] getDBModel() {
        // Unlike AMListe and AMListeContenu, this model includes its key column PRIMARY among its
        // data columns.
        return new String[]{PRIMARY, REF_INTERNE, LIB, ID_AM_CAMAGNE, DATE_CREATION, DATE_MODIFICATION, DATE_DEBUT,
                DATE_FIN, ACTIVATION_MODE, ACTIVATION_TRIGGER, PRIORITE, CUMULABLE, NON_CONCURRENCE, ACTIF};
    }

    public static final Creator<AnimationMarketing> CREATOR = new Creator<AnimationMarketing>() {
        @Override
        public AnimationMarketing createFromParcel(Parcel in) {
            return new AnimationMarketing(in);
        }

        @Override
        public AnimationMarketing[] newArray(int size) {
            return new AnimationMarketing[size];
        }
    };


    public static List<String> getAMOColonneOrderClause(){
        JSONArray sortParams = MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.AM_SORT_BY);
        List<String> listParams = new ArrayList<>();
        // Config order is kept, so the first valid entry becomes the first column; for example
        // ["MAJ_AM","XYZ","REF_AM"] gives [date_modification, ref_interne].
        for (int i = 0; i < sortParams.length(); i++) {
            try {
                SortParams param = SortParams.valueOf(sortParams.getString(i));
                listParams.add(param.param);
            }catch (IllegalArgumentException ie){
            }catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return listParams;
    }

    public static List<Long> getAllIdAMNonConcurrente(Long idAM) {
        AnimationMarketing am = UIFront.getById(AnimationMarketing.class, idAM.longValue());
        // When no animation has that id, an empty list is returned rather than null.
        if (am != null) {
            return am.getAllIdAMNonConcurrente();
        }

        return new ArrayList<>();
    }

    public List<Long> getAllIdAMNonConcurrente() {
        // The non_concurrence column holds a JSON object whose arrays under am, am_campagnes and
        // am_listes are each read separately.
        final String monJson = getDataAsString(NON_CONCURRENCE);
        final JSONObject nonConcurrence = GetterUtil.getJson(monJson);
        final JSONArray listeAM = GetterUtil.getJsonArray(nonConcurrence, "am");
        final JSONArray listCampagneAM = GetterUtil.getJsonArray(nonConcurrence, "am_campagnes");
        final JSONArray listeListeAM = GetterUtil.getJsonArray(nonConcurrence, "am_listes");

        // The three IN tests are ORed, so an active animation qualifies if its own id, its
        // campaign id or a list containing it matches. A list only counts when it is active and
        // not archived, because those filters sit in the LEFT JOIN condition rather than in WHERE.
        String requestAMNonCompatible = "SELECT am."+PRIMARY+" FROM " + SQL_TABLE + " am" +
                " JOIN am_campagnes amc ON amc.id_am_campagne = am.id_am_campagne" +
                " LEFT JOIN " + AMListeContenu.SQL_TABLE + " amlc ON amlc.id_am = am.id_am" +
                " LEFT JOIN " + AMListe.SQL_TABLE + " aml ON amlc.id_am_liste = aml.id_am_liste AND aml.archive = 0 AND aml.actif = 1 " +
                " WHERE am.actif = 1" +
                " AND ( am.id_am IN " + SQLUtils.format(listeAM) +
                " OR amc.id_am_campagne IN " + SQLUtils.format(listCampagneAM) +
                " OR aml.id_am_liste IN " + SQLUtils.format(listeListeAM) + " )";

        List<Long> amNonCompatible = QueryExecutor.rawSelectLongs(requestAMNonCompatible);
        Log_Dev.am.d(AnimationMarketing.class, "getAllIdAMNonConcurrente", "Liste des id am non concurrente pour l'AM " + getDataAsString(LIB) + " : " + amNonCompatible.toString() );

        return amNonCompatible;
    }

    @Override
    public int getIdRefType() {
        return 65;
    }

    @Override
    public String getEvtModelName() {
        return "animation_marketing";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

    }

    protected AnimationMarketing(Parcel in) {
        super(in);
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
