// Stand-in for the Alnolix C3 API constants: charset, path and line separators, framing bytes and
// the allowed values of the enumerated parameters.
package com.alnolix.fr.jc3api;

import java.io.File;

public interface JC3ApiConstants {
    String CHARSET_JC3API = "ISO-8859-1";
    String FS = File.separator;
    String LS = System.getProperty("line.separator", "\n");
    String CWD = System.getProperty("user.dir", ".");

    byte ENQ = 0x05;
    byte ACK = 0x06;
    byte NAK = 0x15;
    byte EOT = 0x04;

    String[] C3PARAM_LOG4J_LEVEL_VALUES = {"OFF", "FATAL", "ERROR", "WARN", "INFO", "DEBUG", "TRACE", "ALL"};
    String[] C3PARAM_C3_TYPE_VALUES = {"c3driver", "c3net", "c3i-uk", "concert", "pclpayment"};
    String[] C3PARAM_PCLMEDIA_TYPE_VALUES = {"USB", "RS", "BT", "IP"};
    String[] C3PARAM_C3NET_POLLKEY_METHOD_VALUES = {"rxloop", "thread"};
    String[] C3PARAM_C3NET_RS232_BLOCKSIZE_VALUES = {"64", "128", "256", "512", "1024"};
    String[] C3PARAM_PCLCONNECT_METHOD_VALUES = {"companion", "ip", "none"};
    String[] C3PARAM_CONCERT_PROTOCOL_VALUES = {"P5", "P6", "PE"};
    String[] C3PARAM_C3TPV_FROM_VALUES = {"fromc3cmde", "fromfile"};

    /** C3 operations (cOperation field of the command). */
    enum C3Operations {
        C3_OPERATION_DEBIT("C"),
        C3_OPERATION_REFUND("D"),
        C3_OPERATION_VOID_LAST("J"),
        C3_OPERATION_VOID_ANY("A"),
        C3_OPERATION_TICKET_REPRINT("K"),
        C3_OPERATION_PREAUTHORIZATION("P"),
        C3_OPERATION_TERMINAL_INFO("I"),
        C3_OPERATION_TRANSPARENT_MODE_OPEN("#"),
        C3_OPERATION_TRANSPARENT_MODE_EXEC("$"),
        C3_OPERATION_TRANSPARENT_MODE_JSON("{"),
        C3_OPERATION_TRANSPARENT_MODE_PRINT_TEXT("T"),
        C3_OPERATION_TRANSPARENT_MODE_PRINT_BITMAP("B");

        private final String operation_;
        C3Operations(String op) { operation_ = op; }
        public String getOperation() { return operation_; }
        public String getLabel() { return name().substring("C3_OPERATION_".length()).toLowerCase().replace('_', ' '); }
        /** Operations the user may not interrupt from the till (keys are dropped). */
        public boolean isUnbreakableOperation() {
            return this == C3_OPERATION_VOID_LAST || this == C3_OPERATION_VOID_ANY || name().startsWith("C3_OPERATION_TRANSPARENT_MODE");
        }
        public static C3Operations findOperation(String op) {
            for (C3Operations o : values()) if (o.operation_.equals(op)) return o;
            return null;
        }
        public static C3Operations findOperation(JC3ApiC3Cmde cmde) {
            return cmde == null ? null : findOperation(cmde.getcOperation());
        }
    }

    /** Authorisation types (cAutoType field). */
    enum C3AutoTypes {
        C3_AUTOTYPE_TERMINAL_DECIDES("0"),
        C3_AUTOTYPE_FORCE_AUTHORIZATION("1"),
        C3_AUTOTYPE_NO_AUTHORIZATION("2");
        private final String autoType_;
        C3AutoTypes(String t) { autoType_ = t; }
        public String getAutoType() { return autoType_; }
        public static C3AutoTypes findType(String t) {
            for (C3AutoTypes a : values()) if (a.autoType_.equals(t)) return a;
            return null;
        }
    }

    /** Numeric ISO 4217 currencies. */
    enum C3Currencies {
        C3_CURRENCY_EUR("978", "EUR"),
        C3_CURRENCY_USD("840", "USD"),
        C3_CURRENCY_GBP("826", "GBP"),
        C3_CURRENCY_CHF("756", "CHF"),
        C3_CURRENCY_XPF("953", "XPF");
        private final String num_;
        private final String alpha_;
        C3Currencies(String num, String alpha) { num_ = num; alpha_ = alpha; }
        public String getCurrencyCodeNum() { return num_; }
        public String getCurrencyCodeAlpha() { return alpha_; }
        public static C3Currencies findCodeNum(String num) {
            for (C3Currencies c : values()) if (c.num_.equals(num)) return c;
            return null;
        }
        public static C3Currencies findCodeAlpha(String alpha) {
            for (C3Currencies c : values()) if (c.alpha_.equalsIgnoreCase(alpha)) return c;
            return null;
        }
    }

