package bbsr.crut.mobus.api.been;

/**
 * A point of a route's line; only named by GetRoutePointsAPI's listener.
 */
public class RoutPointInfo {
}
