// Stand-in for the Nepting NepClient SDK: kind of request the terminal sends to the till's screen.
package com.nepting.common.client.callback;

public enum ActionType {
    MESSAGE, QUESTION, MENU
}
