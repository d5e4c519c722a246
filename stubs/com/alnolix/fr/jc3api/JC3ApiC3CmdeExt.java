// Stand-in for the Alnolix extended C3 command: the 512-byte command followed by a TLV extension
// area (up to 1024 bytes in all).
package com.alnolix.fr.jc3api;

import java.util.LinkedHashMap;
import java.util.Map;

public class JC3ApiC3CmdeExt extends JC3ApiC3Cmde {

    protected final Map<String, String[]> extension_ = new LinkedHashMap<String, String[]>();

    public JC3ApiC3CmdeExt() {
        super();
    }

    public JC3ApiC3CmdeExt(byte[] newBuffer) throws IllegalArgumentException {
        super(newBuffer);
    }

    @Override
    protected String getC3CmdeName() { return "C3 extended command"; }

    @Override
    protected int getC3CmdeSize() { return 1024; }

    @Override
    protected String[] getAllTagValuesFromExtension(String tagName) {
        return extension_.get(tagName);
    }

    @Override
    protected void setTagValueToExtension(String tagName, String value) {
        if (value == null) extension_.remove(tagName);
        else extension_.put(tagName, new String[]{value});
    }

    @Override
    public Map<String, String[]> getExtendedTags() {
        return extension_;
    }
}
