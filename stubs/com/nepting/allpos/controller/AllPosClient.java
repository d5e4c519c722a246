// Stand-in for the Nepting NepClient SDK: client for terminals reached through NepWeb (see NepClient).
package com.nepting.allpos.controller;

import android.content.Context;

import com.nepting.common.client.callback.UICallback;
import com.nepting.common.client.controller.NepClient;

import java.util.logging.Logger;

public class AllPosClient extends NepClient {
    public AllPosClient(UICallback callback, Logger logger, Context context, boolean debug) {
        super(callback, logger);
    }

    /** Closes the link: the client is logged off. */
    public void shutdown() {
        logoff();
    }
}
