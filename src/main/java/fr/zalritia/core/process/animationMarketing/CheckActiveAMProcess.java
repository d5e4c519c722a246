/*
 * Finds the marketing animations (AMs) that are active for one activation mode and set of
 * triggers, checks their condition groups against a document, and passes the accepted AMs and
 * groups, with any coupon codes, to a listener. onPreExecute resets the shared state, then
 * doInBackground runs checkAMs followed by postTraitement, and onPostExecute hands the result to
 * the listener. checkAMs walks one row per condition in priority order. Each condition type is
 * evaluated once for all remaining AMs, and the OK and KO condition IDs are cached for later rows.
 * postTraitement then drops accepted groups whose matched line amount falls outside the group's
 * amount limits.
 */
package fr.zalritia.core.process.animationMarketing;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.AsyncTask;
import android.util.LongSparseArray;

import fr.zalritia.core.animationMarketing.AMConditionsCheck;
import fr.zalritia.core.animationMarketing.AMConditionsEnum;
import fr.zalritia.core.animationMarketing.IConditions;
import fr.zalritia.core.database.DatabaseMaster;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.logger.Log_Kpi;
import fr.zalritia.core.model.animationMarketing.AnimationMarketing;
import fr.zalritia.core.model.document.LMBDocLineStandard;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.remises.Remise;
import fr.zalritia.core.remises.RemiseInstanceType;
import fr.zalritia.core.utils.GetterUtil;
import fr.zalritia.core.utils.ListUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

/**
 * Ce process se charge de parcourrir l'ensemble des AMs pouvants être activées et de vérifier leurs conditions d'application. <br/>
 * Les AMs applicables (et leurs groupes de conditions) sont transmises au listener. <br/>
 * On parcours les différentes AMs par priorité, et au fur et à mesure que les conditions sont validés, on les mets dans une liste d'ID de condition "OK".
 * Ainsi quand une condition a déjà été checkée, elle n'est pas recherchée à nouveau pour les AMs suivantes (on économise de la recherche). <br/>
 */
public class CheckActiveAMProcess extends AsyncTask<Void, Void, AMApplicationResume> {

	/**
	 * Column aliases used to read the rows from selectAMAndCondition and from the condition-check
	 * cursors.
	 */
	private static final String ID_CONDITION = "id_am_condition";
	private static final String REF_CONDITION = "ref_am_condition_type";
	private static final String ID_AM = "id_am";
	private static final String NB_CONDITIONS = "nb_conditions";
	private static final String NB_CONDITIONS_GROUPE = "nb_conditions_groupes";

	/**
	 * Queries read by endConditionCheck must return this column. A row counts as OK only when the
	 * value matches "ok" as a whole string; any other value counts as KO.
	 */
	public static final String RESULT_COLUMN = "result";
	public static final String RESULT_OK = "ok";
	public static final String RESULT_KO = "ko";

	/**
	 * A null list means generateWhereClause adds no trigger filter.
	 */
	private List<AnimationMarketing.Declencheur> declencheurs;
	/**
	 * Condition IDs already known to fail or pass. They are shared by every AM in the run, so a
	 * condition checked once is never queried again.
	 */
	private List<Long> conditionsKO;
	private List<Long> conditionsOK;
	/**
	 * AMs whose every condition group has failed; their remaining rows are skipped.
	 */
	private List<Long> amKO;	
	/**
	 * Per group ID, the number of its conditions counted OK so far. The group is accepted when
	 * this equals its NB_CONDITIONS.
	 */
	private LongSparseArray<Integer> nbConditionsGroupeOK;
	/**
	 * Per group ID, the number of KO conditions seen. Only the first one affects nbGroupesKO.
	 */
	private LongSparseArray<Integer> nbConditionGroupKO;
	/**
	 * Per AM ID, the number of its groups that have failed.
	 */
	private LongSparseArray<Integer> nbGroupesKO;
	private LongSparseArray<Long> AMToPostTraite;
	private LMDocument doc;
	private AMApplicationResume amApplicationResume;
	private GetAnimationsListener listener;
	private AnimationMarketing.ActivationMode mode;

