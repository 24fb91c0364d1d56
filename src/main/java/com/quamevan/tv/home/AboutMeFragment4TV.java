/*
 * Shows an about dialog with version details, three contact images and a button that checks for an
 * app update. onCreateView builds the version text, loads the images with Glide and wires the key
 * handling, and onStart then sizes the dialog window. A center key press on the button calls
 * checkVersion, which runs AutoUpdateManager.checkIsNewVersion on an io thread and handles the
 * returned state code on the main thread. State 0 posts an AutoUpdateEvent on EventBus with the
 * filled UpdateInfo, states 1, 2, 3 and 9 show a toast, and any other code does nothing. A back or
 * center key press that reaches the root view dismisses the dialog.
 */
package com.quamevan.tv.home;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.quamevan.player.autoupdate.mgr.AutoUpdateEvent;
import com.quamevan.player.autoupdate.mgr.AutoUpdateManager;
import com.quamevan.player.autoupdate.mgr.UpdateInfo;
import com.quamevan.player.common.GlideUtils;
import com.quamevan.player.common.LogUtil;
import com.quamevan.player.common.TextUtil;
import com.quamevan.player.common.ToastUtils;
import com.quamevan.player.common.UtilBase;
import com.quamevan.player.common.plugins.PluginMidWareManager;
import com.quamevan.player.common.widget.BaseDialogFragment;
import com.quamevan.player.updatedb.UpdateDBManager;
import com.quamevan.tv.R;
import com.jepack.fc.util.KeyCodeUtil;
import com.me.jpacg.jsload.utils.LiveUtil;
import com.umeng.analytics.MobclickAgent;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.greenrobot.eventbus.EventBus;

public class AboutMeFragment4TV extends BaseDialogFragment implements View.OnKeyListener {
    private Button btCheckUpdate = null;
    /**
     * Each button press subscribes a new Observable on the io scheduler. This lock makes the
     * checks run one at a time.
     */
    private Lock checkLock = new ReentrantLock();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated with no parent, so the dialog's size comes from setLayout in
        // onStart, not from the layout root.
        View mainView = inflater.inflate(R.layout.fragment_about_me, null);
        btCheckUpdate = mainView.findViewById(R.id.bt_check_update);
        btCheckUpdate.setOnKeyListener(this);
        TextView tvVersion = mainView.findViewById(R.id.txt_version);
        // Builds three lines: app version, then plugin version code and LiveUtil version joined by
        // "/", then the database version for the app context.
        String strVer = TextUtil.getString(R.string.app_version, UtilBase.getVersionName()) + "\n"
                + TextUtil.getString(R.string.plugin_version, PluginMidWareManager.Companion.getPluginVersionCode()) + "/"
                + LiveUtil.Companion.version();
        strVer += "\n" + TextUtil.getString(R.string.db_version, UpdateDBManager.getDBVersion(UtilBase.getAppContext()));
        tvVersion.setText(strVer);

        ImageView imgvPicJoinGroup = mainView.findViewById(R.id.imgv_pic_join_group);
        // Each image view gets a remote image plus a bundled mipmap resource, passed in the same
        // way for all three images.
        GlideUtils.loadNotAnimate(UtilBase.getAppContext(), "http://media.example/contact/qqgroup_tv_new.png", imgvPicJoinGroup, R.mipmap.img_qqgroup_tv_new);
        ImageView imgFollowMe = mainView.findViewById(R.id.img_follow);
        GlideUtils.loadNotAnimate(UtilBase.getAppContext(), "http://media.example/contact/follow_me_new.jpg", imgFollowMe, R.mipmap.img_follow_me_new);
        ImageView imgAttention = mainView.findViewById(R.id.img_attention);
        GlideUtils.loadNotAnimate(UtilBase.getAppContext(), "http://media.example/contact/get_mobile_new.png", imgAttention, R.mipmap.img_get_mobile_new);
        // The title feature has to be requested before the dialog window gets its content, which
        // is why it is requested here in onCreateView. The background is made transparent so the
        // layout draws its own background.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getDialog().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        // This listener returns true for every key, so the root view consumes all key events
        // whatever onGlobalKeydown returns.
        mainView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                onGlobalKeydown(v, keyCode, event);
                return true;
            }
        });
        return mainView;
    }

    @Override
    public void onStart() {
        super.onStart();
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The window is sized to 40% of the screen width and 70% of its height. For example, a
        // 1920x1080 display gives 768x756, and the int cast truncates any fraction.
        int width = (int) (dm.widthPixels * 0.4);
        int height = (int) (dm.heightPixels * 0.7);
        getDialog().getWindow().setLayout(width, height);
    }

    /**
     * Dismisses on a back or center key press. It always returns false, and its only caller
     * ignores the result.
     */
    private boolean onGlobalKeydown(View v, int keyCode, KeyEvent event) {
        if (KeyCodeUtil.INSTANCE.isBackOrCenterDown(event)) {
            dismiss();
        }
        return false;
    }

    /**
     * This listener is set only on the update button. A center key press starts a check and is
     * consumed, and other keys return false so focus movement still works.
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (KeyCodeUtil.INSTANCE.isCenterKeyDown(event)) {
            checkVersion();
            return true;
        }
        return false;
    }

    private void checkVersion() {
        // checkIsNewVersion fills this check's own info on a worker thread. The main thread then
        // posts it in the event for state 0.
        final UpdateInfo oUpdateInfo = new UpdateInfo();
        // Each press subscribes a new chain and makes a new UpdateInfo, so queued checks never
        // share or overwrite each other's info.
        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> e) throws Exception {
                checkLock.lock();
                try {
                    int state = AutoUpdateManager.checkIsNewVersion(getContext(), oUpdateInfo);
                    e.onNext(state);
                } catch (Exception excp) {
                    LogUtil.e(excp);
                } finally {
                    checkLock.unlock();
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer state) throws Exception {
                        // state codes returned by AutoUpdateManager.checkIsNewVersion
                        switch (state) {
                            case 0:
                                // Only this branch uses oUpdateInfo. It is read on the main thread
                                // after the worker has filled it.
                                AutoUpdateEvent event = new AutoUpdateEvent(1807, oUpdateInfo);
                                EventBus.getDefault().post(event);
                                break;
                            case 1:
                                ToastUtils.show(TextUtil.getString(R.string.already_new_version));
                                break;
                            case 2:
                                ToastUtils.show(TextUtil.getString(R.string.net_err));
                                break;
                            case 3:
                                ToastUtils.show(TextUtil.getString(R.string.analysis_err));
                                break;
                            case 9:
                                ToastUtils.show(TextUtil.getString(R.string.check_version_err));
                                break;
                            // Unlisted state codes are dropped without any user feedback.
                            default:
                                break;
                        }
                    }
                }, new Consumer<Throwable>() {
                    // In RxJava 2, an exception thrown by the state consumer above is routed here,
                    // so it is logged and reported through MobclickAgent instead of being lost.
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LogUtil.e(throwable);
                        MobclickAgent.reportError(UtilBase.getAppContext(), throwable);
                    }
                });
    }

}
