/*
 * Models a 512-byte C3 response frame as fixed-position text fields, and turns those fields into
 * typed values and readable error messages. Each field is described by a JC3ApiC3RspnFields
 * constant that gives its name, offset, length, a sensitive flag and an enum flag. Every accessor
 * reads and writes through the inherited getField/setField using one of these constants, so the
 * enum is the only map of the layout. The error field and the response code are read together to
 * build messages and flags. Ticket texts travel beside the buffer as plain fields, and the FFU
 * field holds TLV tags because extension tags are not supported.
 */
package com.alnolix.fr.jc3api;

import com.alnolix.de.jlog.LogUtil;

import java.util.Map;

import org.apache.log4j.Logger;

/**
 * C3 response structure.
 *
 */
public class JC3ApiC3Rspn extends JC3ApiC3Frame implements JC3ApiConstants {

	public JC3ApiC3Rspn() {
		super();
	}

	/**
	 * Loads a received frame through setBuffer; the IllegalArgumentException declared here is the
	 * one that call may throw.
	 */
	public JC3ApiC3Rspn(byte[] newBuffer) throws IllegalArgumentException {
		setBuffer(newBuffer);
	}

	/**
	 * Builds a response locally, not from received bytes, so callers get the same type whether the
	 * error came from the other side or from the agent itself.
	 */
	public static JC3ApiC3Rspn getC3RspnInternalError(C3AgentErrors ccerr) {
		JC3ApiC3Rspn res = new JC3ApiC3Rspn();
		res.fillWithInternalError(ccerr);
		return res;
	}

	/**
	 * clear() runs first so that nothing from earlier content survives. For a non-null ccerr,
	 * error 1000 marks an internal error, and the agent error number goes in the response code,
	 * which is where getStrError's case 1000 looks it up. With null, the frame is only cleared, so
	 * the error field holds whatever clear() leaves.
	 */
	public void fillWithInternalError(C3AgentErrors ccerr) {
		clear();
		if (ccerr != null) {
			setcC3ErrorInt(1000);
			setcResponseCodeInt(ccerr.getError());
		}
	}

	/**
	 * Delegates to getC3RspnName so that a subclass can rename the frame by overriding one
	 * protected method.
	 */
	@Override
	protected String getC3FrameName() {
		return getC3RspnName();
	}

	/**
	 * Delegates to getC3RspnSize, which a subclass can override in the same way.
	 */
	@Override
	protected int getC3FrameSize() {
		return getC3RspnSize();
	}

	/**
	 * Returns null rather than an empty array, so callers must check for null.
	 */
	@Override
	protected String[] getAllTagValuesFromExtension(String tagName) {
		// C3Rspn extension not supported
		return null;
	}

	/**
	 * Does nothing unless the logger is non-null and debug is on. The hex dump uses the buffer
	 * returned by pciMaskC3Rspn rather than getBuffer(). Ticket texts are shortened to 80 chars,
	 * while the inherited apdu_ and json_ are logged in full. The field-by-field dump comes last
	 * and walks values() in declaration order.
	 */
	@Override
	public void dumpToLog(Logger log) {
		if (log != null && log.isDebugEnabled()) {
			byte[] buf = JC3ApiUtils.pciMaskC3Rspn(this);
			log.debug(getC3FrameName() + " buffer (" + buf.length + " bytes):" + LogUtil.getBinaryToHexDump(buf, 0, buf.length));
			if (apdu_ != null) {
				log.debug(getC3FrameName() + " additional APDU (" + apdu_.length + " bytes):" + LogUtil.getBinaryToHexDump(apdu_, 0, apdu_.length));
			}
			if (json_ != null) {
				log.debug(getC3FrameName() + " additional JSON (" + json_.length() + " chars):" + LS + json_);
			}
			if (customerTicket_ != null) {
				// Math.min keeps substring in range for short tickets, but the label always reads
				// "80/"; a 30-char ticket logs as "80/30" followed by all 30 chars.
				log.debug(getC3FrameName() + " customer ticket (80/" + customerTicket_.length() + " chars):" + LS + customerTicket_.substring(0, Math.min(80, customerTicket_.length())) + " [ ... ]");
			}
			if (merchantTicket_ != null) {
				log.debug(getC3FrameName() + " merchant ticket (80/" + merchantTicket_.length() + " chars):" + LS + merchantTicket_.substring(0, Math.min(80, merchantTicket_.length())) + " [ ... ]");
			}
			logC3Fields(log, getC3RspnName(), JC3ApiC3RspnFields.values());
		}
	}

	/**
	 * Static form of getBuffer(); a null argument throws NullPointerException.
	 */
	public static byte[] toBuffer(JC3ApiC3Rspn c3Rspn) {
		return c3Rspn.getBuffer();
	}

	protected String getC3RspnName() {
		return "C3 response";
	}

	/**
	 * 512 matches the end of the last layout field, FFU, which starts at 439 and is 73 chars long
	 * (439 + 73 = 512).
	 */
	protected int getC3RspnSize() {
		return 512;
	}

	/**
	 * No extension map exists for this frame, so the result is null, never empty.
	 */
	@Override
	public Map<String, String[]> getExtendedTags() {
		// C3Rspn extension not supported
		return null;
	}


	/**
	 * The tag and value are dropped without error.
	 */
	@Override
	protected void setTagValueToExtension(String tagName, String value) {
		// C3Rspn extension not supported
	}

	/* C3Rspn optional additional data */

	protected String customerTicket_;
	/**
	 * Like customerTicket_, this lives outside the 512-byte buffer; it is reached only through its
	 * getter and setter, and dumpToLog prints just its first 80 chars.
	 */
	protected String merchantTicket_;

