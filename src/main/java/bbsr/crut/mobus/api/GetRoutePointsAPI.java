package bbsr.crut.mobus.api;

import java.util.LinkedList;

import bbsr.crut.mobus.api.been.RoutPointInfo;

/**
 * Only its listener is used: AllStopsScheduleListActivity keeps one, and nothing asks for route points.
 */
public class GetRoutePointsAPI {
    public interface RoutPointListioner {
        void onLoadRoutPointList(LinkedList<RoutPointInfo> routPointInfos);

        void onLoadFail();
    }
}
