// Stand-in for EpsonIO network discovery: no hardware here, so a started search finds no device.
package com.epson.epsonio;

import android.content.Context;

public class Finder {
    private static boolean started = false;

    public static void start(Context context, int deviceType, String option) throws EpsonIoException {
        if (started) {
            EpsonIoException e = new EpsonIoException("search already in progress", null);
            e.setStatus(6);
            throw e;
        }
        started = true;
    }

    public static DeviceInfo[] getDeviceInfoList(int filter) throws EpsonIoException {
        return new DeviceInfo[0];
    }

    public static void stop() throws EpsonIoException {
        started = false;
    }
}
