/*
 * Abstract HTTP stack whose single method sends a Volley request with extra headers and returns
 * the raw response.
 */
package network;

import com.android.volley.Request;
import com.android.volley.toolbox.HttpResponse;

import java.io.IOException;
import java.util.Map;

/** An HTTP stack abstraction. */
public abstract class BaseHttpStack implements HttpStack {

  public abstract HttpResponse performRequest(Request request, Map additionalHeaders) throws IOException;
}
