// Stand-in for the Nepting NepClient SDK: kind of client a terminal needs.
package com.nepting.common.client.model;

public enum ClientType {
    ALLPOS, MPOS
}
