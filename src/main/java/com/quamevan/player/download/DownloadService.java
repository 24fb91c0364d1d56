/*
 * Android service that hosts the download manager. onCreate builds a DownloadMainManagerEx on the
 * resolved cache path and starts listening for connectivity broadcasts. onStartCommand subscribes
 * to EventBus so that each DownloadTaskEvent is passed to that manager, and onDestroy undoes all
 * three. A static flag tells other code whether an instance is alive.
 */
package com.quamevan.player.download;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.IBinder;

import com.quamevan.player.common.download.CacheSettingUtil;
import com.quamevan.player.common.download.DownloadTaskEvent;
import com.quamevan.player.download.control.DownloadMainManagerEx;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DownloadService extends Service {

    private DownloadMainManagerEx mDownloadMainMgrEx;
    private NetworkChangedReceiver mNetworkStateReceiver;
    /**
     * Static so that isRunning can answer without a reference to the service; it is set in
     * onCreate and cleared at the end of onDestroy.
     */
    private static boolean mIsRunning = false;


    private IBinder bind;
    @Override
    public IBinder onBind(Intent intent) {
        System.out.println("onBind");
        // Returning null means the service cannot be bound; clients reach it only by starting it
        // and posting events.
        return null;
    }
    public static String getDownloadCachePath(Context context) {
        String cachePathInSp = CacheSettingUtil.getStoragePathInSP(context);
        // An empty saved path falls back to the external storage root, passed through
        // CacheSettingUtil.convertDisk2FullPath.
        if(cachePathInSp.length() <= 0) {
            cachePathInSp = CacheSettingUtil
                    .convertDisk2FullPath(Environment.getExternalStorageDirectory().getAbsolutePath());
        }
        return cachePathInSp;
    }
    @Override
    public void onCreate() {
        super.onCreate();
        mIsRunning = true;
        final String dowloadPath = getDownloadCachePath(getApplicationContext());
        mDownloadMainMgrEx = new DownloadMainManagerEx(getBaseContext(), dowloadPath, "1.0") ;
        registerNetworkReceiver();

    }
    public void registerNetworkReceiver() {
        mNetworkStateReceiver = new NetworkChangedReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mNetworkStateReceiver, filter);
    }
    public void unregisterNetworkReceiver() {
        unregisterReceiver(mNetworkStateReceiver);
    }
    @Override
    public void onDestroy() {
        System.out.println("onDestroy");
        super.onDestroy();
        unregisterNetworkReceiver();
        if(EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if(mDownloadMainMgrEx != null) {
            mDownloadMainMgrEx.destory();
        }
        mIsRunning = false;
    }

    @Override
    @Deprecated
    public void onStart(Intent intent, int startId) {
        System.out.println("start");
        super.onStart(intent, startId);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        System.out.println("onStartCommand");
        // onStartCommand runs on every startService call, so this check stops repeated starts from
        // registering twice, which EventBus rejects with an exception.
        if(!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // If the process is killed, the system recreates the service and redelivers the last start
        // intent.
        return START_REDELIVER_INTENT;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        System.out.println("onUnbind");
        return super.onUnbind(intent);
    }
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onEventMainThread(DownloadTaskEvent event) {
        // POSTING mode calls this on the thread that posted the event, whatever the method name
        // says, so the manager's onEvent runs on that thread too.
        mDownloadMainMgrEx.onEvent(event);
    }

    public static boolean isRunning() {
        return mIsRunning;
    }
}
