/*
 * App-update dialog of the TV app: shows the new build's version and notes. OK posts
 * AutoUpdateEvent 1808 (start downloading) and then shows a downloading text; Cancel or back posts
 * 1817 (stop downloading) and closes. configLowAppVersion swaps in the "app too old for the
 * database" texts: the dialog then cannot be closed, and Cancel shows the forced-update text.
 */
package com.quamevan.tv.autoupdate;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.quamevan.player.autoupdate.mgr.AutoUpdateEvent;
import com.quamevan.player.autoupdate.mgr.UpdateInfo;
import com.quamevan.player.common.widget.BaseDialogFragment;
import com.quamevan.tv.R;

import org.greenrobot.eventbus.EventBus;

/**
 * Each dialog instance holds one of two text sets: the update info's version and notes, or the
 * strings from configLowAppVersion, which take precedence field by field.
 */
public class UpdateFragment4TV extends BaseDialogFragment {
    /**
     * Must be set through setShowUpdateInfo before the view is created unless configLowAppVersion
     * gave both a title and a message; otherwise onCreateView reads its fields from null.
     */
    private UpdateInfo mUpdateInfo;
    private String mTitle;
    private String mMessage;
    private String mCancel;
    private String mOk;
    /**
     * Null unless configLowAppVersion ran; the Cancel listener branches on it.
     */
    private String mForce;

    public void setShowUpdateInfo(UpdateInfo info) {
        mUpdateInfo = info;
    }

    /**
     * The strings are read only in onCreateView, so this must run before the dialog shows. With
     * setCancelable(false), back and outside taps no longer cancel, so onCancel's 1817 event does
     * not fire and only the Cancel button posts it.
     */
    public void configLowAppVersion(String title, String message, String cancel, String ok, String force) {
        mTitle = title;
        mMessage = message;
        mCancel = cancel;
        mOk = ok;
        mForce = force;
        setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_update_4tv, container, false);
        // Called here, before the fragment puts this view into the dialog, because a window
        // feature can only be requested before content is added.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getDialog().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        TextView txtTitle = v.findViewById(R.id.txt_update_title);
        final TextView txtMessage = v.findViewById(R.id.txt_update_message);
        final Button btOk = v.findViewById(R.id.bt_update_ok);
        final Button btCancel = v.findViewById(R.id.bt_update_cancel);
        txtTitle.setText(mTitle != null ? mTitle : getString(R.string.update_new_version, mUpdateInfo.m_strVersionName));
        txtMessage.setText(mMessage != null ? mMessage : mUpdateInfo.m_strDesc);
        if (mOk != null) {
            btOk.setText(mOk);
        }
        if (mCancel != null) {
            btCancel.setText(mCancel);
        }
        btOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // After posting 1808, OK is hidden and focus moves to Cancel so the remote's focus
                // does not stay on a gone view; Cancel then stops the download.
                EventBus.getDefault().post(new AutoUpdateEvent(1808, null));
                txtMessage.setText(R.string.update_downloading);
                btOk.setVisibility(View.GONE);
                btCancel.requestFocus();
            }
        });
        btCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventBus.getDefault().post(new AutoUpdateEvent(1817, null));
                // Without a forced text the dialog just closes; with one it stays, shows that text
                // and brings OK back, so the only way on is to start the update again.
                if (mForce == null) {
                    dismiss();
                } else {
                    txtMessage.setText(mForce);
                    btOk.setVisibility(View.VISIBLE);
                    btOk.requestFocus();
                }
            }
        });
        btOk.requestFocus();
        return v;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Back or an outside tap lands here, posting the same stop event as Cancel after the
        // dialog is cancelled.
        super.onCancel(dialog);
        EventBus.getDefault().post(new AutoUpdateEvent(1817, null));
    }
}
