/*
 * Robolectric tests of BasicNetwork and ByteArrayPool, driven by QueuedStack, a fake BaseHttpStack
 * that answers each call from a queue and records the extra headers it was given. Each test queues
 * responses or IOExceptions, runs performRequest, and checks the NetworkResponse or VolleyError
 * that results. The DefaultRetryPolicy set by request(retries) fixes how many more attempts follow
 * a failure, so an emptied queue shows the number of calls made. A cache entry on the request
 * decides which conditional headers go out, and the last test checks how the pool reuses buffers
 * and trims them by total size.
 */
package network;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.ClientError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Header;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpResponse;
import com.android.volley.toolbox.StringRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class BasicNetworkTest {

    /** Answers each call with the next queued response, or throws the queued IOException. */
    private static class QueuedStack extends BaseHttpStack {
        /**
         * Holds HttpResponse or IOException objects; remove() throws NoSuchElementException if
         * more attempts are made than were queued, which fails the test.
         */
        final Deque<Object> answers = new ArrayDeque<>();
        /**
         * One map per attempt, in call order, so index 0 holds the first call's headers.
         */
        final List<Map> headersSent = new ArrayList<>();

        @Override
        public HttpResponse performRequest(Request request, Map additionalHeaders) throws IOException {
            headersSent.add(additionalHeaders);
            Object answer = answers.remove();
            if (answer instanceof IOException) {
                throw (IOException) answer;
            }
            return (HttpResponse) answer;
        }
    }

    private static HttpResponse response(int status, String body, Header... headers) {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        // The content length is the byte length of the UTF-8 body, so it matches what the stream
        // yields.
        return new HttpResponse(status, Arrays.asList(headers), bytes.length, new ByteArrayInputStream(bytes));
    }

    private static Request request(int retries) {
        Request request = new StringRequest(Request.Method.GET, "http://127.0.0.1/", r -> { }, e -> { });
        // A 1000 ms timeout, the given retry count, and a backoff multiplier of 1.
        request.setRetryPolicy(new DefaultRetryPolicy(1000, retries, 1f));
        return request;
    }

    /**
     * Returns the error that performRequest threw; fail throws if the request succeeds instead, so
     * the final return is never reached.
     */
    private static VolleyError failure(BasicNetwork network, Request request) {
        try {
            network.performRequest(request);
        } catch (VolleyError error) {
            return error;
        }
        fail("no error");
        return null;
    }

    @Test
    public void successReadsTheBodyThroughThePool() throws Exception {
        QueuedStack stack = new QueuedStack();
        stack.answers.add(response(200, "track=1", new Header("Content-Type", "text/plain")));
        ByteArrayPool pool = new ByteArrayPool(4096);

        NetworkResponse result = new BasicNetwork(stack, pool).performRequest(request(0));

        assertEquals(200, result.statusCode);
        assertEquals("track=1", new String(result.data, StandardCharsets.UTF_8));
        assertFalse(result.notModified);
        assertEquals("text/plain", result.headers.get("Content-Type"));
        // The request has no cache entry, so no conditional headers are sent. The next line
        // expects a 1-byte request to the pool to return a 1024-byte buffer, the one the body was
        // read into.
        assertEquals(Collections.emptyMap(), stack.headersSent.get(0));
        // the read buffer went back to the pool
        assertEquals(1024, pool.getBuffer(1).length);
    }

    @Test
    public void notModifiedAnswersWithTheCachedEntry() throws Exception {
        Cache.Entry entry = new Cache.Entry();
        entry.data = "cached".getBytes(StandardCharsets.UTF_8);
        entry.etag = "v1";
        // lastModified is in milliseconds, so 1000 is one second past the epoch, and that is the
        // time the If-Modified-Since header checked below carries.
        entry.lastModified = 1000L;
        entry.allResponseHeaders = Arrays.asList(new Header("ETag", "v1"), new Header("Server", "old"));
        Request request = request(0);
        request.setCacheEntry(entry);
        QueuedStack stack = new QueuedStack();
        // A 304 with an empty body: the data comes from the cache entry, and the headers merge so
        // the new Server value replaces the cached one while the cached ETag stays.
        stack.answers.add(response(304, "", new Header("Server", "new")));

        NetworkResponse result = new BasicNetwork(stack).performRequest(request);

        assertTrue(result.notModified);
        assertArrayEquals(entry.data, result.data);
        assertEquals("new", result.headers.get("Server"));
        assertEquals("v1", result.headers.get("ETag"));
        // The entry's etag is sent as If-None-Match.
        assertEquals("v1", stack.headersSent.get(0).get("If-None-Match"));
        assertEquals("Thu, 01 Jan 1970 00:00:01 GMT", stack.headersSent.get(0).get("If-Modified-Since"));
    }

    @Test
    public void errorStatusesAreRetriedThenReportedWithTheResponse() {
        QueuedStack stack = new QueuedStack();
        // With one retry allowed, two 503s use up both attempts; the error carries the second
        // response, and the empty queue shows there was no third call.
        stack.answers.add(response(503, "busy"));
        stack.answers.add(response(503, "still busy"));
        VolleyError error = failure(new BasicNetwork(stack), request(1));
        assertTrue(error instanceof ServerError);
        assertEquals(503, error.networkResponse.statusCode);
        assertEquals("still busy", new String(error.networkResponse.data, StandardCharsets.UTF_8));
        assertTrue(stack.answers.isEmpty());

        // Without retries, a 404 becomes ClientError and a 401 becomes AuthFailureError, each
        // using one queued answer.
        stack.answers.add(response(404, "missing"));
        assertTrue(failure(new BasicNetwork(stack), request(0)) instanceof ClientError);
        stack.answers.add(response(401, "who"));
        assertTrue(failure(new BasicNetwork(stack), request(0)) instanceof AuthFailureError);
    }

    @Test
    public void failuresWithoutAResponseAreRetriedThenReported() {
        QueuedStack stack = new QueuedStack();
        // The first attempt throws, and the one retry allowed by request(1) gets the 200, so no
        // error reaches the test.
        stack.answers.add(new IOException("refused"));
        stack.answers.add(response(200, "ok"));
        try {
            new BasicNetwork(stack).performRequest(request(1));
        } catch (VolleyError e) {
            fail("the retry should have succeeded: " + e);
        }

        // With no retries, a plain IOException ends as NoConnectionError and a
        // SocketTimeoutException ends as TimeoutError.
        stack.answers.add(new IOException("refused"));
        assertTrue(failure(new BasicNetwork(stack), request(0)) instanceof NoConnectionError);
        stack.answers.add(new SocketTimeoutException());
        assertTrue(failure(new BasicNetwork(stack), request(0)) instanceof TimeoutError);
    }

    @Test
    public void poolHandsOutTheSmallestFittingBufferAndTrimsTheOldest() {
        // The pool holds at most 100 bytes in total, and getBuffer hands out the smallest held
        // buffer at least as long as asked: 10 gets the 20-byte one and 30 gets the 60-byte one.
        ByteArrayPool pool = new ByteArrayPool(100);
        byte[] small = new byte[20];
        byte[] large = new byte[60];
        pool.returnBuffer(large);
        pool.returnBuffer(small);
        assertSame(small, pool.getBuffer(10));
        assertSame(large, pool.getBuffer(30));

        pool.returnBuffer(large);
        pool.returnBuffer(new byte[50]);   // 110 bytes held: the oldest, large, goes
        // So an ask for 40 gets the 50-byte buffer, and a second ask for 40 finds nothing that
        // fits and gets a new array of exactly 40.
        assertEquals(50, pool.getBuffer(40).length);
        assertEquals(40, pool.getBuffer(40).length);

        // a buffer over the whole limit is not kept
        byte[] tooBig = new byte[101];
        pool.returnBuffer(tooBig);
        // The identity check matters: a new 101-byte array would also pass a length check.
        assertFalse(tooBig == pool.getBuffer(101));
    }
}
