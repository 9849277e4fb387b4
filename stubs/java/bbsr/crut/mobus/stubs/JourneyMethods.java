// Stand-in for the app's transit web service, used by tests and the README's start run.
// No canned replies: every reply is computed from the data file and state kept in memory.
package bbsr.crut.mobus.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Journeys between two stops on TripMethods' timetable (trips run daily, so any date has the same),
 * and the alerts users set on their trips.
 */
public final class JourneyMethods {
    private final TransitData data;
    /** "userId/tripId" of each alert set. */
    private final Set<String> alerts = new HashSet<>();

    public JourneyMethods(TransitData data) { this.data = data; }

    public void register(Dispatcher d) {
        d.register("GetSourceDestinationIdWiseBuses", this::journeys);
        d.register("InsertMobileNotifyData", this::insertAlert);
    }

    /**
     * The journeys leaving the source at or after time ("H:m"), by departure: first the direct ones
     * (a trip passing both stops in order), RawIds 1, 2, ...; then the connected ones, each a pair
     * of rows with an odd RawId and the next: a trip not going on to the destination, and at one of
     * its later stops the earliest-arriving trip of a route that does, but not from the source,
     * leaving there no earlier than the first arrives. IsNotify "1" marks the user's alerts.
     */
    String journeys(Map<String, String> form) {
        final int src = Integer.parseInt(form.get("sourceId").trim());
        int dst = Integer.parseInt(form.get("destinationId").trim());
        String[] hm = form.get("time").split(":");
        int after = (Integer.parseInt(hm[0].trim()) * 60 + Integer.parseInt(hm[1].trim())) * 60;
        String user = form.get("userId");
        List<TransitData.Trip> trips = new ArrayList<>(data.trips());
        trips.sort(Comparator.comparingInt(t -> at(t, src)));
        JsonArray out = new JsonArray();
        for (TransitData.Trip t : trips) {
            if (at(t, src) >= after && direct(t, src, dst)) out.add(row("Direct", out.size() + 1, t, src, dst, user));
        }
        int raw = out.size() + 1 + out.size() % 2;
        for (TransitData.Trip t : trips) {
            if (at(t, src) < after || direct(t, src, dst)) continue;
            TransitData.Trip best = null;
            int change = 0;
            for (int k : data.route(t.routeId).stations) {
                if (at(t, k) <= at(t, src)) continue;
                for (TransitData.Trip u : data.trips()) {
                    if (at(u, k) >= at(t, k) && direct(u, k, dst) && !direct(u, src, dst)
                            && (best == null || at(u, dst) < at(best, dst))) {
                        best = u;
                        change = k;
                    }
                }
            }
            if (best == null) continue;
            out.add(row("Connected", raw, t, src, change, user));
            out.add(row("Connected", raw + 1, best, change, dst, user));
            raw += 2;
        }
        return out.toString();
    }

    /** "200" set; "201" the trip has left the source stop today; "202" the trip does not stop there. */
    String insertAlert(Map<String, String> form) {
        TransitData.Trip trip = data.trip(Form.num(form.get("tripId")));
        int at = trip == null ? -1 : at(trip, Integer.parseInt(form.get("sourceId").trim()));
        if (at < 0) return "202";
        if (at < data.now().toLocalTime().toSecondOfDay()) return "201";
        alerts.add(form.get("userId") + "/" + trip.id);
        return "200";
    }

    private JsonObject row(String type, int raw, TransitData.Trip t, int from, int to, String user) {
        JsonObject o = new JsonObject();
        o.addProperty("RouteType", type);
        o.addProperty("RawId", String.valueOf(raw));
        o.addProperty("TripId", String.valueOf(t.id));
        o.addProperty("RouteNo", data.route(t.routeId).no);
        o.addProperty("BusNo", t.busNo);
        o.addProperty("FromStation", data.station(from).name);
        o.addProperty("ToStation", data.station(to).name);
        o.addProperty("DepartureTime", TripMethods.hhmm(at(t, from)));
        o.addProperty("ArrivalTime", TripMethods.hhmm(at(t, to)));
        o.addProperty("IsNotify", alerts.contains(user + "/" + t.id) ? "1" : "0");
        return o;
    }

    /** Whether the trip passes from, then to. */
    private boolean direct(TransitData.Trip t, int from, int to) {
        return at(t, from) >= 0 && at(t, to) > at(t, from);
    }

    /** Seconds after midnight at which the trip is at the station; -1 off its route. */
    private int at(TransitData.Trip t, int station) {
        int i = data.route(t.routeId).stations.indexOf(station);
        return i < 0 ? -1 : TripMethods.at(t, i);
    }
}