	/**
	 * The working collections are created in onPreExecute rather than here, so the task must be
	 * started through execute() before doInBackground can use them.
	 */
	public CheckActiveAMProcess(LMDocument document, AnimationMarketing.ActivationMode mode, List<AnimationMarketing.Declencheur> declencheurs, GetAnimationsListener listener) {
		this.doc = document;
		this.mode = mode;
		this.listener = listener;
		//On ne veut traiter que les déclencheurs passés en paramètre
		this.declencheurs = declencheurs;
	}

	@Override
	protected void onPreExecute() {
		// Runs on the UI thread before the background work, so each execution starts from empty
		// collections.
		super.onPreExecute();
		conditionsKO = new ArrayList<>();
		conditionsOK = new ArrayList<>();
		amApplicationResume = new AMApplicationResume();
		amKO = new ArrayList<>();
		AMToPostTraite = new LongSparseArray<>();
		nbConditionsGroupeOK = new LongSparseArray<>();
		nbConditionGroupKO = new LongSparseArray<>();
		nbGroupesKO = new LongSparseArray<>();
	}

	@Override
	protected AMApplicationResume doInBackground(Void... params){
		// Order matters: postTraitement filters the groups that checkAMs put in
		// amApplicationResume.
		checkAMs();
		postTraitement();
		return amApplicationResume;
	}

