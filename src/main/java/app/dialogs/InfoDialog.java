/*
 * Shows a message with an icon and no checkbox, using the shared toggle dialog layout with the
 * check row hidden.
 */
package app.dialogs;

import app.res.IconRes;
import app.res.StringRes;

public class InfoDialog extends ToggleOptionDialog {
    public static InfoDialog newInstance(){
        return new InfoDialog();
    }

    @Override
    protected int getMessageRes() {
        return StringRes.infoTitle;
    }

    @Override
    protected int getIconRes() {
        return IconRes.iconSix;
    }

    @Override
    protected boolean isChecked() {
        return false;
    }

    @Override
    protected int getCheckLabelRes() {
        // Never read, because isCheckable returns false and onCreateView then skips the label.
        return 0;
    }

    @Override
    protected boolean isCheckable() {
        return false;
    }

    @Override
    protected void onToggled(boolean newValue) {
        // Do nothing.
    }
}
