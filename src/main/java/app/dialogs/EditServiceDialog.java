/*
 * Edits or deletes the cached service at a given list position, reusing the add dialog's
 * validation, probe and save flow. onCreateView reads the position, fills the fields from the
 * cached service, and wires up the delete and save buttons. Save goes through startConnect, and
 * the probe result reaches the overridden saveService, which removes the old entry and inserts the
 * new one at the same index. The position must be set in the arguments under POSITION_EXTRA before
 * the view is first created, and it is kept in the saved state after that.
 */
package app.dialogs;

import android.content.DialogInterface;
import android.net.nsd.NsdServiceInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.lorbevan.LorbeVanApplication;

import app.res.LayoutRes;
import app.res.StringRes;
import app.res.ViewIds;

import discovery.DiscoveredServiceCache;
import net.veltavo.ServiceInfoParser;
import net.alletec.ResolvedHost;

import androidx.loader.content.Loader;

import java.util.ArrayList;

public class EditServiceDialog extends AddServiceDialog{
    /**
     * Index of the edited service in the cache list; getPosition returns it so the saved entry
     * goes back to the same place.
     */
    private int position;
    private Button deleteButton;
    private Button saveButton;
    /**
     * Optional listener; onDismiss calls it after the base dismiss handling whenever it is set.
     */
    private DialogInterface.OnDismissListener dismissListener;

    @Override
    protected int getPosition(){
        return position;
    }

    @Override
    protected boolean saveService(ResolvedHost resolvedHost, int position){
        DiscoveredServiceCache cache = DiscoveredServiceCache.getInstance((LorbeVanApplication) getActivity().getApplication());
        ArrayList<NsdServiceInfo> before = new ArrayList<>(cache.getServices());
        removeService(position);
        if(super.saveService(resolvedHost, position)){
            return true;
        }
        // A refused label puts the edited service back.
        cache.replaceServices(before);
        return false;
    }

    @Override
    protected void setLoading(boolean loading){
        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        deleteButton.setVisibility(loading ? View.GONE : View.VISIBLE);
        saveButton.setVisibility(loading ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void showConnectSuccess(){
        showToast(getResources().getString(StringRes.editSuccessMessage));
    }

    private void showDeleteToast(){
        showToast(getResources().getString(StringRes.deleteMessage));
    }

    @Override
    public void onLoaderReset(Loader loader){
    }

    @Override
    public void onClick(View view){
        int id = view.getId();
        if(id == ViewIds.deleteButton){
            removeService(this.position);
            showDeleteToast();
            postDismiss();
        } else if(id == ViewIds.saveButton){
            startConnect();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog){
        super.onDismiss(dialog);
        if(dismissListener != null){
            dismissListener.onDismiss(dialog);
        }
    }

    /**
     * dismiss is posted so it runs after the click handler has returned rather than inside it.
     */
    private void postDismiss(){
        // new Handler() binds to the current thread's looper, which is the main thread here
        // because the call comes from a click.
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        });
    }

    /**
     * Writes a copy of the list without the entry at position back to the cache. An index outside
     * the list throws IndexOutOfBoundsException from List.remove, and the result is true whenever
     * a non-null entry was removed.
     */
    boolean removeService(int position){
        DiscoveredServiceCache cache = DiscoveredServiceCache.getInstance((LorbeVanApplication) getActivity().getApplication());
        ArrayList<NsdServiceInfo> list = new ArrayList<>();
        list.addAll(cache.getServices());
        boolean success = list.remove(position) != null;
        cache.replaceServices(list);
        return success;
    }

    @Override
    public void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
        outState.putInt("POSITION_EXTRA", position);
    }

    public void setDismissListener(DialogInterface.OnDismissListener dismissListener){
        this.dismissListener = dismissListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View view = inflater.inflate(LayoutRes.editServiceLayout, container, true);
        // position is read from the arguments on first creation and from the saved state after.
        if(savedInstanceState == null){
            this.position = getArguments().getInt("POSITION_EXTRA");
        } else {
            this.position = savedInstanceState.getInt("POSITION_EXTRA");
        }
        labelField = view.findViewById(ViewIds.hostInput);
        ipField = view.findViewById(ViewIds.ipInput);
        portField = view.findViewById(ViewIds.portInput);
        DiscoveredServiceCache cache = DiscoveredServiceCache.getInstance((LorbeVanApplication)getActivity().getApplication());
        // The position must still be valid in the cache, or get throws. The label field is filled
        // with the label parsed from the stored service name.
        NsdServiceInfo service = cache.getServices().get(position);
        ServiceInfoParser.ServiceAttributes attributes = ServiceInfoParser.parseServiceName(service.getServiceName());
        labelField.setText(attributes.label);
        ipField.setText(service.getHost().getHostAddress());
        portField.setText(String.valueOf(service.getPort()));
        deleteButton = view.findViewById(ViewIds.deleteButton);
        deleteButton.setOnClickListener(this);
        saveButton = view.findViewById(ViewIds.saveButton);
        saveButton.setOnClickListener(this);
        progressBar = view.findViewById(ViewIds.progressBar);
        // Performs the same reattach as the base dialog, using this class's setLoading.
        setLoading(loading);
        if (loading) {
            getLoaderManager().initLoader(1, null, this);
        }
        return view;
    }

    /**
     * Returns an instance without arguments; the caller must put POSITION_EXTRA into its arguments
     * before the view is created.
     */
    public static EditServiceDialog newEditInstance(){
        return new EditServiceDialog();
    }
}
