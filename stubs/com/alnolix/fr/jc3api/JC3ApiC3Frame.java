// Stand-in for the Alnolix C3 frame base: a fixed-size ISO-8859-1 buffer cut into named fields
// (offset, length), with optional APDU / JSON / ticket payloads.
package com.alnolix.fr.jc3api;

import org.apache.log4j.Logger;

import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Map;

public abstract class JC3ApiC3Frame implements JC3ApiConstants {

    /** A field of a C3 frame. */
    public interface JC3ApiC3FrameFields {
        String getName();
        int getOffset();
        int getLength();
        boolean isSensitive();
        boolean isEnum();
    }

    private static final Charset CS = Charset.forName(CHARSET_JC3API);

    protected byte[] buffer_;
    protected byte[] apdu_;
    protected String json_;
    protected byte[] ticket_;

    protected JC3ApiC3Frame() {
        clear();
    }

    protected JC3ApiC3Frame(byte[] buffer) throws IllegalArgumentException {
        setBuffer(buffer);
    }

    protected abstract String getC3FrameName();

    protected abstract int getC3FrameSize();

    protected abstract String[] getAllTagValuesFromExtension(String tagName);

    protected abstract void setTagValueToExtension(String tagName, String value);

    public abstract Map<String, String[]> getExtendedTags();

    public abstract void dumpToLog(Logger log);

    /** Blank frame: every byte a space, no payload. */
    public void clear() {
        buffer_ = new byte[getC3FrameSize()];
        Arrays.fill(buffer_, (byte) ' ');
        apdu_ = null;
        json_ = null;
        ticket_ = null;
    }

    public byte[] getBuffer() {
        return Arrays.copyOf(buffer_, buffer_.length);
    }

    /** Takes the frame content; shorter buffers are padded with spaces, longer ones rejected. */
    public void setBuffer(byte[] newBuffer) throws IllegalArgumentException {
        int size = getC3FrameSize();
        if (newBuffer == null || newBuffer.length > size) {
            throw new IllegalArgumentException(getC3FrameName() + " : bad buffer size ("
                    + (newBuffer == null ? "null" : newBuffer.length) + ", expected " + size + ")");
        }
        buffer_ = new byte[size];
        Arrays.fill(buffer_, (byte) ' ');
        System.arraycopy(newBuffer, 0, buffer_, 0, newBuffer.length);
    }

    public int getSize() {
        return getC3FrameSize();
    }

    protected String getField(JC3ApiC3FrameFields field) {
        return new String(buffer_, field.getOffset(), field.getLength(), CS);
    }

    /** Writes the value left-aligned, space padded, cut to the field length; null leaves it as is. */
    protected void setField(JC3ApiC3FrameFields field, String value) {
        if (value == null) return;
        byte[] b = value.getBytes(CS);
        for (int i = 0; i < field.getLength(); i++) {
            buffer_[field.getOffset() + i] = i < b.length ? b[i] : (byte) ' ';
        }
    }

    protected void logC3Fields(Logger log, String frameName, JC3ApiC3FrameFields[] fields) {
        if (log == null) return;
        StringBuilder sb = new StringBuilder(frameName).append(" fields:");
        for (JC3ApiC3FrameFields f : fields) {
            String v = getField(f);
            sb.append(LS).append("  ").append(f.getName()).append(" = [")
                    .append(f.isSensitive() ? JC3ApiUtils.pciMaskString(v) : v).append("]");
        }
        log.debug(sb.toString());
    }

    /** Values of a tag: the FFU/extension decides where it lives. */
    public String[] getAllTagValues(String tagName) {
        return getAllTagValuesFromExtension(tagName);
    }

    public String getTagValue(String tagName) {
        String[] all = getAllTagValuesFromExtension(tagName);
        return all == null || all.length == 0 ? null : all[0];
    }

    public void setTagValue(String tagName, String value) {
        setTagValueToExtension(tagName, value);
    }

    public byte[] getApdu() { return apdu_; }
    public void setApdu(byte[] apdu) { apdu_ = apdu; }
    public String getJson() { return json_; }
    public void setJson(String json) { json_ = json; }
    public byte[] getTicket() { return ticket_; }
    public void setTicket(byte[] ticket) { ticket_ = ticket; }

    @Override
    public String toString() {
        return getC3FrameName() + "[" + new String(buffer_, CS) + "]";
    }
}
