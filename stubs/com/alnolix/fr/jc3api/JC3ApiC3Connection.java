// Stand-in for the Alnolix C3 transport connection: opens the link named by a profile
// ("tcpa:host:port", "host:port" or "rs232:PORT") through the jcomm connector factory, and maps
// link failures to C3 agent status codes.
package com.alnolix.fr.jc3api;

import com.alnolix.de.jcomm.CommException;
import com.alnolix.de.jcomm.ConnectTimeoutException;
import com.alnolix.de.jcomm.Connection;
import com.alnolix.de.jcomm.ConnectionClosedByPeerException;
import com.alnolix.de.jcomm.ConnectionRefusedException;
import com.alnolix.de.jcomm.Connector;
import com.alnolix.de.jcomm.ConnectorCreator;
import com.alnolix.de.jcomm.ReadTimeoutException;

import org.apache.log4j.Logger;

public class JC3ApiC3Connection implements JC3ApiConstants {

    /** Status codes of a session (0 = fine). */
    public static final int STATUS_OK = 0;
    public static final int STATUS_ERROR = 1;
    public static final int STATUS_CONNECT_TIMEOUT = 2;
    public static final int STATUS_CONNECT_REFUSED = 3;
    public static final int STATUS_READ_TIMEOUT = 4;
    public static final int STATUS_CLOSED_BY_PEER = 5;

    protected final String profile_;
    protected final long connectTimeout_;
    protected final long operationTimeout_;
    protected final Logger logger_;
    protected Connector connector_;
    protected Connection connection_;

    public JC3ApiC3Connection(String profile, long connectTimeout, long operationTimeout, Logger logger) {
        profile_ = profile;
        connectTimeout_ = connectTimeout;
        operationTimeout_ = operationTimeout;
        logger_ = logger;
    }

    protected String target() {
        String t = profile_;
        if (t.startsWith("tcpa:")) t = t.substring(5);
        return t;
    }

    public void createC3Connection() throws CommException {
        connector_ = ConnectorCreator.createConnector(target());
        connection_ = connector_.connect(connectTimeout_);
        connection_.setReadTimeouts(operationTimeout_, operationTimeout_);
        connection_.setWriteTimeouts(operationTimeout_, operationTimeout_);
        if (logger_ != null) logger_.debug("C3 connection to " + profile_ + " created");
    }

    public Connection getConnection() {
        return connection_;
    }

    public void destroyC3Connection() throws CommException {
        try {
            if (connector_ != null) {
                if (connection_ != null) connector_.disconnect(connection_);
                connector_.destroy();
            }
        } finally {
            connection_ = null;
            connector_ = null;
        }
    }

    public static int exceptionToIntStatus(Exception ex) {
        if (ex instanceof ConnectTimeoutException) return STATUS_CONNECT_TIMEOUT;
        if (ex instanceof ConnectionRefusedException) return STATUS_CONNECT_REFUSED;
        if (ex instanceof ReadTimeoutException) return STATUS_READ_TIMEOUT;
        if (ex instanceof ConnectionClosedByPeerException) return STATUS_CLOSED_BY_PEER;
        return STATUS_ERROR;
    }

    public static C3AgentErrors intStatusToC3AError(int status) {
        switch (status) {
            case STATUS_OK:
                return null;
            case STATUS_CONNECT_TIMEOUT:
            case STATUS_CONNECT_REFUSED:
                return C3AgentErrors.C3AGENT_ERROR_NOT_CONNECTED;
            case STATUS_READ_TIMEOUT:
                return C3AgentErrors.C3AGENT_ERROR_TIMEOUT;
            case STATUS_CLOSED_BY_PEER:
                return C3AgentErrors.C3AGENT_ERROR_ABORTED;
            default:
                return C3AgentErrors.C3AGENT_ERROR_INTERNAL;
        }
    }
}
