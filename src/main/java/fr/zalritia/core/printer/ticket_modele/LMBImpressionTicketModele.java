/*
 * Models one stored ticket print template: a row of impression_tickets_modeles whose json_modele
 * column holds an array of objects, each with a bloc_type naming a TicketWrapperBloc.BlocType and
 * that bloc's params. initBlocList turns the array into bloc instances tagged with the model type.
 * generateWrapper then runs them in array order against a single JsonWrapper, so the order of
 * entries is the order of sections on the ticket. instanceDefaultModel goes the other way and
 * serializes the given blocs into a new model flagged active, favourite and system.
 */
package fr.zalritia.core.printer.ticket_modele;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.LMBMetaModel;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.printer.ticket_modele.param.LMBModelParam;
import fr.zalritia.core.printer.wrappers.JsonWrapper;
import fr.zalritia.core.utils.GetterUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LMBImpressionTicketModele extends LMBMetaModel {
    public static final String SQL_TABLE = "impression_tickets_modeles";
    public static final String PRIMARY = "id_impression_ticket_modele";
    public static final String LIB = "lib";
    public static final String JSON_MODELE = "json_modele";
    public static final String REF_IMPRESSION_TICKET_MODELE = "ref_impression_ticket_modele";
    public static final String REF_IMPRESSION_TICKET_MODELE_TYPE = "ref_impression_ticket_modele_type";
    public static final String FAVORI = "favori";
    public static final String SYSTEME = "systeme";
    public static final String ACTIF = "actif";
    public static final String PARAMS = "params";
    public static final String BLOC_TYPE = "bloc_type";

    public static final Parcelable.Creator<LMBImpressionTicketModele> CREATOR = new Parcelable.Creator<LMBImpressionTicketModele>() {
        @Override
        public LMBImpressionTicketModele createFromParcel(Parcel parcel) {
            return new LMBImpressionTicketModele(parcel);
        }

        @Override
        public LMBImpressionTicketModele[] newArray(int i) {
            return new LMBImpressionTicketModele[i];
        }
    };

    /**
     * Held only on this instance, outside the data map, so it is not among the columns listed by
     * getDBModel.
     */
    private boolean isDefault = false;
    /**
     * Type model des documents
     */
    public enum ImpressionTicketModelType {
        facture,
        commande_RC,
        ticket_RC,
        ticket_AK,
        ticket_cadeau,
        ticket_en_attente,
        commande,
        note_de_frais
    }

    private List<TicketWrapperBloc> ticketWrapperBlocList;

    public LMBImpressionTicketModele() {}

    private LMBImpressionTicketModele(Parcel in) {
        super(in);
    }

    public LMBImpressionTicketModele(HashMap<String, Object> data) {
        super(data);
    }

    @Override
    public String toString() {
        return getDataAsString(LIB);
    }

    @Override
    public String[] getDBModel() {
        // PARAMS and BLOC_TYPE are keys inside each json_modele entry rather than columns, and the
        // PRIMARY key is reported through getKeyName instead.
        return new String[]{
                REF_IMPRESSION_TICKET_MODELE,
                LIB,
                REF_IMPRESSION_TICKET_MODELE_TYPE,
                JSON_MODELE,
                FAVORI,
                SYSTEME,
                ACTIF
        };
    }

    /**
     * An unknown type reference is logged and read as ticket_RC instead of raising the exception.
     */
    public ImpressionTicketModelType getModelType(){
        ImpressionTicketModelType type;
        try {
            type = ImpressionTicketModelType.valueOf(getDataAsString(REF_IMPRESSION_TICKET_MODELE_TYPE));
        }catch (IllegalArgumentException e){
            Log_Dev.ticket.w(LMBImpressionTicketModele.class, "getModelType", "Reference du type de modèle "+getDataAsString(REF_IMPRESSION_TICKET_MODELE_TYPE)+" introuvable");
            type = ImpressionTicketModelType.ticket_RC;//Type inconnu : repli sur ticket_RC
        }
        return type;
    }

    public void init(){
        initBlocList();
    }

    /**
     * The list is built lazily on first use and then kept, so later changes to json_modele are not
     * picked up until init or setBlocList is called.
     */
    public List<TicketWrapperBloc> getBlocList(){
        if (ticketWrapperBlocList == null){
            initBlocList();
        }
        return ticketWrapperBlocList;
    }

    /**
     * The model type is read and pushed into every bloc of the new list, matching what
     * initBlocList does through setParams.
     */
    public void setBlocList(List<TicketWrapperBloc> blocList){
        ImpressionTicketModelType type = getModelType();
        this.ticketWrapperBlocList = blocList;
        for (TicketWrapperBloc bloc : ticketWrapperBlocList){
            bloc.setModelType(type);
        }
    }

    void initBlocList() {
        TicketWrapperBloc bloc;
        try {
            // The list is created before parsing, so a JSON error leaves it empty or holding the
            // blocs read so far rather than null, and getBlocList will not parse again.
            ticketWrapperBlocList = new ArrayList<>();
            JSONArray modele = new JSONArray(getDataAsString(JSON_MODELE));
            ImpressionTicketModelType type = getModelType();
            for (int i = 0; i < modele.length(); i++) {
                JSONObject currentJSON = modele.getJSONObject(i);
                try {
                    // An unknown bloc_type makes valueOf throw IllegalArgumentException; that
                    // entry is logged and skipped while the rest still load. A null from
                    // instantiateBloc is also skipped.
                    bloc = TicketWrapperBloc.BlocType.valueOf(GetterUtil.getString(currentJSON,BLOC_TYPE)).instantiateBloc();
                    if (bloc != null) {
                        bloc.setParams(GetterUtil.getJson(currentJSON, PARAMS), type);
                        ticketWrapperBlocList.add(bloc);
                    }
                }catch (IllegalArgumentException e){
                    Log_Dev.ticket.w(LMBImpressionTicketModele.class, "getBlocList", "Reference du type de block "+GetterUtil.getString(currentJSON,BLOC_TYPE)+" introuvable");
                }
            }
        }catch (JSONException e){
            Log_Dev.ticket.w(LMBImpressionTicketModele.class, "getBlocList", "Impossible de récupérer la liste de bloc "+e.getMessage());
            e.printStackTrace();
        }
    }

    public String getLib() {
        return getDataAsString(LIB);
    }

    public String getRefModele(){
        return getDataAsString(REF_IMPRESSION_TICKET_MODELE);
    }

    public String getRefModeleType(){
        return getDataAsString(REF_IMPRESSION_TICKET_MODELE_TYPE);
    }

    public String getModeleJSON(){
        return getDataAsString(JSON_MODELE);
    }

    public boolean isActif() {
        // Only the value 1 counts as true for these flags; 0 or any other number is false.
        return getDataAsInt(ACTIF) == 1;
    }

    public boolean isSystem() {
        return getDataAsInt(SYSTEME) == 1;
    }

    public boolean isFavori() {
        return getDataAsInt(FAVORI) == 1;
    }


    @Override
    public String getKeyName() {
        return PRIMARY;
    }

    @Override
    public String getSQLTable() {
        return SQL_TABLE;
    }

    /**
     * Each bloc appends to the same wrapper in list order and receives the same document and
     * parameters.
     */
    public void generateWrapper(Context ctx, JsonWrapper wrapper, LMDocument doc, LMBModelParam modelParam) {
        for (TicketWrapperBloc bloc : getBlocList()){
            Log_Dev.ticket.d(LMBImpressionTicketModele.class, "generateWrapper", "Traitement du bloc "+bloc.getClass().getName()+" en cours");
            bloc.manageJSONWrapper(ctx, wrapper, doc, modelParam);
        }
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setDefault(boolean aDefault) {
        isDefault = aDefault;
    }

    /**
     * Builds the model in memory: lib, ref and type go into the data, and each bloc becomes a
     * {params, bloc_type} entry in the same shape that initBlocList reads back.
     */
    public static LMBImpressionTicketModele instanceDefaultModel(String lib, String ref, ImpressionTicketModelType type, List<TicketWrapperBloc> blocs){
        LMBImpressionTicketModele model = new LMBImpressionTicketModele();
        model.setData(LMBImpressionTicketModele.LIB, lib);
        model.setData(LMBImpressionTicketModele.REF_IMPRESSION_TICKET_MODELE, ref);
        model.setData(LMBImpressionTicketModele.REF_IMPRESSION_TICKET_MODELE_TYPE, type.toString());

        JSONArray jsonArray = new JSONArray();
        for (TicketWrapperBloc bloc : blocs){
            JSONObject modelJSON = new JSONObject();
            try {
                modelJSON.put(LMBImpressionTicketModele.PARAMS, bloc.toJson());
                modelJSON.put(LMBImpressionTicketModele.BLOC_TYPE, bloc.getType().toString());
                jsonArray.put(modelJSON);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        model.setData(LMBImpressionTicketModele.JSON_MODELE, jsonArray);
        // A model built here is always flagged favourite, active and system.
        model.setData(LMBImpressionTicketModele.FAVORI, 1);
        model.setData(LMBImpressionTicketModele.ACTIF, 1);
        model.setData(LMBImpressionTicketModele.SYSTEME, 1);
        return model;
    }
}
