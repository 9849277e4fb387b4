package bbsr.crut.mobus.api.been;

/**
 * The order the service made for a pass: its id, the payment page and the Razorpay order id.
 */
public class InsertPassDetails {
    private String ReturnURL;
    private String PassId;
    private String PGOrderID;

    public String getReturnURL() { return ReturnURL; }
    public String getPassId() { return PassId; }
    public String getPGOrderID() { return PGOrderID; }
}
