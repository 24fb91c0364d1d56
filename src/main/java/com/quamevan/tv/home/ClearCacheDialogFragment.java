/*
 * Runs a cache-clearing dialog sized to 40% of the screen. Once its view exists, it registers on
 * the default EventBus and calls ClearCacheUtil.requestCachePath(). A DownloadTaskEvent of type
 * 1302 that carries a path list is caught by onClearEvent, which posts a NitifyClearResultEvent
 * and starts deletion on a worker thread. onNitifyClearResult turns that event into UI on the main
 * thread: the progress animation for a non-empty list, or the no-cache text for an empty one. Both
 * branches end in OnAutoDismss, so the dialog closes itself two seconds after its result shows;
 * the back or center key closes it early.
 */
package com.quamevan.tv.home;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quamevan.player.common.BindView;
import com.quamevan.player.common.UtilBase;
import com.quamevan.player.common.ViewUtils;
import com.quamevan.player.common.download.CacheSettingUtil;
import com.quamevan.player.common.download.DownloadTaskEvent;
import com.quamevan.player.download.ClearCacheUtil;
import com.quamevan.player.paly.download_base.DownloadDBManager;
import com.quamevan.tv.R;
import com.quamevan.tv.widget.ProcessSuccessView;
import com.jepack.fc.util.KeyCodeUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ClearCacheDialogFragment extends DialogFragment {

    @BindView(R.id.processview_clear_cache)
    ProcessSuccessView processview_clear_cache;
    @BindView(R.id.tv_clear_cache)
    TextView tv_clear_cache;
    @BindView(R.id.tv_no_cache)
    TextView tv_no_cache;
    @BindView(R.id.rl_animation)
    RelativeLayout rl_animation;
    /**
     * Held for the whole of doClear, so deletion threads started by repeated 1302 events run one
     * after another instead of over the same paths at once.
     */
    private Lock deleteLock = new ReentrantLock();
    /**
     * Action codes carried by NitifyClearResultEvent: 1 selects the animation branch of
     * onNitifyClearResult and 2 selects the no-cache branch.
     */
    private Integer TAG_DO_HAS_PATH = 1;
    private Integer TAG_DO_NO_PATH = 2;
    /**
     * Milliseconds that OnAutoDismss waits before closing the dialog.
     */
    private static final int TIMER_AUTO_DISMISS = 2000;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_clear_cache, container, false);
        ViewUtils.bindViews(view, this);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Key events that reach the root view go to onGlobalKeydown, whose false return lets them
        // keep propagating after a dismiss.
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                return onGlobalKeydown(v, keyCode, event);
            }
        });
        if (null != getDialog().getWindow()) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return view;
    }

    /**
     * Sleeps on a new thread rather than the caller's, because both callers run on the main
     * thread; an interrupt is only logged and the dialog is still dismissed.
     */
    private void OnAutoDismss() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(TIMER_AUTO_DISMISS);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // A dialog whose screen has gone is left alone; one whose screen is stopped still
                // closes.
                if (isAdded()) {
                    dismissAllowingStateLoss();
                }
            }
        }).start();
    }

    private boolean onGlobalKeydown(View v, int keyCode, KeyEvent event) {
        if (KeyCodeUtil.INSTANCE.isBackOrCenterDown(event)) {
            dismiss();
        }
        return false;
    }

    @Override
    public void onStart() {
        super.onStart();
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The dialog takes 40% of each screen dimension, truncated to whole pixels: a 1920x1080
        // display gives 768x432.
        int width = (int) (dm.widthPixels * 0.4);
        int height = (int) (dm.heightPixels * 0.4);
        getDialog().getWindow().setLayout(width, height);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The isRegistered check keeps a repeated onViewCreated from registering twice, which
        // EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        initView(view);
        // Registration happens first, so this fragment is already subscribed when any
        // DownloadTaskEvent follows the request.
        ClearCacheUtil.requestCachePath();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    public void initView(View view) {
        // When the progress animation ends, the success text appears and the two-second
        // auto-dismiss starts; until then the text stays hidden.
        processview_clear_cache.setListener(new ProcessSuccessView.IAnimotionListener() {
            @Override
            public void onAnimotionFinished() {
                tv_clear_cache.setVisibility(View.VISIBLE);
                OnAutoDismss();
            }
        });
        tv_clear_cache.setVisibility(View.GONE);
    }


    /**
     * Deletes each path with CacheSettingUtil.removeTargetPathCache and stops at the first one
     * that returns false. Only when every path succeeds is the play cache cleared through
     * DownloadDBManager. An empty list does nothing. Exceptions are logged and reported through
     * MobclickAgent, and the finally block always releases the lock.
     */
    public void doClear(List<String> listPath) {
        deleteLock.lock();
        try {
            if (listPath.size() > 0) {
                boolean isSucess = true;
                for (int i = 0; i < listPath.size(); i++) {
                    if (!CacheSettingUtil.removeTargetPathCache(listPath.get(i))) {
                        isSucess = false;
                        break;
                    }
                }
                if (isSucess) {//如果全部删除一次更新下
                    DownloadDBManager.deletePlayCache(UtilBase.getAppContext());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            MobclickAgent.reportError(UtilBase.getAppContext(), e);
        } finally {
            deleteLock.unlock();
        }

    }


    /**
     * POSTING mode runs this on the poster's thread, which EventBus requires for
     * cancelEventDelivery. Priority 2 makes it run before HomeNavFragment.onClearEvent, which has
     * priority 1.
     */
    @Subscribe(priority = 2, threadMode = ThreadMode.POSTING)
    public void onClearEvent(DownloadTaskEvent downloadTaskEvent) {
        if (downloadTaskEvent.mMsgType == 1302) {
            List<String> listPath = (List<String>) downloadTaskEvent.mMsgData;
            if (listPath.size() > 0) {
                // The view change is posted as a separate event because this handler may not run
                // on the main thread, while onNitifyClearResult is MAIN mode.
                EventBus.getDefault().post(new NitifyClearResultEvent(TAG_DO_HAS_PATH));
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        doClear(listPath);
                    }
                }).start();
            } else {
                EventBus.getDefault().post(new NitifyClearResultEvent(TAG_DO_NO_PATH));
            }
            // Cancelling stops delivery to lower-priority subscribers, so while this dialog is
            // registered HomeNavFragment does not delete the same paths a second time.
            EventBus.getDefault().cancelEventDelivery(downloadTaskEvent);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNitifyClearResult(NitifyClearResultEvent nitifyClearResultEvent) {
        if (nitifyClearResultEvent.action == TAG_DO_HAS_PATH) {
            processview_clear_cache.starRun();
        } else if (nitifyClearResultEvent.action == TAG_DO_NO_PATH) {
            rl_animation.setVisibility(View.GONE);
            tv_no_cache.setVisibility(View.VISIBLE);
            OnAutoDismss();
        }
    }

    public class NitifyClearResultEvent {
        Integer action;

        public NitifyClearResultEvent(Integer action) {
            this.action = action;
        }
    }

    /**
     * Sums CacheSettingUtil.getFolderSize over every path; an empty list returns 0 without calling
     * it.
     */
    private long getFileSize(List<String> paths) {
        if (paths.size() <= 0) {
            return 0;
        }
        long result = 0;
        for (String f : paths) {
            result += CacheSettingUtil.getFolderSize(f);
        }
        return result;
    }
}
