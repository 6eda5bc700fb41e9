/*
 * Helpers for one attempt of a Volley network request. A 304 reply is built from the cached entry.
 * Otherwise readResponseBody collects the body and logSlowRequest reports attempts over the
 * threshold. An IOException is mapped by toVolleyError to the matching error type, which
 * attemptRetryOnException passes to the request's retry policy: it either returns, so the caller
 * tries again, or rethrows to end the request.
 */
package network;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.ClientError;
import com.android.volley.Header;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RetryPolicy;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpResponse;

import android.os.SystemClock;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/** Steps of BasicNetwork.performRequest: 304 handling, body reading, logging and errors. */
class NetworkUtils {
    /**
     * Attempts whose lifetime exceeds 3000 ms are logged at debug level; faster ones are not.
     */
    private static final int SLOW_REQUEST_THRESHOLD_MS = 3000;

    /**
     * A 304 answers with the cached body, and with the cached headers that the new response
     * does not repeat.
     */
    static NetworkResponse getNotModifiedNetworkResponse(Request request, long requestDuration,
                                                         List<Header> responseHeaders) {
        Cache.Entry entry = request.getCacheEntry();
        // With no cache entry the 304 carries no body, only the new headers.
        if (entry == null) {
            return new NetworkResponse(HttpURLConnection.HTTP_NOT_MODIFIED, null, true, requestDuration,
                    responseHeaders);
        }
        // Case-insensitive, so "ETag" from the server hides a cached "etag". Example: new [Date],
        // cached [Date, Content-Type] gives [new Date, cached Content-Type].
        TreeSet<String> names = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        List<Header> combined = new ArrayList<>(responseHeaders);
        for (Header header : responseHeaders) {
            names.add(header.getName());
        }
        if (entry.allResponseHeaders != null) {
            for (Header header : entry.allResponseHeaders) {
                if (!names.contains(header.getName())) {
                    combined.add(header);
                }
            }
        }
        return new NetworkResponse(HttpURLConnection.HTTP_NOT_MODIFIED, entry.data, true, requestDuration,
                combined);
    }

    /** Reads the whole body through a buffer taken from the pool, and gives the buffer back. */
    static byte[] readResponseBody(InputStream in, int contentLength, ByteArrayPool pool)
            throws IOException {
        // Sized from contentLength with a floor of 256, so an unknown length such as -1 still
        // gives a 256-byte start.
        ByteArrayOutputStream out = new ByteArrayOutputStream(Math.max(contentLength, 256));
        // The body is copied in chunks the size of this pooled buffer until read returns -1.
        byte[] buffer = pool.getBuffer(1024);
        try {
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toByteArray();
        } finally {
            in.close();
            pool.returnBuffer(buffer);
        }
    }

    static void logSlowRequest(long requestLifetime, Request request, byte[] responseContents,
                               int statusCode) {
        if (requestLifetime > SLOW_REQUEST_THRESHOLD_MS) {
            // Size prints "null" when no body was read.
            VolleyLog.d("HTTP response for request=<%s> [lifetime=%d], [size=%s], [rc=%d], [retryCount=%s]",
                    request, requestLifetime,
                    responseContents != null ? responseContents.length : "null",
                    statusCode, request.getRetryPolicy().getCurrentRetryCount());
        }
    }

    /** The error that matches how the attempt failed; a response's error carries it. */
    static VolleyError toVolleyError(Request request, IOException exception, long requestStart,
                                     HttpResponse response, byte[] responseContents) {
        // No response means the connection never produced a status; socket timeouts become
        // TimeoutError, anything else NoConnectionError.
        if (response == null) {
            if (exception instanceof SocketTimeoutException) {
                return new TimeoutError();
            }
            return new NoConnectionError(exception);
        }
        // A status arrived but the body was not read, so there is nothing to build a
        // NetworkResponse from.
        if (responseContents == null) {
            return new NetworkError(exception);
        }
        int statusCode = response.getStatusCode();
        NetworkResponse networkResponse = new NetworkResponse(statusCode, responseContents, false,
                SystemClock.elapsedRealtime() - requestStart, response.getHeaders());
        // Checked before the 4xx range, which also holds 401 and 403; swapping the order would
        // turn both into ClientError.
        if (statusCode == HttpURLConnection.HTTP_UNAUTHORIZED
                || statusCode == HttpURLConnection.HTTP_FORBIDDEN) {
            return new AuthFailureError(networkResponse);
        }
        // Example: 404 gives ClientError; 503, or any status outside 400–499, falls through to
        // ServerError.
        if (statusCode >= 400 && statusCode <= 499) {
            return new ClientError(networkResponse);
        }
        return new ServerError(networkResponse);
    }

    /** Lets the request's retry policy decide; throws the error once the policy is spent. */
    static void attemptRetryOnException(Request request, VolleyError error) throws VolleyError {
        RetryPolicy retryPolicy = request.getRetryPolicy();
        // Read before retry, because the policy may change the timeout; the markers record the
        // timeout the failed attempt used.
        int oldTimeout = request.getTimeoutMs();
        try {
            retryPolicy.retry(error);
        } catch (VolleyError e) {
            request.addMarker(String.format("%s-timeout-giveup [timeout=%s]", error.getClass().getSimpleName(), oldTimeout));
            throw e;
        }
        request.addMarker(String.format("%s-retry [timeout=%s]", error.getClass().getSimpleName(), oldTimeout));
    }
}
