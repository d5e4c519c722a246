/*
 * Mutable holder that a terminal fills in during an operation and hands to listeners at the end:
 * outcome type, error label, kind of success, tickets, card data and a free-form extras map.
 * Fields are set one at a time through public fields and setters, so any of them may still be null
 * when read. toJSON exports a subset of them and writes JSON null for unset values.
 */
package fr.zalritia.tpe.operationResult;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

import fr.zalritia.tpe.CardType;
import fr.zalritia.tpe.PaymentDevice;
import fr.zalritia.tpe.utils.Utils;

/** Résultat d'une opération terminal : type, libellé d'erreur, tickets et données lues sur la carte. */
public class OperationResult {

    public enum Type {
        SUCCESS,
        ERROR,
        CANCEL
    }

    public Type type;
    public String errorLabel;
    public PaymentDevice.Operation.TypeSuccess typeSuccess;
    /**
     * LinkedHashMap keeps extras in insertion order, so toJSON lists them in the order they were
     * added. Adding an existing key replaces its value but keeps its original position.
     */
    private final Map<String, String> extras = new LinkedHashMap<>();
    private String ticketClient;
    private String ticketMerchant;
    private String numeroCarte;
    private String numeroFidelite;
    private String df71;
    private CardType cardType;
    private String gaxCode;

    public OperationResult() {
    }

    public OperationResult(Type type, String errorLabel) {
        this.type = type;
        this.errorLabel = errorLabel;
    }

    /**
     * Returns the field itself, so callers read and modify the live extras map.
     */
    public Map<String, String> getExtras() {
        return extras;
    }

    public void addExtra(String key, String value) {
        extras.put(key, value);
    }

    public String getTicketClient() {
        return ticketClient;
    }

    public void setTicketClient(String ticketClient) {
        this.ticketClient = ticketClient;
    }

    public String getTicketMerchant() {
        return ticketMerchant;
    }

    public void setTicketMerchant(String ticketMerchant) {
        this.ticketMerchant = ticketMerchant;
    }

    public String getNumeroCarte() {
        return numeroCarte;
    }

    public void setNumeroCarte(String numeroCarte) {
        this.numeroCarte = numeroCarte;
    }

    public String getNumeroFidelite() {
        return numeroFidelite;
    }

    public void setNumeroFidelite(String numeroFidelite) {
        this.numeroFidelite = numeroFidelite;
    }

    public String getDF71() {
        return df71;
    }

    public void setDF71(String df71) {
        this.df71 = df71;
    }

    public CardType getCardType() {
        return cardType;
    }

    public void setCardType(CardType cardType) {
        this.cardType = cardType;
    }

    public String getGaxCode() {
        return gaxCode;
    }

    public void setGaxCode(String gaxCode) {
        this.gaxCode = gaxCode;
    }

    /**
     * Exports type, success kind, error, both tickets, card number and extras; the fidelity
     * number, DF71, card type and GAX code are left out. Enums are written by name, and null
     * fields become JSON null through JSONUtils.put, so every listed key is always present.
     */
    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        Utils.JSONUtils.put(json, "type", type == null ? null : type.name());
        Utils.JSONUtils.put(json, "type_success", typeSuccess == null ? null : typeSuccess.name());
        Utils.JSONUtils.put(json, "error", errorLabel);
        Utils.JSONUtils.put(json, "ticket_client", ticketClient);
        Utils.JSONUtils.put(json, "ticket_commercant", ticketMerchant);
        Utils.JSONUtils.put(json, "numero_carte", numeroCarte);
        Utils.JSONUtils.put(json, "extras", new JSONObject(extras));
        return json;
    }
}
