/*
 * Collects the wallet checkout fields as Strings, each with a getter and a setter. Because the
 * class is Serializable, the whole object can be put into an Intent or Bundle. That only works
 * while every field stays serializable, and all of them are Strings.
 */
package bbsr.crut.mobus.api.been;

import java.io.Serializable;

/**
 * The wallet checkout fields from GetRSAApi, handed to the wallet screen as the "walletData" extra.
 */
public class WolletParametersInfo implements Serializable {
    /**
     * amount and currency are plain text, so their format is whatever the caller sets.
     */
    private String accessCode, merchantId, orderId, currency, vResponse, redirectUrl, cancelUrl, amount;

    public String getAccessCode() { return accessCode; }
    public void setAccessCode(String accessCode) { this.accessCode = accessCode; }
    public String getMerchantId() { return merchantId; }
    public void setMerchantId(String merchantId) { this.merchantId = merchantId; }
    public String getOrderId() { return orderId; }
    public void setOrderId(String orderId) { this.orderId = orderId; }
    public String getCurrency() { return currency; }
    public void setCurrency(String currency) { this.currency = currency; }
    /** The RSA public key (base64) the request is encrypted with. */
    public String getvResponse() { return vResponse; }
    /**
     * vResponse must be set before the request is built, since the request is encrypted with this
     * key.
     */
    public void setvResponse(String vResponse) { this.vResponse = vResponse; }
    public String getRedirectUrl() { return redirectUrl; }
    public void setRedirectUrl(String redirectUrl) { this.redirectUrl = redirectUrl; }
    public String getCancelUrl() { return cancelUrl; }
    public void setCancelUrl(String cancelUrl) { this.cancelUrl = cancelUrl; }
    public String getAmount() { return amount; }
    public void setAmount(String amount) { this.amount = amount; }
}
