// Stand-in for the Nepting NepClient SDK: currency of a transaction (alpha code, decimals, ISO number).
package com.nepting.common.client.model;

public class Currency {
    public final String alpha;
    public final int decimals;
    public final int code;

    public Currency(String alpha, int decimals, int code) {
        this.alpha = alpha;
        this.decimals = decimals;
        this.code = code;
    }
}
