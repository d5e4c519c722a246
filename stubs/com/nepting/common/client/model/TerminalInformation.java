// Stand-in for the Nepting NepClient SDK: terminal model information.
package com.nepting.common.client.model;

public class TerminalInformation {
    private final String model;

    public TerminalInformation(String model) {
        this.model = model;
    }

    public String getModel() {
        return model;
    }
}
