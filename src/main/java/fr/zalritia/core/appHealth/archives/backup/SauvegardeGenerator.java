/*
 * Builds the backup zip. It refuses to run while the database is open and reuses a save.zip
 * already modified today. Otherwise it gathers the database file, the C3 config folder, the
 * internal logs and a JSON dump of global variables into a save folder, zips it beside the folder
 * and deletes the folder once a zip file is returned. The listener gets progress at each of eight
 * steps, and each step logs its number. generateGlobalPrefFile writes into the folder created
 * earlier in generateZipFile and must run before the zip step for its file to be included.
 */
package fr.zalritia.core.appHealth.archives.backup;

import fr.zalritia.core.appHealth.archives.ArchiveGenerator;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.definition.RoverCashVariable;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.database.DatabaseMaster;
import fr.zalritia.core.display.LMBDateDisplay;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.logger.Log_Interne;
import fr.zalritia.core.storage.AppFileStorage;
import fr.zalritia.core.utils.DateUtils;
import fr.zalritia.core.utils.FileUtils;
import fr.zalritia.tpe.ingenico.IngenicoC3;

import java.io.File;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class SauvegardeGenerator extends ArchiveGenerator<Sauvegardes> {

	private static final String tmp_bdd = "tmp_bdd.db";
	private static final String tmp_c3 = "tmp_c3";
	private static final String tmp_globalPref = "tmp_globalPref.txt";
	private static final String tmp_logs = "tmp_logs";
	/**
	 * Everything is staged under this folder in external app storage; the zip path is this path
	 * plus ".zip", used by both the reuse check and the zip step.
	 */
	private static final String saveFolder = AppFileStorage.getAppExternalFolderPath() + File.separator + "save";

	@Override
	public File generateZipFile(Sauvegardes sauvegardes, ProgressListener listener) {
		// The database file is moved below, so generation stops with null while the database is
		// still open.
		if(DatabaseMaster.getInstance().isOpen()){
			return null;
		}

		onProgress(listener, 0);

		File saveZip = new File(saveFolder+".zip");
		if(saveZip.exists()){
			Date lastModifiedDate = new Date(saveZip.lastModified());
			Log_Dev.sauvegarde.i(getClass(), "generateZipFile", "Last modifiy = "+ LMBDateDisplay.getDisplayableDateAndTime(lastModifiedDate, true));
			// A zip modified earlier the same day is returned as is, so repeated calls within one
			// day produce one backup file.
			if(DateUtils.isSameDay(lastModifiedDate, Calendar.getInstance().getTime())){
				Log_Dev.sauvegarde.i(getClass(), "generateZipFile", "La dernier zip généré date du jour, on ne regénere pas de nouveau fichier");
				return saveZip;
			}
		}

		//create folder
		File saveFolderFile = FileUtils.createDir(saveFolder);

		// Progress advances by one eighth per step, rounded down: step 3 gives 300/8 = 37.5,
		// reported as 37.
		onProgress(listener, 12);
		Log_Dev.sauvegarde.i(getClass(), "generateZipFile", "step "+(1)+"/"+8);

		//move file
		FileUtils.moveFileTo(DatabaseMaster.getInstance().getPath(), saveFolder+File.separator+tmp_bdd);

		onProgress(listener, 25);
		Log_Dev.sauvegarde.i(getClass(), "generateZipFile", "step "+(2)+"/"+8);


		//move folder
		FileUtils.moveFolderAndContent(IngenicoC3.getC3ConfigDir(), (saveFolder+File.separator+tmp_c3));

		onProgress(listener, 37);
		Log_Dev.sauvegarde.i(getClass(), "generateZipFile", "step "+(3)+"/"+8);

		//move folder
		boolean logsCopied = FileUtils.moveFolderAndContent(Log_Interne.LOG_INTERNE_FILE_STORAGE, (saveFolder+File.separator+tmp_logs));

		onProgress(listener, 50);
		Log_Dev.sauvegarde.i(getClass(), "generateZipFile", "step "+(4)+"/"+8);

		//clean folder
		if (logsCopied) {
			FileUtils.removeFolderAndContent(Log_Interne.LOG_INTERNE_FILE_STORAGE);
		}

		onProgress(listener, 62);
		Log_Dev.sauvegarde.i(getClass(), "generateZipFile", "step "+(5)+"/"+8);

		//write file
		generateGlobalPrefFile();

		onProgress(listener, 75);
		Log_Dev.sauvegarde.i(getClass(), "generateZipFile", "step "+(6)+"/"+8);

		File returnFile = FileUtils.zipFolderAndContent(saveFolderFile.getAbsolutePath(), saveFolderFile.getAbsolutePath()+".zip");

		onProgress(listener, 87);
		Log_Dev.sauvegarde.i(getClass(), "generateZipFile", "step "+(7)+"/"+8);

		// The folder is deleted only when zipping succeeded; otherwise it keeps the moved database,
		// C3 config and logs.
		if(returnFile != null){
			FileUtils.removeFolderAndContent(saveFolderFile.getPath());
		}

		onProgress(listener, 100);
		Log_Dev.sauvegarde.i(getClass(), "generateZipFile", "step "+(8)+"/"+8);

		return returnFile;
	}

	/**
	 * Writes a JSON object mapping each global variable key to its current mapped value; a
	 * variable whose put throws JSONException is left out after its stack trace is printed.
	 */
	private static File generateGlobalPrefFile(){
		File file = FileUtils.createFile(saveFolder+File.separator+tmp_globalPref, true);
		JSONObject prefJson = new JSONObject();
		for(RoverCashVariable v : RoverCashVariableInstance.getRoverCashGlobalVariables()){
			try {
				prefJson.put(v.getKey(), MappingManager.getInstance().getVariableValue(v));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		FileUtils.putContent(file, prefJson.toString());

		return file;
	}

}
