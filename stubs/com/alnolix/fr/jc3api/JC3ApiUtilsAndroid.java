// Stand-in for the Alnolix C3 API's Android helpers: working folders and a java.util.logging logger writing there.
package com.alnolix.fr.jc3api;

import android.content.Context;
import android.os.Environment;

import com.alnolix.de.jlog.OneLineFormatter;

import java.io.File;
import java.io.IOException;
import java.util.logging.FileHandler;
import java.util.logging.Logger;

public class JC3ApiUtilsAndroid {

    public static boolean isExternalStorageWritable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static String getExternalHomeDirectory(Context context) {
        File dir = context.getExternalFilesDir(null);
        return dir == null ? getInternalHomeDirectory(context) : dir.getAbsolutePath();
    }

    public static String getInternalHomeDirectory(Context context) {
        return context.getFilesDir().getAbsolutePath();
    }

    public static Logger getAndroidLogger(Context context, JC3ApiParams params) throws IOException {
        Logger logger = Logger.getLogger("JC3Api");
        String dir = isExternalStorageWritable() ? getExternalHomeDirectory(context) : getInternalHomeDirectory(context);
        FileHandler handler = new FileHandler(dir + File.separator + "jc3api.log", 1000000, 5, true);
        handler.setFormatter(new OneLineFormatter());
        logger.addHandler(handler);
        return logger;
    }
}
