/*
 * Robolectric test of SupportCreditsActivity's screen. It checks that the toolbar title carries
 * the version, that the checked row toggles the startup-info setting, that one view opens a link
 * and that another adds the ManualConfiguration dialog. It ends by checking that a dismissed
 * dialog does not come back after the activity is stopped and restarted.
 */
package com.lorbevan;

import android.content.Intent;
import android.widget.CheckedTextView;

import androidx.appcompat.widget.Toolbar;

import com.lorbevan.support.SupportCreditsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.dialogs.AddServiceDialog;
import app.res.StringRes;
import app.res.ViewIds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SupportCreditsActivityTest extends AppTestSupport {

    @Test
    public void titleToggleLinkAndManualConfiguration() {
        ActivityController<SupportCreditsActivity> controller = Robolectric.buildActivity(SupportCreditsActivity.class).setup();
        SupportCreditsActivity activity = controller.get();
        Toolbar toolbar = activity.findViewById(ViewIds.listView);
        assertTrue(toolbar.getTitle().toString().contains("1.2.2"));

        CheckedTextView startupInfo = activity.findViewById(android.R.id.text1);
        assertTrue(startupInfo.isChecked());
        // One click both unchecks the row and clears shouldShowStartupInfo.
        startupInfo.performClick();
        assertFalse(startupInfo.isChecked());
        assertFalse(app.shouldShowStartupInfo());

        activity.findViewById(ViewIds.tagView).performClick();
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        // The link's data is the text of the string resource errorTitle, opened with ACTION_VIEW.
        assertEquals(activity.getString(StringRes.errorTitle), link.getDataString());

        activity.findViewById(ViewIds.groupView).performClick();
        idle();
        AddServiceDialog dialog = (AddServiceDialog) activity.getSupportFragmentManager().findFragmentByTag("ManualConfiguration");
        assertNotNull(dialog);

        // closed, then the screen is left and shown again
        dialog.dismiss();
        // Running the full pause, stop, restart, start, resume cycle checks that nothing on the
        // way back re-adds the dismissed ManualConfiguration fragment.
        controller.pause().stop().restart().start().resume();
        idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("ManualConfiguration"));
    }
}
