// Stand-in for the app's transit web service, used by tests and the README's start run.
// No canned replies: every reply is computed from the data file and state kept in memory.
package bbsr.crut.mobus.stubs;

import static bbsr.crut.mobus.stubs.Dispatcher.code;

import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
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
    private static final DateTimeFormatter FULL = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss", Locale.US);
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

    /** The unexpired pass authenticated by deviceid; with none, the device is neither authenticated nor activated. */
    String lookup(Map<String, String> form) {
        for (TransitData.CardPass p : data.cardPasses()) {
            if (form.get("deviceid") != null && form.get("deviceid").equals(devices.get(p.passNo)) && !expired(p)) {
                return pass(p).toString();
            }
        }
        JsonObject none = new JsonObject();
        none.addProperty("bIsAuthenticated", false);
        none.addProperty("bIsActivated", false);
        none.addProperty("strUniquePassId", "");
        return none.toString();
    }

    /** 404 unknown number, 202 expired, 201 already authenticated, else 200 and the device is recorded. */
    String authenticate(Map<String, String> form) {
        TransitData.CardPass p = find(form.get("passno"));
        if (p == null) return code(404, null);
        if (expired(p)) return code(202, null);
        if (devices.containsKey(p.passNo)) return code(201, null);
        devices.put(p.passNo, form.get("deviceid"));
        return code(200, null);
    }

    /** Activates the pass for the device that authenticated it and replies with the pass. */
    String link(Map<String, String> form) {
        TransitData.CardPass p = find(form.get("passno"));
        if (p == null || form.get("deviceid") == null || !form.get("deviceid").equals(devices.get(p.passNo))) return code(404, null);
        if (expired(p)) return code(202, null);
        activated.add(p.passNo);
        return pass(p).toString();
    }

    private JsonObject pass(TransitData.CardPass p) {
        JsonObject o = new JsonObject();
        o.addProperty("bIsAuthenticated", true);
        o.addProperty("bIsActivated", activated.contains(p.passNo));
        o.addProperty("strUniquePassId", p.passNo);
        o.addProperty("strBookPassId", p.bookPassId);
        o.addProperty("strFromDate", FULL.format(day(p.startDay)));
        o.addProperty("strToDate", FULL.format(to(p)));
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

    /** Midnight the given number of days from the stand-in's today. */
    private LocalDateTime day(int days) {
        return data.now().toLocalDate().plusDays(days).atStartOfDay();
    }

    /** The last second of the pass's last day. */
    private LocalDateTime to(TransitData.CardPass p) {
        return day(p.startDay + p.days).minusSeconds(1);
    }

    private boolean expired(TransitData.CardPass p) {
        return to(p).isBefore(data.now());
    }
}
