/*
 * Each constant's value is the string actually stored and read, and every value equals its
 * constant's name except for two. LANGUAGE stores under "IS_CHANGED" and NETWORK_IMAGE_BYTES under
 * "NETWORK_IMAGE_URL". Renaming a constant keeps saved data reachable, while changing a value
 * loses whatever was stored under the old string. Keys with similar meanings here have distinct
 * values, so each one keeps its own entry.
 */
package bbsr.crut.mobus.utils;

/**
 * This class contains all the shared preference keys for our app
 */

public class PreferenceKeys {
    public static final String SHOW_APP_INFO = "SHOW_APP_INFO";
    public static final String SOURCE_ID = "SOURCE_ID";
    public static final String DESTINATION_ID = "DESTINATION_ID";
    public static final String PASSNO = "PASSNO";
    public static final String ROUTENAME = "ROUTENAME";
    public static final String BUSNO = "BUSNO";
    public static final String STATIONNAME = "STATIONNAME";
    public static final String STATIONNAMEMARATHI = "STATIONNAMEMARATHI";
    public static final String ARRIVAL_TIME = "ARRIVAL_TIME";
    public static final String SOURCE_LAT = "SOURCE_LAT";
    public static final String SOURCE_LONT = "SOURCE_LONT";
    public static final String CURRENT_SEARCH_LAT = "CURRENT_SEARCH_LAT";
    public static final String CURRENT_SEARCH_LONG = "CURRENT_SEARCH_LONG";
    public static final String CURRENT_LOCATION_LAT = "CURRENT_LOCATION_LAT";
    public static final String CURRENT_LOCATION_LONG = "CURRENT_LOCATION_LONG";
    public static final String TEMP_LAT = "TEMP_LAT";
    public static final String TEMP_LONG = "TEMP_LONG";
    public static final String ACTIVATEQRCODE = "ACTIVATEQRCODE";
    public static final String JOURNEY_DATE = "JOURNEY_DATE";
    public static final String DESTINATION_NAME = "DESTINATION_NAME";
    public static final String SOURCE_NAME = "SOURCE_NAME";
    /**
     * The stored key is "IS_CHANGED", not "LANGUAGE"; code reading the raw string must use that
     * value.
     */
    public static final String LANGUAGE = "IS_CHANGED";
    public static final String TOKEN_INSERTED = "TOKEN_INSERTED";
    public static final String DEFAULT_LANGUAGE = "DEFAULT_LANGUAGE";

    public static final String IS_LOGIN = "IS_LOGIN";
    public static final String USER_FIRSTNAME = "USER_FIRSTNAME";
    public static final String USER_LASTNAME = "USER_LASTNAME";
    public static final String USER_MOBILE_NO = "USER_MOBILE_NO";
    public static final String USER_ID = "USER_ID";
    public static final String AUTH_TOKEN = "AUTH_TOKEN";
    public static final String USER_EMAIL = "USER_EMAIL";
    public static final String USER_PASSWORD = "USER_PASSWORD";
    public static final String USER_PROFILE_IMG = "USER_PROFILE_IMG";
    /**
     * Stored under "NETWORK_IMAGE_URL", so the constant name and the stored key differ.
     */
    public static final String NETWORK_IMAGE_BYTES = "NETWORK_IMAGE_URL";
    public static final String USER_GENDER = "USER_GENDER";
    public static final String USER_DOB = "USER_DOB";
    public static final String NETWORK_IMAGE_UPDATE_TIME = "NETWORK_IMAGE_UPDATE_TIME";
    public static final String SUGGETION_LIST_ARRAY = "SUGGETION_LIST_ARRAY";
    public static final String ALERT_MESSAGE = "ALERT_MESSAGE";
    public static final String FAV_SOURCE_ID = "FAV_SOURCE_ID";
    public static final String FAV_DESCINATION_ID = "FAV_DESCINATION_ID";
    /**
     * Spelled differently from ROUTE_ID, so the two constants address separate entries.
     */
    public static final String ROUGHT_ID = "ROUGHT_ID";
    public static final String DEFAULT_LOCATION = "DEFAULT_LOCATION";
    public static final String FILTER_BY_ROUTE = "FILTER_BY_ROUTE";
    public static final String CONTACT_LIST = "CONTACT_LIST";
    /**
     * Separate from ROUGHT_ID; a value written under one key is not seen through the other.
     */
    public static final String ROUTE_ID = "ROUTE_ID";
    public static final String PIN_CLICKED_LAT = "PIN_CLICKED_LAT";
    public static final String PIN_CLICKED_LONG = "PIN_CLICKED_LONG";
    public static final String SHOW_DRAG_ALERT = "SHOW_DRAG_ALERT";

}
