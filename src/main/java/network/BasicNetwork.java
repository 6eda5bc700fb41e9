/*
 * Runs a Volley request over an HTTP stack in a retry loop. Each attempt adds cache validation
 * headers, returns a not-modified response on 304, and otherwise reads the body through a shared
 * buffer pool. Any non-2xx status or I/O failure becomes a VolleyError handed to the retry step.
 * The loop ends only by returning a response or by an exception from that step.
 */
package network;

import android.os.SystemClock;

import com.android.volley.Network;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpResponse;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * A network performing requests over an {@link BaseHttpStack}.
 */
public class BasicNetwork implements Network {

    /**
     * Holds the same object as mHttpStack, typed as BaseHttpStack so performRequest can call it.
     */
    private final BaseHttpStack baseHttpStack;

    protected final HttpStack mHttpStack;

    protected final ByteArrayPool pool;

    /**
     * @param httpStack HTTP stack to be used
     */
    public BasicNetwork(BaseHttpStack httpStack) {
        this(httpStack, new ByteArrayPool(DEFAULT_POOL_SIZE));
    }

    /**
     * @param httpStack HTTP stack to be used
     * @param pool a buffer pool that improves GC performance in copy operations
     */
    public BasicNetwork(BaseHttpStack httpStack, ByteArrayPool pool) {
        baseHttpStack = httpStack;
        mHttpStack = httpStack;
        this.pool = pool;
    }

    @Override
    public NetworkResponse performRequest(Request request) throws VolleyError {
        // Taken once before the loop, so every elapsed time reported covers all earlier attempts,
        // not just the current one.
        long requestStart = SystemClock.elapsedRealtime();
        while (true) {
            // Reset on each attempt so a failure reports only this attempt's response and body.
            HttpResponse stackResponse = null;
            byte[] responseContents = null;
            List responseHeaders = Collections.emptyList();
            try {
                // Gather headers.
                Map additionalRequestHeaders =
                        HttpHeaderParser.createCacheHeaders(request.getCacheEntry());

                stackResponse = baseHttpStack.performRequest(request, additionalRequestHeaders);
                int statusCode = stackResponse.getStatusCode();

                responseHeaders = stackResponse.getHeaders();
                // Handle cache validation.
                if (statusCode == HttpURLConnection.HTTP_NOT_MODIFIED) {
                    // Returns before reading any body, since a 304 carries none to read.
                    return NetworkUtils.getNotModifiedNetworkResponse(
                            request, SystemClock.elapsedRealtime() - requestStart, responseHeaders);
                }

                InputStream inputStream = stackResponse.getContent();
                if (inputStream != null) {
                    responseContents =
                            NetworkUtils.readResponseBody(
                                    inputStream, stackResponse.getContentLength(), pool);
                } else {
                    // Add 0 byte response as a way of honestly representing a
                    // no-content request.
                    responseContents = new byte[0];
                }

                // if the request is slow, log it.
                long elapsed = SystemClock.elapsedRealtime() - requestStart;
                NetworkUtils.logSlowRequest(elapsed, request, responseContents, statusCode);

                // Statuses outside 200 to 299, redirects included, take the same catch path as
                // transport errors, with stackResponse and responseContents already set for the
                // error.
                if (statusCode < 200 || statusCode > 299) {
                    throw new IOException();
                }
                return new NetworkResponse(statusCode, responseContents, /* notModified= */
                        false, SystemClock.elapsedRealtime() - requestStart, responseHeaders);

            } catch (IOException e) {
                NetworkUtils.attemptRetryOnException(request,
                        NetworkUtils.toVolleyError(
                                request, e, requestStart, stackResponse, responseContents));
            }
        }
    }

    /**
     * Byte limit for the default pool; returned buffers longer than this are never kept.
     */
    private static final int DEFAULT_POOL_SIZE = 4096;
}
