/*
 * Brings the document's animation lines in line with an AMApplicationResume. Lines of animations
 * no longer in the resume lose their effect and are deleted. Each animation new to the document
 * then has its effects applied in their "ordre" order, and one line per effect is inserted. Prices
 * are recomputed and the document is saved. This can run on an AsyncTask worker thread, with the
 * listener called on the UI thread, or be called directly through the static apply.
 */
package fr.zalritia.core.process.animationMarketing;

import android.os.AsyncTask;

import fr.zalritia.core.database.DatabaseMaster;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.model.animationMarketing.AMDocLine;
import fr.zalritia.core.model.animationMarketing.AMEffet;
import fr.zalritia.core.model.animationMarketing.AMEffetGroupe;
import fr.zalritia.core.model.animationMarketing.AMEffetType;
import fr.zalritia.core.model.animationMarketing.AMLineDetailObject;
import fr.zalritia.core.model.animationMarketing.AnimationMarketing;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.utils.GetterUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Met le document en accord avec les animations dont les conditions sont remplies : les effets
 * des animations qui ne le sont plus sont retirés, ceux des nouvelles sont appliqués et tracés
 * dans la table d'animations du document.
 */
public class ApplyAMProcess extends AsyncTask<Void, Void, AMApplicationResult> {

    private final LMDocument document;
    private final AMApplicationResume resume;
    private final AMApplicationListener listener;

    public ApplyAMProcess(LMDocument document, AnimationMarketing.ActivationMode mode, List<AnimationMarketing.Declencheur> declencheurs,
                          AMApplicationResume resume, AMApplicationListener listener) {
        this.document = document;
        this.resume = resume;
        this.listener = listener;
    }

    @Override
    protected AMApplicationResult doInBackground(Void... voids) {
        return apply(document, resume);
    }

    /**
     * Retire puis applique ; l'ordre garantit qu'un effet n'est jamais appliqué deux fois.
     */
    public static AMApplicationResult apply(LMDocument document, AMApplicationResume resume) {
        AMApplicationResult result = new AMApplicationResult();
        List<Long> dejaAppliquees = new ArrayList<>();
        // A line whose animation is still in the resume keeps its effect. Recording the id stops
        // the second loop from applying that animation again.
        for (Object o : document.getAMLines(null)) {
            AMDocLine line = (AMDocLine) o;
            if (resume.getIdAms().contains(line.getIdAM())) {
                dejaAppliquees.add(line.getIdAM());
                continue;
            }
            removeLine(document, line);
            // An animation with several lines is listed only once in removed.
            if (!result.removed.contains(line.getIdAM())) {
                result.removed.add(line.getIdAM());
            }
        }
        // The key set is copied before the loop, so the loop iterates over a snapshot rather than
        // the live map.
        for (Long idAm : new ArrayList<>(resume.getIdAms())) {
            if (dejaAppliquees.contains(idAm)) {
                continue;
            }
            for (HashMap<String, Object> row : QueryExecutor.rawSelect("SELECT e.* FROM " + AMEffet.SQL_TABLE + " e JOIN " + AMEffetGroupe.SQL_TABLE
                    + " g ON g." + AMEffetGroupe.PRIMARY + " = e." + AMEffet.ID_AM_EFFET_GROUPE + " WHERE g." + AMEffetGroupe.ID_AM + " = " + idAm
                    + " ORDER BY e." + AMEffet.ORDRE)) {
                long idEffet = GetterUtil.getLong(row.get(AMEffet.PRIMARY));
                long idEffetType = GetterUtil.getLong(row.get(AMEffet.ID_AM_EFFET_TYPE));
                AMEffetType.EFFETS effet = AMEffetType.get(idEffetType);
                // An effect type with no known EFFETS entry is skipped without any line being
                // created.
                if (effet == null) {
                    continue;
                }
                JSONObject params = GetterUtil.getJson(row.get(AMEffet.PARAMS));
                AMLineDetailObject detail = effet.effetApplication.getAMDetail(idAm, idEffet, document, params, 1);
                // When the effect gives no detail, nothing is applied or inserted for that effect.
                if (detail == null) {
                    continue;
                }
                String coupon = resume.getCoupon(idAm);
                if (coupon != null) {
                    detail.setCoupon(coupon);
                }
                // The detail returned by applyEffet replaces the one built above. When it is null,
                // the line is still inserted, but without details.
                detail = effet.effetApplication.applyEffet(idAm, document, params, detail);
                AMDocLine amLine = document.createAMLine(idEffet, idAm, idEffetType, params);
                amLine.setConditionGroupes(resume.getGroupes(idAm));
                if (detail != null) {
                    amLine.setDetails(detail.toJson());
                }
                amLine.setApplied(true);
                // The line is inserted with applied set to true, which is what AMValidationProcess
                // later checks.
                DatabaseMaster.getInstance().insert(document.getAMTableName(), null, amLine.getContentValues());
                if (effet.effetType == AMEffetType.EffetType.popup || effet == AMEffetType.EFFETS.AJOUT_ARTICLE) {
                    result.somethingToPop = true;
                }
            }
            // The animation is counted as applied even when every one of its effects was skipped.
            result.applied.add(idAm);
        }
        // Prices are recomputed only once all removals and applications are done, then the
        // document is saved.
        document.updatePrices();
        document.doSaveOrUpdate();
        return result;
    }

    /**
     * Retire l'effet d'une ligne d'animation du document et la supprime.
     */
    static void removeLine(LMDocument document, AMDocLine line) {
        AMEffetType.EFFETS effet = AMEffetType.get(line.getIdAMEffetType());
        if (effet != null) {
            // The effect is undone from the stored details and parameters. This must run before
            // the row is deleted, since it reads them from the line.
            effet.effetApplication.removeEffect(line.getIdAM(), document, new AMLineDetailObject(line.getIdAMEffet(), line.getDetails()), line.getJsonParams());
        }
        // The row is deleted even when the effect type is unknown and no removal was run.
        DatabaseMaster.getInstance().getDatabase().delete(document.getAMTableName(), line.getKeyName() + " = ?", new String[]{String.valueOf(line.getKeyValue())});
    }

    @Override
    protected void onPostExecute(AMApplicationResult result) {
        // The listener is optional. A null listener drops the result.
        if (listener != null) {
            listener.onDone(result);
        }
    }
}
