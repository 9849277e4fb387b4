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

import bbsr.crut.mobus.api.been.FavorateInfo;

/**
 * Keeps the user's favourites in files of the app's own storage, as JSON lists.
 */
public class BusTripIO {
    private static final String FAVOURITE_ROUTES = "favourite_routes.json";
    private final Context context;

    private BusTripIO(Context context) {
        this.context = context.getApplicationContext();
    }

    public static BusTripIO getInstance(Context context) {
        return new BusTripIO(context);
    }

    /**
     * The position of the route among the favourites, or -1 when it is not one.
     */
    public int getAllFaourite(int routeId) {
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
        routes.add(info);
        writeList(FAVOURITE_ROUTES, routes);
    }

    public void removeFavouriteRoute(int routeId) {
        ArrayList<FavorateInfo> routes = readList(FAVOURITE_ROUTES, new TypeToken<ArrayList<FavorateInfo>>() {}.getType());
        int index = getAllFaourite(routeId);
        if (index != -1) {
            routes.remove(index);
            writeList(FAVOURITE_ROUTES, routes);
        }
    }

    private <T> ArrayList<T> readList(String name, Type type) {
        File file = new File(context.getFilesDir(), name);
        if (file.exists()) {
            try (Reader reader = new InputStreamReader(new FileInputStream(file), "UTF-8")) {
                ArrayList<T> list = new Gson().fromJson(reader, type);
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
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(new File(context.getFilesDir(), name)), "UTF-8")) {
            writer.write(new Gson().toJson(list));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
