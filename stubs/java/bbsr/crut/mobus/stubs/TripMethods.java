// Stand-in for the app's transit web service, used by tests and the README's start run.
// No canned replies: every reply is computed from the data file and state kept in memory.
package bbsr.crut.mobus.stubs;

import static bbsr.crut.mobus.stubs.Form.num;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The trips due at a stop and the progress of one trip, from the timetable and the stand-in's
 * time. A bus leaves each stop at its timetable time; a stop is covered once the bus has left it.
 */
public final class TripMethods {
    private final TransitData data;

    public TripMethods(TransitData data) { this.data = data; }

    public void register(Dispatcher d) {
        d.register("GetDepoWiseBusList", this::tripsAtStop);
        d.register("GetBusTrackDetail", this::tripStops);
        d.register("GetSourceDestinationWiseBusList", this::tripsBetween);
        d.register("GetStopSchedule", this::stopSchedule);
    }

    /**
     * The trips that have yet to leave the stop on the date, by their time there. Status: Running
     * once departed from the first stop, Assigned within 30 minutes of departure, Scheduled within
     * 2 hours, else (and on any later date) Yet To Confirm. None gives a Message.
     */
    String tripsAtStop(Map<String, String> form) {
        return tripsFrom(form.get("stationId"), null, form.get("journeyDate"), 0);
    }

    /** As tripsAtStop, for the trips that go on to the destination and leave the source at or after time ("hh:mm am|pm"). */
    String tripsBetween(Map<String, String> form) {
        String[] t = form.getOrDefault("time", "").trim().split("[: ]");
        int after;
        try {
            after = ((Integer.parseInt(t[0]) % 12 + (t[2].equalsIgnoreCase("pm") ? 12 : 0)) * 60 + Integer.parseInt(t[1])) * 60;
        } catch (RuntimeException e) {
            after = 0;
        }
        return tripsFrom(form.get("sourceId"), form.get("destinationId"), form.get("journeyDate"), after);
    }

    /** The route's times at the stop on the date that are yet to come: RouteId, RouteName, StationID, StationName, ArrivalTime. */
    String stopSchedule(Map<String, String> form) {
        JsonArray out = new JsonArray();
        TransitData.Station s = data.station(num(form.get("stationId")));
        int clock = clock(parseDate(form.get("dojDate")));
        for (TransitData.Trip t : data.trips()) {
            int i = s == null || t.routeId != num(form.get("routeId")) ? -1 : stopIndex(t, s.id);
            if (i < 0 || at(t, i) < clock) continue;
            JsonObject o = new JsonObject();
            o.addProperty("RouteId", String.valueOf(t.routeId));
            o.addProperty("RouteName", data.route(t.routeId).name);
            o.addProperty("StationID", String.valueOf(s.id));
            o.addProperty("StationName", s.name);
            o.addProperty("ArrivalTime", hhmm(at(t, i)));
            out.add(o);
        }
        return out.toString();
    }

    /** Seconds after midnight from which trips are still to come on the date: -1 after today, none (MAX) before or unreadable. */
    private int clock(LocalDate date) {
        LocalDateTime now = data.now();
        if (date == null || date.isBefore(now.toLocalDate())) return Integer.MAX_VALUE;
        return date.isAfter(now.toLocalDate()) ? -1 : now.toLocalTime().toSecondOfDay();
    }

    private String tripsFrom(String stationId, String destinationId, String journeyDate, int after) {
        final TransitData.Station station = data.station(num(stationId));
        int clock = clock(parseDate(journeyDate));
        List<TransitData.Trip> due = new ArrayList<>();
        if (station != null) {
            for (TransitData.Trip t : data.trips()) {
                int i = stopIndex(t, station.id);
                boolean goesOn = destinationId == null ? i >= 0 : data.route(t.routeId).runs(station.id, num(destinationId));
                if (goesOn && at(t, i) >= Math.max(clock, after)) due.add(t);
            }
        }
        if (due.isEmpty()) {
            JsonObject message = new JsonObject();
            message.addProperty("Message", "No bus is due at " + (station == null ? "this stop" : station.name) + " on " + journeyDate + ".");
            return message.toString();
        }
        due.sort(Comparator.comparingInt(t -> at(t, stopIndex(t, station.id))));
        JsonArray out = new JsonArray();
        for (TransitData.Trip t : due) {
            TransitData.Route r = data.route(t.routeId);
            int wait = at(t, 0) - clock;
            String status = clock < 0 || wait > 7200 ? "Yet To Confirm" : wait > 1800 ? "Scheduled" : wait > 0 ? "Assigned" : "Running";
            String[] bus = "Running".equals(status) ? position(t, clock) : new String[]{"", ""};
            JsonObject o = new JsonObject();
            o.addProperty("TripId", String.valueOf(t.id));
            o.addProperty("RouteId", r.id);
            o.addProperty("RouteNo", r.no);
            o.addProperty("RouteName", r.name);
            o.addProperty("BusNo", t.busNo);
            o.addProperty("BusRunningStatus", status);
            o.addProperty("ArrivalTime", hhmm(at(t, stopIndex(t, station.id))));
            o.addProperty("Lattitude", bus[0]);
            o.addProperty("Longitude", bus[1]);
            out.add(o);
        }
        return out.toString();
    }

