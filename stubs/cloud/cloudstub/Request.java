// Part of the cloud server stand-in (stubs/cloud): one request to the stand-in cloud, with its
// parameters taken from the query string and from a form-urlencoded or multipart/form-data body
// (the app's okhttp multipart and UserMessageActivity's hand-written one alike), its uploaded
// files, its cookies and the session they name.
package cloudstub;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The constructor parses in order: query parameters, then cookies, then body parameters, which
 * replace query ones of the same name; multipart parts with a filename go to files, not params.
 */
final class Request {

    /** An uploaded file part. */
    static final class Part {
        final String filename;
        final String type;
        final byte[] bytes;

        Part(String filename, String type, byte[] bytes) {
            this.filename = filename;
            this.type = type;
            this.bytes = bytes;
        }
    }

    final String path;
    final Map<String, String> params = new HashMap<>();
    final Map<String, Part> files = new HashMap<>();
    final Map<String, String> cookies = new HashMap<>();
    /** The PHP-style session of this request; set by the server before a route runs. */
    CloudState.Session session;

    Request(HttpExchange ex) throws IOException {
        path = ex.getRequestURI().getPath();
        form(ex.getRequestURI().getRawQuery());
        List<String> cookieHeaders = ex.getRequestHeaders().get("Cookie");
        if (cookieHeaders != null) {
            for (String header : cookieHeaders) {
                for (String pair : header.split(";")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) {
                        cookies.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
                    }
                }
            }
        }
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type == null) {
            return;
        }
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
        if (type.startsWith("multipart/form-data") && boundary.find()) {
            multipart(body, boundary.group(1));
        } else if (type.startsWith("application/x-www-form-urlencoded")) {
            form(new String(body, StandardCharsets.ISO_8859_1));
        }
    }

    String param(String name) {
        return params.get(name);
    }

    /** The first of the names that has no value, or null when all are there. */
    String missing(String... names) {
        for (String name : names) {
            String value = params.get(name);
            if (value == null || value.isEmpty()) {
                return name;
            }
        }
        return null;
    }

    CloudState.Account user() {
        return session == null ? null : session.user;
    }

    private void form(String text) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private void multipart(byte[] body, String boundary) {
        byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blankLine = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        // The first delimiter has no CRLF before it.
        int pos = indexOf(body, Arrays.copyOfRange(delimiter, 2, delimiter.length), 0);
        while (pos >= 0) {
            // With boundary "b" the delimiter is CRLF--b, so start lands just past "--b": a
            // following "--" marks the closing delimiter, otherwise CRLF begins the next part's
            // headers.
            int start = pos + delimiter.length - 2;
            if (start + 1 >= body.length || (body[start] == '-' && body[start + 1] == '-')) {
                return;
            }
            start += 2;
            int end = indexOf(body, delimiter, start);
            // The search starts at start - 2 so that a part with no headers, whose blank line
            // begins at the CRLF just read, still matches, giving an empty head.
            int headEnd = indexOf(body, blankLine, start - 2);
            if (end < 0 || headEnd < 0 || headEnd > end) {
                return;
            }
            String head = new String(body, start, Math.max(0, headEnd - start), StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headEnd + blankLine.length, end);
            String name = attribute(head, "name");
            String filename = attribute(head, "filename");
            if (name != null && filename == null) {
                params.put(name, new String(content, StandardCharsets.UTF_8));
            } else if (name != null) {
                Matcher type = Pattern.compile("(?i)content-type:\\s*(\\S+)").matcher(head);
                files.put(name, new Part(filename, type.find() ? type.group(1) : null, content));
            }
            pos = end + 2;
        }
    }

    private static String attribute(String head, String name) {
        Matcher m = Pattern.compile("\\b" + name + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
