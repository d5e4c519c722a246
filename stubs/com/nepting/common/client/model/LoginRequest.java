// Stand-in for the Nepting NepClient SDK: login by login/password or merchant id, with the NepWeb urls and the terminal.
package com.nepting.common.client.model;

public class LoginRequest {
    public final String login;
    public final String password;
    public final String merchantId;
    public final String[] urls;
    public final LoadBalancingAlgorithm algorithm;
    public final String terminalAddress;
    private ConnectedTerminal connectedTerminal;
    private String supplierName;

    public LoginRequest(String login, String password, String merchantId, String[] urls, LoadBalancingAlgorithm algorithm, String terminalAddress, String supplierName) {
        this.login = login;
        this.password = password;
        this.merchantId = merchantId;
        this.urls = urls;
        this.algorithm = algorithm;
        this.terminalAddress = terminalAddress;
        this.supplierName = supplierName;
    }

    public LoginRequest(String login, String password, String merchantId, String[] urls, LoadBalancingAlgorithm algorithm, ConnectedTerminal terminal, String supplierName) {
        this(login, password, merchantId, urls, algorithm, terminal == null ? null : terminal.getIp(), supplierName);
        this.connectedTerminal = terminal;
    }

    public LoginRequest(String merchantId, String[] urls, LoadBalancingAlgorithm algorithm, String terminalAddress) {
        this(null, null, merchantId, urls, algorithm, terminalAddress, null);
    }

    public void setConnectedTerminal(ConnectedTerminal connectedTerminal) {
        this.connectedTerminal = connectedTerminal;
    }

    public void setSupplierName(String supplierName) {
        this.supplierName = supplierName;
    }
}
