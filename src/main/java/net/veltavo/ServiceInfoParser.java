/*
 * Helpers for discovered network services. One splits a service name into two bracketed parts; the
 * other copies a service's name, host address and port into the application object.
 */
package net.veltavo;

import android.net.nsd.NsdServiceInfo;

import com.lorbevan.LorbeVanApplication;

import java.net.InetAddress;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class ServiceInfoParser {

	public static final Pattern SERVICE_PATTERN =
			Pattern.compile("^.* * \\[(.*)\\] \\[(.*)\\]$", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);


	public static class ServiceAttributes {
		public String label;
		public String detail;
	}


	/**
	 * For "Player [Kitchen] [v2]" the label is "Kitchen" and the detail is "v2"; a null or
	 * non-matching name leaves both fields null.
	 */
	public static ServiceAttributes parseServiceName(String serviceName) {
		ServiceAttributes result = new ServiceAttributes();
		if (serviceName == null) {
			return result;
		}
		Matcher matcher = SERVICE_PATTERN.matcher(serviceName);
		if (matcher.matches()) {
			result.label = matcher.group(1);
			result.detail = matcher.group(2);
		}
		return result;
	}


	public static void applyServiceInfo(LorbeVanApplication app, NsdServiceInfo serviceInfo) {
		app.setServiceName(serviceInfo.getServiceName());
		InetAddress host = serviceInfo.getHost();
		// A service info with no host stores an empty string as the host.
		app.setHost(host != null ? host.getHostAddress() : "");
		app.setPort(serviceInfo.getPort());
	}

}
