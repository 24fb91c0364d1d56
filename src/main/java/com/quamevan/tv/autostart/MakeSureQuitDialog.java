/*
 * Quit confirmation of the home screen. Confirm closes the dialog and runs the ClickConfirm the
 * caller set; cancel (or back) only closes it.
 */
package com.quamevan.tv.autostart;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.quamevan.player.common.widget.BaseDialogFragment;
import com.quamevan.tv.R;

public class MakeSureQuitDialog extends BaseDialogFragment {
    /**
     * Must be set before confirm is pressed; the confirm handler calls it without a null check.
     */
    private ClickConfirm mClickConfirm;

    public interface ClickConfirm {
        void doOnClick();
    }

    public void setClickConfirm(ClickConfirm clickConfirm) {
        mClickConfirm = clickConfirm;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_make_sure_quit, container, false);
        // Drops the dialog's title bar; this call has to come before the dialog's content is
        // added, which happens after onCreateView returns.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getDialog().getWindow() != null) {
            // A transparent window background leaves only the layout's own background visible.
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        View btConfirm = v.findViewById(R.id.bt_quit_confirm);
        btConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed before the callback, so the caller's action runs with
                // the dialog already closing.
                dismiss();
                mClickConfirm.doOnClick();
            }
        });
        v.findViewById(R.id.bt_quit_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        // Focus starts on confirm, so the remote's OK key confirms unless the user moves off it
        // first.
        btConfirm.requestFocus();
        return v;
    }
}
