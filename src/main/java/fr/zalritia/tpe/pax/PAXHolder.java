/*
 * Lazily created process-wide holder of the PAX hardware access layer and page renderer.
 * init(Context) must run first; when it fails, both stay null, so every query reports no PAX
 * device, no printer and no page. The model checks combine isPAX() with prefixes or substrings of
 * Build.MODEL.
 */
package fr.zalritia.tpe.pax;

import android.content.Context;
import android.os.Build;

import com.pax.dal.IDAL;
import com.pax.dal.IPrinter;
import com.pax.gl.page.IPage;
import com.pax.gl.page.PaxGLPage;
import com.pax.neptunelite.api.NeptuneLiteUser;

import fr.zalritia.tpe.utils.logging.Log_Dev;

public class PAXHolder {

    //DEVICES
    private IDAL idal;
    private PaxGLPage paxGLPage;

    private static PAXHolder INSTANCE;
    public static PAXHolder getINSTANCE() {
        if (INSTANCE == null) {
            INSTANCE = new PAXHolder();
        }
        return INSTANCE;
    }

    public void init(Context context) {
        try {
            idal = NeptuneLiteUser.getInstance().getDal(context);
            paxGLPage = PaxGLPage.getInstance(context);
        } catch (Exception e) {
            Log_Dev.w(PAXHolder.class, "init", e.getMessage());
            idal = null;
            paxGLPage = null;
        }
    }

    public boolean isPAX() {
        // Needs both a successful init and "PAX" as the build manufacturer.
        return idal != null && Build.MANUFACTURER.equals("PAX");
    }

    public boolean isESerie() {
        return isPAX() && Build.MODEL.startsWith("E");
    }

    public IDAL getIdal() {
        return idal;
    }

    public boolean hasPAXPrinter() {
        return idal != null && getPAXPrinterManager() != null;
    }

    public IPrinter getPAXPrinterManager() {
        return idal == null ? null : idal.getPrinter();
    }

    public IPage createPage() {
        return paxGLPage != null ? paxGLPage.createPage() : null;
    }

    public boolean forcePhone() {
        // True for PAX devices whose model name contains "E600".
        return isPAX() && Build.MODEL.contains("E600");
    }

}
