/*
 * Checks in the background whether a TCP connection opens to a host and port taken from a Bundle.
 * loadInBackground resolves the host, connects with a five-second timeout and closes the socket at
 * once. It returns status 0 with the resolved host, or -1 with a null host on any lookup, timeout
 * or other I/O failure.
 */
package net.alletec;

import android.content.Context;
import android.os.Bundle;

import androidx.loader.content.AsyncTaskLoader;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.UnknownHostException;

public class ConnectProbeTask extends AsyncTaskLoader {
	private String host;
	private int port;


	/**
	 * @param context the current context
	 * @param args    arguments holding the host and port to probe
	 */
	public ConnectProbeTask(Context context, Bundle args) {
		super(context);
		host = args.getString("IP_EXTRA");
		port = args.getInt("PORT_EXTRA");
	}


	@Override
	public ProbeResult loadInBackground() {
		int result;
		ResolvedHost resHost;
		try {
			InetAddress address = InetAddress.getByName(host);

			resHost = new ResolvedHost(host, port);
			resHost.setAddress(address);

			SocketAddress sockaddr = new InetSocketAddress(address, port);
			try (Socket sock = new Socket()) {
				int timeoutMs = 5000;   // 5 seconds
				sock.connect(sockaddr, timeoutMs);
			}
			result = 0;
		} catch (UnknownHostException ex) {
			return new ProbeResult(null, -1);
		} catch (IOException ex) {
			return new ProbeResult(null, -1);
		}
		return new ProbeResult(resHost, result);

	}


	@Override
	protected void onStartLoading() {
		super.onStartLoading();
		// Runs the probe again on every start instead of delivering an earlier result.
		forceLoad();
	}


}
