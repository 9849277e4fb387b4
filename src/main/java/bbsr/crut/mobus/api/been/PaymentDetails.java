/*
 * Holds one ticket of the user's history as twenty-one String fields with getters and no setters.
 * Values therefore arrive only through reflection-based filling or Java serialization. Because it
 * is Serializable, the whole object can be written out or put into a Bundle.
 */
package bbsr.crut.mobus.api.been;

import java.io.Serializable;

/**
 * One ticket of the user's history, as TicketHistoryApi reads it and the local table keeps it. All
 * values are kept as text; the field names are the reply's keys (inferred) and the table's columns.
 */
public class PaymentDetails implements Serializable {
    /**
     * Amounts, counts and flags such as totalFare, ticketQty, isExpired and bUsed stay as text.
     * Callers must parse them and must handle a null or empty value themselves.
     */
    private String intTransactionMobileID, fromStation, fromStationId, toStation, toStationId, ticketQty,
            ticketCategory, busType, totalFare, transactionDate, dtExpiryDate, transactionDate24, dtExpiryDate24,
            isExpired, bUsed, serviceTypeId, categoryWiseTransaction, routeNo, strPrefixTransactionType,
            strPassConfigID, strRFU;

    public String getIntTransactionMobileID() { return intTransactionMobileID; }
    public String getFromStation() { return fromStation; }
    public String getFromStationId() { return fromStationId; }
    public String getToStation() { return toStation; }
    public String getToStationId() { return toStationId; }
    public String getTicketQty() { return ticketQty; }
    public String getTicketCategory() { return ticketCategory; }
    public String getBusType() { return busType; }
    public String getTotalFare() { return totalFare; }
    public String getTransactionDate() { return transactionDate; }
    public String getDtExpiryDate() { return dtExpiryDate; }
    public String getTransactionDate24() { return transactionDate24; }
    public String getDtExpiryDate24() { return dtExpiryDate24; }
    /**
     * isExpired and bUsed are text flags, so they must be compared as strings rather than tested
     * as booleans.
     */
    public String getIsExpired() { return isExpired; }
    public String getbUsed() { return bUsed; }
    public String getServiceTypeId() { return serviceTypeId; }
    public String getCategoryWiseTransaction() { return categoryWiseTransaction; }
    public String getRouteNo() { return routeNo; }
    public String getStrPrefixTransactionType() { return strPrefixTransactionType; }
    public String getStrPassConfigID() { return strPassConfigID; }
    public String getStrRFU() { return strRFU; }
}
