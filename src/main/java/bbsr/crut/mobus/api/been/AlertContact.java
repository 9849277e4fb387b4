package bbsr.crut.mobus.api.been;

/**
 * An emergency contact, as the stored contact list (JSON) holds it.
 */
public class AlertContact {
    private String name;
    private String number;

    public String getName() { return name; }
    public String getNumber() { return number; }
}
