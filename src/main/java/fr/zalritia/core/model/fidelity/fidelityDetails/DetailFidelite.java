/*
 * Serialises a document's loyalty summary (points earned, points burned, new balance) to and from
 * JSON, with one subclass for each kind of account. toJson writes the common fields as plain
 * strings under a type tag, and each subclass adds its own keys. fromJSONArray reads the tag to
 * choose the subclass, builds it, and lets fill read the fields back. The strings returned by
 * getType must stay in step with the test in fromJSONArray, or stored details come back as the
 * wrong subclass.
 */
package fr.zalritia.core.model.fidelity.fidelityDetails;

import fr.zalritia.core.model.fidelity.LMBFideliteProgramme;
import fr.zalritia.core.utils.GetterUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Détail de fidélité d'un document (colonne detail_fidelites) : points gagnés, points consommés
 * et nouveau solde du compte.
 */
public abstract class DetailFidelite {

    public static final String TYPE = "type";

    /**
     * All three amounts default to zero, so a fresh instance serialises as 0 for each.
     */
    protected BigDecimal earnPoints = BigDecimal.ZERO;
    protected BigDecimal burnPoints = BigDecimal.ZERO;
    protected BigDecimal newSolde = BigDecimal.ZERO;

    protected abstract String getType();

    public BigDecimal getEarnPoints() { return earnPoints; }
    public void setEarnPoints(BigDecimal earnPoints) { this.earnPoints = earnPoints; }
    public BigDecimal getUsedPoints() { return burnPoints; }
    public void setBurnPoints(BigDecimal burnPoints) { this.burnPoints = burnPoints; }
    public BigDecimal getNewSolde() { return newSolde; }
    public void setNewSolde(BigDecimal newSolde) { this.newSolde = newSolde; }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put(TYPE, getType());
            // toPlainString keeps amounts out of exponent notation, so 1E+3 is written as 1000.
            json.put("earn_points", earnPoints.toPlainString());
            json.put("burn_points", burnPoints.toPlainString());
            json.put("new_solde", newSolde.toPlainString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Reads the three amounts back through GetterUtil.getBigDecimal; subclasses override this
     * method and call super first.
     */
    protected void fill(JSONObject json) {
        earnPoints = GetterUtil.getBigDecimal(json, "earn_points");
        burnPoints = GetterUtil.getBigDecimal(json, "burn_points");
        newSolde = GetterUtil.getBigDecimal(json, "new_solde");
    }

    public static List<DetailFidelite> fromJSONArray(JSONArray array) {
        List<DetailFidelite> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.optJSONObject(i);
            // Entries that are not JSON objects are skipped, so the list can be shorter than the
            // array.
            if (json == null) {
                continue;
            }
            // Any type other than gl, including a missing one, is read as a programme detail; its
            // programme id comes from id_fid_programme, and optLong gives 0 when that key is
            // absent.
            DetailFidelite detail = GLDetailFidelite.TYPE_GL.equals(json.optString(TYPE)) ? new GLDetailFidelite() : new LMBDetailFidelite(json.optLong("id_fid_programme"));
            detail.fill(json);
            list.add(detail);
        }
        return list;
    }

    /**
     * Fidélité d'un programme de la caisse.
     */
    public static class LMBDetailFidelite extends DetailFidelite {
        /**
         * Written under id_fid_programme, the same key fromJSONArray reads back.
         */
        private final long idProgramme;

        public LMBDetailFidelite(LMBFideliteProgramme programme) {
            this(programme.getKeyValue());
        }

        /**
         * Package-private so that fromJSONArray can build a detail from a stored id without
         * loading the programme.
         */
        LMBDetailFidelite(long idProgramme) {
            this.idProgramme = idProgramme;
        }

        @Override
        protected String getType() {
            return "lmb";
        }

        @Override
        public JSONObject toJson() {
            JSONObject json = super.toJson();
            try {
                json.put("id_fid_programme", idProgramme);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json;
        }
    }

    /**
     * Fidélité du compte de l'enseigne Galeries (tenu par son serveur).
     */
    public static class GLDetailFidelite extends DetailFidelite {
        /**
         * Must match the string that fromJSONArray compares against to pick this subclass.
         */
        static final String TYPE_GL = "gl";
        private long idGLClient;
        private String numGLCompte = "";
        private int availableBA;
        private BigDecimal remainingPoints = BigDecimal.ZERO;

        @Override
        protected String getType() {
            return TYPE_GL;
        }

        public void setIdGLClient(long id) { this.idGLClient = id; }
        public long getIdGLClient() { return idGLClient; }
        /**
         * A null account number is stored as empty, so toJson always writes a string.
         */
        public void setNumGLCompte(String num) { this.numGLCompte = num == null ? "" : num; }
        public String getNumGLCompte() { return numGLCompte; }
        public int getAvailableBA() { return availableBA; }
        public BigDecimal getRemainingPoints() { return remainingPoints; }

        @Override
        public JSONObject toJson() {
            JSONObject json = super.toJson();
            try {
                json.put("id_gl_client", idGLClient);
                json.put("num_gl_compte", numGLCompte);
                json.put("available_ba", availableBA);
                json.put("remaining_points", remainingPoints.toPlainString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json;
        }

        @Override
        protected void fill(JSONObject json) {
            super.fill(json);
            idGLClient = json.optLong("id_gl_client");
            // optString returns a string even when the key is absent, so numGLCompte stays
            // non-null after reading.
            numGLCompte = json.optString("num_gl_compte");
            availableBA = json.optInt("available_ba");
            remainingPoints = GetterUtil.getBigDecimal(json, "remaining_points");
        }
    }
}
