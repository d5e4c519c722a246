// Stand-in for the Alnolix C3 communication plug-in logger.
package com.alnolix.fr.jc3api.plugin;

public interface JC3ApiPluginLogger {
    void debug(String message);

    void error(String message);
}
