// Stand-in for the app's transit web service, used by tests and the README's start run.
// No canned replies: every reply is computed from the data file and state kept in memory.
package bbsr.crut.mobus.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Locale;
import java.util.Map;

/** Route and station look-ups: route list, a route's stops, station search. */
public final class RouteMethods {
    private final TransitData data;

    public RouteMethods(TransitData data) { this.data = data; }

    public void register(Dispatcher d) {
        d.register("GetRouteListByStation_updown", this::routeList);
        d.register("GetStationListByRoute", this::stationsOfRoute);
        d.register("GetStationList", this::stationSearch);
        d.register("TermsCondition", this::terms);
    }

    /** The terms page, one paragraph per entry of the data file's terms. */
    String terms(Map<String, String> form) {
        StringBuilder page = new StringBuilder("<html><body><h2>Terms and Conditions</h2>");
        for (String term : data.terms()) page.append("<p>").append(term).append("</p>");
        return page.append("</body></html>").toString();
    }

    /** depotid "-1" = all routes; the data has no depots, so any other id matches none. A route without a number has no RouteNo. */
    String routeList(Map<String, String> form) {
        JsonArray out = new JsonArray();
        if (!"-1".equals(form.get("depotid"))) return out.toString();
        for (TransitData.Route r : data.routes()) {
            TransitData.Station from = data.station(r.stations.get(0));
            TransitData.Station to = data.station(r.stations.get(r.stations.size() - 1));
            JsonObject o = new JsonObject();
            if (r.no != null) o.addProperty("RouteNo", r.no);
            o.addProperty("RouteId", r.id);
            o.addProperty("RouteName", r.name);
            o.addProperty("fromStation", from.name);
            o.addProperty("toStation", to.name);
            o.addProperty("fromStationId", from.id);
            o.addProperty("toStationId", to.id);
            o.addProperty("routeTypeName", r.type);
            out.add(o);
        }
        return out.toString();
    }

    /** The route's stops in order, every value a string; unknown or non-numeric id gives []. */
    String stationsOfRoute(Map<String, String> form) {
        JsonArray out = new JsonArray();
        TransitData.Route r = data.route(Form.num(form.get("routeid")));
        if (r == null) return out.toString();
        for (int id : r.stations) {
            TransitData.Station s = data.station(id);
            JsonObject o = new JsonObject();
            o.addProperty("RouteId", String.valueOf(r.id));
            o.addProperty("RouteName", r.name);
            o.addProperty("StationId", String.valueOf(s.id));
            o.addProperty("StationName", s.name);
            o.addProperty("StationLat", s.lat);
            o.addProperty("StationLon", s.lon);
            out.add(o);
        }
        return out.toString();
    }

    /** Stations whose name contains stationName, ignoring case; empty text gives all. */
    String stationSearch(Map<String, String> form) {
        String text = form.containsKey("stationName") ? form.get("stationName").trim().toLowerCase(Locale.ROOT) : "";
        JsonArray out = new JsonArray();
        for (TransitData.Station s : data.stations()) {
            if (!s.name.toLowerCase(Locale.ROOT).contains(text)) continue;
            JsonObject o = new JsonObject();
            o.addProperty("StationId", s.id);
            o.addProperty("StationName", s.name);
            o.addProperty("StationLat", s.lat);
            o.addProperty("StationLon", s.lon);
            out.add(o);
        }
        return out.toString();
    }
}
