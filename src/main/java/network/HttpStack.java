/*
 * Implementations return the raw response or throw IOException when the request cannot complete.
 */
package network;

import com.android.volley.Request;
import com.android.volley.toolbox.HttpResponse;

import java.io.IOException;
import java.util.Map;

/** Performs one HTTP request for a Volley request, with the given extra headers. */
public interface HttpStack {
    HttpResponse performRequest(Request request, Map additionalHeaders) throws IOException;
}
