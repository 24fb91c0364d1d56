/*
 * Application class for the TV app. Class loading registers the ad holders, and attaching the base
 * context sets up multidex and an optional ad SDK. onCreate then points UtilBase at the TV
 * activity classes, starts the download service and analytics, and sets playback defaults. Open
 * activities are tracked through weak references so that exit can finish them all before ending
 * the process. After a crash in non-debug builds, restart and exit together relaunch the app at
 * most once in a row, using a counter in shared preferences.
 */
package com.quamevan.tv;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.multidex.MultiDex;

import com.quamevan.player.BaseApplicationInterface;
import com.quamevan.player.LeakWatcher;
import com.quamevan.player.common.FuncManager;
import com.quamevan.player.common.LogUtil;
import com.quamevan.player.common.SharedPreferencesUtil;
import com.quamevan.player.common.UtilBase;
import com.quamevan.player.common.ad.controller.AdBaseController;
import com.quamevan.player.common.ad.util.AdManager;
import com.quamevan.player.common.live.SyncLiveChannel;
import com.quamevan.player.common.utils.SettingAttributeUtil;
import com.quamevan.player.download.DownloadService;
import com.quamevan.tv.activity.FilterActivity;
import com.quamevan.tv.activity.HomeActivity;
import com.quamevan.tv.activity.RankingTVActivity;
import com.quamevan.tv.activity.TvPlayerActivity;
import com.quamevan.tv.activity.TvVideoSynopsisActivity;
import com.quamevan.tv.ad.DangBeiAdContainerHolder;
import com.quamevan.tv.ad.sofa.SofaAdContainerHolder;
import com.quamevan.tv.service.LogService;
import com.dangbei.khjk.SdkSystem;
import com.goodsdk.sdk.AdEvent.SDKFun;
import com.umeng.analytics.MobclickAgent;

import io.reactivex.Observable;
import io.reactivex.exceptions.UndeliverableException;
import io.reactivex.functions.Consumer;
import io.reactivex.plugins.RxJavaPlugins;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import tv.danmaku.ijk.media.player.widget.IjkVideoView;

public class TVApp extends Application implements Thread.UncaughtExceptionHandler, BaseApplicationInterface {
    private static final String TAG = "BaseApplication";
    public static Context appContext;
    /**
     * Weak references let finished activities be garbage-collected even if removeActivity is never
     * called. Cleared entries stay in the list until exit empties it.
     */
    private static List<WeakReference<Activity>> wmsActivityList = new ArrayList<>();

    public static LeakWatcher leakWatcher;


    static {
        // Runs when the class loads, so the SOFA and DANGBEI holders are in AdManager.adMap before
        // the ad controller hooks in attachBaseContext and onCreate run.
        AdManager.adMap.put("SOFA", new SofaAdContainerHolder());
        AdManager.adMap.put("DANGBEI", new DangBeiAdContainerHolder());
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // An uncaught exception reaches uncaughtException below: it is reported and logged, and
        // release builds restart and exit.
        Thread.setDefaultUncaughtExceptionHandler(this);
        // A load that fails after its screen has disposed it has no one left to tell (RxJava's
        // UndeliverableException): it is logged, not taken for a crash. Other errors go on to the
        // thread's handler, as RxJava does without a handler.
        RxJavaPlugins.setErrorHandler(new Consumer<Throwable>() {
            @Override
            public void accept(Throwable e) {
                if (e instanceof UndeliverableException) {
                    LogUtil.e(e);
                } else {
                    Thread thread = Thread.currentThread();
                    thread.getUncaughtExceptionHandler().uncaughtException(thread, e);
                }
            }
        });
        // appContext is stored before anything that reads it through UtilBase. restart also checks
        // it and does nothing while it is null.
        appContext = getApplicationContext();
        UtilBase.setAppContext(appContext);
        if (UtilBase.isDebug()) {
            // From Android 8.0, a service started while the app may be in the background must be
            // launched with startForegroundService.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(new Intent(this, LogService.class));
            } else {
                startService(new Intent(this, LogService.class));
            }
        }
        // Registering the TV activity classes lets code that reads them from UtilBase open the TV
        // screens.
        UtilBase.setPlayActivityClass(TvPlayerActivity.class);
        UtilBase.setHomeActivityClass(HomeActivity.class);
        UtilBase.setFilterActivityClass(FilterActivity.class);
        UtilBase.setTvVideoSynopsisActivity(TvVideoSynopsisActivity.class);
        UtilBase.setRankingTvActivityClass(RankingTVActivity.class);

        startService(new Intent(getBaseContext(), DownloadService.class));
        String CHANNEL_NAME = UtilBase.getMetaData(getApplicationContext(), "CHANNEL_NAME");

