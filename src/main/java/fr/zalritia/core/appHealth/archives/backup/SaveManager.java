/*
 * Drives the backup lifecycle for the sauvegardes table: it decides what to do next, carries out
 * that action and rates health from an archive count. checkArchiveActionToDo asks for a new row
 * when none is dated since the previous day's cutoff and otherwise defers to AppArchiveManager.
 * manageAction then inserts, generates through SauvegardeGenerator or sends through SaveUploader.
 * One shared instance is created on the first getInstance call.
 */
package fr.zalritia.core.appHealth.archives.backup;

import fr.zalritia.core.ActionAccess;
import fr.zalritia.core.appHealth.AppHealthState;
import fr.zalritia.core.appHealth.archives.AppArchiveManager;
import fr.zalritia.core.appHealth.archives.ArchiveUploader;
import fr.zalritia.core.appHealth.archives.ArchivesTables;
import fr.zalritia.core.database.MetaFront;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.display.LMBDateFormatters;
import fr.zalritia.core.holder.DebugHolder;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.LMBEvent;
import fr.zalritia.core.nf525.Legislation;
import fr.zalritia.core.nf525.LegislationFR;
import fr.zalritia.core.nf525.modele.fr.jet.NFEvenement;
import fr.zalritia.core.profile.ProfileHolder;
import fr.zalritia.core.utils.DateUtils;

import java.util.Date;
import java.util.HashMap;

public class SaveManager extends AppArchiveManager<Sauvegardes, SauvegardeGenerator, ArchiveUploader.SaveUploader> {
	
	private static SaveManager INSTANCE;

	/**
	 * Thresholds for getAppHealthStateFor: counts above ALERT_HEALTH give an alert, and counts
	 * above MEDIUM_HEALTH up to ALERT_HEALTH give medium.
	 */
	private static final int ALERT_HEALTH = 10;
	private static final int MEDIUM_HEALTH = 3;

	public static SaveManager getInstance() {
		if(INSTANCE==null) INSTANCE = new SaveManager();
		return INSTANCE;
	}

	private SaveManager(){}

	@Override
	protected Sauvegardes instanciateArchive(SendingMode sendingMode, ArchiveActionToDo archiveActionToDo) {
		// Automatic sending gives an automatic backup and any other mode a manual one; new records
		// start in archivage status, and cloture is never chosen here.
		return new Sauvegardes(ArchivesTables.ArchiveStatut.archivage, sendingMode==SendingMode.AUTO?Sauvegardes.SaveType.automatic:Sauvegardes.SaveType.manual);
	}

	@Override
	protected Sauvegardes instanciateArchiveFromMap(HashMap<String, Object> resultLine) {
		return new Sauvegardes(resultLine);
	}

	@Override
	protected SauvegardeGenerator getArchiveGenerator() {
		return new SauvegardeGenerator();
	}

	@Override
	protected ArchiveUploader.SaveUploader getArchiveUploader() {
		return new ArchiveUploader.SaveUploader();
	}

	@Override
	protected void sendToLmb(Sauvegardes archive) {
		// Only LMB profiles queue the backup; echec and echec_transfert statuses are logged as
		// warnings, any other status at info level, before the CREATE event is queued.
		if(ProfileHolder.isActiveProfileLMB()) {
			if (archive.getStatus().equals(ArchivesTables.ArchiveStatut.echec) || archive.getStatus().equals(ArchivesTables.ArchiveStatut.echec_transfert)) {
				Log_Dev.sauvegarde.w(Sauvegardes.class, "sendToLmb", archive.getInfosLog());
			} else {
				Log_Dev.sauvegarde.i(Sauvegardes.class, "sendToLmb", archive.getInfosLog());
			}
			MetaFront.queueSaveOperation(new LMBEvent(LMBEvent.Type.CREATE, archive));
		}
	}

	@Override
	public ArchiveActionToDo checkArchiveActionToDo() {
		// When ActionAccess disables backup management or the debug tablet check matches, nothing
		// is done.
		if(!needToBeCheck()){
			return new ArchiveActionToDo(Action.NOTHING);
		}

		// The cutoff is today's last-hour point moved back one day; one row dated at or after it
		// is enough, hence LIMIT 1, and a null result means no recent backup row exists.
		Date darkLine = DateUtils.addDayToDate(DateUtils.getDateAtLastHourOfDay(new Date()), -1);

		String sql = "SELECT * FROM "+getArchiveTableName()+" WHERE DATETIME(date) >= DATETIME('"+LMBDateFormatters.getFormatterForRequest().format(darkLine)+"') LIMIT 1";
		HashMap<String, Object> result = QueryExecutor.rawSelectById(sql);
		if(result == null){

			return new ArchiveActionToDo(Action.INSERT_ROW);
		}

		return super.checkArchiveActionToDo();
	}

	@Override
	public void manageAction(ArchiveActionToDo archiveActionToDo) {
		switch (archiveActionToDo.getAction()){
			case INSERT_ROW:
				insertRow();
				break;
			case GENERATE:
				generateArchiveFile(archiveActionToDo.getArchive(), null);
				break;
			case SEND:
				// The Runnable handed to sendArchive records the SAUVEGARDE event with the
				// legislation only when French legislation is active.
				sendArchive(archiveActionToDo.getArchive(), null, new Runnable(){

					@Override
					public void run() {
						if(LegislationFR.isActive()) {
							Legislation.getInstance().enregistrerJet(NFEvenement.SAUVEGARDE);
						}
					}
				});
				break;
			default:
		}
	}

	@Override
	protected AppHealthState getAppHealthStateFor(int countArchive) {
		// Example: 11 gives ALERT, 4 to 10 give MEDIUM, and 3 or fewer give OK.
		if(countArchive > ALERT_HEALTH){
			return AppHealthState.ALERT;
		}else if(countArchive > MEDIUM_HEALTH){
			return AppHealthState.MEDIUM;
		}
		return AppHealthState.OK;
	}

	@Override
	public boolean needToBeCheck() {
		return ActionAccess.getInstance().manageSaveManager() && !DebugHolder.AF.isMyTablette();
	}

	@Override
	protected String getArchiveTableName() {
		return Sauvegardes.SQL_TABLE;
	}

	@Override
	protected String getArchiveKeyName() {
		return Sauvegardes.PRIMARY;
	}

	/**
	 * Every callback is empty, so an instance reacts to no sending event.
	 */
	private class SaveSendingListener implements ArchiveSendingListener<Sauvegardes> {
		@Override
		public void onStart() {

		}

		@Override
		public void onFail(Sauvegardes sauvegarde, int error) {

		}

		@Override
		public void onFail(Sauvegardes sauvegarde, String msg) {

		}

		@Override
		public void onSuccess() {

		}

		@Override
		public void onProgressUpload(long totalDownloaded, long total) {

		}

		@Override
		public void onArchiveOk() {

		}

	}

}