    /**
     * Today's run of the trip, stop by stop, with its times and covered status (the last stop is
     * never left, so never covered). Every stop carries the bus's position, the stop it last
     * reached, and TripStatus: "0" before departure, "1" running, "2" once at the last stop.
     */
    String tripStops(Map<String, String> form) {
        JsonArray out = new JsonArray();
        TransitData.Trip t = data.trip(num(form.get("tripId")));
        if (t == null) return out.toString();
        List<Integer> stops = data.route(t.routeId).stations;
        int clock = data.now().toLocalTime().toSecondOfDay();
        int last = stops.size() - 1;
        String status = clock < at(t, 0) ? "0" : clock < at(t, last) ? "1" : "2";
        String[] bus = position(t, clock);
        String reached = data.station(stops.get(reachedIndex(t, clock))).name;
        for (int i = 0; i <= last; i++) {
            TransitData.Station s = data.station(stops.get(i));
            JsonObject o = new JsonObject();
            o.addProperty("StationId", String.valueOf(s.id));
            o.addProperty("LocationName", s.name);
            o.addProperty("Lat", s.lat);
            o.addProperty("Longi", s.lon);
            o.addProperty("ArrivalTime", hhmm(at(t, i)));
            o.addProperty("CoveredStatus", i < last && clock > at(t, i) ? "covered" : "notcovered");
            o.addProperty("CurrentLat", bus[0]);
            o.addProperty("CurrentLong", bus[1]);
            o.addProperty("CurrentLocationName", reached);
            o.addProperty("TripStatus", status);
            out.add(o);
        }
        return out.toString();
    }

    private int stopIndex(TransitData.Trip t, int stationId) {
        return data.route(t.routeId).stations.indexOf(stationId);
    }

    /** Seconds after midnight at which the trip is at its stop number i. */
    static int at(TransitData.Trip t, int i) {
        String[] hm = t.departure.split(":");
        return (Integer.parseInt(hm[0]) * 60 + Integer.parseInt(hm[1]) + i * t.minutesBetweenStops) * 60;
    }

    /** The last stop the bus has reached by then (the first before departure). */
    private int reachedIndex(TransitData.Trip t, int clock) {
        int last = data.route(t.routeId).stations.size() - 1;
        int k = 0;
        while (k < last && at(t, k + 1) <= clock) k++;
        return k;
    }

    /** The bus's latitude and longitude by then: on the straight line between two stops. */
    private String[] position(TransitData.Trip t, int clock) {
        List<Integer> stops = data.route(t.routeId).stations;
        int k = reachedIndex(t, clock);
        TransitData.Station a = data.station(stops.get(k));
        TransitData.Station b = data.station(stops.get(Math.min(k + 1, stops.size() - 1)));
        double f = Math.max(0, Math.min(1, (clock - at(t, k)) / (t.minutesBetweenStops * 60.0)));
        return new String[]{between(a.lat, b.lat, f), between(a.lon, b.lon, f)};
    }

    private static String between(String from, String to, double f) {
        double a = Double.parseDouble(from);
        return String.format(Locale.ROOT, "%.6f", a + (Double.parseDouble(to) - a) * f);
    }

    static String hhmm(int seconds) {
        return String.format(Locale.ROOT, "%02d:%02d", seconds / 3600, seconds / 60 % 60);
    }

    private static LocalDate parseDate(String s) {
        try {
            return LocalDate.parse(s == null ? "" : s.trim());
        } catch (RuntimeException e) {
            return null;
        }
    }
}
