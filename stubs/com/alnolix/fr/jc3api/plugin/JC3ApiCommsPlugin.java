// Stand-in for the Alnolix C3 communication plug-in contract (the link to the payment agent).
package com.alnolix.fr.jc3api.plugin;

public interface JC3ApiCommsPlugin {
    String create(long operationTimeout, Object pluginObject, JC3ApiPluginLogger pluginLogger);

    void destroy();

    boolean bypassConnectAndDisconnectPhases();

    JC3ApiCommsPluginConnectResult connect(String target, long connectionTimeout);

    JC3ApiCommsPluginDisconnectResult disconnect();

    int write(byte[] buffer, long timeout);

    int read(byte[] buffer, int nbBytesToRead, long timeout);
}