    /** Errors raised by the agent itself (C3 error 1000, code in the response code). */
    enum C3AgentErrors {
        C3AGENT_ERROR_INTERNAL(1, "Internal error"),
        C3AGENT_ERROR_NOT_CONNECTED(2, "Terminal not connected"),
        C3AGENT_ERROR_TIMEOUT(3, "Timeout"),
        C3AGENT_ERROR_BAD_COMMAND(4, "Bad C3 command"),
        C3AGENT_ERROR_BAD_RESPONSE(5, "Bad C3 response"),
        C3AGENT_ERROR_ABORTED(6, "Aborted"),
        C3AGENT_ERROR_NOT_SUPPORTED(7, "Not supported");
        private final int error_;
        private final String label_;
        C3AgentErrors(int e, String l) { error_ = e; label_ = l; }
        public int getError() { return error_; }
        public String getLabel() { return label_; }
        public static C3AgentErrors findError(int e) {
            for (C3AgentErrors a : values()) if (a.error_ == e) return a;
            return null;
        }
    }

    enum C3CardTypes {
        C3_CARDTYPE_UNKNOWN("0"),
        C3_CARDTYPE_CB("1"),
        C3_CARDTYPE_EMV("2"),
        C3_CARDTYPE_CPA("3"),
        C3_CARDTYPE_SSC("4"),
        C3_CARDTYPE_MVO("5"),
        C3_CARDTYPE_PAS("6"),
        C3_CARDTYPE_CNS("7"),
        C3_CARDTYPE_CNX("8"),
        C3_CARDTYPE_CHEQUE("9");
        private final String type_;
        C3CardTypes(String t) { type_ = t; }
        public String getCardType() { return type_; }
        public static C3CardTypes findType(String t) {
            for (C3CardTypes c : values()) if (c.type_.equals(t)) return c;
            return null;
        }
    }

    enum C3CardSubTypes {
        C3_CARDSUBTYPE_NONE(null, "0"),
        C3_CARDSUBTYPE_ONEY("2", "2");
        private final String cardType_;
        private final String subType_;
        C3CardSubTypes(String cardType, String sub) { cardType_ = cardType; subType_ = sub; }
        public String getCardSubType() { return subType_; }
        public static C3CardSubTypes findCardSubType(String cardType, String sub) {
            for (C3CardSubTypes c : values()) {
                if (c.subType_.equals(sub) && (c.cardType_ == null || c.cardType_.equals(cardType))) return c;
            }
            return null;
        }
    }

    enum C3MealVouchers {
        C3_MEALVOUCHER_EDENRED("2"),
        C3_MEALVOUCHER_SODEXO("3"),
        C3_MEALVOUCHER_MONIZZE("4"),
        C3_MEALVOUCHER_CALLIO("5"),
        C3_MEALVOUCHER_GASTRO("6");
        private final String code_;
        C3MealVouchers(String c) { code_ = c; }
        public String getMealVoucher() { return code_; }
        public static C3MealVouchers findMealVoucher(String c) {
            for (C3MealVouchers m : values()) if (m.code_.equals(c)) return m;
            return null;
        }
    }

    enum C3TransactionConditions {
        C3_TRANSACTIONCONDITION_NORMAL("0"),
        C3_TRANSACTIONCONDITION_FORCED("1"),
        C3_TRANSACTIONCONDITION_OFFLINE("2");
        private final String code_;
        C3TransactionConditions(String c) { code_ = c; }
        public String getTransactionCondition() { return code_; }
        public static C3TransactionConditions findCondition(String c) {
            for (C3TransactionConditions m : values()) if (m.code_.equals(c)) return m;
            return null;
        }
    }

    enum C3EntryModes {
        C3_ENTRYMODE_CHIP("01"),
        C3_ENTRYMODE_MAGSTRIPE("02"),
        C3_ENTRYMODE_MANUAL("03"),
        C3_ENTRYMODE_CONTACTLESS("04");
        private final String code_;
        C3EntryModes(String c) { code_ = c; }
        public String getEntryMode() { return code_; }
        public static C3EntryModes findMode(String c) {
            for (C3EntryModes m : values()) if (m.code_.equals(c)) return m;
            return null;
        }
    }

    enum C3AuthenticationMethods {
        C3_AUTHMETHOD_NONE("0"),
        C3_AUTHMETHOD_PIN("1"),
        C3_AUTHMETHOD_SIGNATURE("2"),
        C3_AUTHMETHOD_CDCVM("3");
        private final String code_;
        C3AuthenticationMethods(String c) { code_ = c; }
        public String getAuthMethod() { return code_; }
        public static C3AuthenticationMethods findMethod(String c) {
            for (C3AuthenticationMethods m : values()) if (m.code_.equals(c)) return m;
            return null;
        }
    }

    enum C3FolderTypes {
        C3_FOLDERTYPE_NONE("0"),
        C3_FOLDERTYPE_HOTEL("1"),
        C3_FOLDERTYPE_RENTAL("2");
        private final String code_;
        C3FolderTypes(String c) { code_ = c; }
        public String getFolderType() { return code_; }
        public static C3FolderTypes findType(String c) {
            for (C3FolderTypes m : values()) if (m.code_.equals(c)) return m;
            return null;
        }
    }

