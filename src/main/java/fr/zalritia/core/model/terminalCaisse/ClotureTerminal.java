/*
 * Builds the parameter map for a "close_terminal" event, stamped with the current local date-time
 * and the application version without its build number. getMapForEDI returns the same content.
 */
package fr.zalritia.core.model.terminalCaisse;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.display.LMBDateFormatters;
import fr.zalritia.core.model.LMBEventMaker;

import java.time.LocalDateTime;

import java.util.HashMap;
import java.util.Map;

public class ClotureTerminal implements LMBEventMaker {

    private static final String DATE_CLOSE = "date_close";
    private static final String VERSION = "version";

    @Override
    public Map<String, Object> getParams() {
        Map<String, Object> paramsEvent = new HashMap<>();

        // A new map is built on each call, so the close time is taken when the parameters are
        // requested, not when the object was created.
        paramsEvent.put(DATE_CLOSE, LMBDateFormatters.getDateTimeFormatterForRequest().format(LocalDateTime.now()));
        paramsEvent.put(VERSION, CommonsCore.getRoverCashVersionWithoutBuildNumber());
        return paramsEvent;
    }

    @Override
    public Map<String, Object> getMapForEDI() {
        // Each call rebuilds the map through getParams, so the date it returns can differ from an
        // earlier getParams result.
        return getParams();
    }

    @Override
    public String getEvtModelName() {
        return "close_terminal";
    }

    @Override
    public int getIdRefType() {
        return 0;
    }

    @Override
    public String getRefLmb() {
        return "";
    }
}
