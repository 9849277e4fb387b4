// Stand-in for the app's transit web service, used by tests and the README's start run.
// No canned replies: every reply is computed from the data file and state kept in memory.
package bbsr.crut.mobus.stubs;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Map;

/** Decodes application/x-www-form-urlencoded text (POST bodies and query strings) and the fields' values. */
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

    /** The whole number a field holds; -1 when it is missing or holds none. */
    static int num(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }

    /** A Base64 photo is kept in a file named from prefix; its address, or "" without a photo. */
    static String savePhoto(String prefix, String image) {
        if (image == null || image.isEmpty()) return "";
        try {
            File file = File.createTempFile(prefix, ".png");
            file.deleteOnExit();
            Files.write(file.toPath(), Base64.getMimeDecoder().decode(image));
            return file.toURI().toString();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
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
