package com.lorbevan.support;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.lorbevan.LorbeVanApplication;

import app.dialogs.AddServiceDialog;
import app.res.LayoutRes;
import app.res.StringRes;
import app.res.ViewIds;

/**
 * Activity providing support options.
 */
public class SupportCreditsActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * Key under which the dialog-showing flag survives recreation of the activity.
     */
    private static final String MANUAL_CONFIG_DIALOG_SHOWING_EXTRA = "MANUAL_CONFIG_DIALOG_SHOWING_EXTRA";

    private Button manualConfigButton;
    private AddServiceDialog dialog;

    private boolean manualConfigShowing = false;

    private boolean isStartupInfoShown() {
        return ((LorbeVanApplication) getApplication()).shouldShowStartupInfo();
    }

    private void setStartupInfoShown(boolean show) {
        ((LorbeVanApplication) getApplication()).setShowStartupInfo(show);
    }

    private void showManualConfigDialog() {
        FragmentManager manager = getSupportFragmentManager();
        // Looking up the tag first avoids stacking a second dialog when the fragment manager has
        // already restored one after a configuration change.
        dialog = (AddServiceDialog) manager.findFragmentByTag("ManualConfiguration");
        if (dialog == null) {
            dialog = AddServiceDialog.newInstance();
            dialog.show(manager, "ManualConfiguration");
        }
        // Set even when the dialog already existed, so onSaveInstanceState records it.
        manualConfigShowing = true;
    }

    @Override
    public void onClick(View button) {
        if (button.getId() == ViewIds.groupView) {
            showManualConfigDialog();
        }
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutRes.rowLayout);

        // Configure the toolbar
        final Toolbar toolbar = findViewById(ViewIds.listView);
        // Only the toolbar is optional in this layout. The views looked up below are used without
        // a null check and must be present.
        if (toolbar != null) {
            String hostLabel = getResources().getString(StringRes.hostLabel, "1.2.2");
            toolbar.setTitle(hostLabel);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    finish();
                }
            });
        }

        // Set up the checkbox for the application's startup info setting
        CheckedTextView announceStartup = findViewById(android.R.id.text1);
        announceStartup.setText(StringRes.checkLabel);
        announceStartup.setChecked(isStartupInfoShown());
        announceStartup.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                CheckedTextView announceStartup = (CheckedTextView) v;
                // CheckedTextView does not toggle itself on click, so it is flipped here before
                // the new state is saved to the application.
                announceStartup.toggle();
                setStartupInfoShown(announceStartup.isChecked());
            }
        });

        // Open the link from the string resources
        final Button linkButton = findViewById(ViewIds.tagView);
        linkButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View button) {
                // The address is read from resources at click time and opened by whatever app
                // handles ACTION_VIEW.
                String uri = getResources().getString(StringRes.errorTitle);
                Intent linkIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                SupportCreditsActivity.this.startActivity(linkIntent);
            }
        });

        // Make the TextViews support clicking on links
        for (int textView : new int[] { ViewIds.closeButton, ViewIds.cancelButton }) {
            ((TextView) findViewById(textView)).setMovementMethod(LinkMovementMethod.getInstance());
        }

        // Set the manual configuration click handler
        manualConfigButton = findViewById(ViewIds.groupView);
        manualConfigButton.setOnClickListener(this);

        if (savedInstanceState != null) {
            // Only the flag is restored here; onResume reopens the dialog.
            manualConfigShowing = savedInstanceState.getBoolean(MANUAL_CONFIG_DIALOG_SHOWING_EXTRA, false);
        }
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item, including the app icon, closes the activity
        finish();
        return true;
    }

    /**
     * Restore the manual configuration dialog, if necessary.
     */
    @Override protected void onResume() {
        super.onResume();
        // A dialog closed since leaves no fragment under its tag, so it is not opened again.
        manualConfigShowing = manualConfigShowing
                && getSupportFragmentManager().findFragmentByTag("ManualConfiguration") != null;
        if (manualConfigShowing) {
            // Any fragment the system already restored is found by its tag, so this does not add a
            // duplicate.
            showManualConfigDialog();
        }
    }

    @Override protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(MANUAL_CONFIG_DIALOG_SHOWING_EXTRA, manualConfigShowing);
    }
}
