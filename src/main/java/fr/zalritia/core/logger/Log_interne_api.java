/*
 * Writes traces of internal API calls to files in the external app folder, with logcat output
 * alongside. d() sends a console line to logcat and a JSON record holding the class_path and
 * message to the inherited trace. A new folder is requested when no file has been opened yet or
 * when more than ten minutes have passed since the last invalidation. Each invalidation after the
 * first posts a LOG_TIMER_10 message. This logger opts out of the ELK destination and reports the
 * rc_logs_dev index.
 */
package fr.zalritia.core.logger;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.internal.RoverCashMessageService;
import fr.zalritia.core.profile.ProfileHolder;
import fr.zalritia.core.storage.AppFileStorage;
import fr.zalritia.core.utils.FileUtils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class Log_interne_api extends InternalLogger {

	private static final String CLASS = "class_path";
	private static final String MESSAGE = "message";
	private static final String LOG_API_FILE_STORAGE = AppFileStorage.getAppExternalFolderPath()+"/logs_api_lmb";

	public static final int LOG_TIMER_10 = 13;

	public static final Log_interne_api apiLmb = new Log_interne_api();

	public static final String LOG_DEV_INDEX = "rc_logs_dev";

	/**
	 * Time of the last log-file invalidation; -1 means none yet, which makes needNewFolder return
	 * true.
	 */
	private long time = -1;

	@Override
	protected File getRootFile() {
		return new File(LOG_API_FILE_STORAGE);
	}

	/**
	 * 1000 * 60 * 10 = 600000 ms, i.e. ten minutes.
	 */
	private static final long limitDuration = 1000 * 60 * 10;

	@Override
	protected void invalidateLogFile() {
		super.invalidateLogFile();
		// The first invalidation, while time is still -1, posts no message; later ones do.
		if(time > 0) {
			RoverCashMessageService.getInstance().post(Message.obtain(new Handler(Looper.getMainLooper()), 8, LOG_TIMER_10, -1, null));
		}
		time = System.currentTimeMillis();
	}

	@Override
	protected void onNewFileCreated() {
		super.onNewFileCreated();
		// Each new file starts with the app version and the active profile's app URL, appended in
		// that order.
		FileUtils.putContent(logFile,"Version: "+ CommonsCore.getRoverCashVersion()+"\n", true);
		FileUtils.putContent(logFile,"Application:  "+ ProfileHolder.getActive().getAppUrl()+"\n\n", true);
	}

	@Override
	protected boolean needNewFolder(File folder, String suffix) {
		if (time < 0) {
			return true;
		}
		return System.currentTimeMillis() - time > limitDuration;
	}

	public void d(Class classe, String prefApi, JSONObject content) {
		// The logcat tag is empty, and the console line reads like "MyClass.prefix: {...}".
		Log.d("", generateConsoleLogTrace(classe, prefApi, content.toString()));
		trace(generateFileLogTrace(prefApi, content));
	}

	private String generateConsoleLogTrace(Class classe, String prefApi, String content) {
		return classe.getSimpleName() + "." + prefApi + ": " + content;
	}

	private JSONObject generateFileLogTrace(String classAPI, JSONObject message) {
		JSONObject logJson = getLogJson();
		try {
			logJson.put(CLASS, classAPI);
			logJson.put(MESSAGE, message);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return logJson;
	}

	@Override
	protected boolean elkDestination() {
		return false;
	}

	@Override
	public String getIndex() {
		return LOG_DEV_INDEX;
	}
}
