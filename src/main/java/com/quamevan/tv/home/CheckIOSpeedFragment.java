/*
 * Shows a dialog that reports a storage I/O speed check for the path set through setCheckPath. The
 * dialog does not run the check itself. It registers on EventBus in onCreateView, unregisters in
 * onDestroyView and updates its text views as SettingStorage messages arrive on the main thread. A
 * completed flag, set by the missing-path, failure and result messages, gates whether back or
 * center can close the dialog. For a result message it compares the random read and random write
 * averages with 2 and 1, and when both meet them it posts a 1705 message carrying the path.
 */
package com.quamevan.tv.home;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quamevan.player.common.FileFunction;
import com.quamevan.player.common.LogUtil;
import com.quamevan.player.common.TextUtil;
import com.quamevan.player.common.ToastUtils;
import com.quamevan.player.common.ViewUtils;
import com.quamevan.player.common.download.SettingStorage;
import com.quamevan.tv.R;
import com.jepack.fc.util.KeyCodeUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CheckIOSpeedFragment extends DialogFragment {
    /**
     * onCreateView reads this once to show it, so setCheckPath must be called before the view is
     * created. It stays empty otherwise.
     */
    private String mStrSDCardPath = "";
    /**
     * While this is false, back and center presses cannot close the dialog.
     */
    private boolean mCheckCompleted = false;
    private TextView mTxtPath;
    private TextView mTxtDetail;
    private ProgressBar mProgressCheck;
    private TextView mTxtResult;
    /**
     * Minimum random read and random write averages that pass the check, in the same units as the
     * values from the result message. Both are also formatted into the result strings.
     */
    private final static double MIN_RR_SPEED = 2;
    private final static double MIN_RW_SPEED = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mainView = null;
        // Any exception during setup is only printed, so the returned view may be partly set up or
        // null.
        try {
            mainView = inflater.inflate(R.layout.fragment_check_iospeed, container, false);
            getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Until the check completes, back or center is consumed and a toast is shown.
                    // After completion, the press dismisses the dialog and still returns false,
                    // and other keys are never consumed here.
                    if (KeyCodeUtil.INSTANCE.isBackOrCenterDown(event)) {
                        if (!isCheckCompleted()) {
                            ToastUtils.show(R.string.check_iospeed_notcompleted);
                            return true;
                        } else {
                            dismiss();
                        }
                    }

                    return false;
                }
            });
            // Touching outside the dialog does not close it, so only the key handler above can
            // close it.
            getDialog().setCanceledOnTouchOutside(false);
            registerEvent();
            initView(mainView);
            mTxtPath.setText(getCheckPath());
            // Starts in the in-progress state: the checking text with both thresholds, and not
            // complete.
            setResultChecking();
            setCheckCompleted(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mainView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Removes the title and clears the window background so only the layout's own background
        // shows.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getDialog().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        ViewUtils.bindViews(view, this);
    }

    @Override
    public void onStart() {
        super.onStart();
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The dialog is centered at 80% of the screen width and 40% of its height. For example,
        // 1920x1080 gives 1536x432.
        int width = (int) (dm.widthPixels * 0.8f);
        int height = (int) (dm.heightPixels * 0.4f);

        WindowManager.LayoutParams attributes = getDialog().getWindow().getAttributes();
        attributes.gravity = Gravity.CENTER;
        attributes.width = width;
        attributes.height = height;
        getDialog().getWindow().setAttributes(attributes);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with registerEvent in onCreateView, so no message is delivered after the views are
        // torn down.
        unregisterEvent();
    }

    private void initView(View view) {
        mTxtPath = view.findViewById(R.id.txt_path);
        mTxtDetail = view.findViewById(R.id.txt_progress_detail);
        mProgressCheck = view.findViewById(R.id.pb_check);
        mTxtResult = view.findViewById(R.id.txt_result);
    }

    public void setCheckPath(String strPath) {
        mStrSDCardPath = strPath;
    }

    public String getCheckPath() {
        return mStrSDCardPath;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void MainEventThread(SettingStorage msg) {
        switch (msg.mMsgType) {
            case 1411: {
                // The dialog is marked complete only when dirIsExists returns false. Otherwise the
                // state is left unchanged.
                if (!FileFunction.dirIsExists(getCheckPath())) {
                    setCheckCompleted(true);
                    setResult(R.string.check_iospeed_pathnotexist);
                }
            }
            break;
            case 1701: {
                // Shows the detail text if one is sent, then returns the dialog to the checking,
                // not-complete state.
                String strDetail = (String) msg.mMsgData;
                if (strDetail != null) {
                    mTxtDetail.setText(strDetail);
                }
                LogUtil.d("SettingDialogFragment->recv MSG_DISKSPEED_START:message=", (String) msg.mMsgData);
                setResultChecking();
                setCheckCompleted(false);
            }
            break;
            case 1703: {
                // The detail text, which may be null, is formatted into the failure result. This
                // ends the check, so the dialog can close.
                String strDetail = (String) msg.mMsgData;
                if (strDetail != null) {
                    mTxtDetail.setText(strDetail);
                }
                LogUtil.d("SettingDialogFragment->recv MSG_DISKSPEED_FAILED:message=", (String) msg.mMsgData);
                String strResult = String.format(TextUtil.getString(R.string.check_iospeed_result_failed), strDetail);
                setResult(strResult);
                setCheckCompleted(true);
            }
            break;
            case 1702: {
                // Resets only the result text and the flag. The detail text keeps its last value.
                setResultChecking();
                setCheckCompleted(false);
            }
            break;
            case 1704: {
                // Only the random read and random write averages decide the result. The other four
                // values are only logged.
                ContentValues contenValues = (ContentValues) msg.mMsgData;
                Double avg_mbps_sr = (Double) contenValues.get("avg_mbps_sr");
                Double avg_mbps_sw = (Double) contenValues.get("avg_mbps_sw");
                Double avg_mbps_rr = (Double) contenValues.get("avg_mbps_rr");
                Double avg_iops_rr = (Double) contenValues.get("avg_iops_rr");
                Double avg_mbps_rw = (Double) contenValues.get("avg_mbps_rw");
                Double avg_iops_rw = (Double) contenValues.get("avg_iops_rw");

                String strLog = String.format("avg_mbps_sr=%.2f ,avg_mbps_sw=%.2f ,avg_mbps_rr=%.2f ,avg_iops_rr=%.2f ,avg_mbps_rw=%.2f ,avg_iops_rw=%.2f"
                        , avg_mbps_sr, avg_mbps_sw, avg_mbps_rr, avg_iops_rr, avg_mbps_rw, avg_iops_rw);
                LogUtil.d("SettingDialogFragment->recv MSG_DISKSPEED_SUCESSED:message=", strLog);

                String strDetail = String.format("检测完成:随机读取速度%.2f M/s,随机写入速度%.2f M/s", avg_mbps_rr, avg_mbps_rw);
                mTxtDetail.setText(strDetail);
                String strResult = null;
                // Both averages must meet their minimums. For example, read 2.5 and write 0.8
                // fails because 0.8 < 1, and only a pass posts 1705 with the checked path.
                if (isSpeedMatch(avg_mbps_rr, avg_mbps_rw)) {
                    strResult = String.format(TextUtil.getString(R.string.check_iospeed_result_successed), MIN_RR_SPEED, MIN_RW_SPEED);
                    postEvent(1705, getCheckPath());
                } else {
                    strResult = String.format(TextUtil.getString(R.string.check_iospeed_result_notmatch), MIN_RR_SPEED, MIN_RW_SPEED);
                }
                setResult(strResult);
                setCheckCompleted(true);
            }
            break;
            default:
                break;
        }
    }

    public void registerEvent() {
        // The guard makes the call repeatable, because EventBus throws when the same subscriber
        // registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    public void unregisterEvent() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    public void setResult(int strResId) {
        mTxtResult.setText(strResId);
    }

    public void setResult(String strResult) {
        mTxtResult.setText(strResult);
    }

    public void setResultChecking() {
        String strResult = String.format(TextUtil.getString(R.string.check_iospeed_result_calc), MIN_RR_SPEED, MIN_RW_SPEED);
        setResult(strResult);
    }

    public void setCheckCompleted(boolean bCompleted) {
        mCheckCompleted = bCompleted;
    }

    public boolean isCheckCompleted() {
        return mCheckCompleted;
    }

    /**
     * Wraps the type and data in a SettingStorage and posts it. This dialog also receives its own
     * 1705 message while registered, and that type falls through to the default branch.
     */
    public void postEvent(int nType, Object data) {
        SettingStorage msgStruct = new SettingStorage(nType, data);
        EventBus.getDefault().post(msgStruct);//发送事件消息

    }

    /**
     * Both minimums are inclusive. For example, 2.0 and 1.0 pass, while 1.99 and 5.0 fail on the
     * read speed.
     */
    public boolean isSpeedMatch(double dRRSpeed, double dRWSpeed) {
        boolean bMatch = true;
        if (!(dRRSpeed >= MIN_RR_SPEED &&
                dRWSpeed >= MIN_RW_SPEED)) {
            bMatch = false;
        }

        return bMatch;
    }


}