	public String getCustomerTicket() { return customerTicket_; }
	public void setCustomerTicket(String customerTicket) { customerTicket_ = customerTicket; }
	public String getMerchantTicket() { return merchantTicket_; }
	public void setMerchantTicket(String merchantTicket) { merchantTicket_ = merchantTicket; }

	/* C3Rspn accessors */

	public String getcAmount() { return getField(JC3ApiC3RspnFields.C3RSPN_FIELD_CAMOUNT); }
	public void setcAmount(String value) { setField(JC3ApiC3RspnFields.C3RSPN_FIELD_CAMOUNT, value); }
	/**
	 * Each plain accessor maps to exactly one layout constant, so changing a field's position
	 * means changing only its enum entry.
	 */
	public String getcCurrencyCode() { return getField(JC3ApiC3RspnFields.C3RSPN_FIELD_CCURRENCYCODE); }
	public void setcCurrencyCode(String value) { setField(JC3ApiC3RspnFields.C3RSPN_FIELD_CCURRENCYCODE, value); }
	/**
	 * The lookup runs on the raw field text; what comes back for an unknown code depends on
	 * findCodeNum.
	 */
	public C3Currencies getcCurrencyCodeEnum() { return C3Currencies.findCodeNum(getcCurrencyCode()); }
	/**
	 * A null enum leaves the field as it was, whereas setcCurrencyCode(null) passes null on to
	 * setField.
	 */
	public void setcCurrencyCodeEnum(C3Currencies enumVal) { if (enumVal != null) setcCurrencyCode(enumVal.getCurrencyCodeNum()); }
	public String getcAmount2() { return getField(JC3ApiC3RspnFields.C3RSPN_FIELD_CAMOUNT2); }
	public void setcAmount2(String value) { setField(JC3ApiC3RspnFields.C3RSPN_FIELD_CAMOUNT2, value); }
	public String getcCurrencyCode2() { return getField(JC3ApiC3RspnFields.C3RSPN_FIELD_CCURRENCYCODE2); }
	public void setcCurrencyCode2(String value) { setField(JC3ApiC3RspnFields.C3RSPN_FIELD_CCURRENCYCODE2, value); }
	public C3Currencies getcCurrencyCode2Enum() { return C3Currencies.findCodeNum(getcCurrencyCode2()); }
	public void setcCurrencyCode2Enum(C3Currencies enumVal) { if (enumVal != null) setcCurrencyCode2(enumVal.getCurrencyCodeNum()); }
	public String getcResponseCodeStr() { return getField(JC3ApiC3RspnFields.C3RSPN_FIELD_CRESPONSECODESTR); }
	/**
	 * Yields -1 when the text fails isN; otherwise Integer.parseInt turns numeric text such as
	 * "0017" into 17. A real value is never negative here, so -1 serves only as the marker for an
	 * unreadable value.
	 */
	public int getcResponseCodeInt() { return !JC3ApiUtils.isN(getcResponseCodeStr()) ? -1 : Integer.parseInt(getcResponseCodeStr()); }
	public void setcResponseCodeStr(String value) { setField(JC3ApiC3RspnFields.C3RSPN_FIELD_CRESPONSECODESTR, value); }
	/**
	 * formatN4 turns the int into the field text; fillWithInternalError writes agent error numbers
	 * this way.
	 */
	public void setcResponseCodeInt(int value) { setcResponseCodeStr(JC3ApiUtils.formatN4(value)); }
	public String getcC3ErrorStr() { return getField(JC3ApiC3RspnFields.C3RSPN_FIELD_CC3ERRORSTR); }
	/**
	 * Uses the same -1 marker; getStrError maps -1 to "System error", so an unreadable error field
	 * is reported as a system error.
	 */
	public int getcC3ErrorInt() { return !JC3ApiUtils.isN(getcC3ErrorStr()) ? -1 : Integer.parseInt(getcC3ErrorStr()); }
	public void setcC3ErrorStr(String value) { setField(JC3ApiC3RspnFields.C3RSPN_FIELD_CC3ERRORSTR, value); }
	public void setcC3ErrorInt(int value) { setcC3ErrorStr(JC3ApiUtils.formatN4(value)); }
	/**
	 * The prefix always shows both raw fields, and the switch on the parsed error code picks a
	 * label. Codes 0, 310 and 311 refine the label by response code. Example: error "0311" with
	 * response "0005" parses to 311 and 5, and the result is "C3 error [0311/0005] : Payment
	 * refused". An unlisted error code leaves error null, so only the prefix is returned.
	 */
	public String getStrError() { 
		String error = null;
		String msg = "C3 error [" + getcC3ErrorStr() + "/" + getcResponseCodeStr() + "]";
		switch (getcC3ErrorInt()) {
			/* Success */
			case 0:
				error = "success";
				// Only 6001 and 6002 add a note; any other response code under error 0 stays plain
				// "success".
				switch (getcResponseCodeInt()) {
					case 6001:
						error = "success" + " (Offline Token C3 returned to the till - could not verify against AXIS)";
						break;
					case 6002:
						error = "success" + " (Offline Token AXIS returned to the till - inconsistency with C3 detected)";
						break;
				}
				break;
			// Reached when getcC3ErrorInt finds non-numeric text.
			case -1:
				error = "System error";
				break;
			/* Internal errors */
			case 1000:
				// The response code carries the agent error number set by fillWithInternalError;
				// "unspecified" covers a number that findError does not know.
				C3AgentErrors ccerr = C3AgentErrors.findError(getcResponseCodeInt());
				error = (ccerr != null ? ccerr.getLabel() : "unspecified");
				break;
			/* Terminal errors */
			case 100:
				error = "Terminal timeout";
				break;
			case 101:
				error = "Cannot open serial port";
				break;
			case 102:
				error = "Terminal read error";
				break;
			case 103:
				error = "Terminal prototol error";
				break;
			/* AXIS errors */
			case 201:
				error = "AXIS server unreachable";
				break;
			case 202:
				error = "AXIS read error";
				break;
			case 203:
				error = "AXIS write error";
				break;
			case 204:
				error = "In progress";
				break;
			case 205:
				error = "AXIS bad response message";
				break;
			case 206:
				error = "NAK from AXIS";
				break;
			case 207:
				error = "AXIS timeout error";
				break;
			case 208:
				error = "AXIS application not running";
				break;
			/* File access errors */
			case 300:
				error = "Application context file opening failed";
				break;
			case 301:
				error = "Application context file reading failed";
				break;
			case 302:
				error = "Application context file writing failed";
				break;
			case 303:
				error = "Impossible to get BIN table";
				break;
			case 304:
				error = "Impossible to set BIN table";
				break;
			/* Transaction errors */
			case 310:
				// Only response code 17, or a non-numeric response code (-1), gets a label; any
				// other value returns the bare prefix.
				int rspCode = getcResponseCodeInt();
				if (rspCode == -1 || rspCode == 17) error = "Aborted by POS or terminal";
				break;
			case 311:
				// Several response codes share labels: 15 and 3002 both give "Unknown BIN", 33 and
				// 1030 "Card expired", 24 and 1007 "Currency not supported". Unlisted codes leave
				// error null.
				switch (getcResponseCodeInt()) {
					case 0:
					case 8:
						error = "Payment refused (but accepted by host)";
						break;
					case 1:
					case 2:
					case 3:
						error = "Voice referral";
						break;
					case 4:
					case 5:
						error = "Payment refused";
						break;
					case 6:
						error = "Host not available";
						break;
					case 7:
						error = "Host communication error";
						break;
					case 11:
						error = "Payment refused (but accepted by host)";
						break;
					case 13:
						error = "Incorrect amount";
						break;
					case 14:
						error = "Operation impossible";
						break;
					case 15:
						error = "Unknown BIN";
						break;
					case 16:
						error = "TPV number unknown";
						break;
					case 18:
						error = "Application not initialized";
						break;
					case 20:
						error = "Application not active";
						break;
					case 21:
						error = "Transaction memory full";
						break;
					case 23:
						error = "Cheque session already used";
						break;
					case 24:
						error = "Currency not supported";
						break;
					case 30:
						error = "Format error";
						break;
					case 31:
						error = "Declined";
						break;
					case 33:
						error = "Card expired";
						break;
					case 70:
						error = "Host communication error";
						break;
					case 76:
						error = "Initial transaction not found";
						break;
					case 80:
						error = "Cashback transaction declined in offline mode";
						break;
					case 81:
						error = "Saveback transaction declined in offline mode";
						break;
					case 82:
						error = "Amount in Y different than amount in X";
						break;
					case 87:
						error = "Terminal locked in maintenance mode";
						break;
					case 1000:
						error = "Ciphering error (Offline Token key absent, ...)";
						break;
					case 1005:
						// Distinct from codes 1 to 3 ("Voice referral"); only this pair with error
						// 311 sets isVoiceReferralRequested.
						error = "Voice referral requested";
						break;
					case 1006:
						error = "Magstripe fallback not allowed";
						break;
					case 1007:
						error = "Currency not supported";
						break;
					case 1008:
						error = "Initial transaction not found";
						break;
					case 1030:
						error = "Card expired";
						break;
					case 2006:
						error = "Amount too low";
						break;
					case 2008:
						error = "Amount too high";
						break;
					case 2010:
						error = "Card present in reader";
						break;
					case 3001:
						error = "Declined BIN";
						break;
					case 3002:
						error = "Unknown BIN";
						break;
				}
				break;
			case 313:
				error = "No tender";
				break;
			case 314:
				error = "Magnetic stripe has wrong format";
				break;
			/* Cheque and card errors */
			case 110:
				error = "Card unreadable";
				break;
			case 112:
				error = "Cheque paper jam";
				break;
			case 113:
				error = "Card mute";
				break;
			case 121:
				error = "No cheque reader";
				break;
			case 122:
				error = "Cheque read error";
				break;
			/* Other errors */
			case 128:
				error = "Unknown or invalid command";
				break;
			case 130:
				error = "Serial number not authorized";
				break;
			case 190:
				error = "Terminal swap detected";
				break;
			case 199:
				error = "Parameter unknown / not authorized";
				break;
			case 320:
				error = "Lost/stolen/invalid card, please capture";
				break;
			case 900:
				error = "c3config file not found";
				break;
		}
		// A null label means no case matched, so the caller still sees both raw codes in the
		// prefix.
		return error != null ? (msg + " : " + error) : msg;
	}
	public boolean isVoiceReferralRequested() { 
		// True only for error 311 together with response 1005; codes 1, 2 and 3 also carry the
		// "Voice referral" label under 311 but give false here.
		return getcC3ErrorInt() == 311 && getcResponseCodeInt() == 1005;
	}
	public String getcTicketAvailable() { return getField(JC3ApiC3RspnFields.C3RSPN_FIELD_CTICKETAVAILABLE); }
	/**
	 * Only the exact text "1" counts; "0", a space or any other text gives false.
	 */
	public boolean isTicketAvailable() { return getcTicketAvailable().equals("1"); }
	public void setcTicketAvailable(String value) { setField(JC3ApiC3RspnFields.C3RSPN_FIELD_CTICKETAVAILABLE, value); }
	/**
	 * Writes "1" or "0", the two values isTicketAvailable tells apart.
	 */
	public void setcTicketAvailable(boolean value) { setcTicketAvailable((value ? "1" : "0")); }
	/**
	 * Removes the '?' padding that setcPan adds; stored "123456789012???????" comes back as
	 * "123456789012". Every trailing '?' is removed, and an empty field returns as it is.
	 */
	public String getcPan() {
		String ret = getField(JC3ApiC3RspnFields.C3RSPN_FIELD_CPAN);
		while (ret.endsWith("?")) {
			ret = ret.substring(0, ret.length() - 1);
		}
		return ret;
	}
	/**
	 * Null leaves the field unchanged. Shorter values are padded with '?' up to the 19-char field
	 * length, so "123456789012" gains 7 '?'. A value longer than 19 is not cut here and goes to
	 * setField as is.
	 */
	public void setcPan(String value) {
		if (value == null) return;
		StringBuilder pan = new StringBuilder(value);
		while (pan.length() < 19) pan.append("?");
		setField(JC3ApiC3RspnFields.C3RSPN_FIELD_CPAN, pan.toString());
	}
	public String getcNumAuto() { return getField(JC3ApiC3RspnFields.C3RSPN_FIELD_CNUMAUTO); }
	public void setcNumAuto(String value) { setField(JC3ApiC3RspnFields.C3RSPN_FIELD_CNUMAUTO, value); }
	public String getcSignatureDemande() { return getField(JC3ApiC3RspnFields.C3RSPN_FIELD_CSIGNATUREDEMANDE); }
	public void setcSignatureDemande(String value) { setField(JC3ApiC3RspnFields.C3RSPN_FIELD_CSIGNATUREDEMANDE, value); }
	public String getcTermNum() { return getField(JC3ApiC3RspnFields.C3RSPN_FIELD_CTERMNUM); }
	public void setcTermNum(String value) { setField(JC3ApiC3RspnFields.C3RSPN_FIELD_CTERMNUM, value); }
	public String getcTypeMedia() { return getField(JC3ApiC3RspnFields.C3RSPN_FIELD_CTYPEMEDIA); }
	public void setcTypeMedia(String value) { setField(JC3ApiC3RspnFields.C3RSPN_FIELD_CTYPEMEDIA, value); }
	public String getcIso2() { return getField(JC3ApiC3RspnFields.C3RSPN_FIELD_CISO2); }
	/**
	 * Trims only the right side; leading characters are kept.
	 */
	public String getcIso2TrimRight() { return JC3ApiUtils.trimRight(getcIso2()); }
	/**
	 * Reads the cIso2 field, since the layout has no separate version field; the result is the
	 * same as getcIso2TrimRight.
	 */
	public String getcC3Version() { return getcIso2TrimRight(); }
	public void setcIso2(String value) { setField(JC3ApiC3RspnFields.C3RSPN_FIELD_CISO2, value); }
	public String getcCmc7() { return getField(JC3ApiC3RspnFields.C3RSPN_FIELD_CCMC7); }
	public void setcCmc7(String value) { setField(JC3ApiC3RspnFields.C3RSPN_FIELD_CCMC7, value); }
	public String getcCardType() { return getField(JC3ApiC3RspnFields.C3RSPN_FIELD_CCARDTYPE); }
	public void setcCardType(String value) { setField(JC3ApiC3RspnFields.C3RSPN_FIELD_CCARDTYPE, value); }
	public C3CardTypes getcCardTypeEnum() { return C3CardTypes.findType(getcCardType()); }
	public void setcCardTypeEnum(C3CardTypes enumVal) { if (enumVal != null) setcCardType(enumVal.getCardType()); }
	/**
	 * The sub-type lookup takes both card type and cSSCarte, so the same cSSCarte can mean ONEY
	 * under one card type and not under another.
	 */
	public boolean isAccordDebitCard() { return getcSSCarteEnum() == C3CardSubTypes.C3_CARDSUBTYPE_ONEY; }
	/**
	 * CNS and CNX always count. EMV, SSC and CPA count when cSSCarte is non-empty and is neither
	 * "0" nor "1"; for example, EMV with "2" gives true and with "1" gives false. MVO and PAS
	 * count only when cSSCarte maps to one of the five listed vouchers. Any other type gives
	 * false.
	 */
	public boolean isElectronicMealVoucherCard() {
		C3CardTypes type = getcCardTypeEnum();
		// Check <cSSCarte> for EMV, SSC and CPA cards
		if (type == C3CardTypes.C3_CARDTYPE_CNS || type == C3CardTypes.C3_CARDTYPE_CNX) return true;
		else if ((type == C3CardTypes.C3_CARDTYPE_EMV) || (type == C3CardTypes.C3_CARDTYPE_SSC) || (type == C3CardTypes.C3_CARDTYPE_CPA)) {
			String cSSCarte = getcSSCarte();
			return JC3ApiUtils.c3FieldNotEmpty(cSSCarte) && !cSSCarte.equals("0") && !cSSCarte.equals("1");
		} else if ((type == C3CardTypes.C3_CARDTYPE_MVO) || (type == C3CardTypes.C3_CARDTYPE_PAS)) {
			String cSSCarte = getcSSCarte();
			if (!JC3ApiUtils.c3FieldNotEmpty(cSSCarte)) return false;
			C3MealVouchers mealVoucher = C3MealVouchers.findMealVoucher(cSSCarte);
			/* Check for known meal vouchers */
			return mealVoucher == C3MealVouchers.C3_MEALVOUCHER_EDENRED
				|| mealVoucher == C3MealVouchers.C3_MEALVOUCHER_SODEXO
				|| mealVoucher == C3MealVouchers.C3_MEALVOUCHER_MONIZZE
				|| mealVoucher == C3MealVouchers.C3_MEALVOUCHER_CALLIO
				|| mealVoucher == C3MealVouchers.C3_MEALVOUCHER_GASTRO;
		} else return false;
	}
	public String getcSSCarte() { return getField(JC3ApiC3RspnFields.C3RSPN_FIELD_CSSCARTE); }
	public void setcSSCarte(String value) { setField(JC3ApiC3RspnFields.C3RSPN_FIELD_CSSCARTE, value); }
	/**
	 * Passes the card type along because sub-type codes are looked up per card type.
	 */
	public C3CardSubTypes getcSSCarteEnum() { return C3CardSubTypes.findCardSubType(getcCardType(), getcSSCarte()); }
	public String getcTimeLoc() { return getField(JC3ApiC3RspnFields.C3RSPN_FIELD_CTIMELOC); }
	public void setcTimeLoc(String value) { setField(JC3ApiC3RspnFields.C3RSPN_FIELD_CTIMELOC, value); }
	public String getcDateFinValidite() { return getField(JC3ApiC3RspnFields.C3RSPN_FIELD_CDATEFINVAL); }
	public void setcDateFinValidite(String value) { setField(JC3ApiC3RspnFields.C3RSPN_FIELD_CDATEFINVAL, value); }
	public String getcCodeService() { return getField(JC3ApiC3RspnFields.C3RSPN_FIELD_CCODESERVICE); }
	public void setcCodeService(String value) { setField(JC3ApiC3RspnFields.C3RSPN_FIELD_CCODESERVICE, value); }
	public String getcTypeForcage() { return getField(JC3ApiC3RspnFields.C3RSPN_FIELD_CTYPEFORCAGE); }
	public void setcTypeForcage(String value) { setField(JC3ApiC3RspnFields.C3RSPN_FIELD_CTYPEFORCAGE, value); }
	public C3TransactionConditions getcTypeForcageEnum() { return C3TransactionConditions.findCondition(getcTypeForcage()); }
	public void setcTypeForcageEnum(C3TransactionConditions enumVal) { if (enumVal != null) setcTypeForcage(enumVal.getTransactionCondition()); }
	public String getcTenderIdent() { return getField(JC3ApiC3RspnFields.C3RSPN_FIELD_CTENDERIDENT); }
	public void setcTenderIdent(String value) { setField(JC3ApiC3RspnFields.C3RSPN_FIELD_CTENDERIDENT, value); }
	public String getcCertificatVA() { return getField(JC3ApiC3RspnFields.C3RSPN_FIELD_CCERTIFICATVA); }
	public void setcCertificatVA(String value) { setField(JC3ApiC3RspnFields.C3RSPN_FIELD_CCERTIFICATVA, value); }
	public String getcDateTrns() { return getField(JC3ApiC3RspnFields.C3RSPN_FIELD_CDATETRNS); }
	public void setcDateTrns(String value) { setField(JC3ApiC3RspnFields.C3RSPN_FIELD_CDATETRNS, value); }
	public String getcHeureTrns() { return getField(JC3ApiC3RspnFields.C3RSPN_FIELD_CHEURETRNS); }
	public void setcHeureTrns(String value) { setField(JC3ApiC3RspnFields.C3RSPN_FIELD_CHEURETRNS, value); }
	public String getcPisteK() { return getField(JC3ApiC3RspnFields.C3RSPN_FIELD_CPISTEK); }
	public void setcPisteK(String value) { setField(JC3ApiC3RspnFields.C3RSPN_FIELD_CPISTEK, value); }
	public String getcDepassPuce() { return getField(JC3ApiC3RspnFields.C3RSPN_FIELD_CDEPASSPUCE); }
	public void setcDepassPuce(String value) { setField(JC3ApiC3RspnFields.C3RSPN_FIELD_CDEPASSPUCE, value); }
	public String getcIncidentCam() { return getField(JC3ApiC3RspnFields.C3RSPN_FIELD_CINCIDENTCAM); }
	public void setcIncidentCam(String value) { setField(JC3ApiC3RspnFields.C3RSPN_FIELD_CINCIDENTCAM, value); }
	public String getcCondSaisie()  { return getField(JC3ApiC3RspnFields.C3RSPN_FIELD_CCONDSAISIE); }
	public void setcCondSaisie(String value) { setField(JC3ApiC3RspnFields.C3RSPN_FIELD_CCONDSAISIE, value); }
	/**
	 * Reads the 2-char cEntryMode overlay, not the 3-char cCondSaisie, since the entry mode fills
	 * the first two chars of that field.
	 */
	public C3EntryModes getcCondSaisieEnumEntryMode()  { return C3EntryModes.findMode(getcEntryMode()); }
	/**
	 * Likewise reads the third char of cCondSaisie through the cAuthMethod overlay.
	 */
	public C3AuthenticationMethods getcCondSaisieEnumAuthenticationMethod()  { return C3AuthenticationMethods.findMethod(getcAuthMethod()); }
	/**
	 * Writes only when both enums are non-null, so cCondSaisie is never left half-updated by this
	 * call. The two writes fill offsets 198–199 and 200, which together make up cCondSaisie.
	 */
	public void setcCondSaisieEnum(C3EntryModes enumEntryMode, C3AuthenticationMethods enumAuthenticationMethod) { 
		if (enumEntryMode != null && enumAuthenticationMethod != null) {
			setcEntryMode(enumEntryMode.getEntryMode());
			setcAuthMethod(enumAuthenticationMethod.getAuthMethod());
		}
	}
	public String getcEntryMode()  { return getField(JC3ApiC3RspnFields.C3RSPN_FIELD_CENTRYMODE); }
	public void setcEntryMode(String value) { setField(JC3ApiC3RspnFields.C3RSPN_FIELD_CENTRYMODE, value); }
	public C3EntryModes getcEntryModeEnum()  { return C3EntryModes.findMode(getcEntryMode()); }
	public void setcEntryModeEnum(C3EntryModes enumVal) { if (enumVal != null) setcEntryMode(enumVal.getEntryMode()); }
	public String getcAuthMethod()  { return getField(JC3ApiC3RspnFields.C3RSPN_FIELD_CAUTHMETHOD); }
	public void setcAuthMethod(String value) { setField(JC3ApiC3RspnFields.C3RSPN_FIELD_CAUTHMETHOD, value); }
	public C3AuthenticationMethods getcAuthMethodEnum()  { return C3AuthenticationMethods.findMethod(getcAuthMethod()); }
	public void setcAuthMethodEnum(C3AuthenticationMethods enumVal) { if (enumVal != null) setcAuthMethod(enumVal.getAuthMethod()); }
	public String getcOptionChoisie() { return getField(JC3ApiC3RspnFields.C3RSPN_FIELD_COPTIONCHOISIE); }
	public void setcOptionChoisie(String value) { setField(JC3ApiC3RspnFields.C3RSPN_FIELD_COPTIONCHOISIE, value); }
	public String getcOptionLibelle() { return getField(JC3ApiC3RspnFields.C3RSPN_FIELD_COPTIONLIBELLE); }
	public void setcOptionLibelle(String value) { setField(JC3ApiC3RspnFields.C3RSPN_FIELD_COPTIONLIBELLE, value); }
	public String getcNumContexte() { return getField(JC3ApiC3RspnFields.C3RSPN_FIELD_CNUMCONTEXTE); }
	public void setcNumContexte(String value) { setField(JC3ApiC3RspnFields.C3RSPN_FIELD_CNUMCONTEXTE, value); }
	public String getcCodeRejet() { return getField(JC3ApiC3RspnFields.C3RSPN_FIELD_CCODEREJET); }
	public void setcCodeRejet(String value) { setField(JC3ApiC3RspnFields.C3RSPN_FIELD_CCODEREJET, value); }
	public String getcCAIEmetteur() { return getField(JC3ApiC3RspnFields.C3RSPN_FIELD_CCAIEMETTEUR); }
	public void setcCAIEmetteur(String value) { setField(JC3ApiC3RspnFields.C3RSPN_FIELD_CCAIEMETTEUR, value); }
	public String getcCAIAuto() { return getField(JC3ApiC3RspnFields.C3RSPN_FIELD_CCAIAUTO); }
	public void setcCAIAuto(String value) { setField(JC3ApiC3RspnFields.C3RSPN_FIELD_CCAIAUTO, value); }
	public String getcTrnsNum() { return getField(JC3ApiC3RspnFields.C3RSPN_FIELD_CTRNSNUM); }
	public void setcTrnsNum(String value) { setField(JC3ApiC3RspnFields.C3RSPN_FIELD_CTRNSNUM, value); }
	public String getcNumFile() { return getField(JC3ApiC3RspnFields.C3RSPN_FIELD_CNUMFILE); }
	public void setcNumFile(String value) { setField(JC3ApiC3RspnFields.C3RSPN_FIELD_CNUMFILE, value); }
	public String getcUserData1() { return getField(JC3ApiC3RspnFields.C3RSPN_FIELD_CUSERDATA1); }
	public void setcUserData1(String value) { setField(JC3ApiC3RspnFields.C3RSPN_FIELD_CUSERDATA1, value); }
	public String getcUserData2() { return getField(JC3ApiC3RspnFields.C3RSPN_FIELD_CUSERDATA2); }
	public void setcUserData2(String value) { setField(JC3ApiC3RspnFields.C3RSPN_FIELD_CUSERDATA2, value); }
	public String getcNumDossier() { return getField(JC3ApiC3RspnFields.C3RSPN_FIELD_CNUMDOSSIER); }
	public void setcNumDossier(String value) { setField(JC3ApiC3RspnFields.C3RSPN_FIELD_CNUMDOSSIER, value); }
	public String getcTypeFacture() { return getField(JC3ApiC3RspnFields.C3RSPN_FIELD_CTYPEFACTURE); }
	public void setcTypeFacture(String value) { setField(JC3ApiC3RspnFields.C3RSPN_FIELD_CTYPEFACTURE, value); }
	public C3FolderTypes getcTypeFactureEnum() { return C3FolderTypes.findType(getcTypeFacture()); }
	public void setcTypeFactureEnum(C3FolderTypes enumVal) { if (enumVal != null) setcTypeFacture(enumVal.getFolderType()); }
	public String getcAxis() { return getField(JC3ApiC3RspnFields.C3RSPN_FIELD_CAXIS); }
	public void setcAxis(String value) { setField(JC3ApiC3RspnFields.C3RSPN_FIELD_CAXIS, value); }
	public C3OnlineModes getcAxisEnum() { return C3OnlineModes.findMode(getcAxis()); }
	public void setcAxisEnum(C3OnlineModes enumVal) { if (enumVal != null) setcAxis(enumVal.getOnlineMode()); }
	public String getcNumFileV5() { return getField(JC3ApiC3RspnFields.C3RSPN_FIELD_CNUMFILEV5); }
	public void setcNumFileV5(String value) { setField(JC3ApiC3RspnFields.C3RSPN_FIELD_CNUMFILEV5, value); }

