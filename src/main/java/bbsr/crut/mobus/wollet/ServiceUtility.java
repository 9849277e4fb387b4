package bbsr.crut.mobus.wollet;

/**
 * Helpers for building the wallet request.
 */
public class ServiceUtility {

    /** The value, or "" for null. */
    public static Object chkNull(Object value) {
        return value == null ? "" : value;
    }

    /** "key=value&" for a present value, else "". */
    public static String addToPostParams(String key, String value) {
        return value == null ? "" : key + "=" + value + "&";
    }
}
