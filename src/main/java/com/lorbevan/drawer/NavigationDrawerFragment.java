package com.lorbevan.drawer;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.nsd.NsdServiceInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import app.dialogs.EditServiceDialog;
import app.res.LayoutRes;
import app.res.StringRes;
import app.res.ViewIds;

import com.lorbevan.LorbeVanApplication;

import discovery.DiscoveredServiceCache;

import net.veltavo.ServiceInfoParser;

import selection.SelectableListAdapter;

import java.util.ArrayList;

/**
 * Fragment used for managing interactions for and presentation of a navigation drawer.
 */
public class NavigationDrawerFragment extends Fragment implements AdapterView.OnItemLongClickListener
{
    // Index of drawer list for reference
    private int selectedPosition = -1;

    private ListView drawerList;

    // Set none to be the name and ip address of the server
    private TextView serviceNameView;
    private TextView hostView;
    private TextView detailView;

    /**
     * A pointer to the current callbacks instance (the Activity).
     */
    private NavigationDrawerCallbacks callbacks;

    /**
     * Helper component that ties the action bar to the navigation drawer.
     */
    private ActionBarDrawerToggle drawerToggle;
    private DrawerLayout drawerLayout;
    private View drawerView;
    private boolean drawerOpenedBefore;

    private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";

    /**
     * Stored in the same default preferences file the application uses.
     */
    private static final String PREF_USER_LEARNED_DRAWER = "navigation_drawer_learned";

    private boolean drawerLearned;

    /**
     * Shared empty array used whenever the list has no services.
     */
    private final String[] noServices = new String[0];

    private ActionBar getActionBarCompat()
    {
        return ((AppCompatActivity) getActivity()).getSupportActionBar();
    }

