/*
 * Routes every log call to the application's ILog_Dev when RCTpe exposes an application that
 * supplies one, and otherwise to logcat, tagged with the caller class's simple name. The lookup
 * repeats on every call, so logging works before the application is set and switches over once it
 * is. A null ILog_Dev from the application also falls back to logcat.
 */
package fr.zalritia.tpe.utils.logging;

import android.util.Log;

import fr.zalritia.tpe.RCTpe;

/** Journal technique du module TPE : passe au journal de l'application s'il est fourni, sinon à logcat. */
public class Log_Dev {

    public interface ILog_Dev {
        void i(Class c, String method, String msg);

        void d(Class c, String method, String msg);

        void w(Class c, String method, String msg);

        void e(Class c, String method, String msg);
    }

    private static ILog_Dev get() {
        return RCTpe.getApplication() == null ? null : RCTpe.getApplication().getLog_Dev();
    }

    public static void i(Class c, String method) {
        i(c, method, "");
    }

    public static void i(Class c, String method, String msg) {
        ILog_Dev l = get();
        if (l != null) l.i(c, method, msg);
        else Log.i(c.getSimpleName(), method + " : " + msg);
    }

    public static void d(Class c, String method, String msg) {
        ILog_Dev l = get();
        if (l != null) l.d(c, method, msg);
        else Log.d(c.getSimpleName(), method + " : " + msg);
    }

    public static void w(Class c, String method, String msg) {
        ILog_Dev l = get();
        if (l != null) l.w(c, method, msg);
        else Log.w(c.getSimpleName(), method + " : " + msg);
    }

    public static void e(Class c, String method, String msg) {
        ILog_Dev l = get();
        if (l != null) l.e(c, method, msg);
        else Log.e(c.getSimpleName(), method + " : " + msg);
    }
}
