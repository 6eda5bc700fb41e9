/*
 * Holds a host string and port as given, plus the resolved address, which stays null until
 * setAddress is called.
 */
package net.alletec;

import java.net.InetAddress;

public class ResolvedHost {

	private String ip;
	private int port;
	private InetAddress address;


	public ResolvedHost(String ip, int port) {
		this.ip = ip;
		this.port = port;
	}


	public InetAddress getAddress() {
		return address;
	}


	public int getPort() {
		return port;
	}


	public void setAddress(InetAddress address) {
		this.address = address;
	}

}
