/*
 * Shows discovered network services in a list, with one row for each NsdServiceInfo in the list it
 * is given. Each row shows the label and the detail that ServiceInfoParser.parseServiceName takes
 * from the service name, plus the host address. The list is held by reference, so the row count
 * follows any later change to it.
 */
package discovery;

import android.content.Context;
import android.net.nsd.NsdServiceInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.res.LayoutRes;
import app.res.ViewIds;

import net.veltavo.ServiceInfoParser;

import java.util.ArrayList;

public class DiscoveredServiceAdapter extends BaseAdapter {
    private Context context;
    /**
     * Elements are cast to NsdServiceInfo in getView, so only those may be added.
     */
    private ArrayList services;

    public DiscoveredServiceAdapter(Context context, ArrayList services) {
        this.context = context;

        this.services = services;
    }

    @Override
    public int getCount() {
        return services.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // A fresh row is inflated on every call and filled from the entry at the same position.
        View v = inflater.inflate(LayoutRes.emptyLayout, parent, false);
        NsdServiceInfo nsd = (NsdServiceInfo) services.get(position);
        ServiceInfoParser.ServiceAttributes attributes = ServiceInfoParser.parseServiceName(nsd.getServiceName());

        TextView nameTextView = v.findViewById(ViewIds.serviceNameTextViewId);
        nameTextView.setText(attributes.label);

        TextView addressTextView = v.findViewById(ViewIds.ipTextViewId);
        // Each entry must carry a host, because getHost() is dereferenced directly.
        addressTextView.setText(nsd.getHost().getHostAddress());

        TextView detailTextView = v.findViewById(ViewIds.serviceDetailTextViewId);
        detailTextView.setText(attributes.detail);

        return v;
    }
}
