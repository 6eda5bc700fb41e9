package network;

import volley.Request;

import java.io.IOException;
import java.util.Map;

/** An HTTP stack abstraction. */
public abstract class BaseHttpStack implements HttpStack {

  /**
   * An IOException thrown here sends BasicNetwork into its retry path.
   */
  public abstract StackResponse performRequest(Request request, Map additionalHeaders) throws IOException;
}
