// Stand-in for the app's transit web service, used by tests and the README's start run.
// No canned replies: every reply is computed from the data file and state kept in memory.
package bbsr.crut.mobus.stubs;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Map;

/** Decodes application/x-www-form-urlencoded text (POST bodies and query strings). */
final class Form {
    private Form() { }

    static void parseInto(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(decode(key), decode(value));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