	/* FFU holds TLV-encoded tags */
	public String getFFU() { return getField(JC3ApiC3RspnFields.C3RSPN_FIELD_FFU); }
	public void setFFU(String value) { setField(JC3ApiC3RspnFields.C3RSPN_FIELD_FFU, value); }
	/**
	 * FFU is trimmed first; empty text returns null without calling getTag, because &&
	 * short-circuits. Otherwise the result is element 0 of getTag's array, or null when the tag is
	 * missing.
	 */
	public String getFFUTlvTag(JC3ApiC3Tags tag) { 
		String ffu = getFFU().trim();
		String[] valTLV = null;
		return ffu.length() > 0 && (valTLV = JC3ApiC3Tags.getTag(tag, ffu)) != null ? valTLV[0] : null;
	}
	public void setFFUTlvTag(JC3ApiC3Tags tag, String value) { 
		// Appends the encoded tag after the trimmed FFU and never replaces an earlier copy of the
		// same tag, so repeated sets add entries; reading then returns whatever getTag finds
		// first.
		setFFU(getFFU().trim() + JC3ApiC3Tags.setTag(tag, value));
	}
	/**
	 * These IPS accessors only pick the tag constant; all encoding and lookup happens in the two
	 * TLV helpers above.
	 */
	public String getFFUIpsSerialNumber() { return getFFUTlvTag(JC3ApiC3Tags.C3TAG_IPS_SERIAL_NUMBER); }
	public void setFFUIpsSerialNumber(String unencryptedPinPadSerialNumber) { setFFUTlvTag(JC3ApiC3Tags.C3TAG_IPS_SERIAL_NUMBER, unencryptedPinPadSerialNumber); }
	public String getFFUIpsDateTimeSale() { return getFFUTlvTag(JC3ApiC3Tags.C3TAG_IPS_DATE_TIME_SALE); }
	public void setFFUIpsDateTimeSale(String saleDateTimeTag) { setFFUTlvTag(JC3ApiC3Tags.C3TAG_IPS_DATE_TIME_SALE, saleDateTimeTag); }
	public String getFFUIpsDateTimeDownload() { return getFFUTlvTag(JC3ApiC3Tags.C3TAG_IPS_DATE_TIME_DOWNLOAD); }
	public void setFFUIpsDateTimeDownload(String downloadDateTimeTag) { setFFUTlvTag(JC3ApiC3Tags.C3TAG_IPS_DATE_TIME_DOWNLOAD, downloadDateTimeTag); }