    public NavigationDrawerFragment() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setHasOptionsMenu(true);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Fails at attach time with a clear message if the host activity lacks the callbacks.
            callbacks = (NavigationDrawerCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Check if user has ever opened the drawer
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Defaults to false, so setUp opens the drawer on the first run.
        drawerLearned = sp.getBoolean(PREF_USER_LEARNED_DRAWER, false);

        if (savedInstanceState != null)
        {
            selectedPosition = savedInstanceState.getInt(STATE_SELECTED_POSITION);
            drawerOpenedBefore = true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(
                LayoutRes.itemSpacerLayout, container, false);

        //prepare the list view of available remote controls
        drawerList = rootView.findViewById(ViewIds.statusView);

        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id)
            {
                // set shared preference values for selected service
                DiscoveredServiceCache repository = DiscoveredServiceCache.getInstance((LorbeVanApplication) getActivity().getApplication());
                // The position indexes the cache directly. This holds only while the adapter items
                // stay in cache order, which refreshServiceList keeps.
                NsdServiceInfo selectedService = repository.getServices().get(position);
                ServiceInfoParser.applyServiceInfo((LorbeVanApplication) getActivity().getApplication(), selectedService);

                // Refreshed before selectItem so the header shows the new service before the
                // activity shows the main UI.
                refreshServiceList(false);

                // set list item selected
                selectItem(position);
            }
        });

        drawerList.setOnItemLongClickListener(this);

        serviceNameView = rootView.findViewById(ViewIds.extraView);
        hostView = rootView.findViewById(ViewIds.ipInput);
        detailView = rootView.findViewById(ViewIds.countView);

        //Build the list and select the current service
        refreshServiceList(true);

        return rootView;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
    {
        final EditServiceDialog editDialog = EditServiceDialog.newEditInstance();

        // add position value to bundle
        Bundle extras = new Bundle();
        extras.putInt("POSITION_EXTRA", position);
        // add bundle of extras to fragment
        editDialog.setArguments(extras);

        editDialog.setDismissListener(new DialogInterface.OnDismissListener()
        {
            @Override
            public void onDismiss(DialogInterface dialog)
            {
                // Refresh after the edit dialog closes so edits show in the list and header.
                refreshServiceList(false);
            }
        });
        editDialog.show(getParentFragmentManager(), "ManualUpdate");
        // Returning true consumes the long press, so no item click follows it.
        return true;
    }

    /**
     * Show the service as selected, usually after a service discovery click
     * @param position selected position in the drawer list
     */
    private void selectItem(int position)
    {
        this.selectedPosition = position;

        //Show the listView's selected item state
        highlightItem(selectedPosition);

        // Null until setUp has run.
        if (drawerLayout != null)
        {
            drawerLayout.closeDrawer(drawerView);
        }

        // Null after detach, so late clicks do not reach the activity.
        if (callbacks != null)
        {
            callbacks.onNavigationDrawerItemSelected(selectedPosition);
        }
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        callbacks = null;
    }

    /**
     * Allow saving of instances
     * @param outState state to save the selected position into
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_SELECTED_POSITION, selectedPosition);
    }

    /**
     * Clears host and service name only; the stored port is left as it was.
     */
    public void clearConnection(LorbeVanApplication application)
    {
        // set the application host and name to empty
        application.setHost("");
        application.setServiceName("");

        // clear the details in the header
        serviceNameView.setText(null);
        hostView.setText(null);
        detailView.setText(null);
    }

    public void clearServiceList()
    {
        this.selectedPosition = -1;
        SelectableListAdapter adapter = (SelectableListAdapter) drawerList.getAdapter();
        // The adapter is null until refreshServiceList has run once.
        if (null != adapter)
        {
            adapter.setSelected(-1);
            adapter.setItems(noServices);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Requires the adapter that refreshServiceList sets, so call it only after the view exists.
     */
    public void highlightItem(int selectedPosition)
    {
        SelectableListAdapter adapter = (SelectableListAdapter) drawerList.getAdapter();
        adapter.setSelected(selectedPosition);
        //Update the view to show current selected item
        adapter.notifyDataSetInvalidated();
    }

    /**
     * Set up the navigationDrawer.
     *
     * @param fragmentId
     *         Android support navigationDrawer fragment id
     * @param drawerLayout
     *         Support DrawerLayout
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout)
    {
        drawerView = getActivity().findViewById(fragmentId);
        this.drawerLayout = drawerLayout;

        ActionBar actionBar = getActionBarCompat();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        drawerToggle = new ActionBarDrawerToggle(
                getActivity(),
                this.drawerLayout,
                StringRes.okLabel,
                StringRes.searchHint)
        {
            @Override
            public void onDrawerOpened(View view)
            {
                //Show the list of servers
                refreshServiceList(false);

                super.onDrawerOpened(view);
                if (!NavigationDrawerFragment.this.isAdded()) {
                    return;
                }

                if (!drawerLearned) {
                    drawerLearned = true;

                    // Remember that the user has seen the drawer
                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(NavigationDrawerFragment.this.getActivity());
                    sp.edit()
                            .putBoolean(PREF_USER_LEARNED_DRAWER, true)
                            .apply();
                }

                NavigationDrawerFragment.this.getActivity().invalidateOptionsMenu();

                //Update the list again
                refreshServiceList(false);
            }

            @Override
            public void onDrawerClosed(View drawerView)
            {
                super.onDrawerClosed(drawerView);
                if (!NavigationDrawerFragment.this.isAdded())
                {
                    return;
                }

                NavigationDrawerFragment.this.getActivity().invalidateOptionsMenu();
            }
        };

        // Open the drawer until the user has learned about it
        if (!drawerLearned && !drawerOpenedBefore)
        {
            this.drawerLayout.openDrawer(drawerView);
        }

        // Deferred until after the current layout pass; selectedPosition is read when the runnable
        // runs, not when it is posted.
        this.drawerLayout.post(new Runnable()
        {
            @Override
            public void run()
            {
                drawerToggle.syncState();
                //Set current selected item
                highlightItem(selectedPosition);
            }
        });

        this.drawerLayout.setDrawerListener(drawerToggle);
    }

    /**
     * Toggle the state of the drawer
     */
    public void toggleDrawer()
    {
        // Does nothing before setUp has run.
        if (drawerLayout == null) {
            return;
        }
        if (drawerLayout.isDrawerOpen(drawerView))
        {
            drawerLayout.closeDrawer(drawerView);
        }
        else
        {
            drawerLayout.openDrawer(drawerView);
        }
    }

    public void updateHeader(LorbeVanApplication application)
    {
        String serviceName = application.getServiceName();
        // The header shows the stored service name even if that service is not in the discovered
        // list.
        ServiceInfoParser.ServiceAttributes attributes = ServiceInfoParser.parseServiceName(serviceName);
        serviceNameView.setText(attributes.label);
        hostView.setText(application.getHost());
        detailView.setText(attributes.detail);
    }

    /**
     * Update the list of servers/hosts/clients.
     * Show the current selected client, also update the client selection if required
     *
     * @param rebuildList select the service matching the stored service name
     */
    public void refreshServiceList(boolean rebuildList)
    {
        // get the list of discovered services again
        LorbeVanApplication application = (LorbeVanApplication) getActivity().getApplication();
        DiscoveredServiceCache repository = DiscoveredServiceCache.getInstance(application);
        ArrayList<NsdServiceInfo> discoveredServices = repository.getServices();
        String currentServiceName = application.getServiceName();

        final int numberOfServices = discoveredServices.size();
        final String[] entries = new String[numberOfServices];
        int newSelectedIndex = -1;
        for ( int index = 0; index < numberOfServices; index++ )
        {
            NsdServiceInfo service = discoveredServices.get( index );
            String serviceName = service.getServiceName();
            ServiceInfoParser.ServiceAttributes attributes = ServiceInfoParser.parseServiceName(serviceName);
            entries[index] = attributes.label;
            // Only the first matching name is taken.
            if (rebuildList && newSelectedIndex < 0)
            {
                // check if name matches text saved in shared preferences as the current service name
                if (serviceName.equals(currentServiceName))
                {
                    newSelectedIndex = index;
                }
            }
        }

        if (newSelectedIndex >= 0)
        {
            // store the newly selected position as the selectedPosition
            selectedPosition = newSelectedIndex;
        }

        SelectableListAdapter adapter = (SelectableListAdapter) drawerList.getAdapter();

        if ( adapter == null )
        {
            adapter = new SelectableListAdapter(getActionBarCompat().getThemedContext(), entries);
            // The selection is applied only when the adapter is first created; later refreshes
            // keep the adapter's own selection.
            if (rebuildList)
            {
                adapter.setSelected(selectedPosition);
            }
            drawerList.setAdapter(adapter);
        }
        else
        {
            final String[] items;
            if (numberOfServices <= 0)
            {
                items = this.noServices;
            }
            else
            {
                items = entries;
            }
            adapter.setItems(items);

            adapter.notifyDataSetChanged();
        }

        // Update the drawer header
        updateHeader(application);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Forward the new configuration the drawer toggle component.
        drawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * Callbacks interface that all activities using this fragment must implement.
     */
    public static interface NavigationDrawerCallbacks {
        /**
         * Called when an item in the navigation drawer is selected.
         */
        void onNavigationDrawerItemSelected(int position);
    }

}
