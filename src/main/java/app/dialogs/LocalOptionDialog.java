/*
 * Shows a message with a checkbox bound to the application's notification-settings flag. The box
 * starts from shouldShowNotificationSettings, and each tap writes the new value back through
 * setShowNotificationSettings.
 */
package app.dialogs;

import com.lorbevan.LorbeVanApplication;

import app.res.IconRes;
import app.res.StringRes;

public class LocalOptionDialog extends ToggleOptionDialog {
    public static LocalOptionDialog newInstance() {
        return new LocalOptionDialog();
    }

    @Override
    protected int getMessageRes() {
        return StringRes.toggleTitle;
    }

    @Override
    protected int getIconRes() {
        return IconRes.iconOne;
    }

    @Override
    protected boolean isChecked() {
        return ((LorbeVanApplication)getActivity().getApplication()).shouldShowNotificationSettings();
    }

    @Override
    protected int getCheckLabelRes() {
        return StringRes.checkLabel;
    }

    /**
     * Writes the value on each toggle, with no separate confirm step.
     */
    @Override
    protected void onToggled(boolean newValue) {
        ((LorbeVanApplication)getActivity().getApplication()).setShowNotificationSettings(newValue);
    }
}
