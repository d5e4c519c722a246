/*
 * A mutable holder passed through OnDataRefresh and LMBRefreshFragments.refresh; the one-argument
 * constructor leaves obj null.
 */
package fr.zalritia.commons.graphics;

/**
 * What changed: a code the receiving screen switches on, and an optional object.
 */
public class LMBRefreshData {

    public int code;
    public Object obj;

    public LMBRefreshData(int code) {
        this(code, null);
    }

    public LMBRefreshData(int code, Object obj) {
        this.code = code;
        this.obj = obj;
    }
}