	private AMApplicationResume checkAMs() {

		Log_Kpi kpi = new Log_Kpi(Log_Kpi.KpiMetrics.GET_AM_AND_CONDITION);
		// This list is mutable. addConditionKO removes failed AMs from it, and checkCondition
		// receives it, so later condition queries cover only the AMs still in play.
		List<Long> candidateAMs = getActiveAMIds(mode, declencheurs);
		List<HashMap<String,Object>> results = selectAMAndCondition(candidateAMs);
		kpi.end();

		// Ajout de codes promotionnels (si demandés par les AM qui passent les tests)
		HashMap<Long, String> coupons = new HashMap<>();

		for (HashMap<String, Object> resume : results) {
			String libAM = GetterUtil.getString(resume.get("lib"));

			// Stops early once every candidate AM has failed.
			if(candidateAMs.isEmpty()) {
				Log_Dev.am.d(this.getClass(), "doInBackground", "Fin car toutes les AM ont étaient testées");
				break;
			}

			long amID = GetterUtil.getLong(resume.get(ID_AM));
			long groupeID = GetterUtil.getLong(resume.get("id_am_condition_groupe"));

			if(amKO.contains(amID)){
				Log_Dev.am.d(CheckActiveAMProcess.class, "doInBackground", "L'animation marketing " + StringUtils.defaultIfBlank(libAM, "PAS DE LIB, id :" + amID) + " est KO");
				continue;
			}

			// Si le groupe est ok
			//Si dans un groupe abc, a et b sont ok alors abc est ok car on vérifie les conditions en ET



			long conditionID = GetterUtil.getLong(resume.get(ID_CONDITION));

			boolean conditionOK = false;
			// The condition was resolved by an earlier row. It counts toward this group, e.g. a
			// group of 3 conditions reaches 3 after its third OK row and is recorded.
			if (conditionsOK.contains(conditionID)) {
				conditionOK = true;
				int nbConditionsOK = nbConditionsGroupeOK.get(groupeID, 0);
				nbConditionsOK++;
				nbConditionsGroupeOK.put(groupeID, nbConditionsOK);

				if (nbConditionsGroupeOK.get(groupeID) == GetterUtil.getInt(resume.get(NB_CONDITIONS))) {
					if (coupons.containsKey(amID)) {
						amApplicationResume.put(amID, groupeID, coupons.get(amID));
						Log_Dev.am.d(CheckActiveAMProcess.class, "doInBackground", "Coupon ajouté pour l'AM " + amID + " : " + coupons.get(amID));
					} else {
						amApplicationResume.put(amID, groupeID);
					}
				}
			} else if (conditionsKO.contains(conditionID)) {
				// A group fails at its first KO condition, since conditions are ANDed. Once the
				// number of failed groups of the AM reaches NB_CONDITIONS_GROUPE, the AM is put in
				// amKO and dropped from candidateAMs, so later rows of it are skipped and later
				// checks no longer query it.
				addConditionKO(amID, groupeID, GetterUtil.getInt(resume.get(NB_CONDITIONS_GROUPE)), candidateAMs);
				continue;
			}

			int nbConditions = GetterUtil.getInt(resume.get(NB_CONDITIONS));
			// A group whose OK count already equals its total is accepted without checking this
			// row. The -1 default keeps a group with nothing counted from matching.
			if (nbConditionsGroupeOK.get(groupeID, -1) == nbConditions) {
				if (coupons.containsKey(amID)) {
					amApplicationResume.put(amID, groupeID, coupons.get(amID));
					Log_Dev.am.d(CheckActiveAMProcess.class, "doInBackground", "Coupon ajouté pour l'AM " + amID + " : " + coupons.get(amID));
				} else {
					amApplicationResume.put(amID, groupeID);
				}
				Log_Dev.am.d(CheckActiveAMProcess.class, "doInBackground", "Toutes les conditions de l'AM " + amID + " sont déjà validés: on valide l'AM");
				continue;
			}

			// The condition has not been resolved yet. checkCondition evaluates its whole type for
			// all candidate AMs, so the returned IDs also resolve conditions on other AMs' later
			// rows.
			if (!conditionOK) {
				//Vérifications des conditions, une par une car elle peuvent se mêler entre groupe, en préservant l'ET
				String conditionRef = GetterUtil.getString(resume.get(REF_CONDITION));
				ConditionResult conditionResult = checkCondition(candidateAMs, conditionRef, doc);
				// A null result, or one without this condition ID, leaves the row uncounted, so
				// its group cannot reach its total through it.
				if (conditionResult != null) {
					conditionsOK.addAll(conditionResult.ok);
					conditionsKO.addAll(conditionResult.ko);
					coupons.putAll(conditionResult.couponByAm);
					if(conditionsOK.contains(conditionID)){
						int nbConditionsOK = nbConditionsGroupeOK.get(groupeID, 0);
						nbConditionsOK++;
						nbConditionsGroupeOK.put(groupeID, nbConditionsOK);
					}else if (conditionsKO.contains(conditionID)) {
						addConditionKO(amID, groupeID, GetterUtil.getInt(resume.get(NB_CONDITIONS_GROUPE)), candidateAMs);
						Log_Dev.am.d(CheckActiveAMProcess.class, "doInBackground", "Invalidation de l'AM " + amID);
						continue;
					}
				}

				// This runs even when the row was not counted, so a group completed through
				// earlier rows is still recorded here.
				if (nbConditionsGroupeOK.get(groupeID, 0) == nbConditions) {
					if (coupons.containsKey(amID)) {
						amApplicationResume.put(amID, groupeID, coupons.get(amID));
						Log_Dev.am.d(CheckActiveAMProcess.class, "doInBackground", "Coupon ajouté pour l'AM " + amID + " : " + coupons.get(amID));
					} else {
						amApplicationResume.put(amID, groupeID);
					}
					Log_Dev.am.d(CheckActiveAMProcess.class, "doInBackground", "Toutes les conditions de l'AM " + amID + " sont validés");
					String libelleAM = GetterUtil.getString(resume.get("lib"));
					Log_Dev.am.i(CheckActiveAMProcess.class, "doInBackground", "L'animation marketing " + StringUtils.defaultIfBlank(libelleAM, "Pas de lib, id :" + amID) + " est validée");
				}
			}
		}
		return amApplicationResume;
	}

