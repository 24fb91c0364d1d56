/*
 * Main TV screen: a tab strip kept in sync with a ViewPager, with a search bar and a
 * storage/settings button above the tabs that D-pad focus can reach. On creation it registers with
 * EventBus, starts a five-second clock, starts the update check on a worker thread and requests
 * cache paths. Two event types arrive on the main thread. DownloadTaskEvent triggers cache
 * clearing on a background thread under clearCacheLock. AutoUpdateEvent drives the update dialog,
 * download and install. The update dialog and the quit dialog are both queued through
 * MainActDialogQueueUtil rather than shown directly.
 */
package com.quamevan.tv.activity;

import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quamevan.player.activity.BaseActivity;
import com.quamevan.player.autoupdate.mgr.AutoUpdateEvent;
import com.quamevan.player.autoupdate.mgr.AutoUpdateManager;
import com.quamevan.player.autoupdate.mgr.UpdateInfo;
import com.quamevan.player.common.BindView;
import com.quamevan.player.common.FuncManager;
import com.quamevan.player.common.LogUtil;
import com.quamevan.player.common.TextUtil;
import com.quamevan.player.common.ToastUtils;
import com.quamevan.player.common.UtilBase;
import com.quamevan.player.common.ViewUtils;
import com.quamevan.player.common.download.CacheSettingUtil;
import com.quamevan.player.common.download.DownloadTaskEvent;
import com.quamevan.player.common.widget.MainActDialogQueueUtil;
import com.quamevan.player.download.ClearCacheUtil;
import com.quamevan.player.download.DownloadUtils;
import com.quamevan.player.paly.download_base.DownloadDBManager;
import com.quamevan.tv.BuildConfig;
import com.quamevan.tv.R;
import com.quamevan.tv.TVApp;
import com.quamevan.tv.autostart.MakeSureQuitDialog;
import com.quamevan.tv.autoupdate.UpdateFragment4TV;
import com.quamevan.tv.databinding.HomeNavBinding;
import com.quamevan.tv.home.HomeViewPaperAdapter;
import com.quamevan.tv.model.GlobalData;
import com.quamevan.tv.model.home.HomeNav;
import com.quamevan.tv.util.NoticeTvHelper;
import com.quamevan.tv.widget.TvTabLayout;
import com.goodsdk.sdk.AdEvent.SDKFun;
import com.jepack.fc.util.KeyCodeUtil;
import com.umeng.analytics.MobclickAgent;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.ThreadMode;

public class HomeActivity extends BaseActivity implements TabLayout.OnTabSelectedListener, ViewPager.OnPageChangeListener {
    @BindView(R.id.home_tab_nav)
    TvTabLayout tabLayout;
    @BindView(R.id.home_view_paper)
    ViewPager viewPager;
    HomeNav homeNav;
    HomeViewPaperAdapter homeViewPaperAdapter;

    @BindView(R.id.tv_home_search_bar)
    RelativeLayout tv_home_search_bar;
    @BindView(R.id.tv_switch_storage_location)
    TextView tv_switch_storage_location;

    @BindView(R.id.home_container)
    RelativeLayout home_container;

    private HomeNavBinding homeNavBinding;
    /**
     * Created in onCreate before AutoUpdateRun, because the check thread dereferences it
     * immediately.
     */
    AutoUpdateManager mAutoUpdateMgr = null;
    /**
     * Set when update info arrives. onDestroy dismisses it if visible and clears it.
     */
    UpdateFragment4TV mUpdateDlg = null;
       private MakeSureQuitDialog mMakeSureQuitDialog;//确认退出对话框
    /** The clock's tick, ended in onDestroy. */
    private Disposable clockTick;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        homeNavBinding =
                DataBindingUtil.setContentView(this, R.layout.activity_home);

        try {
            SDKFun.getInstance().OnCreateInit(this);
        } catch (Exception e) {
            LogUtil.e(e);
            MobclickAgent.reportError(UtilBase.getAppContext(), e);
        }

