// Stand-in for the Alnolix C3 command frame (384 bytes).
package com.alnolix.fr.jc3api;

import org.apache.log4j.Logger;

import java.util.Map;

public class JC3ApiC3Cmde extends JC3ApiC3Frame {

    public JC3ApiC3Cmde() {
        super();
    }

    public JC3ApiC3Cmde(byte[] newBuffer) throws IllegalArgumentException {
        super(newBuffer);
    }

    @Override
    protected String getC3FrameName() { return getC3CmdeName(); }

    @Override
    protected int getC3FrameSize() { return getC3CmdeSize(); }

    protected String getC3CmdeName() { return "C3 command"; }

    protected int getC3CmdeSize() { return 384; }

    @Override
    protected String[] getAllTagValuesFromExtension(String tagName) { return null; }

    @Override
    protected void setTagValueToExtension(String tagName, String value) { }

    @Override
    public Map<String, String[]> getExtendedTags() { return null; }

    @Override
    public void dumpToLog(Logger log) {
        if (log != null && log.isDebugEnabled()) {
            logC3Fields(log, getC3CmdeName(), JC3ApiC3CmdeFields.values());
        }
    }

    public static byte[] toBuffer(JC3ApiC3Cmde c3Cmde) { return c3Cmde.getBuffer(); }

    public String getcTermNum() { return getField(JC3ApiC3CmdeFields.C3CMDE_FIELD_CTERMNUM); }
    public void setcTermNum(String v) { setField(JC3ApiC3CmdeFields.C3CMDE_FIELD_CTERMNUM, v); }
    public String getcAmount() { return getField(JC3ApiC3CmdeFields.C3CMDE_FIELD_CAMOUNT); }
    public void setcAmount(String v) { setField(JC3ApiC3CmdeFields.C3CMDE_FIELD_CAMOUNT, v); }
    public void setcAmount(long cents) { setcAmount(JC3ApiUtils.formatN12l(cents)); }
    public String getcCurrency() { return getField(JC3ApiC3CmdeFields.C3CMDE_FIELD_CCURRENCY); }
    public void setcCurrency(String v) { setField(JC3ApiC3CmdeFields.C3CMDE_FIELD_CCURRENCY, v); }
    public C3Currencies getcCurrencyEnum() { return C3Currencies.findCodeNum(getcCurrency()); }
    public void setcCurrencyEnum(C3Currencies c) { if (c != null) setcCurrency(c.getCurrencyCodeNum()); }
    public String getcOperation() { return getField(JC3ApiC3CmdeFields.C3CMDE_FIELD_COPERATION); }
    public void setcOperation(String v) { setField(JC3ApiC3CmdeFields.C3CMDE_FIELD_COPERATION, v); }
    public C3Operations getcOperationEnum() { return C3Operations.findOperation(getcOperation()); }
    public void setcOperationEnum(C3Operations o) { if (o != null) setcOperation(o.getOperation()); }
    public String getcReaderType() { return getField(JC3ApiC3CmdeFields.C3CMDE_FIELD_CREADERTYPE); }
    public void setcReaderType(String v) { setField(JC3ApiC3CmdeFields.C3CMDE_FIELD_CREADERTYPE, v); }
    public String getcCtrlCheque() { return getField(JC3ApiC3CmdeFields.C3CMDE_FIELD_CCTRLCHEQUE); }
    public void setcCtrlCheque(String v) { setField(JC3ApiC3CmdeFields.C3CMDE_FIELD_CCTRLCHEQUE, v); }
    public String getcAutoType() { return getField(JC3ApiC3CmdeFields.C3CMDE_FIELD_CAUTOTYPE); }
    public void setcAutoType(String v) { setField(JC3ApiC3CmdeFields.C3CMDE_FIELD_CAUTOTYPE, v); }
    public C3AutoTypes getcAutoTypeEnum() { return C3AutoTypes.findType(getcAutoType()); }
    public void setcAutoTypeEnum(C3AutoTypes t) { if (t != null) setcAutoType(t.getAutoType()); }
    public String getcUserData1() { return getField(JC3ApiC3CmdeFields.C3CMDE_FIELD_CUSERDATA1); }
    public void setcUserData1(String v) { setField(JC3ApiC3CmdeFields.C3CMDE_FIELD_CUSERDATA1, v); }
    public String getcUserData2() { return getField(JC3ApiC3CmdeFields.C3CMDE_FIELD_CUSERDATA2); }
    public void setcUserData2(String v) { setField(JC3ApiC3CmdeFields.C3CMDE_FIELD_CUSERDATA2, v); }
    public String getcIso2() { return getField(JC3ApiC3CmdeFields.C3CMDE_FIELD_CISO2); }
    public void setcIso2(String v) { setField(JC3ApiC3CmdeFields.C3CMDE_FIELD_CISO2, v); }
    public String getcNumDossier() { return getField(JC3ApiC3CmdeFields.C3CMDE_FIELD_CNUMDOSSIER); }
    public void setcNumDossier(String v) { setField(JC3ApiC3CmdeFields.C3CMDE_FIELD_CNUMDOSSIER, v); }
    public String getFFU() { return getField(JC3ApiC3CmdeFields.C3CMDE_FIELD_FFU); }
    public void setFFU(String v) { setField(JC3ApiC3CmdeFields.C3CMDE_FIELD_FFU, v); }

    protected static enum JC3ApiC3CmdeFields implements JC3ApiC3Frame.JC3ApiC3FrameFields {
        C3CMDE_FIELD_CTERMNUM("cTermNum", 0, 8, false, false),
        C3CMDE_FIELD_CAMOUNT("cAmount", 8, 12, false, false),
        C3CMDE_FIELD_CCURRENCY("cCurrency", 20, 3, false, true),
        C3CMDE_FIELD_COPERATION("cOperation", 23, 1, false, true),
        C3CMDE_FIELD_CREADERTYPE("cReaderType", 24, 1, false, false),
        C3CMDE_FIELD_CCTRLCHEQUE("cCtrlCheque", 25, 1, false, false),
        C3CMDE_FIELD_CAUTOTYPE("cAutoType", 26, 1, false, true),
        C3CMDE_FIELD_CUSERDATA1("cUserData1", 27, 32, false, false),
        C3CMDE_FIELD_CISO2("cIso2", 60, 38, true, false),
        C3CMDE_FIELD_CUSERDATA2("cUserData2", 98, 32, false, false),
        C3CMDE_FIELD_CNUMDOSSIER("cNumDossier", 130, 12, false, false),
        C3CMDE_FIELD_FFU("FFU", 142, 242, false, false);

        private final String name_;
        private final int offset_;
        private final int length_;
        private final boolean sensitive_;
        private final boolean enum_;

        JC3ApiC3CmdeFields(String n, int o, int l, boolean s, boolean e) {
            name_ = n; offset_ = o; length_ = l; sensitive_ = s; enum_ = e;
        }

        @Override public String getName() { return name_; }
        @Override public int getOffset() { return offset_; }
        @Override public int getLength() { return length_; }
        @Override public boolean isSensitive() { return sensitive_; }
        @Override public boolean isEnum() { return enum_; }
    }
}
