/*
 * Stores three JSON lists in the app's files directory: favourite routes, favourite trips, and for
 * each trip the FavorateRouteInfo used to look it up again. Every call reads the whole file with
 * Gson, changes that in-memory list and writes the full list back, so nothing is cached between
 * calls. Trips and their lookup records sit in separate files matched only by position.
 * writeBusTripInfo and writeBusRouteId must therefore be called as a pair, in that order. A file
 * that is missing or cannot be read counts as an empty list.
 */
package bbsr.crut.mobus.constant.io;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Type;
import java.util.ArrayList;

import bbsr.crut.mobus.api.FavorateRouteInfo;
import bbsr.crut.mobus.api.been.BusTripInfo;
import bbsr.crut.mobus.api.been.FavorateInfo;

/**
 * Keeps the user's favourites in files of the app's own storage, as JSON lists.
 */
public class BusTripIO {
    /**
     * File names are relative to the directory returned by getFilesDir.
     */
    private static final String FAVOURITE_ROUTES = "favourite_routes.json";
    private static final String FAVOURITE_TRIPS = "favourite_trips.json";
    /** The FavorateRouteInfo of each favourite trip, in the same order. */
    private static final String FAVOURITE_TRIP_STOPS = "favourite_trip_stops.json";
    /**
     * Holds the application context, so keeping an instance does not keep an Activity alive.
     */
    private final Context context;

    private BusTripIO(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Each call returns a new instance; the only shared state is the files themselves.
     */
    public static BusTripIO getInstance(Context context) {
        return new BusTripIO(context);
    }

    /**
     * The position of the route among the favourites, or -1 when it is not one.
     */
    public int getAllFaourite(int routeId) {
        // The scan is linear and returns on the first match, so when an id appears twice the lower
        // index is returned.
        ArrayList<FavorateInfo> routes = readList(FAVOURITE_ROUTES, new TypeToken<ArrayList<FavorateInfo>>() {}.getType());
        for (int i = 0; i < routes.size(); i++) {
            if (routes.get(i).getRouteId() == routeId) {
                return i;
            }
        }
        return -1;
    }

    public void writeFavouriteRoutes(FavorateInfo info) {
        ArrayList<FavorateInfo> routes = readList(FAVOURITE_ROUTES, new TypeToken<ArrayList<FavorateInfo>>() {}.getType());
        // Appends without checking for an existing entry. Call getAllFaourite first if duplicates
        // must be avoided.
        routes.add(info);
        writeList(FAVOURITE_ROUTES, routes);
    }

    public void removeFavouriteRoute(int routeId) {
        ArrayList<FavorateInfo> routes = readList(FAVOURITE_ROUTES, new TypeToken<ArrayList<FavorateInfo>>() {}.getType());
        // getAllFaourite reads the same file again, and its index is then applied to the list
        // loaded just above.
        int index = getAllFaourite(routeId);
        // For an id that is not stored, nothing is written.
        if (index != -1) {
            routes.remove(index);
            writeList(FAVOURITE_ROUTES, routes);
        }
    }

    /**
     * The position of the trip among the favourite trips, or -1 when it is not one.
     */
    public int getAllreadyAvailable(BusTripInfo trip) {
        ArrayList<BusTripInfo> trips = getBusTripInfos();
        for (int i = 0; i < trips.size(); i++) {
            // Trips are matched by tripId using equals, so every stored trip needs a non-null id.
            if (trips.get(i).getTripId().equals(trip.getTripId())) {
                return i;
            }
        }
        return -1;
    }

    public ArrayList<BusTripInfo> getBusTripInfos() {
        return readList(FAVOURITE_TRIPS, new TypeToken<ArrayList<BusTripInfo>>() {}.getType());
    }

    public void writeBusTripInfo(BusTripInfo trip) {
        ArrayList<BusTripInfo> trips = getBusTripInfos();
        // The new trip's position lines up with the lookup file only if writeBusRouteId is called
        // next.
        trips.add(trip);
        writeList(FAVOURITE_TRIPS, trips);
    }

    /**
     * Where each favourite trip is looked for, by the trips' positions.
     */
    public ArrayList<FavorateRouteInfo> getBusRouteIds() {
        return readList(FAVOURITE_TRIP_STOPS, new TypeToken<ArrayList<FavorateRouteInfo>>() {}.getType());
    }

    /**
     * Stores where the trip just written is looked for.
     */
    public void writeBusRouteId(FavorateRouteInfo info) {
        ArrayList<FavorateRouteInfo> stops = getBusRouteIds();
        stops.add(info);
        writeList(FAVOURITE_TRIP_STOPS, stops);
    }

    private <T> ArrayList<T> readList(String name, Type type) {
        File file = new File(context.getFilesDir(), name);
        if (file.exists()) {
            // The try-with-resources block closes the stream even when parsing throws.
            try (Reader reader = new InputStreamReader(new FileInputStream(file), "UTF-8")) {
                ArrayList<T> list = new Gson().fromJson(reader, type);
                // Gson returns null for an empty file, so that case also falls through to an empty
                // list.
                if (list != null) {
                    return list;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return new ArrayList<>();
    }

    private void writeList(String name, ArrayList<?> list) {
        // FileOutputStream truncates the file on open, so the file is rewritten in full on every
        // call.
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(new File(context.getFilesDir(), name)), "UTF-8")) {
            writer.write(new Gson().toJson(list));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
