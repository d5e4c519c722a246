// Stand-in for the Alnolix C3 plug-in connect outcomes.
package com.alnolix.fr.jc3api.plugin;

public enum JC3ApiCommsPluginConnectResult {
    CONNECT_OK, CONNECT_ERR_ALREADY_CONNECTED, CONNECT_ERR_TIMEOUT, CONNECT_ERR_REFUSED_BY_PEER, CONNECT_ERR_FAILED
}
