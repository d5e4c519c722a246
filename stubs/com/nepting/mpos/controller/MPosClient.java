// Stand-in for the Nepting NepClient SDK: client for mobile terminals (see NepClient).
package com.nepting.mpos.controller;

import android.content.Context;

import com.nepting.common.client.callback.UICallback;
import com.nepting.common.client.controller.NepClient;

import java.util.logging.Logger;

public class MPosClient extends NepClient {
    public MPosClient(UICallback callback, Logger logger, boolean debug, Context context) {
        super(callback, logger);
    }

    /** Opens the link to the mobile terminal (nothing to open here). */
    public void start() {
    }
}
