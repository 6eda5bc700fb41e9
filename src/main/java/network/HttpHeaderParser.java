/*
 * Turns a Volley Cache.Entry into conditional request headers, so the server may answer 304
 * instead of sending the body again. The etag becomes If-None-Match, and the lastModified time,
 * formatted as an HTTP date in GMT, becomes If-Modified-Since.
 */
package network;

import com.android.volley.Cache;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/** Builds the request headers that revalidate a cached response. */
public class HttpHeaderParser {

    /** No entry gives an empty map; otherwise its etag and last-modified time become conditions. */
    public static Map createCacheHeaders(Cache.Entry entry) {
        if (entry == null) {
            return Collections.emptyMap();
        }
        Map<String, String> headers = new HashMap<>();
        if (entry.etag != null) {
            headers.put("If-None-Match", entry.etag);
        }
        // Zero or less means the time is unknown, so no date condition is sent.
        if (entry.lastModified > 0) {
            // A new formatter per call, because SimpleDateFormat instances hold mutable state and
            // are not meant to be shared across threads.
            SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("GMT"));
            headers.put("If-Modified-Since", format.format(new Date(entry.lastModified)));
        }
        return headers;
    }
}