        // Falls back to channel 1999 when the manifest meta-data has no CHANNEL_NAME.
        if (CHANNEL_NAME == null) CHANNEL_NAME = "1999";
        MobclickAgent.startWithConfigure(new MobclickAgent.UMAnalyticsConfig(this, "UMENG_APP_KEY_PLACEHOLDER", CHANNEL_NAME));
        IjkVideoView.isDebug = UtilBase.isDebug();
        SettingAttributeUtil.setDefaultRender(1);
        SyncLiveChannel.init(getApplicationContext());
        // The ad SDK is initialized only when FuncManager reports the BOS_AD function as enabled
        // for this platform and channel.
        if (FuncManager.getFuncState(appContext, "BOS_AD", BuildConfig.PLATFORM, 55, BuildConfig.CHANNEL_NAME))
            SDKFun.getInstance().ApplicationInit(TVApp.this);
        AdBaseController.Companion.onAppCreate(this);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install runs here, before onCreate, so that classes in secondary dex files can
        // be loaded by all code that runs after it.
        MultiDex.install(base);
        if (FuncManager.getFuncState(base, "Cuke_AD", BuildConfig.PLATFORM, 55, BuildConfig.CHANNEL_NAME)) {
            SdkSystem.init(base);
        }
        AdBaseController.Companion.onAppAttachBaseContext(this, base);
    }

    private void initAdvertiseState() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                AdManager.initAdState();
            }
        }).start();
    }

    /**
     * Compares by identity, so adding an activity that is already in the list keeps a single
     * entry.
     */
    public static void addActivity(Activity activity) {
        for (WeakReference<Activity> wReference : wmsActivityList) {
            if (wReference != null && wReference.get() != null) {
                if (wReference.get() == activity)
                    return;
            }
        }
        wmsActivityList.add(new WeakReference<Activity>(activity));
    }

    public static void removeActivity(Activity activity) {
        for (WeakReference<Activity> wReference : wmsActivityList) {
            if (wReference != null && wReference.get() != null) {
                if (wReference.get() == activity) {
                    // Returning right after remove ends the loop, so the for-each iterator is
                    // never advanced over the modified list.
                    wmsActivityList.remove(wReference);
                    return;
                }
            }
        }
    }

    public static void exit() {
        AdBaseController.Companion.exit();
        // Activities that were already collected are skipped, and the list is then emptied.
        for (WeakReference<Activity> wReference : wmsActivityList) {
            if (wReference != null && wReference.get() != null) {
                wReference.get().finish();
            }
        }
        wmsActivityList.clear();
        LogUtil.exit();
        // System.exit runs 500 ms later on an RxJava timer thread. This gives the finish calls and
        // LogUtil.exit that much time before the process ends, and killProcess follows as a second
        // way to end it.
        Observable.timer(500, TimeUnit.MILLISECONDS).subscribe(new Consumer<Long>() {
            @Override
            public void accept(Long aLong) throws Exception {
                System.exit(0);
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });
    }


    @Override
    public void uncaughtException(Thread t, Throwable e) {
        MobclickAgent.reportError(appContext, e);
        LogUtil.e(e);
        // Debug builds only report and log. Release builds schedule a relaunch and then close
        // everything.
        if (!UtilBase.isDebug()) {
            restart();
            exit();
        }
    }

    public static void restart() {
        if (appContext != null) {
            LogUtil.d("App restart");
            // The CrashTimes counter limits automatic relaunches. The first crash stores 1 and
            // schedules a relaunch. The next crash finds 1, removes the key and schedules nothing,
            // so the crash after that relaunches again.
            Integer crach_times = SharedPreferencesUtil.instance("CrashRestart").getData(appContext, "CrashTimes", 0);
            if (crach_times > 0) {
                SharedPreferencesUtil.instance("CrashRestart").removeKey(appContext, "CrashTimes");
            } else {
                SharedPreferencesUtil.instance("CrashRestart").saveData(appContext, "CrashTimes", 1);
                Intent intent = appContext.getPackageManager().getLaunchIntentForPackage(appContext.getPackageName());
                // The launch intent fires 500 ms from now through AlarmManager RTC, about when
                // exit's own 500 ms timer ends the process.
                PendingIntent restartIntent = PendingIntent.getActivity(appContext, 0, intent, Intent.FLAG_ACTIVITY_NEW_TASK);
                AlarmManager mgr = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
                mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 500, restartIntent);
            }
        }
    }

    /**
     * These interface entry points only delegate to the static activity-list methods.
     */
    @Override
    public void _addActivity(Activity activity) {
        addActivity(activity);
    }

    @Override
    public void _removeActivity(Activity activity) {
        removeActivity(activity);
    }

    /**
     * Does nothing until leakWatcher is assigned, and does nothing for a null object.
     */
    public static void watch(Object object) {
        if (leakWatcher != null && object != null) {
            leakWatcher.watch(object);
        }
    }

}