	/**
	 * Counts KOs per group, but only the first KO of a group raises the AM's failed-group count.
	 * Example: with 2 groups, two KOs in group A give a count of 1, and the first KO in group B
	 * gives 2, which marks the AM KO. The long argument boxes to Long, so remove deletes by value,
	 * not by index.
	 */
	private void addConditionKO(long amID, long groupeID, int nbGroupes, List<Long> candidateAMs) {
		int nbConditionsKO = nbConditionGroupKO.get(groupeID, 0) + 1;
		nbConditionGroupKO.put(groupeID, nbConditionsKO);
		if (nbConditionsKO == 1) {
			int nbKO = nbGroupesKO.get(amID, 0) + 1;
			nbGroupesKO.put(amID, nbKO);
			if (nbKO == nbGroupes) {
				amKO.add(amID);
				candidateAMs.remove(amID);
			}
		}
	}

	private void postTraitement(){

		// Works on copies of the AM and group IDs because remove changes the resume while it is
		// being walked.
		ArrayList<Long> listAm = new ArrayList<>(amApplicationResume.getIdAms());
		for (long am : listAm) {
			ArrayList<Long> listGroupe = new ArrayList<>(amApplicationResume.getGroupes(am));
			for (long groupe : listGroupe) {
				if(!checkGroupe(groupe)){
					Log_Dev.am.d(getClass(), "postTraitement", "Invalidation du groupe "+groupe+" de l'AM "+am);
					amApplicationResume.remove(am, groupe);
				}
			}
		}

	}

	/**
	 * Only groups that have an ARTICLES_MONTANT condition are checked; any other group returns
	 * true. The amount sums the TTC totals of the lines matched by every line-affecting condition
	 * of the group, then compares it with amt_min and amt_max.
	 */
	private boolean  checkGroupe(long idGroupe) {
		JSONObject properties = getConditionInfos(idGroupe);
		boolean canApply = true;
		// Saving of the document is disabled before the line matchers run and is restored
		// before returning.
		boolean saveEnabled = doc.isSaveEnabled();
		doc.enableSave(false);
		if(properties != null){
			String query = "SELECT amt.ref_am_condition_type, amc.id_am_condition";
			query += " FROM am_conditions amc";
			query += " JOIN am_conditions_types amt ON amc.id_am_condition_type = amt.id_am_condition_type";
			query += " WHERE amc.id_am_condition_groupe = " + idGroupe;

			List<HashMap<String, Object>> conditions = QueryExecutor.rawSelect(query);

			// One list of line keys per line-affecting condition. The intersection keeps only the
			// lines that match all of them.
			List<List<Long>> idLines = new ArrayList<>();
			for (HashMap<String, Object> condition : conditions) {


				String ref = GetterUtil.getString(condition, "ref_am_condition_type");
				long idCondition = GetterUtil.getLong(condition, "id_am_condition");
				try {
					// valueOf throws IllegalArgumentException for an unknown ref, and such
					// conditions are skipped.
					AMConditionsEnum conditionEnum = AMConditionsEnum.valueOf(ref);
					if (conditionEnum.conditionsCheck instanceof IConditions.effectOnLines) {
						IConditions.effectOnLines effectOnLinesCondition = ((IConditions.effectOnLines) conditionEnum.conditionsCheck);
						idLines.add(effectOnLinesCondition.getMatchinLineIds(doc, idCondition));
					}

				} catch (IllegalArgumentException ignored) {
				}
			}

			List<Long> intersect = ListUtils.intersect(idLines);

			float montantSansRemise = 0;
			float remiseManutional = 0;
			//On filtre les lignes via leurs index et on calcul le montant du panier (remise non incluses)
			for (LMBDocLineStandard line : (List<LMBDocLineStandard>) doc.getContentList()) {
				// When no condition targets lines, every line of the document counts.
				if (idLines.isEmpty() || intersect.contains(line.getKeyValue())) {
					montantSansRemise += line.getMontantTtc().floatValue();
					// Collects the TTC amounts of discounts with origin REMISE_AM across the line,
					// unit, global and multi-line types.
					for (Remise remise : line.getRemises(RemiseInstanceType.ligne, RemiseInstanceType.unitaire, RemiseInstanceType.globale, RemiseInstanceType.multilignes)) {
						if (remise.getRaison().equals(Remise.Origine.REMISE_AM)) {
							remiseManutional += remise.getMontantTTC().floatValue();
						}
					}
				}
			}
			Log_Dev.am.d(getClass(), "checkGroupe", "Montant du panier sans remises : "+montantSansRemise+"€");
			Log_Dev.am.d(getClass(), "checkGroupe", "Montant des remises AM : "+remiseManutional+"€");

			// The REMISE_AM total is added to the line total before the comparison, e.g. lines of
			// 30 and 20 with AM discounts totalling d give 50 + d.
			montantSansRemise += remiseManutional;

			Log_Dev.am.d(getClass(), "checkGroupe", "Montant du panier avec les remises hors AM : "+montantSansRemise+"€");

			// The -1 default and the > 0 tests turn off a missing or non-positive limit. With
			// amt_min 40, an amount of 35 fails; with amt_max 100, 120 fails. Amounts equal to a
			// limit pass.
			float amtMin = GetterUtil.getFloat(properties, "amt_min", -1);
			float amtMax = GetterUtil.getFloat(properties, "amt_max", -1);

			if (amtMin > 0 && montantSansRemise < amtMin) {
				canApply = false;
			} else if (amtMax > 0 && amtMax < montantSansRemise) {
				canApply = false;
			}
		}
		// Restores the save flag read before the matchers ran.
		doc.enableSave(saveEnabled);
		return canApply;
	}

