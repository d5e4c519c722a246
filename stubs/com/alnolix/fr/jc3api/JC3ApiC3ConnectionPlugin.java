// Stand-in for the Alnolix C3 transport over a communication plug-in: the plug-in does the
// connect / read / write, wrapped as a jcomm Connection.
package com.alnolix.fr.jc3api;

import com.alnolix.de.jcomm.CommException;
import com.alnolix.de.jcomm.Connection;
import com.alnolix.fr.jc3api.plugin.JC3ApiCommsPlugin;
import com.alnolix.fr.jc3api.plugin.JC3ApiCommsPluginConnectResult;
import com.alnolix.fr.jc3api.plugin.JC3ApiPluginLogger;

import org.apache.log4j.Logger;

public class JC3ApiC3ConnectionPlugin extends JC3ApiC3Connection {

    protected final JC3ApiCommsPlugin plugin_;
    protected final JC3ApiParams params_;

    public JC3ApiC3ConnectionPlugin(String profile, long connectTimeout, long operationTimeout,
                                    JC3ApiCommsPlugin plugin, JC3ApiParams params, Logger logger) {
        super(profile, connectTimeout, operationTimeout, logger);
        plugin_ = plugin;
        params_ = params;
    }

    @Override
    public void createC3Connection() throws CommException {
        final Logger log = logger_;
        String err = plugin_.create(operationTimeout_, null, new JC3ApiPluginLogger() {
            @Override
            public void debug(String message) {
                if (log != null) log.debug(message);
            }

            @Override
            public void error(String message) {
                if (log != null) log.error(message);
            }
        });
        if (err != null) {
            CommException e = new CommException(profile_);
            e.appendInfo(err);
            throw e;
        }
        if (!plugin_.bypassConnectAndDisconnectPhases()) {
            JC3ApiCommsPluginConnectResult r = plugin_.connect(target(), connectTimeout_);
            if (r != JC3ApiCommsPluginConnectResult.CONNECT_OK) {
                CommException e = new CommException(profile_);
                e.appendInfo("plugin connect : " + r);
                throw e;
            }
        }
        connection_ = new Connection(operationTimeout_, operationTimeout_, operationTimeout_, operationTimeout_) {
            @Override
            public String getName() {
                return "plugin(" + profile_ + ")";
            }

            @Override
            public void getNetworkInfo(StringBuffer proto, StringBuffer lname, StringBuffer rname, StringBuffer appName) {
                proto.replace(0, proto.length(), "plugin");
                rname.replace(0, rname.length(), profile_);
            }

            @Override
            protected int doWrite(byte[] bytes) {
                return plugin_.write(bytes, getTotalWriteTimeout());
            }

            @Override
            protected int doRead(byte[] bytes, int bytesToRead) {
                int n = plugin_.read(bytes, bytesToRead, getTotalReadTimeout());
                return Math.max(0, n);
            }

            @Override
            protected void doClear() {
            }
        };
    }

    @Override
    public void destroyC3Connection() {
        try {
            if (!plugin_.bypassConnectAndDisconnectPhases()) plugin_.disconnect();
        } finally {
            plugin_.destroy();
            connection_ = null;
        }
    }
}
