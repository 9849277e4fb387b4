package bbsr.crut.mobus.api.been;

/**
 * A pass duration the service sells, as GetAllPassFrequencyType lists it.
 */
public class AllPassFrequencyType {
    private int intPassFrequencyID;
    private String strDuration;

    public int getIntPassFrequencyID() { return intPassFrequencyID; }
    public String getStrDuration() { return strDuration; }
}
