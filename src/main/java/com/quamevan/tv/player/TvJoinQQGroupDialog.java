/*
 * Shows a dialog fragment with no title, displaying a group image over a transparent window
 * background, and closes it on the remote's center key. The image is loaded from a remote address
 * with the app context, and a bundled mipmap is also passed to the loader.
 */
package com.quamevan.tv.player;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.quamevan.player.common.GlideUtils;
import com.quamevan.player.common.UtilBase;
import com.quamevan.player.common.widget.BaseDialogFragment;
import com.quamevan.tv.R;
import com.jepack.fc.util.KeyCodeUtil;

public class TvJoinQQGroupDialog extends BaseDialogFragment implements View.OnKeyListener {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dialog_report_err_qq_group, container, false);
        // The layout's root takes the focus, so the remote's keys reach onKey.
        root.setOnKeyListener(this);
        // Called in onCreateView, before the dialog's content is set, which is when a window
        // feature must be requested.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        ImageView imgQQ = root.findViewById(R.id.img_qq_group);
        GlideUtils.loadNotAnimate(UtilBase.getAppContext(), "http://media.example/contact/qqgroup_tv_new.png", imgQQ, R.mipmap.img_qqgroup_tv_new);
        Window window = getDialog().getWindow();
        if (window != null) {
            // A transparent background means only the layout's own drawing shows around the image.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return root;
    }

    @Override
    public void onStart() {
        // Only defers to the superclass; no extra setup is done.
        super.onStart();
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // A center-key press dismisses the dialog and consumes the event; other keys return false,
        // so default handling continues.
        if (KeyCodeUtil.INSTANCE.isCenterKeyDown(event)) {
            dismiss();
            return true;
        }
        return false;
    }
}
