/*
 * Keeps one process-wide list of discovered services and mirrors it to a string held by the
 * application object. The first getInstance call builds the instance and fills the list from that
 * string. replaceServices swaps the list contents and writes the string back. getServices hands
 * out the live list, so its readers see every later replacement.
 */
package discovery;

import android.net.nsd.NsdServiceInfo;
import android.text.TextUtils;

import com.lorbevan.LorbeVanApplication;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;

public class DiscoveredServiceCache {
    private static volatile DiscoveredServiceCache instance;
    private ArrayList services;
    private LorbeVanApplication app;
    private DiscoveredServiceCache() {
        services = new ArrayList();
    }
    /**
     * Double-checked locking on the volatile field builds the instance once. Only the application
     * passed on that first call is kept, and later arguments are ignored.
     */
    public static DiscoveredServiceCache getInstance(LorbeVanApplication app) {
        if (instance == null) {
            synchronized (DiscoveredServiceCache.class) {
                if (instance == null) {
                    instance = new DiscoveredServiceCache();
                    instance.app = app;
                    instance.loadServices();
                }
            }
        }
        return instance;
    }
    private void loadServices() {
        services.clear();
        // The expected format is name,host,port entries joined by semicolons. A segment is skipped
        // if it is empty, if it does not have exactly three comma fields, or if InetAddress cannot
        // resolve its host.
        String[] serviceArray = app.getDiscoveredServiceList().split(";");
        for (String s : serviceArray) {
            if(!TextUtils.isEmpty(s)) {
                String[] nsdServiceArray = s.split(",");
                if (nsdServiceArray.length == 3) {
                    try {
                        NsdServiceInfo serviceInfo = new NsdServiceInfo();
                        serviceInfo.setServiceName(nsdServiceArray[0]);
                        serviceInfo.setHost(InetAddress.getByName(nsdServiceArray[1]));
                        serviceInfo.setPort(Integer.valueOf(nsdServiceArray[2]));
                        services.add(serviceInfo);
                    } catch (UnknownHostException e) {
                        //ignore invalid entry
                    }
                }
            }
        }
    }
    private void saveServices(ArrayList newList) {

        StringBuilder sb = new StringBuilder();
        int size = newList.size();
        for (int i = 0; i < size; i++) {
            NsdServiceInfo info =(NsdServiceInfo) newList.get(i);
            sb.append(info.getServiceName());
            sb.append(",");
            sb.append(info.getHost().getHostAddress());
            sb.append(",");
            sb.append(info.getPort());
            // The separator goes only between entries, so an empty list writes an empty string.
            // loadServices splits that into one empty segment and skips it.
            sb.append( i < (size - 1) ? ";" : "");
        }
        app.setDiscoveredServiceList(sb.toString());
    }

    public ArrayList<NsdServiceInfo> getServices() {
        return this.services;
    }

    public void replaceServices(ArrayList newServices) {
        services.clear();
        services.addAll(newServices);
        saveServices(newServices);
    }

}