	/**
	 * Returns the params of the group's ARTICLES_MONTANT condition parsed as JSON, with null
	 * passed as the fallback.
	 */
	private JSONObject getConditionInfos(long idGroupe){
		String query = "SELECT amc.params FROM am_conditions amc";
		query += " JOIN am_conditions_types amt ON amc.id_am_condition_type = amt.id_am_condition_type";
		query += " AND ref_am_condition_type = '"+AMConditionsEnum.ARTICLES_MONTANT.name()+"'";
		query += " WHERE amc.id_am_condition_groupe = " + idGroupe;
		return GetterUtil.getJson(QueryExecutor.rawSelectValue(query), null);
	}

	@Override
	protected void onPostExecute(AMApplicationResume amApplicationResume) {
		// Runs on the UI thread with the value returned by doInBackground.
		Log_Dev.am.d(CheckActiveAMProcess.class, "onPostExecute", "AMs à appliquer : "+String.valueOf( amApplicationResume.getIdAms()) + " => Groupes : "+String.valueOf(amApplicationResume.getAllGroupes()));
		listener.activeAnimations(amApplicationResume);
	}

	/**
	 * Keeps AMs that are active, whose date range contains the current SQLite local time, and
	 * whose activation_mode equals the escaped mode name. Each trigger adds a LIKE substring test
	 * on activation_trigger, and these tests are ORed together.
	 */
	private static String generateWhereClause(AnimationMarketing.ActivationMode mode, List<AnimationMarketing.Declencheur> declencheurs) {
		//Seules les animations actives
		String result = " am.actif = 1";
		//Celle dont la date du jour est entre leur plage de validité
		result += " AND Datetime('now','localtime') BETWEEN Datetime(am.date_debut) AND Datetime(am.date_fin) ";
		//Pour le déclencheur et le mode concernés
		result += " AND activation_mode = " + DatabaseUtils.sqlEscapeString(mode.name());
		if (declencheurs != null) {
			List<String> triggerConditions = new ArrayList<>();
			for (AnimationMarketing.Declencheur declencheur : declencheurs) {
				triggerConditions.add(" activation_trigger LIKE '%" + declencheur.name() + "%'");
			}
			result += " AND (" + StringUtils.join(triggerConditions, " OR ") + ")";
		}
		return result;
	}

