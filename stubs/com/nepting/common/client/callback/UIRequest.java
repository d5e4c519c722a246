// Stand-in for the Nepting NepClient SDK: a message, question or menu the terminal shows through the till.
package com.nepting.common.client.callback;

public class UIRequest {
    private final ActionType actionType;
    private final String message;
    private final String[] labelList;
    private final long timeoutMs;

    public UIRequest(ActionType actionType, String message, String[] labelList, long timeoutMs) {
        this.actionType = actionType;
        this.message = message;
        this.labelList = labelList;
        this.timeoutMs = timeoutMs;
    }

    public ActionType getActionType() {
        return actionType;
    }

    public String getMessage() {
        return message;
    }

    public String[] getLabelList() {
        return labelList;
    }

    public long getTimeoutMs() {
        return timeoutMs;
    }
}
