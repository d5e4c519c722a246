// Stand-in for the Alnolix C3 plug-in disconnect outcomes.
package com.alnolix.fr.jc3api.plugin;

public enum JC3ApiCommsPluginDisconnectResult {
    DISCONNECT_OK, DISCONNECT_ERR_NOT_CONNECTED, DISCONNECT_ERR_FAILED
}
