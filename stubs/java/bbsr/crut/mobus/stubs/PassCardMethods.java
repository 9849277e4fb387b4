// Stand-in for the app's transit web service, used by tests and the README's start run.
// No canned replies: every reply is computed from the data file and state kept in memory.
package bbsr.crut.mobus.stubs;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Pass cards: the look-up of a device's pass, authentication of a pass number for a device, and
 * the link that binds that device and activates the pass. Expiry is decided here, from the dates.
 */
public final class PassCardMethods {
    private final TransitData data;
    /** Pass number -> the device that authenticated it; a pass in activated is linked to it. */
    private final Map<String, String> devices = new HashMap<>();
    private final Set<String> activated = new HashSet<>();

    public PassCardMethods(TransitData data) {
        this.data = data;
        for (TransitData.CardPass p : data.cardPasses()) {
            if (p.device != null) {
                devices.put(p.passNo, p.device);
                activated.add(p.passNo);
            }
        }
    }

    public void register(Dispatcher d) {
        d.register("GetActivatedBookPass", this::lookup);
        d.register("AuthenticatePass", this::authenticate);
        d.register("LinkPass", this::link);
    }

    /** The unexpired pass authenticated by deviceid; none gives only an ErrorCode. */
    synchronized String lookup(Map<String, String> form) {
        for (TransitData.CardPass p : data.cardPasses()) {
            if (form.get("deviceid") != null && form.get("deviceid").equals(devices.get(p.passNo)) && !expired(p)) {
                return pass(p).toString();
            }
        }
        return code(404);
    }

    /** 404 unknown number, 202 expired, 201 already authenticated, else 200 and the device is recorded. */
    synchronized String authenticate(Map<String, String> form) {
        TransitData.CardPass p = find(form.get("passno"));
        if (p == null) return code(404);
        if (expired(p)) return code(202);
        if (devices.containsKey(p.passNo)) return code(201);
        devices.put(p.passNo, form.get("deviceid"));
        return code(200);
    }

    /** Activates the pass for the device that authenticated it and replies with the pass. */
    synchronized String link(Map<String, String> form) {
        TransitData.CardPass p = find(form.get("passno"));
        if (p == null || form.get("deviceid") == null || !form.get("deviceid").equals(devices.get(p.passNo))) return code(404);
        if (expired(p)) return code(202);
        activated.add(p.passNo);
        return pass(p).toString();
    }

    private JsonObject pass(TransitData.CardPass p) {
        JsonObject o = new JsonObject();
        o.addProperty("bIsAuthenticated", true);
        o.addProperty("bIsActivated", activated.contains(p.passNo));
        o.addProperty("strUniquePassId", p.passNo);
        o.addProperty("strBookPassId", p.bookPassId);
        o.addProperty("strFromDate", format(from(p)));
        o.addProperty("strToDate", format(to(p)));
        o.addProperty("intServiceType", p.serviceType);
        o.addProperty("intDays", p.days);
        o.addProperty("intPrice", p.price);
        o.addProperty("intPassConfigId", p.passConfigId);
        return o;
    }

    private TransitData.CardPass find(String passNo) {
        for (TransitData.CardPass p : data.cardPasses()) if (p.passNo.equals(passNo)) return p;
        return null;
    }

    private static Date from(TransitData.CardPass p) {
        return day(p.startDay, 0);
    }

    /** The last second of the pass's last day. */
    private static Date to(TransitData.CardPass p) {
        return day(p.startDay + p.days, -1);
    }

    /** Midnight the given number of days from today, moved by the given seconds. */
    private static Date day(int days, int seconds) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.DATE, days);
        c.add(Calendar.SECOND, seconds);
        return c.getTime();
    }

    private static boolean expired(TransitData.CardPass p) {
        return to(p).before(new Date());
    }

    private static String format(Date d) {
        return new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US).format(d);
    }

    private static String code(int errorCode) {
        JsonObject o = new JsonObject();
        o.addProperty("ErrorCode", errorCode);
        return o.toString();
    }
}
