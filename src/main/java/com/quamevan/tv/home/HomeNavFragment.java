/*
 * Hosts the home screen: a ViewPager of sections whose page and TvTabLayout tab follow each other
 * through onTabSelected and onPageSelected. While its view exists, it is subscribed on EventBus
 * and turns AutoUpdateEvents into actions on the main thread: installing a downloaded package,
 * showing the update dialog, and starting or stopping the download. exit() handles back navigation
 * by first returning to tab 1 and then asking to quit through MakeSureQuitDialog. It also deletes
 * cache paths from 1302 DownloadTaskEvents when ClearCacheDialogFragment has not already claimed
 * them.
 */
package com.quamevan.tv.home;

import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quamevan.player.BaseFragment;
import com.quamevan.player.autoupdate.mgr.AutoUpdateEvent;
import com.quamevan.player.autoupdate.mgr.AutoUpdateManager;
import com.quamevan.player.autoupdate.mgr.UpdateInfo;
import com.quamevan.player.common.BindView;
import com.quamevan.player.common.LogUtil;
import com.quamevan.player.common.ToastUtils;
import com.quamevan.player.common.UtilBase;
import com.quamevan.player.common.download.CacheSettingUtil;
import com.quamevan.player.common.download.DownloadTaskEvent;
import com.quamevan.player.download.DownloadUtils;
import com.quamevan.player.paly.download_base.DownloadDBManager;
import com.quamevan.tv.R;
import com.quamevan.tv.TVApp;
import com.quamevan.tv.activity.SettingsTVActivity;
import com.quamevan.tv.autostart.MakeSureQuitDialog;
import com.quamevan.tv.autoupdate.UpdateFragment4TV;
import com.quamevan.tv.databinding.HomeNavFgBinding;
import com.quamevan.tv.model.home.HomeNav;
import com.quamevan.tv.widget.TvTabLayout;
import com.umeng.analytics.MobclickAgent;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeNavFragment extends BaseFragment implements TabLayout.OnTabSelectedListener,
        ViewPager.OnPageChangeListener {

    @BindView(R.id.tv_home_search_bar)
    RelativeLayout tv_home_search_bar;
    @BindView(R.id.home_view_paper)
    ViewPager viewPager;
    @BindView(R.id.home_tab_nav)
    TvTabLayout tabLayout;
    @BindView(R.id.tv_switch_storage_location)
    TextView tv_switch_storage_location;
    HomeNav homeNav;
    private HomeNavFgBinding homeNavBinding;
    HomeViewPaperAdapter homeViewPaperAdapter;
    AutoUpdateManager mAutoUpdateMgr = new AutoUpdateManager();
    UpdateFragment4TV mUpdateDlg = null;
    private MakeSureQuitDialog mMakeSureQuitDialog;
    /**
     * Serialises this fragment's own deletion threads; it is a separate lock from the one in
     * ClearCacheDialogFragment.
     */
    private Lock clearCacheLock = new ReentrantLock();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        homeNavBinding = DataBindingUtil.inflate(inflater, R.layout.fragment_home_nav,
                container, false);
        // Subscribed here and released in onDestroy, so events are still received while the
        // fragment is paused.
        registerEventBus();
        return homeNavBinding.getRoot();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        homeViewPaperAdapter = new HomeViewPaperAdapter(getContext(), getChildFragmentManager(), homeNavBinding.homeTabNav.getTabCount());
        homeNavBinding.homeViewPaper.setAdapter(homeViewPaperAdapter);
    }

    private void showSettingDialog() {
        startActivity(new Intent(UtilBase.getAppContext(), SettingsTVActivity.class));
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtil.d("onPause");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterEventBus();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume refreshes the latest-history button and calls
        // DownloadUtils.startDownloadServices again.
        homeViewPaperAdapter.initLatestHistoryButton(getContext(),homeViewPaperAdapter.getLastHistoryButton());
        DownloadUtils.startDownloadServices();
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Moves the pager with smooth scrolling, then asks the adapter to focus item 0 of the
        // selected page.
        tab.select();
        viewPager.setCurrentItem(tab.getPosition(), true);
        homeViewPaperAdapter.focusView(tab.getPosition(), 0, null, false);
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    /************************************************************
     * 自动升级
     *************************************************************/
    protected void onAutoUpdateMessage(AutoUpdateEvent statusev) {
        // Each case casts mMsgData to the type it expects; any other message type is ignored.
        switch (statusev.mMsgType) {
            case 1810: {
                String text = (String) statusev.mMsgData;
                if (text != null && text.length() > 0) {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    // Opens the downloaded file, whose path is the message text, with the
                    // package-archive MIME type so the system installer handles it.
                    // FLAG_ACTIVITY_NEW_TASK starts the installer in its own task.
                    i.setDataAndType(Uri.parse("file://" + text), "application/vnd.android.package-archive");
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getContext().startActivity(i);
                }
            }
            break;
            case 1807: {
                UpdateInfo ui = (UpdateInfo) statusev.mMsgData;
                // The dialog appears only for a 200 status code with a manager present. The dialog
                // reads the info back from mAutoUpdateMgr after it has been stored there.
                if (ui != null && ui.m_nStatusCode == 200 && mAutoUpdateMgr != null) {
                    mAutoUpdateMgr.setUpdateInfo(ui);
                    mUpdateDlg = new UpdateFragment4TV();
                    mUpdateDlg.setShowUpdateInfo(mAutoUpdateMgr.getUpdateInfo());
                    // showAllowingStateLoss lets the dialog appear even after the state has been
                    // saved, at the cost of it not being restored.
                    mUpdateDlg.showAllowingStateLoss(getChildFragmentManager(), "update");
                }
            }
            break;
            case 1814: {
                if (UtilBase.isDebug()) {
                    // Both result toasts appear only in debug builds, so users see nothing when
                    // the file fails to parse or when no newer version exists.
                    ToastUtils.show(new String[]{"升级文件解析失败."});
                }
            }
            break;
            case 1808: {
                AutoUpdateDownload();
            }
            break;
            case 1812: {
                if (UtilBase.isDebug()) {
                    ToastUtils.show(new String[]{"已经是最新版本."});
                }
            }
            break;
            case 1817: {
                mAutoUpdateMgr.StopDownloading();
            }
            break;
        }
    }

    /**
     * The version check runs on a new thread, so CheckNewVersion does not block the caller. The
     * check URL is built from this fragment's context.
     */
    public void AutoUpdateRun() {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                String checkUrl = AutoUpdateManager.getCheckUrl(HomeNavFragment.this.getContext());
                mAutoUpdateMgr.CheckNewVersion(checkUrl);
            }
        };
        new Thread(r).start();
    }

    public void AutoUpdateDownload() {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                if (mAutoUpdateMgr != null) {
                    mAutoUpdateMgr.StartDownload();
                }
            }
        };
        new Thread(r).start();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismisses a visible update dialog and drops the reference, so the next 1807 message
        // creates a fresh one.
        if (mUpdateDlg != null) {
            if (mUpdateDlg.isVisible()) {
                mUpdateDlg.dismiss();
            }
            mUpdateDlg = null;
        }
    }

    /**
     * MAIN mode lets onAutoUpdateMessage change views and start activities directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AutoUpdateEvent upevent) {
        onAutoUpdateMessage(upevent);
    }

    /**
     * Always returns false. Away from page 1, back only selects tab 1. On page 1, it shows the
     * quit dialog, reusing one instance and re-setting its confirm callback each time. Confirming
     * waits 500 ms on the main thread before calling TVApp.exit(); an error in that timer is only
     * logged.
     */
    public boolean exit() {
        if (viewPager != null && viewPager.getCurrentItem() != 1) {
            tabLayout.selectTabAt(1);
            return false;
        }
        if (mMakeSureQuitDialog == null) {
            mMakeSureQuitDialog = new MakeSureQuitDialog();
        }
        mMakeSureQuitDialog.setClickConfirm(new MakeSureQuitDialog.ClickConfirm() {

            @Override
            public void doOnClick() {
                Observable.timer(500, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        TVApp.exit();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LogUtil.e(throwable);
                    }
                });
            }
        });
        // Skips showing the dialog when it is already visible, so repeated back presses do not
        // stack dialogs.
        if (!mMakeSureQuitDialog.isShowing()) {
            mMakeSureQuitDialog.showAllowingStateLoss(getChildFragmentManager(), "make_sure_quit");
        }
        return false;
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Guards against a page index with no matching tab, for example position 5 when only 4
        // tabs exist.
        if (tabLayout != null && tabLayout.getTabCount() > position) {
            tabLayout.selectTabAt(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }


    /**
     * Priority 1 runs after the priority-2 handler in ClearCacheDialogFragment, which cancels
     * delivery, so this handler deletes paths only when that dialog is not registered. An empty
     * list is ignored here.
     */
    @Subscribe(priority = 1, threadMode = ThreadMode.MAIN)
    public void onClearEvent(DownloadTaskEvent downloadTaskEvent) {
        if (downloadTaskEvent.mMsgType == 1302) {
            List<String> listPath = (List<String>) downloadTaskEvent.mMsgData;
            if (listPath.size() > 0) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        doClear(listPath);
                    }
                }).start();
            }
        }
    }


    /**
     * Follows the same sequence as ClearCacheDialogFragment.doClear. It stops at the first path
     * removeTargetPathCache fails on, leaving later paths untouched and the play cache kept, and
     * clears the play cache only after every path succeeds. Exceptions are logged and reported,
     * and the finally block always unlocks.
     */
    private void doClear(List<String> listPath) {
        clearCacheLock.lock();
        try {
            boolean isSucess = true;
            for (int i = 0; i < listPath.size(); i++) {
                if (!CacheSettingUtil.removeTargetPathCache(listPath.get(i))) {
                    isSucess = false;
                    break;
                }
            }
            if (isSucess) {
                DownloadDBManager.deletePlayCache(UtilBase.getAppContext());
            }
        } catch (Exception e) {
            e.printStackTrace();
            MobclickAgent.reportError(UtilBase.getAppContext(), e);
        } finally {
            clearCacheLock.unlock();
        }

    }
}
