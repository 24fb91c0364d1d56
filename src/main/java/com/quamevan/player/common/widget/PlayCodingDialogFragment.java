/*
 * A dialog for choosing software or hardware decoding, stored as 0 or 1 through
 * SettingAttributeUtil. onCreateView inflates the layout and initView checks the button matching
 * the stored value, then writes the new value whenever the selection changes. onStart sizes the
 * window to the full screen width and 30% of its height. The dialog built in onCreateDialog
 * reports the stored value to the optional listener on back press or on an unconsumed touch, and
 * then closes.
 */
package com.quamevan.player.common.widget;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.quamevan.player.common.R;
import com.quamevan.player.common.utils.SettingAttributeUtil;

public class PlayCodingDialogFragment extends DialogFragment {
    private RadioGroup play_coding_radio_group;
    private RadioButton radiobt_play_coding_hard;
    private RadioButton radiobt_play_coding_soft;
    /**
     * Optional callback, set through setNotifyUiAfterChangeLinstener. It is read only by the
     * dialog's back and touch handlers.
     */
    private NotifyPlayCodingAfterChangeLinstener mNotifyUiAfterChangeLinstener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // This runs before DialogFragment gives the dialog its content view, and window features
        // can only be requested before that.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.fragment_dialog_play_coding_setting, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        play_coding_radio_group = view.findViewById(R.id.play_coding_radio_group);
        radiobt_play_coding_hard = view.findViewById(R.id.radiobt_play_coding_hard);
        radiobt_play_coding_soft = view.findViewById(R.id.radiobt_play_coding_soft);
        int mediaCodec = SettingAttributeUtil.getMediaCodec();
        // A stored value other than 0 or 1 leaves both buttons unchecked.
        if (mediaCodec == 0) {
            //SW
            radiobt_play_coding_soft.setChecked(true);
        } else if (mediaCodec == 1) {
            //HW
            radiobt_play_coding_hard.setChecked(true);
        }
        // The listener is attached after the preset check, so setting the initial button does not
        // write the value back.
        play_coding_radio_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == radiobt_play_coding_soft.getId()) {
                    //SW
                    SettingAttributeUtil.setMediaCodec(0);
                } else if (checkedId == radiobt_play_coding_hard.getId()) {
                    //HW
                    SettingAttributeUtil.setMediaCodec(1);
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Example: a 1080x1920 display gives a window of 1080x576.
        int width = (int) (dm.widthPixels * 1.0);
        int height = (int) (dm.heightPixels * 0.3);
        getDialog().getWindow().setLayout(width, height);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A custom Dialog is used so that closing by back or by touch first reports the choice.
        return new Dialog(getActivity(), getTheme()) {
            @Override
            public void onBackPressed() {
                if (mNotifyUiAfterChangeLinstener != null) {
                    // The radio listener has already saved any change, so this reports the current
                    // choice.
                    mNotifyUiAfterChangeLinstener.notifyPlayCodingType(SettingAttributeUtil.getMediaCodec());
                }
                dismiss();
            }

            @Override
            public boolean onTouchEvent(@NonNull MotionEvent event) {
                if (mNotifyUiAfterChangeLinstener != null) {
                    mNotifyUiAfterChangeLinstener.notifyPlayCodingType(SettingAttributeUtil.getMediaCodec());
                }
                dismiss();
                return true;
            }
        };
    }

    public interface NotifyPlayCodingAfterChangeLinstener {
        void notifyPlayCodingType(int type);
    }


    @Override
    public void dismiss() {
        // An IllegalStateException, for example after the host saved its state, is printed and not
        // rethrown. The same applies to show below.
        try {
            super.dismiss();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            super.show(manager, tag);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    public void setNotifyUiAfterChangeLinstener(NotifyPlayCodingAfterChangeLinstener linstener) {
        this.mNotifyUiAfterChangeLinstener = linstener;
    }

}