        ViewUtils.bindViews(this, this);
        // EventBus rejects registering the same subscriber twice, so any earlier registration is
        // dropped first.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        EventBus.getDefault().register(this);
        homeNav = new HomeNav();
        // The clock text is set once here. The periodic tick below writes GlobalData.time, not
        // homeNav.time.
        homeNav.time.set(TextUtil.formatTime(System.currentTimeMillis(), "HH:mm"));
        homeNavBinding.setHomeNav(homeNav);
        // The adapter is sized from the tabs already inflated in the layout, so tab and page
        // positions match one to one.
        homeViewPaperAdapter = new HomeViewPaperAdapter(this, getSupportFragmentManager(), tabLayout.getTabCount());
        viewPager.setAdapter(homeViewPaperAdapter);
        viewPager.addOnPageChangeListener(this);
        // Page 1 is the home default. exit() also returns to it before offering to quit.
        viewPager.setCurrentItem(1);// set default selected ,default is 0
        tabLayout.addOnTabSelectedListener(this);
        TabLayout.Tab tab = tabLayout.getTabAt(1);
        if (tab != null) {
            tabLayout.setSelectedTab(tab);
        }
        // Focus moving down from the tabs is delegated to the adapter's current page. Focus moving
        // up lands on one of the two top-bar views.
        tabLayout.setFocusOutside(new TvTabLayout.OnFocusOutsideHelper() {
            @Override
            public View findFocusDown(View view) {
                return homeViewPaperAdapter.focusView(viewPager.getCurrentItem(),
                        0, view, true);
            }

            @Override
            public View findFocusUp(View view) {
                // Weakly holds the tab view focus came from, so DOWN can return there without the
                // listeners keeping the view alive.
                final WeakReference finalView = new WeakReference(view);
                // The listeners are reinstalled on every upward move, so they always point back at
                // the most recent origin view.
                tv_home_search_bar.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && event.getAction() == KeyEvent.ACTION_DOWN) {
                            if (finalView.get() != null)
                                ((View) finalView.get()).requestFocus();
                            return true;
                        } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && event.getAction() == KeyEvent.ACTION_DOWN){
                           tv_switch_storage_location.requestFocus();
                            return true;
                        }else if ( KeyCodeUtil.INSTANCE.isCenterKeyDown(  event )){
                            startActivity(new Intent(HomeActivity.this, SearchTVActivity.class));
                            return true;
                        }
                        return false;
                    }
                });

                tv_switch_storage_location.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && event.getAction() == KeyEvent.ACTION_DOWN) {
                            if (finalView.get() != null)
                                ((View) finalView.get()).requestFocus();
                            return true;
                        }else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && event.getAction() == KeyEvent.ACTION_DOWN){

                            tv_home_search_bar.requestFocus();
                            return true;
                        }else if (KeyCodeUtil.INSTANCE.isCenterKeyDown(  event )){

                            showSettingDialog();
                            return true;
                        }
                        return false;
                    }
                });

                // Selects the top-bar view on the same side as the selected tab. With 4 tabs, 4 /
                // 2 = 2, so positions 0 and 1 go to the search bar and 2 and 3 go to the storage
                // button.
                if( tabLayout.getSelectedTabPosition() < tabLayout.getTabCount() / 2 ){
                    tv_home_search_bar.requestFocus();
                    return tv_home_search_bar;
                } else {
                    tv_switch_storage_location.requestFocus();
                    return tv_switch_storage_location;
                }
            }
        });
        // Ticks every 5 seconds on the main thread, so the HH:mm clock lags real time by at most
        // about 5 seconds.
        clockTick = Observable.interval(5, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
            @Override
            public void accept(Long aLong) throws Exception {
                GlobalData.time.set(TextUtil.formatTime(System.currentTimeMillis(), "HH:mm"));
            }
        });
        mAutoUpdateMgr = new AutoUpdateManager();
        AutoUpdateRun();
        ClearCacheUtil.requestCachePath();

        TextView txt_time = findViewById(R.id.time);
        ViewGroup.LayoutParams params = txt_time.getLayoutParams();
        UtilBase.getMetaData(UtilBase.getAppContext(), "CHANNEL_NAME");
        txt_time.setLayoutParams( params );


        // 根据状态显示 公告、启动广告 等信息。
        NoticeTvHelper.Companion.checkNotice( this ,new SoftReference<>(getSupportFragmentManager()), "DIALOG_NOTICE_TV");

        // Builds a debug-only toast showing the state of two feature flags for this platform.
        String text = "BOS_AD: " + FuncManager.getFuncState( this, "BOS_AD" ,BuildConfig.PLATFORM, 55, BuildConfig.CHANNEL_NAME) +"" +
                "\nCuke_AD: " + FuncManager.getFuncState( this, "Cuke_AD" ,BuildConfig.PLATFORM, 55, BuildConfig.CHANNEL_NAME);
        ToastUtils.debugShow( text );
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();

        // Every BACK event is consumed, but exit runs only on ACTION_DOWN, so one press triggers
        // it once and the matching ACTION_UP is swallowed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                exit();
            }
            return true;
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    private void showSettingDialog() {
        Intent intent = new Intent( UtilBase.getAppContext(), SettingsTVActivity.class);
        startActivity(intent );
    }


    @Override
    public void onPause() {
        super.onPause();
        LogUtil.d("onPause");
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        clockTick.dispose();
        if (EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
        if (mUpdateDlg != null) {
            if (mUpdateDlg.isVisible()) {
                mUpdateDlg.dismiss();
            }
            mUpdateDlg = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the latest-history button each time the screen returns, so it reflects
        // playback done elsewhere.
        homeViewPaperAdapter.initLatestHistoryButton( HomeActivity.this, homeViewPaperAdapter.getLastHistoryButton());
        DownloadUtils.startDownloadServices();
    }

    /**
     * Tab and pager stay in sync both ways. Selecting a tab moves the pager, whose onPageSelected
     * selects the tab again, then focus moves into the page.
     */
    @Override
    public void onTabSelected(TabLayout.Tab tab) {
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

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Guards against a page index that has no matching tab.
        if (tabLayout != null && tabLayout.getTabCount() > position) {
            tabLayout.selectTabAt(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Priority 1 lets this handler receive the event before default-priority subscribers.
     */
    @org.greenrobot.eventbus.Subscribe(priority = 1, threadMode = ThreadMode.MAIN)
    public void onClearEvent(DownloadTaskEvent event) {
        if (event.mMsgType == 1302) {
            // 存储获取到缓存列表服务地址
            final List<String> listPath = (List<String>) event.mMsgData;
            // An empty list starts no thread, so doClear always gets at least one path from here.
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
     * Serializes clears, so two cache events delivered close together cannot delete paths
     * concurrently.
     */
    private Lock clearCacheLock = new ReentrantLock();

    /**
     * Removes each path's cache in order and stops at the first failure. The play-cache records
     * are deleted only when every path was removed. Example: for paths [a, b, c], if b fails, c is
     * never tried and the database is left untouched.
     */
    private void doClear(List<String> listPath) {
        clearCacheLock.lock();
        try {
            boolean isClickAll = true;
            for (int i = 0; i < listPath.size(); i++) {
                if (CacheSettingUtil.removeTargetPathCache(listPath.get(i))) {
                    isClickAll = true;
                } else {
                    isClickAll = false;
                    break;
                }
            }
            if (isClickAll) {
                DownloadDBManager.deletePlayCache(UtilBase.getAppContext());
            }
        } catch (Exception e) {
            e.printStackTrace();
            MobclickAgent.reportError(UtilBase.getAppContext(), e);
        } finally {
            clearCacheLock.unlock();
        }
    }

    protected void onAutoUpdateMessage(final AutoUpdateEvent aue) {
        switch (aue.mMsgType) {
            case 1807: { // update info received
                UpdateInfo ui = (UpdateInfo) aue.mMsgData;
                // Only a 200 status with non-null info stores the info and queues the dialog.
                if (ui != null && ui.m_nStatusCode == 200) {
                    if (mAutoUpdateMgr != null) {
                        mAutoUpdateMgr.setUpdateInfo(ui);
                        mUpdateDlg = new UpdateFragment4TV();
                        mUpdateDlg.setShowUpdateInfo(mAutoUpdateMgr.getUpdateInfo());

                        // Queued under the tag "update" instead of shown immediately, so it waits
                        // its turn behind other main-screen dialogs.
                        MainActDialogQueueUtil.Companion.addDialog( new SoftReference<>(getSupportFragmentManager()), "update", mUpdateDlg );
                    }
                }
            }
            break;
            case 1808: { // start downloading the update
                AutoUpdateDownload();
            }
            break;
            case 1810: { // downloaded package ready to install
                String apkPath = (String) aue.mMsgData;
                // A null or empty path is ignored.
                if (apkPath != null && apkPath.length() > 0) {
                    // The installer is opened on the file URI in a new task, because the package
                    // path comes from the event data.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.parse("file://" + apkPath),
                            "application/vnd.android.package-archive");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }
            break;
            case 1812: {
                if (UtilBase.isDebug()) {
                    ToastUtils.show("已经是最新版本.");
                }
            }
            break;
            case 1814: {
                if (UtilBase.isDebug()) {
                    ToastUtils.show("升级文件解析失败.");
                }
            }
            break;
            case 1817: {
                mAutoUpdateMgr.StopDownloading();
            }
            break;
            default:
                break;
        }
    }

    /**
     * Runs on the main thread so onAutoUpdateMessage can touch views and fragments directly.
     */
    @org.greenrobot.eventbus.Subscribe( threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AutoUpdateEvent aue) {
        onAutoUpdateMessage(aue);
    }



    /**
     * Builds the check URL and runs the version check on a new thread. Results come back later as
     * AutoUpdateEvent.
     */
    public void AutoUpdateRun() {
        new Thread(new Runnable() {
            public void run() {
                String sCheckUrl = AutoUpdateManager.getCheckUrl(HomeActivity.this);
                mAutoUpdateMgr.CheckNewVersion(sCheckUrl);
            }
        }).start();
    }

    /**
     * The download also runs on its own thread. It does nothing if the manager is absent.
     */
    public void AutoUpdateDownload() {
        new Thread(new Runnable() {
            public void run() {
                if (mAutoUpdateMgr == null) {
                    return;
                }
                mAutoUpdateMgr.StartDownload();
            }
        }).start();
    }

    /**
     * The first BACK press off the home page only jumps to tab 1. On page 1 it queues the quit
     * confirmation. It returns false on both paths.
     */
    public boolean exit() {

        if (viewPager != null && viewPager.getCurrentItem() != 1) {
            tabLayout.selectTabAt(1);
            return false;
        }

        // The dialog instance is reused across presses, and its confirm callback is reset each
        // time.
        if (null == mMakeSureQuitDialog) {
            mMakeSureQuitDialog = new MakeSureQuitDialog();
        }
        mMakeSureQuitDialog.setClickConfirm(new MakeSureQuitDialog.ClickConfirm() {
            @Override
            public void doOnClick() {
                // Exit runs 500 ms after confirm, on the main thread. Any error is logged instead
                // of crashing.
                Observable.timer(500,TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Long>() {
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

        // Checking whether it is already showing keeps repeated BACK presses from queuing it
        // twice.
        if (!mMakeSureQuitDialog.isShowing()) {
            MainActDialogQueueUtil.Companion.addDialog( new SoftReference<>( getSupportFragmentManager() ), "make_sure_quit", mMakeSureQuitDialog );
        }

        return false;

    }

}
