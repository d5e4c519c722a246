/*
 * Thin wrappers over android.util.Log at debug, info and error levels. String.valueOf turns a null
 * message into the text "null", because Log rejects a null message.
 */
package fr.zalritia.core;

import android.util.Log;

/**
 * Plain Android log under a tag.
 */
public class LMBLog {

    public static void d(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void i(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    public static void e(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }

    public static void exception(String tag, String message, Throwable throwable) {
        Log.e(tag, String.valueOf(message), throwable);
    }
}
