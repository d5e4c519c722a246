// Stand-in for the Nepting NepClient SDK: lists the terminals linked to the till: one network terminal at the address given by the system property "stub.nepting.terminal" (default 127.0.0.1).
package com.nepting.common.client.helper;

import android.content.Context;

import com.nepting.common.client.model.ClientType;
import com.nepting.common.client.model.ConnectedTerminal;
import com.nepting.common.client.model.Connectivity;

import java.util.ArrayList;
import java.util.List;

public class NepClientHelper {
    public static List<ConnectedTerminal> getConnectedTerminalList(Context context) {
        List<ConnectedTerminal> list = new ArrayList<>();
        list.add(new ConnectedTerminal("NEPTING-1", System.getProperty("stub.nepting.terminal", "127.0.0.1"), Connectivity.IP, ClientType.ALLPOS));
        return list;
    }
}
