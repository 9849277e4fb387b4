/*
 * executeApiCall first resolves the target address, then post runs on a shared thread pool. post
 * form-encodes the fields, sends a POST and reads the whole body as UTF-8. The outcome is posted
 * to the main looper, where onSuccess gets the body or onFail gets the exception message. Each
 * instance's only state is its handler and application context; the pool is shared by all
 * instances.
 */
package bbsr.crut.mobus.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import bbsr.crut.mobus.utils.PreferenceUtil;

/**
 * Posts form fields to a method of the transit web service and hands the raw reply text back on the
 * main thread, with the request name it was given.
 */
public class ApiCallListener {
    /**
     * The address the code names. The setting SERVICE_URL, when present, takes its place.
     */
    public static final String DEFAULT_SERVICE_URL = "https://transit.example/TransistService.asmx/";
    public static final String SERVICE_URL = "SERVICE_URL";

    /**
     * A cached pool: each call takes an idle thread or a new one, so concurrent calls do not wait
     * on each other.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public ApiCallListener(Context context) {
        // Only the application context is kept, so a pending call holds no activity through this
        // field.
        this.context = context.getApplicationContext();
    }

    public interface ApiCallInterface {
        void onSuccess(String response, String requestName);

        void onFail(String response, String requestName);
    }

    /**
     * The address of one service method, under the configured service address.
     */
    public static String methodUrl(Context context, String method) {
        return PreferenceUtil.getPref(context).getString(SERVICE_URL, DEFAULT_SERVICE_URL) + method;
    }

    public void executeApiCall(final Map<String, String> params, String url, final String requestName,
                               final ApiCallInterface callInterface) {
        // Only addresses under DEFAULT_SERVICE_URL are rewritten: the part after that prefix is
        // taken as the method name and appended to the configured address. Any other full address
        // is used as given. The setting is read on the calling thread.
        final String target = url.startsWith(DEFAULT_SERVICE_URL)
                ? methodUrl(context, url.substring(DEFAULT_SERVICE_URL.length())) : url;
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                String reply;
                boolean ok;
                try {
                    reply = post(target, params);
                    ok = true;
                } catch (Exception e) {
                    // Any exception, including timeouts and the HTTP status error below, becomes
                    // onFail; String.valueOf turns a missing message into "null".
                    reply = String.valueOf(e.getMessage());
                    ok = false;
                }
                final String response = reply;
                final boolean success = ok;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (success) {
                            callInterface.onSuccess(response, requestName);
                        } else {
                            callInterface.onFail(response, requestName);
                        }
                    }
                });
            }
        });
    }

    private static String post(String url, Map<String, String> params) throws Exception {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // Fields are joined with '&' in the map's iteration order, with names and values
            // encoded as UTF-8 form data and null sent as empty. For example, deviceid "a b" gives
            // deviceid=a+b.
            if (body.length() > 0) {
                body.append('&');
            }
            body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Allows 15 s to connect and 30 s to read, both given in milliseconds; exceeding either
        // throws and the call fails.
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes("UTF-8"));
        }
        int code = connection.getResponseCode();
        // Any status other than 200 is a failure whose message is "HTTP " plus the code, for
        // example "HTTP 500".
        if (code != HttpURLConnection.HTTP_OK) {
            throw new IllegalStateException("HTTP " + code);
        }
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            return bytes.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