	/**
	 * @return la liste des ID des animations marketing correspondant aux critères.
	 */
	public static List<Long> getActiveAMIds(AnimationMarketing.ActivationMode mode, List<AnimationMarketing.Declencheur> declencheurs) {

		List<Long> idAms = new ArrayList<>();

		// The join with am_conditions_groupes excludes AMs that have no condition group, and GROUP
		// BY removes the duplicates the join creates.
		String query = "SELECT am.id_am FROM animations_marketing am JOIN am_conditions_groupes cg ON am.id_am = cg.id_am";
		query += " WHERE " + generateWhereClause( mode, declencheurs);
		query += " GROUP BY am.id_am";
		List<HashMap<String, Object>> results = QueryExecutor.rawSelect(query);
		for (HashMap<String, Object> result : results) {
			idAms.add(GetterUtil.getLong(result.get(ID_AM)));
		}
		Log_Dev.am.d(CheckActiveAMProcess.class, "getActiveAMIds", "Animations à tester : " + idAms.toString());
		return idAms;
	}

	private static List<HashMap<String, Object>> selectAMAndCondition( List<Long> idAms) {

		String query = null;
		// The subquery produces one row per AM and group, giving the AM's distinct group count and
		// the group's condition count.
		query = "SELECT id_am, id_am_condition_groupe, ";
		query += "(SELECT COUNT(DISTINCT id_am_condition_groupe) FROM am_conditions_groupes WHERE id_am = animations_marketing.id_am) " + NB_CONDITIONS_GROUPE;
		query += ", COUNT(id_am_condition) " + NB_CONDITIONS;
		query += " FROM animations_marketing";
		query += " JOIN am_conditions_groupes USING(id_am)";
		query += " JOIN am_conditions USING(id_am_condition_groupe)";
		query += " GROUP BY id_am, id_am_condition_groupe";
		String tmpTable = query;


		// Returns one row per condition of the given AMs, carrying both counts, ordered by
		// ascending priority and then by the extra AM ordering columns.
		query = "SELECT " + StringUtils.join(new String[]{"am.id_am", "am.priorite", "amcg.id_am_condition_groupe", "am.cumulable", "amct.ref_am_condition_type", "amc.id_am_condition", NB_CONDITIONS, NB_CONDITIONS_GROUPE}, ", ");
		query += ", am.lib";
		query += " FROM am_conditions amc";
		query += " JOIN am_conditions_types amct ON amc.id_am_condition_type = amct.id_am_condition_type";
		query += " JOIN am_conditions_groupes amcg ON amc.id_am_condition_groupe = amcg.id_am_condition_groupe";
		query += " JOIN animations_marketing am ON amcg.id_am = am.id_am";
		query += " JOIN (" + tmpTable + ") tmp ON am.id_am = tmp.id_am";
		query += " AND tmp.id_am_condition_groupe = amcg.id_am_condition_groupe";
		// List.toString turns [4, 7] into "(4, 7)" for the IN list.
		query += " WHERE am.id_am IN " + (idAms.toString().replace("[", "(").replace("]", ")"));
		query += " ORDER BY am.priorite ASC";

		List<String> orderClause = AnimationMarketing.getAMOColonneOrderClause();
		if(!orderClause.isEmpty()){
			query +=  ", " + StringUtils.join(orderClause, ", ");
		}

		return QueryExecutor.rawSelect(query);
	}


	/**
	 * Returns null for an unknown condition type. When the type needs no check for this document
	 * it returns an empty result, which resolves no conditions. Otherwise writeCondition checks
	 * the type for all the given AMs.
	 */
	public static ConditionResult checkCondition(List<Long> idAms, String conditionType, LMDocument doc) {
		Log_Kpi kpi = new Log_Kpi.KpiWithInfoSuppDisplayed(Log_Kpi.KpiMetrics.CHECK_CONDITION_AM);
		kpi.addInfoSupp("refCondition", conditionType);

		AMConditionsEnum conditionEnum = null;
		try {
			conditionEnum = AMConditionsEnum.valueOf(conditionType);
		}catch(Exception e){
			return null;
		}
		AMConditionsCheck amConditionsCheck = conditionEnum.conditionsCheck;

		if(!amConditionsCheck.needCheck(doc)){
			return new ConditionResult();
		}

		ConditionResult result = amConditionsCheck.writeCondition(doc, conditionType, idAms);
		if(result != null){
			Log_Dev.am.d(CheckActiveAMProcess.class, "checkCondition", "Check du type de condition "+conditionType+" resultat : "+result.toString());
		}

		kpi.end();
		return result;
	}


