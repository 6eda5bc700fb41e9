/*
 * Collects a label, IP address and port, checks them, runs a connection probe through a loader,
 * and on success adds the probed host as an NsdServiceInfo to the shared discovered-service cache.
 * A click on the connect button calls startConnect, which validates the input, sets the loading
 * state and starts loader 1 with the IP and port in a Bundle. onCreateLoader builds a
 * ConnectProbeTask for that loader, and onLoadFinished clears loading, destroys the loader and
 * then either saves the service or shows a toast. The instance is retained across configuration
 * changes, and the loading flag lets onCreateView reattach to a probe that is still running.
 * Subclasses override getPosition, saveService and setLoading to edit an entry in place.
 */
package app.dialogs;

import android.content.Context;
import android.net.nsd.NsdServiceInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.lorbevan.LorbeVanApplication;

import app.res.LayoutRes;
import app.res.StringRes;
import app.res.StyleRes;
import app.res.ViewIds;

import discovery.DiscoveredServiceCache;
import net.veltavo.NsdScanner;
import net.veltavo.ServiceInfoParser;
import net.alletec.ConnectProbeTask;
import net.alletec.ProbeResult;
import net.alletec.ResolvedHost;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class AddServiceDialog extends DialogFragment
        implements View.OnClickListener, LoaderManager.LoaderCallbacks {
    protected final static Pattern ipPattern =
            Pattern.compile("^(([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.){3}([01]?\\d\\d?|2[0-4]\\d|25[0-5])$");
    protected EditText labelField;
    protected EditText portField;
    protected EditText ipField;
    private Button connectButton;
    protected ProgressBar progressBar;
    /**
     * True from the start of a probe until onLoadFinished runs. Because the instance is retained,
     * this value survives view recreation, so onCreateView can restore the progress state and
     * reconnect to loader 1.
     */
    protected boolean loading = false;

    /**
     * Swaps the progress bar and the connect button so that only one of them is visible. It
     * changes views only; the loading field holds the state.
     */
    protected void setLoading(boolean loading){
        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        connectButton.setVisibility(loading ? View.GONE : View.VISIBLE);
    }

    protected  void showConnectSuccess(){
        showToast(getResources().getString(StringRes.connectSuccessMessage));
    }

    private void showDuplicateLabelError(){
        showToast(getResources().getString(StringRes.invalidIpMessage));
    }

    private void showUnreachableError(){
        showToast(getResources().getString(StringRes.invalidPortMessage));
    }

    protected void showConnectFailed(){
        showToast(getResources().getString(StringRes.connectFailedMessage));
    }

    /**
     * Uses the hosting activity's application context, so it must be called while the fragment is
     * attached; the toast is centred on screen.
     */
    protected void showToast(String message){
        Context context = getActivity().getApplicationContext();
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Index at which saveService inserts a new service; -1 means append to the end of the list.
     */
    protected int getPosition(){
        return -1;
    }

    /**
     * Only valid input starts a probe, so Integer.valueOf on the port cannot throw here.
     * initLoader with id 1 reuses an existing loader of that id rather than creating a new one,
     * which is why onLoadFinished destroys the loader after each result.
     */
    protected void startConnect(){
        if(isInputValid()){
            loading = true;
            setLoading(true);
            Bundle args = new Bundle();
            args.putString("IP_EXTRA", ipField.getText().toString());
            args.putInt("PORT_EXTRA", Integer.valueOf(portField.getText().toString()));
            getLoaderManager().initLoader(1, args, this);
        } else {
            showConnectFailed();
        }
    }

    protected boolean isInputValid(){
        try{
            if(!TextUtils.isEmpty(labelField.getText().toString())){
                int port = Integer.valueOf(portField.getText().toString());
                return port >= 1 && port <= 65535 && isValidIp(ipField.getText().toString());
            }
        } catch (NumberFormatException ignore){}
        return false;
    }

    /**
     * Returns false as soon as any cached service has exactly the given name; the comparison is
     * case-sensitive, and an empty list gives true.
     */
    protected boolean isUniqueService(ArrayList<NsdServiceInfo> services,
                                      String label){
        for(NsdServiceInfo service : services){
            if(service.getServiceName().equals(label)){
                return false;
            }
        }
        return true;
    }

    public static boolean isValidIp(String input){
        return ipPattern.matcher(input).matches();
    }

    @Override
    public void onDestroyView(){
        // Clear the dismiss message so tearing down the view does not dismiss the dialog.
        if(getDialog() != null && getRetainInstance()){
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

    /**
     * Builds a service from the probed host and a name made by NsdScanner.buildServiceName from
     * the typed label and a default name. It then writes a new list to the cache rather than
     * changing the cached one. With position 2 and three cached services, the new service becomes
     * the third entry; with -1 it goes last. When the name is already taken, it returns false and
     * leaves the cache untouched.
     */
    protected boolean saveService(ResolvedHost host, int position){
        DiscoveredServiceCache cache = DiscoveredServiceCache.getInstance((LorbeVanApplication) getActivity()
                .getApplication());
        ArrayList<NsdServiceInfo> services = cache.getServices();
        ArrayList<NsdServiceInfo> list = new ArrayList<>();
        NsdServiceInfo info = new NsdServiceInfo();
        info.setHost(host.getAddress());
        info.setPort(host.getPort());
        String label = NsdScanner.buildServiceName(labelField.getText().toString(),
                getResources().getString(StringRes.defaultServiceName));
        info.setServiceName(label);
        if(isUniqueService(services, label)){
            list.addAll(services);
            if(position >= 0) list.add(position, info); else list.add(info);
            cache.replaceServices(list);
            // When the application has no host and port yet, the new service's details are passed
            // to ServiceInfoParser.applyServiceInfo for it.
            LorbeVanApplication app = LorbeVanApplication.getInstance();
            if(!app.hasHostAndPort()){
                ServiceInfoParser.applyServiceInfo(app, info);
            }
            return true;
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onLoadFinished(Loader loader, Object data){
        // Only loader 1 is used, so any other id throws. Loading is cleared and the loader
        // destroyed before the result is handled, so a later connect starts a fresh probe. Only
        // status 0 leads to saving at getPosition(); any other status shows a toast.
        if (loader.getId() == 1) {
            loading = false;
            setLoading(false);
            getLoaderManager().destroyLoader(1);
            ProbeResult result = (ProbeResult) data;
            if(result.getStatus() == 0){
                if (saveService(result.getHost(), getPosition())) {
                    showConnectSuccess();
                } else {
                    showDuplicateLabelError();
                }
            } else {
                showUnreachableError();
            }
        } else {
            throw new RuntimeException("Invalid loader id.");
        }
    }

    @Override
    public void onLoaderReset(Loader loader){
    }

    @SuppressWarnings("unchecked")
    @Override
    public Loader onCreateLoader(int id, Bundle args){
        // When onCreateView reattaches, args is null; initLoader then reuses loader 1 if it
        // already exists and only otherwise reaches this method.
        if(id == 1){
            return new ConnectProbeTask(getActivity().getApplicationContext(), args);
        } else {
            throw new RuntimeException("Invalid loader id.");
        }
    }

    @Override
    public void onClick(View view){
        if(view.getId() == ViewIds.connectButton) {
            startConnect();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps the fields, including loading, across configuration
        // changes; onDestroyView checks for this when it clears the dismiss message.
        setRetainInstance(true);
        setStyle(DialogFragment.STYLE_NO_TITLE, StyleRes.dialogStyle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // attachToRoot is true, so with a non-null container the container itself is returned, and
        // the findViewById calls below search it.
        View view = inflater.inflate(LayoutRes.addServiceLayout, container, true);
        labelField = view.findViewById(ViewIds.hostInput);
        ipField = view.findViewById(ViewIds.ipInput);
        portField = view.findViewById(ViewIds.portInput);
        connectButton = view.findViewById(ViewIds.connectButton);
        connectButton.setOnClickListener(this);
        progressBar = view.findViewById(ViewIds.progressBar);
        // Restores the progress state after recreation and reconnects to a running probe so that
        // its result still reaches onLoadFinished.
        setLoading(loading);
        if (loading) {
            getLoaderManager().initLoader(1, null, this);
        }
        return view;
    }

    public static AddServiceDialog newInstance(){
        return new AddServiceDialog();
    }
}
