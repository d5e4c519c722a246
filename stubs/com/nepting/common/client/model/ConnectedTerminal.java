// Stand-in for the Nepting NepClient SDK: a terminal seen by the client.
package com.nepting.common.client.model;

public class ConnectedTerminal {
    private final String label;
    private final String ip;
    private final Connectivity connectivity;
    private final ClientType clientType;

    public ConnectedTerminal(String label, String ip, Connectivity connectivity, ClientType clientType) {
        this.label = label;
        this.ip = ip;
        this.connectivity = connectivity;
        this.clientType = clientType;
    }

    public ConnectedTerminal(Connectivity connectivity, ClientType clientType, String label) {
        this(label, "", connectivity, clientType);
    }

    public String getLabel() {
        return label;
    }

    public String getIp() {
        return ip;
    }

    public Connectivity getConnectivity() {
        return connectivity;
    }

    public ClientType getClientType() {
        return clientType;
    }
}
