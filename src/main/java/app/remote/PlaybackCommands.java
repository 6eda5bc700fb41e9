/*
 * Sends one-way playback commands to a player over HTTP GET. Each public method builds a command
 * URL from the host, port and command word and passes it to sendCommand. sendCommand queues it on
 * the single shared Volley queue. Reply bodies are dropped, and failures are only logged with a
 * prefix chosen per command. The one instance is built lazily, with a queue made from the context
 * of the first call.
 */
package app.remote;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

public class PlaybackCommands {

	/**
	 * Volatile so that the double-checked read in getInstance never sees a half-built object.
	 */
	private static volatile PlaybackCommands instance;

	private RequestQueue requestQueue;


	private String buildCommandUrl(String host, int port, String command) {
		return "http://" + host + ":" + port + "/command/?cmd=" + command;
	}


	private static void ignoreResponse(String response) {
		// ignore response
	}


	private static void logError(String prefix, VolleyError error) {
		Log.e("LorbeVanCommands", prefix + error.getMessage());
	}


	public void skipNext(String host, int port) {
		sendCommand(buildCommandUrl(host, port, "next"), "unable to skip next: ");
	}


	public void pause(String host, int port) {
		sendCommand(buildCommandUrl(host, port, "pause"), "unable to begin playback: ");

	}

	public void skipPrevious(String host, int port) {
		sendCommand(buildCommandUrl(host, port, "previous"), "unable to skip previous: ");
	}


	public void volumeDown(String host, int port) {
		sendCommand(buildCommandUrl(host, port, "volume -1"), "unable to decrease volume: ");

	}

	public void volumeUp(String host, int port) {
		sendCommand(buildCommandUrl(host, port, "volume +1"), "unable to increase volume: ");

	}


	/**
	 * Returns at once while Volley runs the request later, so callers get no result or error back.
	 */
	private void sendCommand(String url, final String errorMessage) {
		StringRequest commandRequest = new StringRequest(Request.Method.GET,
				url,
				response -> ignoreResponse(response),
				error -> logError(errorMessage, error)
		);
		requestQueue.add(commandRequest);
	}

	private PlaybackCommands() {
	}


	/**
	 * Only the first call uses the context, to build the queue; later calls return the same
	 * instance and ignore it.
	 */
	public static PlaybackCommands getInstance(Context context) {
		if (instance == null) {
			synchronized (PlaybackCommands.class) {
				if (instance == null) {
					// Published only with its queue, so no other thread sees it without one.
					PlaybackCommands commands = new PlaybackCommands();
					commands.requestQueue = Volley.newRequestQueue(context);
					instance = commands;
				}
			}
		}
		return instance;
	}
}
