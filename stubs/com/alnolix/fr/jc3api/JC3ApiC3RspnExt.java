// Stand-in for the Alnolix extended C3 response: 1024 bytes, with tags in an extension map and
// the masked areas of the extension for debug dumps.
package com.alnolix.fr.jc3api;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class JC3ApiC3RspnExt extends JC3ApiC3Rspn {

    protected final Map<String, String[]> extension_ = new LinkedHashMap<String, String[]>();

    public JC3ApiC3RspnExt() {
        super();
    }

    public JC3ApiC3RspnExt(byte[] newBuffer) throws IllegalArgumentException {
        super(newBuffer);
    }

    @Override
    protected String getC3RspnName() { return "C3 extended response"; }

    @Override
    protected int getC3RspnSize() { return 1024; }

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

    /** Adds the sensitive areas of the extension (none held here) to the given list. */
    public void addcExtensionHideAreas(List<JC3ApiUtils.IndexLength> hideAreas) {
        // no sensitive tag kept in the extension of this stand-in
    }
}