    enum C3OnlineModes {
        C3_ONLINEMODE_OFFLINE("0"),
        C3_ONLINEMODE_ONLINE("1");
        private final String code_;
        C3OnlineModes(String c) { code_ = c; }
        public String getOnlineMode() { return code_; }
        public static C3OnlineModes findMode(String c) {
            for (C3OnlineModes m : values()) if (m.code_.equals(c)) return m;
            return null;
        }
    }

    /** Keys the terminal may return. */
    enum C3Keys {
        C3_KEY_NONE(0, "none"),
        C3_KEY_VALID(1, "valid"),
        C3_KEY_CANCEL(2, "cancel"),
        C3_KEY_CORRECTION(3, "correction"),
        C3_KEY_TIMEOUT(4, "timeout");
        private final int key_;
        private final String label_;
        C3Keys(int k, String l) { key_ = k; label_ = l; }
        public int getKey() { return key_; }
        public String getLabel() { return label_; }
        public static String getInfo(int key) {
            for (C3Keys k : values()) if (k.key_ == key) return key + "/" + k.label_;
            return key + "/unknown";
        }
        public static String getInfo(String key) {
            try {
                return getInfo(Integer.parseInt(key.trim()));
            } catch (Exception e) {
                return key + "/unknown";
            }
        }
    }

    enum C3DisplayModes {
        C3_DISPLAYMODE_NORMAL(0, "normal"),
        C3_DISPLAYMODE_CLEAR(1, "clear"),
        C3_DISPLAYMODE_WAIT(2, "wait");
        private final int mode_;
        private final String label_;
        C3DisplayModes(int m, String l) { mode_ = m; label_ = l; }
        public int getMode() { return mode_; }
        public static String getInfo(int mode) {
            for (C3DisplayModes k : values()) if (k.mode_ == mode) return mode + "/" + k.label_;
            return mode + "/unknown";
        }
        public static String getInfo(String mode) {
            try {
                return getInfo(Integer.parseInt(mode.trim()));
            } catch (Exception e) {
                return mode + "/unknown";
            }
        }
    }

    enum C3ImageTypes {
        C3_IMAGETYPE_BMP("B"),
        C3_IMAGETYPE_PNG("P"),
        C3_IMAGETYPE_BARCODE("C");
        private final String code_;
        C3ImageTypes(String c) { code_ = c; }
        /** File type: "bmp", "png" or "barcode". */
        public String getType() { return name().substring("C3_IMAGETYPE_".length()).toLowerCase(); }
        public String getImageType() { return code_; }
        public static C3ImageTypes findType(String c) {
            for (C3ImageTypes m : values()) if (m.code_.equals(c)) return m;
            return null;
        }
    }

    enum C3CompressionModes {
        C3_COMPRESSIONMODE_NONE("0"),
        C3_COMPRESSIONMODE_BASE64("1");
        private final String code_;
        C3CompressionModes(String c) { code_ = c; }
        public String getCompressionMode() { return code_; }
        public static C3CompressionModes findMode(String c) {
            for (C3CompressionModes m : values()) if (m.code_.equals(c)) return m;
            return null;
        }
    }

    enum C3BarcodeSymbologies {
        C3_BARCODESYMBOLOGY_UNKNOWN("0"),
        C3_BARCODESYMBOLOGY_EAN13("1"),
        C3_BARCODESYMBOLOGY_CODE128("2"),
        C3_BARCODESYMBOLOGY_QRCODE("3");
        private final String code_;
        C3BarcodeSymbologies(String c) { code_ = c; }
        public String getSymbology() { return code_; }
        public static C3BarcodeSymbologies findSymbology(String c) {
            for (C3BarcodeSymbologies m : values()) if (m.code_.equals(c)) return m;
            return C3_BARCODESYMBOLOGY_UNKNOWN;
        }
    }

    /** TLV tags carried in the FFU area: 4-char tag, 3-digit length, value. */
    enum JC3ApiC3Tags {
        C3TAG_IPS_SERIAL_NUMBER("DF01"),
        C3TAG_IPS_DATE_TIME_SALE("DF02"),
        C3TAG_IPS_DATE_TIME_DOWNLOAD("DF03");
        private final String tag_;
        JC3ApiC3Tags(String t) { tag_ = t; }
        public String getTag() { return tag_; }

        /** Every value of the tag in the TLV string, or null when absent. */
        public static String[] getTag(JC3ApiC3Tags tag, String tlv) {
            java.util.List<String> found = new java.util.ArrayList<String>();
            int i = 0;
            while (tlv != null && i + 7 <= tlv.length()) {
                String t = tlv.substring(i, i + 4);
                int len;
                try {
                    len = Integer.parseInt(tlv.substring(i + 4, i + 7));
                } catch (NumberFormatException e) {
                    break;
                }
                if (i + 7 + len > tlv.length()) break;
                if (t.equals(tag.tag_)) found.add(tlv.substring(i + 7, i + 7 + len));
                i += 7 + len;
            }
            return found.isEmpty() ? null : found.toArray(new String[0]);
        }

        public static String setTag(JC3ApiC3Tags tag, String value) {
            if (value == null) value = "";
            return tag.tag_ + String.format("%03d", value.length()) + value;
        }
    }
}
