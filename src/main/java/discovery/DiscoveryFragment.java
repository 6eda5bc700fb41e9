/*
 * Finds network services with NsdScanner and decides what to show: with one service it connects
 * straight to it, with several it lists them, and with none it shows an empty view. Results go
 * into DiscoveredServiceCache, which onResume reads first, so a known set of services is reused
 * without scanning. The state field links the lifecycle callbacks: unless the last scan found
 * nothing, onStart builds and starts a scanner and onResume consults the cache. The scan button
 * clears everything and scans again. View changes are posted with runOnUiThread so they can run
 * from the scanner callback.
 */
package discovery;

import android.net.nsd.NsdServiceInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import app.res.LayoutFragment;
import app.res.LayoutRes;
import app.res.ViewIds;

import com.lorbevan.MainActivity;
import com.lorbevan.LorbeVanApplication;

import net.veltavo.NsdScanner;
import net.veltavo.ServiceInfoParser;
import net.veltavo.WifiChecker;

import java.util.ArrayList;

public class DiscoveryFragment extends LayoutFragment implements NsdScanner.ScanListener,
        AdapterView.OnItemClickListener,View.OnClickListener{
    private View progressView;
    private ListView deviceList;
    private View listContainer;
    private Button scanButton;
    private NsdScanner scanner;
    private View emptyView;
    /**
     * Saved device to reselect after a scan, taken from the arguments on first creation and from
     * the saved state afterwards. A port of zero or less means there is none.
     */
    private String host;
    private int port;
    // -1 unknown, 0 scanning, 1 services found, 2 nothing found
    private int state = -1;

    @Override
    public void onPause() {
        if(scanner!=null){
            scanner.release();
        }
        super.onPause();
    }

    @Override
    public int getLayoutId() {
        return LayoutRes.infoDialogLayout;
    }

    private void selectSavedDevice(){
        // Without a saved host or a positive port there is nothing to match. A missing argument
        // port reads as -1 and a missing saved-state port as 0, and both stop here.
        if(TextUtils.isEmpty(host) || port<=0){
            return;
        }
        ArrayList<NsdServiceInfo> discoveredServices = scanner.getDiscoveredServices();
        int index = 0;
        // Matches on host address text and port and stops at the first hit. Its index in the
        // scanner's list is the drawer position, so a match on the second entry selects position
        // 1.
        for (NsdServiceInfo ns : discoveredServices) {
            String serviceHost = ns.getHost().getHostAddress();
            int servicePort = ns.getPort();
            if(this.host.equals(serviceHost) && this.port==servicePort){
                ServiceInfoParser.applyServiceInfo((LorbeVanApplication) getActivity().getApplication(), ns);
                final MainActivity activity = (MainActivity) getActivity();
                final int position = index;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.setDrawerSelection(position);
                    }
                });
                break;
            }
            index++;
        }
    }

    /**
     * Empties the stored list and applies a blank NsdServiceInfo. Until the new scan reports, a
     * resume therefore sees zero cached services and starts scanning again.
     */
    private void resetConnection(){
        LorbeVanApplication app = (LorbeVanApplication) getActivity().getApplication();
        DiscoveredServiceCache dsc = DiscoveredServiceCache.getInstance(app);
        //clear stored services
        dsc.replaceServices(new ArrayList());
        //clear currently selected server of application
        ServiceInfoParser.applyServiceInfo(app, new NsdServiceInfo());
    }

    /**
     * These show and hide helpers post to the UI thread because they are also called from the
     * scanner callback. The view fields must already be set by onCreateView.
     */
    private void hideList(){
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listContainer.setVisibility(View.GONE);
            }
        });
    }
    private void showList(){
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listContainer.setVisibility(View.VISIBLE);
            }
        });
    }

    private void hideProgress(){
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressView.setVisibility(View.GONE);
            }
        });
    }

    private void showProgress(){
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressView.setVisibility(View.VISIBLE);
            }
        });
    }
    private void showEmptyView(){
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                emptyView.setVisibility(View.VISIBLE);
            }
        });
    }

    private void startScan(){
        resetConnection();
        if(scanner!=null){
            scanner.start();
        }
        // Any state other than 2 lets onResume and onStart work with the scanner again.
        state = 0;
    }

    /**
     * Applies the service and then, on the UI thread, selects drawer item 0, which is the position
     * used whenever a single service is connected.
     */
    private void connectTo(NsdServiceInfo info){
        final MainActivity activity = (MainActivity) getActivity();
        ServiceInfoParser.applyServiceInfo((LorbeVanApplication) activity.getApplication(), info );
        //UI call to update menu
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.onNavigationDrawerItemSelected(0);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // When WifiChecker reports no connection, nothing is loaded and the current views stay as
        // they are.
        if(!WifiChecker.isWifiConnected(getActivity().getApplicationContext())){
            return;
        }
        // Any state but 2 uses the cache: zero entries start a scan, one entry connects directly,
        // and more entries are listed. In state 2 the progress is hidden and the empty view is
        // shown again.
        if(state!=2) {
            LorbeVanApplication app = (LorbeVanApplication) getActivity().getApplication();
            DiscoveredServiceCache dsc = DiscoveredServiceCache.getInstance(app);
            ArrayList<NsdServiceInfo> discoveredServices = dsc.getServices();
            int count = discoveredServices.size();
            if(count==0){
                startScan();
            } else if (count == 1) {
                // connect to only device
                connectTo(discoveredServices.get(0));
            } else {
                // show list; a copy, as replaceServices refills the cache's list in place
                DiscoveredServiceAdapter adapter = new DiscoveredServiceAdapter(getActivity(), new ArrayList<>(discoveredServices));
                deviceList.setAdapter(adapter);
                showList();
            }
        }else{
            hideProgress();
            showEmptyView();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Same keys onCreateView reads back on restore.
        outState.putInt("STATE_EXTRA_KEY", state);
        outState.putString("HOST_EXTRA_KEY", host);
        outState.putInt("PORT_EXTRA_KEY", port);
    }

    @Override
    public void onStart() {
        Log.d("DiscoveryFragment", "onstart()");
        // A scanner is created on each start because onStop drops it. After a scan that found
        // nothing (state 2), none is created until the scan button is pressed.
        if (state != 2) {
            scanner = new NsdScanner(getActivity(), this);
            scanner.start();
        }
        super.onStart();
    }

    @Override
    public void onStop() {
        scanner = null;
        super.onStop();
    }

    @Override
    public void onDevicesFound() {
        // The scanner is null once onStop has run, so results that arrive after it are dropped.
        if(scanner==null){
            return;
        }
        ArrayList<NsdServiceInfo> discoveredServices = scanner.getDiscoveredServices();
        //persists discovered services to be used every time the application resumes
        LorbeVanApplication app = (LorbeVanApplication) getActivity().getApplication();
        DiscoveredServiceCache dsc = DiscoveredServiceCache.getInstance(app);
        // The cache is replaced even when the scan found nothing, so an empty result also clears
        // the stored services.
        dsc.replaceServices(discoveredServices);
        final MainActivity activity = (MainActivity) getActivity();
        int count = discoveredServices.size();
        if(count != 0) {
            state = 1;
            // With one service the drawer is refreshed and the service is connected at once, with
            // no list shown.
            if (count == 1) {

                //update main menu
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.refreshDrawerList();
                    }
                });

                // connect to only device
                connectTo(discoveredServices.get(0));
            } else {
                hideProgress();
                // With several services, a matching saved host and port is applied before the list
                // appears.
                selectSavedDevice();
                // The adapter reads the scanner's own list rather than the cache's, so item
                // positions match the ones that selectSavedDevice and onItemClick use.
                DiscoveredServiceAdapter adapter = new DiscoveredServiceAdapter(getActivity(), scanner.getDiscoveredServices());

                //update main menu on UI THREAD
                {
                    // Setting the adapter has to happen on the UI thread, together with the drawer
                    // refresh.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.refreshDrawerList();
                            deviceList.setAdapter(adapter);
                        }
                    });
                }
                // show list
                showList();
            }

        }
        else {
            // State 2 makes onResume and onStart skip scanning until the scan button is pressed.
            state = 2;
            hideProgress();
            showEmptyView();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the scan button is handled, and without a connection the click does nothing.
        if(v.getId() == ViewIds.scanButtonId) {
            if (!WifiChecker.isWifiConnected(getActivity().getApplicationContext())) {
                return;
            }
            hideList();
            showProgress();
            // onStop may have dropped the scanner, so it is recreated here; startScan starts it.
            if (scanner == null) {
                scanner = new NsdScanner(getActivity(), this);
            }
            startScan();
        }
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        ArrayList<NsdServiceInfo> discoveredServices = scanner.getDiscoveredServices();
        // The list may have been filled from the cache in onResume while the scanner has found
        // nothing yet. Position indexes whichever list is used and is also the drawer position.
        if(discoveredServices.size()==0){
            discoveredServices = DiscoveredServiceCache.getInstance((LorbeVanApplication) getActivity().getApplication()).getServices();
        }
        final MainActivity activity = (MainActivity) getActivity();
        ServiceInfoParser.applyServiceInfo((LorbeVanApplication) activity.getApplication(),discoveredServices.get(position) );
        // The same position selects the drawer item, as selectSavedDevice does after a scan.
        activity.onNavigationDrawerItemSelected(position);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        progressView = v.findViewById(ViewIds.progressBar);
        listContainer = v.findViewById(ViewIds.dialogButtonLayoutId);
        deviceList = v.findViewById(ViewIds.menuView);
        emptyView = v.findViewById(ViewIds.footerLayout);
        deviceList.setOnItemClickListener(this);
        scanButton = v.findViewById(ViewIds.scanButtonId);
        scanButton.setOnClickListener(this);
        // Arguments are read only on first creation. State keeps its -1 default then, so onStart
        // and onResume treat the fragment as not yet scanned.
        if(savedInstanceState == null) {
            Bundle arguments = getArguments();
            host = arguments.getString("HOST_EXTRA_KEY");
            port = arguments.getInt("PORT_EXTRA_KEY", -1);
        }else{
            state = savedInstanceState.getInt("STATE_EXTRA_KEY", -1);
            host = savedInstanceState.getString("HOST_EXTRA_KEY");
            // Restored with no default, so a missing port reads as 0, which selectSavedDevice
            // treats as no saved device.
            port = savedInstanceState.getInt("PORT_EXTRA_KEY");
        }
        return v;
    }

}
