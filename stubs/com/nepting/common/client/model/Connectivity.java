// Stand-in for the Nepting NepClient SDK: how a terminal is linked.
package com.nepting.common.client.model;

public enum Connectivity {
    BT, USB, IP
}
