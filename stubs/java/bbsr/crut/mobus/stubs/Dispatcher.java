// Stand-in for the app's transit web service, used by tests and the README's start run.
// No canned replies: every reply is computed from the data file and state kept in memory.
package bbsr.crut.mobus.stubs;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/** Maps "/TransistService.asmx/<Method>" to the handler registered under that name. */
public final class Dispatcher implements HttpHandler {
    public static final String PREFIX = "/TransistService.asmx/";

    /** One web-service method: form fields in, reply text out. */
    public interface Method { String call(Map<String, String> form); }

    private final Map<String, Method> methods = new HashMap<>();

    public void register(String name, Method method) { methods.put(name, method); }

    /** The handler registered under the name, if any (a later one may wrap it). */
    public Method method(String name) { return methods.get(name); }

    /** The reply {ErrorCode, Message}; without a message, {ErrorCode} only. */
    static String code(int errorCode, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("ErrorCode", errorCode);
        if (message != null) o.addProperty("Message", message);
        return o.toString();
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Method method = path.startsWith(PREFIX) ? methods.get(path.substring(PREFIX.length())) : null;
            if (method == null) {
                reply(ex, 404, "Unknown method: " + path);
                return;
            }
            Map<String, String> form = new LinkedHashMap<>();
            Form.parseInto(ex.getRequestURI().getRawQuery(), form);
            Form.parseInto(readBody(ex.getRequestBody()), form);
            reply(ex, 200, method.call(form));
        } catch (RuntimeException e) {
            reply(ex, 500, "Stand-in error: " + e);
        } finally {
            ex.close();
        }
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void reply(HttpExchange ex, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", (status != 200 ? "text/plain" : text.startsWith("<") ? "text/html" : "application/json") + "; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(bytes); }
    }
}