	/* Decoding automation fields */
	
	// Offline transactions counts parsed from userData2 field
	public int[] offlineStatus() { return JC3ApiUtils.parseSendOfflineTransactionsResponse(getcUserData2()); }
	// Peripheral status decoded as integers in userData2 field
	public int[] peripheralsStatus() { return JC3ApiUtils.parsePeripheralsStatusResponseInt(getcUserData2()); }

	/* ***** Response buffer fields ***** */

	/**
	 * C3Rspn fields.
	 */
	protected static enum JC3ApiC3RspnFields implements JC3ApiC3Frame.JC3ApiC3FrameFields {
		/** Amount (12 digits). */
		C3RSPN_FIELD_CAMOUNT("cAmount", 0, 12, false, false),
		/** Amount currency code (3 digits). */
		C3RSPN_FIELD_CCURRENCYCODE("cCurrencyCode", 12, 3, false, true),
		/**
		 * Second amount, 12 chars from 15, right after the first currency code ends (12 + 3 = 15).
		 */
		C3RSPN_FIELD_CAMOUNT2("cAmount2", 15, 12, false, false),
		/**
		 * Ends at 29, and the response code starts at 30. Declaration order is not offset order:
		 * the error field at 34 is declared before the response code at 30, and the expiry date at
		 * 158 before cIso2 at 77. Only the offsets set the layout, while values() order sets the
		 * order of the log dump.
		 */
		C3RSPN_FIELD_CCURRENCYCODE2("cCurrencyCode2", 27, 3, false, true),
		/** C3 error (4 digits). */
		C3RSPN_FIELD_CC3ERRORSTR("cC3ErrorStr", 34, 4, false, false),
		/** C3 response code (4 digits). */
		C3RSPN_FIELD_CRESPONSECODESTR("cResponseCodeStr", 30, 4, false, false),
		/** Ticket available ? (1 digit) */
		C3RSPN_FIELD_CTICKETAVAILABLE("cTicketAvailable", 38, 1, false, false),
		/** Pan (up to 19 digits). */
		C3RSPN_FIELD_CPAN("cPan", 39, 19, true, false),
		/** Card expiration date (4 digits). */
		C3RSPN_FIELD_CDATEFINVAL("cDateFinValidite", 158, 4, true, false),
		/** Track2 equivalent data (38 digits). */
		C3RSPN_FIELD_CISO2("cIso2", 77, 38, true, false),
		/** Authorization number (9 digits). */
		C3RSPN_FIELD_CNUMAUTO("cNumAuto", 58, 9, false, false),
		/** Signature demande ? (1 digit). */
		C3RSPN_FIELD_CSIGNATUREDEMANDE("cSignatureDemande", 67, 1, false, false),
		/** Terminal number (8 digits). */
		C3RSPN_FIELD_CTERMNUM("cTermNum", 68, 8, false, false),
		/** Media type (1 digit). */
		C3RSPN_FIELD_CTYPEMEDIA("cTypeMedia", 76, 1, false, false),
		/** CMC7 (35 digits). */
		C3RSPN_FIELD_CCMC7("cCmc7", 115, 35, false, false),
		/** Payment card type code (1 digit). */
		C3RSPN_FIELD_CCARDTYPE("cCardType", 150, 1, false, true),
		/** Payment card sub-type code (1 digit). */
		C3RSPN_FIELD_CSSCARTE("cSSCarte", 151, 1, false, true),
		/** Local time (6 digits). */
		C3RSPN_FIELD_CTIMELOC("cTimeLoc", 152, 6, false, false),
		/**
		 * 3 chars from 162, right after cDateFinValidite (158 to 161).
		 */
		C3RSPN_FIELD_CCODESERVICE("cCodeService", 162, 3, false, false),
		/** Transaction condition type (1 digit). */
		C3RSPN_FIELD_CTYPEFORCAGE("cTypeForcage", 165, 1, false, true),
		/** Tender identifier (2 digits). */
		C3RSPN_FIELD_CTENDERIDENT("cTenderIdent", 166, 2, false, false),
		/** Certificate (13 digits). */
		C3RSPN_FIELD_CCERTIFICATVA("cCertificatVA", 168, 13, false, false),
		/** Date of host transaction (6 digits). */
		C3RSPN_FIELD_CDATETRNS("cDateTrns", 181, 6, false, false),
		/** Time of host transaction (6 digits). */
		C3RSPN_FIELD_CHEURETRNS("cHeureTrns", 187, 6, false, false),
		/** Piste K status (1 digit). */
		C3RSPN_FIELD_CPISTEK("cPisteK", 193, 1, false, false),
		/**
		 * One char at 194, between cPisteK (193) and cIncidentCam (195).
		 */
		C3RSPN_FIELD_CDEPASSPUCE("cDepassPuce", 194, 1, false, false),
		/** Chip incident (3 digits). */
		C3RSPN_FIELD_CINCIDENTCAM("cIncidentCam", 195, 3, false, false),
		/** Entry conditions, overlaid by entry mode and authentication method (3 digits). */
		C3RSPN_FIELD_CCONDSAISIE("cCondSaisie", 198, 3, false, false),
		/**
		 * Overlays cCondSaisie: same start, 198, with 2 chars, so writing it changes the first two
		 * chars of that field.
		 */
		C3RSPN_FIELD_CENTRYMODE("cEntryMode", 198, 2, false, true),
		/**
		 * Offset 200 is the third char of cCondSaisie, so this overlay and cEntryMode together
		 * cover it exactly.
		 */
		C3RSPN_FIELD_CAUTHMETHOD("cAuthMethod", 200, 1, false, true),
		/** Chosen option (8 digits). */
		C3RSPN_FIELD_COPTIONCHOISIE("cOptionChoisie", 201, 8, false, false),
		/** Option label/comment (16 digits). */
		C3RSPN_FIELD_COPTIONLIBELLE("cOptionLibelle", 209, 16, false, false),
		/** Context number (8 digits). */
		C3RSPN_FIELD_CNUMCONTEXTE("cNumContexte", 225, 8, false, false),
		/** Reject code (36 chars). */
		C3RSPN_FIELD_CCODEREJET("cCodeRejet", 233, 36, false, false),
		/** Issuer CAI (28 digits). */
		C3RSPN_FIELD_CCAIEMETTEUR("cCAIEmetteur", 269, 28, false, false),
		/** Authorization CAI (52 digits). */
		C3RSPN_FIELD_CCAIAUTO("cCAIAuto", 297, 52, false, false),
		/** Transaction number (4 digits). */
		C3RSPN_FIELD_CTRNSNUM("cTrnsNum", 349, 4, false, false),
		/** File number (2 digits). */
		C3RSPN_FIELD_CNUMFILE("cNumFile", 353, 2, false, false),
		/** User data (32 digits). */
		C3RSPN_FIELD_CUSERDATA1("cUserData1", 355, 32, false, false),
		/** User data (32 digits). */
		C3RSPN_FIELD_CUSERDATA2("cUserData2", 387, 32, false, false),
		/** Folder number (12 digits). */
		C3RSPN_FIELD_CNUMDOSSIER("cNumDossier", 419, 12, false, false),
		/** Folder type (1 digit). */
		C3RSPN_FIELD_CTYPEFACTURE("cTypeFacture", 431, 1, false, true),
		/** Online mode (1 digit). */
		C3RSPN_FIELD_CAXIS("cAxis", 432, 1, false, true),
		/** File number for V5 transaction (6 digits). */
		C3RSPN_FIELD_CNUMFILEV5("cNumFileV5", 433, 6, false, false),
		/** For future use (73 chars). */
		C3RSPN_FIELD_FFU("FFU", 439, 73, false, false);

		/**
		 * Only cPan, cDateFinValidite and cIso2 are flagged sensitive. The enum flag is set on
		 * exactly the fields that have an Enum accessor here (the two currency codes, card type,
		 * sub-type, condition type, entry mode, auth method, folder type and online mode);
		 * cCondSaisie, read through its overlays, stays false.
		 */
		private JC3ApiC3RspnFields(String fieldName, int fldOffset, int fldLength, boolean fldIsSensitive, boolean fldIsEnum) {
			name_ = fieldName;
			offset_ = fldOffset;
			length_ = fldLength;
			sensitive_ = fldIsSensitive;
			enum_ = fldIsEnum;
		}

		@Override
		public String getName() { return name_; }
		@Override
		public int getOffset() { return offset_; }
		@Override
		public int getLength() { return length_; }
		@Override
		public boolean isSensitive() { return sensitive_; }
		@Override
		public boolean isEnum() { return enum_; }

		/**
		 * These are assigned only in the constructor, so each constant's descriptor never changes
		 * after the enum is loaded.
		 */
		private String name_;
		private int offset_;
		private int length_;
		private boolean sensitive_;
		private boolean enum_;
	}
}