	public static ConditionResult endConditionCheck(String query) {

		// The query is stored so that toString can show it when nothing comes back.
		ConditionResult result = new ConditionResult();
		result.query = query;

		Cursor cSelect = DatabaseMaster.getInstance().rawQuery(query);

		// No cursor or no rows gives an empty result rather than null.
		if (cSelect == null) {
			return result;
		}

		if (cSelect.getCount()==0) {
			cSelect.close();
			return result;
		}

		while (cSelect.moveToNext()) {
			boolean ok = cSelect.getString(cSelect.getColumnIndex(RESULT_COLUMN)).matches(RESULT_OK);
			long idCondition = cSelect.getLong(cSelect.getColumnIndex(ID_CONDITION));
			// Rows without a positive condition ID are ignored.
			if (idCondition > 0) {
				result.add(idCondition, ok);
			}
		}
		cSelect.close();

		return result;
	}

	/**
	 * Works like endConditionCheck, but returns null when there are no rows and also collects a
	 * coupon per AM. The coupon is read from code_promo; if reading that column throws, code is
	 * tried instead.
	 */
	public static ConditionResult endConditionCheckWithCoupon(String query) {

		ConditionResult result = new ConditionResult();

		Cursor cSelect = DatabaseMaster.getInstance().rawQuery(query);

		if (cSelect.getCount()==0) {
			cSelect.close();
			return null;
		}

		String coupon = "";
		while (cSelect.moveToNext()) {
			boolean ok = cSelect.getString(cSelect.getColumnIndex(RESULT_COLUMN)).matches(RESULT_OK);
			long idCondition = cSelect.getLong(cSelect.getColumnIndex(ID_CONDITION));
			long idAm = cSelect.getLong(cSelect.getColumnIndex("id_am"));
			try{
				coupon = cSelect.getString(cSelect.getColumnIndex("code_promo"));
			}catch (Exception e1){
				try{
					coupon = cSelect.getString(cSelect.getColumnIndex("code"));
				}catch (Exception e2){
					Log_Dev.am.w(CheckActiveAMProcess.class, "endConditionCheckWithCoupon", "pas de coupon trouvé " + e1.getMessage() + " // " + e2.getMessage());
				}
			}

			if (idCondition > 0) {
				 result.add(idCondition, ok);
				 // A coupon is stored only for rows with a positive condition ID and a non-blank
				 // code.
				 if(StringUtils.isNotBlank(coupon)){
				 	result.setCoupon(idAm, coupon);
				 }
			}
		}
		cSelect.close();

		return result;
	}

	/**
	 * OK and KO condition IDs from one condition-type check, plus coupon codes keyed by AM ID.
	 */
	public static class ConditionResult {
		public List<Long> ok = new ArrayList<>();
		public List<Long> ko = new ArrayList<>();
		public HashMap<Long, String> couponByAm = new HashMap<>();

		public String query;

		ConditionResult() {
		}

		void add(long idCondition, boolean ok) {
			if (ok) {
				this.ok.add(idCondition);
			} else {
				ko.add(idCondition);
			}
		}

		void setCoupon(Long idAM, String code){
			couponByAm.put(idAM, code);
		}

		@Override
		public String toString() {
			// An empty result is reported as a query error showing the stored query.
			if (ok.isEmpty() && ko.isEmpty()) {
				return "Erreur dans la requête : " + query;
			}
			return "OK = " + ok + " | KO =  " + ko + " coupons : " + couponByAm.toString();
		}
	}

	/**
	 * Receives the accepted AMs and groups on the UI thread from onPostExecute.
	 */
	public interface GetAnimationsListener{
		void activeAnimations(AMApplicationResume amApplicationResume);
	}

}
