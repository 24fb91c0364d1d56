package com.quamevan.player.common.widget;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

/**
 * Base of the app's dialogs. It can be shown even after the host saved its state, tells whether
 * its dialog is on screen, and tells one listener (the dialog queue) when it closes.
 */
public class BaseDialogFragment extends DialogFragment {
    private DialogInterface.OnDismissListener onDismissListener;

    /**
     * Like show(), but commits allowing state loss, so a dialog that arrives while the host is
     * in the background is not lost to an IllegalStateException.
     */
    public void showAllowingStateLoss(FragmentManager manager, String tag) {
        manager.beginTransaction().add(this, tag).commitAllowingStateLoss();
    }

    public boolean isShowing() {
        Dialog dialog = getDialog();
        return dialog != null && dialog.isShowing();
    }

    void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        onDismissListener = listener;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (onDismissListener != null) {
            DialogInterface.OnDismissListener listener = onDismissListener;
            onDismissListener = null;
            listener.onDismiss(dialog);
        }
    }
}
