/*
 * Pairs a resolved host with a status: 0 on success, or -1 with a null host on failure.
 */
package net.alletec;

public class ProbeResult {

	private ResolvedHost host;
	private int status;


	public ProbeResult(ResolvedHost host, int status) {
		this.host = host;
		this.status = status;
	}


	public ResolvedHost getHost() {
		return host;
	}


	public int getStatus() {
		return status;
	}
}
