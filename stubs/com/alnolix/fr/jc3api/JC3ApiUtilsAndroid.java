// Stand-in for the Alnolix C3 API's Android helpers: working folders and a java.util.logging logger writing there.
package com.alnolix.fr.jc3api;

import android.content.Context;
import android.os.Environment;

import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.RollingFileAppender;

import java.io.File;
import java.io.IOException;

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
        RollingFileAppender appender = new RollingFileAppender(new PatternLayout("%d %-5p %m%n"), dir + File.separator + "jc3api.log", true);
        appender.setMaxFileSize("1MB");
        appender.setMaxBackupIndex(5);
        logger.addAppender(appender);
        return logger;
    }
}
