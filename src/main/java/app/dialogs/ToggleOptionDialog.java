/*
 * Base for dialogs that show a message with an optional icon and a checkable row. Subclasses
 * supply the message, icon, label and initial checked state, and onCreateView builds the view from
 * them. Each tap on the row is forwarded to onToggled with the new state. When isCheckable returns
 * false, the row and the extra view are hidden. A dismiss listener is notified only for dismissals
 * that happen while the dialog is resumed.
 */
package app.dialogs;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import app.res.LayoutRes;
import app.res.StyleRes;
import app.res.ViewIds;

public abstract class ToggleOptionDialog extends DialogFragment {
    /**
     * True between onPause and onResume; onDismiss checks it so that dismissals after onPause do
     * not reach the listener.
     */
    private boolean dismissed;
    private DialogInterface.OnDismissListener dismissListener;

    @Override
    public void onPause(){
        super.onPause();
        this.dismissed = true;
    }

    @Override
    public void onResume(){
        super.onResume();
        this.dismissed = false;
    }

    protected abstract int getMessageRes();

    /**
     * 0 means no icon, since setCompoundDrawablesWithIntrinsicBounds treats a resource id of 0 as
     * no drawable.
     */
    protected int getIconRes(){
        return 0;
    }

    protected abstract boolean isChecked();

    protected abstract int getCheckLabelRes();

    protected boolean isCheckable(){
        return true;
    }

    protected abstract void onToggled(boolean newValue);

    public void setDismissListener(DialogInterface.OnDismissListener dismissListener){
        this.dismissListener = dismissListener;
    }

    /**
     * The listener fires only when one is set and onPause has not run since the last onResume.
     */
    @Override
    public void onDismiss(DialogInterface dialog){
        super.onDismiss(dialog);
        if(this.dismissListener != null && !dismissed){
            this.dismissListener.onDismiss(dialog);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, StyleRes.dialogStyle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View view = inflater.inflate(LayoutRes.toggleDialogLayout, container, true);
        TextView messageView = view.findViewById(ViewIds.messageView);
        messageView.setText(getMessageRes());
        // LinkMovementMethod makes links in the message text clickable.
        messageView.setMovementMethod(LinkMovementMethod.getInstance());
        messageView.setCompoundDrawablesWithIntrinsicBounds(getIconRes(), 0, 0, 0);
        CheckedTextView checkView = view.findViewById(android.R.id.text1);
        if(isCheckable()){
            checkView.setText(getCheckLabelRes());
            checkView.setChecked(isChecked());

            checkView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CheckedTextView checkableView = (CheckedTextView) v;
                    // Toggles first and then reports the state, so onToggled receives the value
                    // now shown.
                    checkableView.toggle();
                    onToggled(checkableView.isChecked());
                }
            });
        } else {
            checkView.setVisibility(View.GONE);
            view.findViewById(ViewIds.extraView).setVisibility(View.GONE);
        }
        return view;
    }
}
