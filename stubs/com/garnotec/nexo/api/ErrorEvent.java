// Stand-in for a GarnoTec Nexo error: a condition and a text.
package com.garnotec.nexo.api;

public class ErrorEvent {
    private final String condition;
    private final String message;

    public ErrorEvent(String condition, String message) {
        this.condition = condition;
        this.message = message;
    }

    public String getCondition() {
        return condition;
    }

    @Override
    public String toString() {
        return condition + " : " + message;
    }
}
