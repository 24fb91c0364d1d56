/*
 * Runs the TV splash screen that brings the local film database up to date while an optional
 * splash ad plays, then routes the user to the right screen. Creating the view starts a background
 * thread that prepares the cache path and starts UpdateDBManager; the manager's progress reaches
 * onEventMainThread through EventBus, and each stage's percent is mapped by reCalcPercent into its
 * own band of one shared progress bar. Failures open a RetryFragment4TV dialog, and a
 * low-app-version event starts an AutoUpdateManager check whose results arrive through
 * onEventUpdate. The screen closes only after both the ad and the update have called
 * someThingDone, at which point dealWithIntent reads any deep link in the launching intent.
 */
package com.quamevan.tv.update;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quamevan.player.BaseFragment;
import com.quamevan.player.autoupdate.mgr.AutoUpdateEvent;
import com.quamevan.player.autoupdate.mgr.AutoUpdateManager;
import com.quamevan.player.autoupdate.mgr.UpdateInfo;
import com.quamevan.player.common.FileUtils;
import com.quamevan.player.common.GlideUtils;
import com.quamevan.player.common.LogUtil;
import com.quamevan.player.common.StringEncodeFunction;
import com.quamevan.player.common.TextUtil;
import com.quamevan.player.common.ToastUtils;
import com.quamevan.player.common.UtilBase;
import com.quamevan.player.common.ad.controller.AdCallback;
import com.quamevan.player.common.ad.controller.SplashAdCtr;
import com.quamevan.player.common.ad.util.AdContainer;
import com.quamevan.player.common.ad.util.AdManager;
import com.quamevan.player.common.download.CacheSettingUtil;
import com.quamevan.player.common.download.DownloadSpaceChecker;
import com.quamevan.player.common.download.DownloadTaskEvent;
import com.quamevan.player.common.download.TaskCookFeedback;
import com.quamevan.player.common.download.TaskStatus;
import com.quamevan.player.updatedb.UpdateDBManager;
import com.quamevan.player.utils.ParserIPUtil;
import com.quamevan.tv.R;
import com.quamevan.tv.autoupdate.UpdateFragment4TV;
import com.quamevan.tv.model.Movie;
import com.quamevan.tv.player.TvPlayFragment;
import com.wmshua.player.db.film.FilmDBUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.List;
import java.util.Random;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The onCreateView order matters: initView looks up every widget that initMarketImage and the
 * event handlers later use, and initEvent registers for EventBus before initDB starts the manager,
 * so early progress events reach onEventMainThread.
 */
public class UpdateDBFragment4TV extends BaseFragment {
    /**
     * Channel codes compared with the CHANNEL_NAME manifest meta-data in initMarketImage to pick a
     * market logo.
     */
    public static final String CHANNEL_DANGBEI = "1058";
    public static final String CHANNEL_MIFENG = "1059";
    public static final String CHANNEL_SHAFA = "1055";
    public static final String FILTER_SPLITER = "_";
    /**
     * Route kinds that dealWithIntent derives from a deep-link path; START_FLAGS_NONE opens the
     * home screen.
     */
    public static final int START_FLAGS_FILTER = 2;
    public static final int START_FLAGS_NONE = 0;
    public static final int START_FLAGS_PLAY = 1;
    public static final int START_FLAGS_PLAYBACK = 3;

    private RelativeLayout adContainer;

    /**
     * Created once in initDB and used from then on by the event handlers, isUsedOSS and
     * getSavePath checks, and onDestroyView.
     */
    private UpdateDBManager mUpdateMgr = null;
    private TextView mTxtCopyright;
    private TextView mTxtDetail;
    private TextView mTxtRetry;
    private TextView mTxtCancel;
    private ProgressBar mPbdownloading;
    /**
     * At most one retry dialog is held here; showRetry dismisses the previous one before replacing
     * it.
     */
    protected RetryFragment4TV mRetryFrame = null;
    private RelativeLayout mLayoutRetry;
    private CacheSettingUtil mCacheSettingUtil;
    private View mView = null;
    private ImageView mMarketImage = null;
    AutoUpdateManager mAutoUpdateMgr = null;
    UpdateFragment4TV mUpdateDlg = null;

    /**
     * The app's internal files directory, handed to UpdateDBManager as its save path.
     */
    private String mSavePath;

    /**
     * Set when the splash ad is shown; nothing in this file reads it afterwards.
     */
    private long startTime = 0;
    /**
     * Guarded by this object's monitor in someThingDone; false until the first of the two
     * completions (ad finished or update finished) arrives.
     */
    private boolean isAdCompleted = false;

    private long lastAdShowTime;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LogUtil.d("UpdateDBFragment4TV->Time:", System.currentTimeMillis());
        mView = inflater.inflate(R.layout.fragment_update_db_4tv, container, false);
        // getContext() is non-null here because onCreateView runs while the fragment is attached.
        mSavePath = getContext().getFilesDir().getAbsolutePath();

        LogUtil.d("UpdateDBFragment4TV->Time:", System.currentTimeMillis());
        initView();
        initEvent();
        LogUtil.d("UpdateDBFragment4TV->Time:", System.currentTimeMillis());
        initDB();
        LogUtil.d("UpdateDBFragment4TV->Time:", System.currentTimeMillis());
        //for ad market image
        String CHANNEL_NAME = UtilBase.getMetaData(getContext(), "CHANNEL_NAME");
        // In debug builds the channel is replaced with one of the three known codes, chosen
        // pseudo-randomly, so one of the three market logos is shown.
        if (UtilBase.isDebug()) {
            Random r = new Random();
            r.setSeed(System.currentTimeMillis());
            int i = r.nextInt(100) + 1;
            i = i % 3;
            if (i == 0) {
                CHANNEL_NAME = CHANNEL_MIFENG;
            } else if (i == 1) {
                CHANNEL_NAME = CHANNEL_DANGBEI;
            } else if (i == 2) {
                CHANNEL_NAME = CHANNEL_SHAFA;
            }
        }
        // Only a channel matching one of the three codes changes the logo; any other value,
        // including null meta-data, leaves it unchanged.
        initMarketImage(CHANNEL_NAME);

        keepAwake(null, "UpdateDBFragment4TV");
        try {
            FileUtils.writeStringTo(Environment.getExternalStorageDirectory().getAbsolutePath() + "/ri.dat", "Test");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return mView;
    }

    public void initDB() {
        // The null check makes repeated calls start the manager at most once per fragment
        // instance.
        if (mUpdateMgr == null) {
            String api_scrapy_url = "http://api.videoapp.example/gsbtools/get_scrapyversion?db_version=";
            String mVersionApiUrl = "http://storage.example/api/scrapy_update.json";
            mUpdateMgr = UpdateDBManager.getInstance(UtilBase.getAppContext(), api_scrapy_url, mVersionApiUrl, mSavePath);
            // Cache-path setup and the IP lookup run off the main thread; the one-second sleep
            // delays mUpdateMgr.start() until after them, and an interrupt only skips the rest of
            // the sleep, because start() still runs afterwards.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        initDefaultCachePath();
                        ParserIPUtil.parseIp3("http://2018.ip138.com/ic.asp", getActivity());
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    mUpdateMgr.start();
                }
            }).start();
        }
    }

    /**
     * Assigned on the main thread once ad info has been read; until then the lifecycle and key
     * handlers skip the ad controller.
     */
    private SplashAdCtr splashAdCtr;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * On first run the default cache path is stored and the first-run flag cleared; on later runs
     * the cache moves to the path picked by calcMaxPath, but only when the default path is missing
     * from the path list or lacks room.
     */
    public void initDefaultCachePath() {
        boolean isFirstRun = CacheSettingUtil.isFirstRun(getContext());
        mCacheSettingUtil = new CacheSettingUtil(getContext());

        List<String> pathList = mCacheSettingUtil.getListPath();
        boolean isExistDefaultPath = CacheSettingUtil.isExistDefaultPath(getContext(), pathList);
        boolean isEnoughRoomDefaultPath = CacheSettingUtil.isEnoughRoomDefaultPath(getContext());

        if (isFirstRun) {
            mCacheSettingUtil.setDefaultPathForCache(getContext());
            CacheSettingUtil.setFirstRun(getContext(), false);
        } else {
            if (!isEnoughRoomDefaultPath || !isExistDefaultPath) {
                String maxPath = CacheSettingUtil.calcMaxPath(pathList);
                String fullPath = CacheSettingUtil.convertDisk2FullPath(maxPath);
                mCacheSettingUtil.setPathForCache(getContext(), fullPath, maxPath);
            }
        }

        // The TV package always allows image loading off Wi-Fi; other packages copy the stored
        // user preference into the shared Glide flag.
        if (UtilBase.isTVPackage()) {
            GlideUtils.ifOnlyLoadInWiFi = false;
        } else {
            // other packages follow the user's setting
            GlideUtils.ifOnlyLoadInWiFi = CacheSettingUtil.getIsNotGetPicNotInWiFi(getContext());
        }
    }

    protected void initEvent() {
        EventBus.getDefault().register(this);
    }

    /**
     * Also starts the splash-ad pipeline: ad info is read on an io thread, and its boolean result
     * is handled on the main thread, where the ad is either shown or treated as already finished.
     */
    protected void initView() {
        mTxtCopyright = mView.findViewById(R.id.txt_copyright);
        mTxtDetail = mView.findViewById(R.id.txt_showdetail);
        mLayoutRetry = mView.findViewById(R.id.layout_retry);
        mPbdownloading = mView.findViewById(R.id.pb_download);
        TextView splashLabel = mView.findViewById(R.id.app_label);
        mMarketImage = mView.findViewById(R.id.img_market);

        Drawable drawable = getContext().getApplicationInfo().loadIcon(getContext().getPackageManager());
        int size = (int) getContext().getResources().getDimension(R.dimen.splash_app_icon_size);
        drawable.setBounds(0, 0, size, size);
        splashLabel.setCompoundDrawables(drawable, null, null, null);
        // initViewById comes from BaseFragment; the returned view is the container the splash ad
        // is drawn into.
        adContainer = (RelativeLayout) initViewById(R.id.tv_splash_ad_container, mView);
        //////////load ad begin//////////////////
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> e) throws Exception {
                // Ad ordering is applied before the enable check; onNext is emitted before
                // initAdState runs, so the main-thread consumer can start while state is still
                // being initialised.
                AdManager.applyAdOrder();
                boolean hasAd = AdManager.hasAdEnable(AdManager.readAllAdInfo());
                LogUtil.d("AD_LOG", "Load ad info enable:", hasAd);
                if (hasAd) {
                    AdContainer.Companion.loadAD();
                }
                e.onNext(hasAd);
                AdManager.initAdState();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        // Both hasAd and the controller's own isEnable must be true; otherwise
                        // someThingDone runs at once, so the screen only has to wait for the
                        // database update.
                        splashAdCtr = SplashAdCtr.instance();
                        if (aBoolean && splashAdCtr.isEnable()) {
                            LogUtil.d("AD_LOG", "Show splash ad!");
                            startTime = System.currentTimeMillis();
                            splashAdCtr.showAd(getContext(), adContainer, new AdCallback() {
                                @Nullable
                                @Override
                                public Object doSomething(String method, Object... args) {
                                    // Only the onAdClosed callback counts as the ad side
                                    // finishing; every other callback method is ignored and
                                    // returns null.
                                    if (method.equals("onAdClosed")) {
                                        someThingDone();
                                    }
                                    return null;
                                }
                            });
                        } else {
                            someThingDone();
                            ToastUtils.debugShow("Ad is disabled");
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // A failure anywhere in the ad pipeline is only logged, and someThingDone
                        // is never called for the ad side, so the screen does not close when the
                        // update alone finishes.
                        LogUtil.e(throwable);
                    }
                });
        ///////////////////load ad end///////////////
        if (mTxtCopyright != null) {
            // Builds "<year>  <team>" with two spaces and substitutes it into the source string
            // resource.
            String team = TextUtil.getString(R.string.team_name);
            String year = TextUtil.getCurrentYear();
            team = year + "  " + team;
            String txt = String.format(TextUtil.getString(R.string.source), team);
            mTxtCopyright.setText(txt);
        }
    }

    private void setDetailText(int stringId) {
        mTxtDetail.setText(stringId);
    }

    private void setDetailText(String info) {
        mTxtDetail.setText(info);
    }

    /**
     * Maps a stage-local percent into the overall bar before setting it; the single-argument
     * overload below sets the raw value unchanged.
     */
    private void setProgressValue(int msgType, int progress) {
        progress = reCalcPercent(msgType, progress);
        setProgressValue(progress);
    }

    private void setProgressValue(int progress) {
        mPbdownloading.setProgress(progress);
    }

    /**
     * The string resource is expected to take the mapped percent as its first format argument, and
     * the next overload also takes the speed text as its second.
     */
    private void setDetailText(int msgType, int stringId, int progress) {
        progress = reCalcPercent(msgType, progress);
        String str = String.format(getResources().getString(stringId), progress);
        mTxtDetail.setText(str);
    }

    private void setDetailText(int msgType, int stringId, int progress, String strSpeed) {
        progress = reCalcPercent(msgType, progress);
        String str = String.format(getResources().getString(stringId), progress, strSpeed);
        mTxtDetail.setText(str);
    }

    /**
     * Any open retry dialog is dismissed first, so replacing it never stacks two dialogs; From is
     * passed through unchanged, and every call here passes 1215.
     */
    private void showRetry(String info, int From) {
        if (mRetryFrame != null) {
            mRetryFrame.dismiss();
            mRetryFrame = null;
        }
        mRetryFrame = new RetryFragment4TV();
        mRetryFrame.setContent(info, From);
        mRetryFrame.show(getChildFragmentManager(), "retry");
    }

    private void showRetry(int stringId, int From) {
        showRetry(this.getResources().getString(stringId), From);
    }

    /**
     * EventBus delivers this on the main thread, so the widget updates below need no extra thread
     * switching.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DownloadTaskEvent event) {
        // The manager sees each event before the UI reacts, so the manager's state, which 1223
        // reads through getPrefUpdateDBStep, is updated first.
        mUpdateMgr.onEvent(event);
        switch (event.mMsgType) {
            case 1006:
                TaskStatus taskStatus = (TaskStatus) event.mMsgData;
                // Task status 1 reports progress, 2 shows success at the top of its band, and 3 or
                // 4 shows failure with the task's error code and opens the retry dialog; other
                // values are ignored.
                if (taskStatus.mTaskStatus == 1) {
                    // Example: 25 of 100 bytes gives 25, which the 1202 band maps to 35; if
                    // mFileSize is 0 the float division yields NaN or infinity, which the int cast
                    // turns into 0 or Integer.MAX_VALUE.
                    int mProgress = (int) (taskStatus.mDownloadSize * 100.00f / taskStatus.mFileSize);
                    setDetailText(1202, R.string.updatedb_p2p_downloading, mProgress, StringEncodeFunction.byte2String(taskStatus.mDownloadSpeed));
                    setProgressValue(1202, mProgress);
                } else if (taskStatus.mTaskStatus == 2) {// 已完成
                    setDetailText(R.string.updatedb_p2p_download_successed);
                    setProgressValue(1204, 100);
                } else if (taskStatus.mTaskStatus == 3 || taskStatus.mTaskStatus == 4) { // 失败
                    setDetailText(R.string.updatedb_p2p_download_failed);
                    showRetry(getResources().getString(R.string.updatedb_p2p_download_failed) + getResources().getString(R.string.error_prefix) + String.valueOf(taskStatus.mErrorCode), 1215);
                }
                break;
            case 1011:
                TaskCookFeedback cookFeedback = (TaskCookFeedback) event.mMsgData;
                if (cookFeedback != null) {
                    int resId = R.string.updatedb_download_p2p_start;
                    // Feedback code 9000 selects the start message and any other code the
                    // start-failed message; either way the bar is reset to the bottom of the 1201
                    // band, 20.
                    if (cookFeedback.nErrorCode != 9000) {
                        resId = R.string.updatedb_download_p2p_start_failed;
                    }
                    setProgressValue(1201, 0);
                    setDetailText(resId);
                }
                break;
            case 1201:
                setProgressValue(event.mMsgType, 0);
                setDetailText(R.string.updatedb_download_start);
                break;
            case 1202:
                if (event.mMsgData != null) {
                    // The payload must be an Integer when present; a null payload updates only the
                    // text and leaves the bar as it was.
                    int progress = ((Integer) event.mMsgData).intValue();
                    int resId = R.string.updatedb_downloading;
                    if (mUpdateMgr.isUsedOSS()) {
                        resId = R.string.updatedb_oss_downloading;
                    }
                    setDetailText(event.mMsgType, resId, progress);
                    setProgressValue(event.mMsgType, progress);
                } else {
                    setDetailText(R.string.updatedb_downloading);
                }
                break;
            case 1203:
                setDetailText(R.string.updatedb_download_failed);
                showRetry(getResources().getString(R.string.updatedb_download_failed) + getResources().getString(R.string.error_prefix) + (String) event.mMsgData, 1215);
                break;
            case 1225:
                setDetailText(R.string.updatedb_download_notcompleted);
                // Mapping 0 through the 1203 band puts the bar back at 20.
                setProgressValue(1203, 0);
                break;
            case 1204:
                setDetailText(R.string.updatedb_download_successed);
                setProgressValue(event.mMsgType, 100);
                break;
            case 1205:
                setDetailText(R.string.updatedb_merge_start);
                setProgressValue(event.mMsgType, 0);
                break;
            case 1206:
                if (event.mMsgData != null) {
                    int progress = ((Integer) event.mMsgData).intValue();
                    setDetailText(event.mMsgType, R.string.updatedb_merging, progress);
                    setProgressValue(event.mMsgType, progress);
                } else {
                    setDetailText(R.string.updatedb_merging);
                }
                break;
            case 1207:
                setDetailText(R.string.updatedb_merge_failed);
                showRetry(R.string.updatedb_merge_failed, 1215);
                break;
            case 1208:
                setDetailText(R.string.updatedb_merge_successed);
                setProgressValue(event.mMsgType, 100);
                break;
            case 1209:
                setDetailText(R.string.updatedb_unzip_start);
                setProgressValue(event.mMsgType, 0);
                break;
            case 1210:
                if (event.mMsgData != null) {
                    int progress = ((Integer) event.mMsgData).intValue();
                    setDetailText(event.mMsgType, R.string.updatedb_unziping, progress);
                    setProgressValue(event.mMsgType, progress);
                } else {
                    setDetailText(R.string.updatedb_unziping);
                }
                break;
            case 1211:
                setDetailText(R.string.updatedb_unzip_failed);
                showRetry(R.string.updatedb_unzip_failed, 1215);
                break;
            case 1212:
                setDetailText(R.string.updatedb_unzip_successed);
                setProgressValue(event.mMsgType, 100);
                break;
            case 1218:
                setDetailText(R.string.updatedb_increment_start);
                setProgressValue(event.mMsgType, 0);
                break;
            case 1220:
                if (event.mMsgData != null) {
                    int progress = ((Integer) event.mMsgData).intValue();
                    setDetailText(event.mMsgType, R.string.updatedb_incrementing_db, progress);
                    setProgressValue(event.mMsgType, progress);
                } else {
                    setDetailText(R.string.updatedb_incrementing_db);
                }
                break;
            case 1219:
                setDetailText(R.string.updatedb_incrementing_failed);
                showRetry(R.string.updatedb_incrementing_failed, 1215);
                break;
            case 1221:
                setDetailText(R.string.updatedb_incrementing_successed);
                setProgressValue(event.mMsgType, 100);
                break;
            case 1222: {
                // The single-argument setter skips the band mapping, so the bar is filled to
                // exactly 100.
                setProgressValue(100);
                onUpdatedDone();
                break;
            }
            case 1223: {
                // Treated as done when the stored step is at least 4 or the film database already
                // has recommend rows; otherwise a network-error retry is offered.
                int mUpdateDBStep = mUpdateMgr.getPrefUpdateDBStep();
                // 判断数据库是否有数据
                if (mUpdateDBStep >= 4 || FilmDBUtil.getRecommendCount() > 0) {
                    setProgressValue(100);
                    onUpdatedDone();
                } else {
                    setDetailText(R.string.updatedb_networkerror);
                    showRetry(R.string.updatedb_networkerror, 1215);
                }
                break;
            }
            case 1298: {
                setDetailText(R.string.updatedb_done);
                setProgressValue(100);
                onUpdatedDone();
                break;
            }
            case 1217: {
                setDetailText(R.string.updatedb_lowapp);
                // 开始自动更新生命周期
                mAutoUpdateMgr = new AutoUpdateManager();
                AutoUpdateRun();
                break;
            }
            case 1224: {
                // 检查空余空间是否足够
                int defaultResId = R.string.updatedb_file_error;
                // Fewer than 200 MiB of free space at the save path switches the message from a
                // file error to a not-enough-space one.
                if (mUpdateMgr != null) {
                    long free = DownloadSpaceChecker.getFreeExternalSize(mUpdateMgr.getSavePath());
                    if (free < 209715200L) {
                        defaultResId = R.string.updatedb_not_enough_space;
                    }
                }
                setDetailText(defaultResId);
                showRetry(defaultResId, 1215);
                break;
            }
            case 1213: {
                int defaultResId = R.string.updatedb_networkerror;
                if (mUpdateMgr != null) {
                    // Same free-space test as above, but here the default message is the network
                    // error.
                    long freeSpace = DownloadSpaceChecker.getFreeExternalSize(mUpdateMgr.getSavePath());
                    if (freeSpace < 209715200L) {
                        defaultResId = R.string.updatedb_not_enough_space;
                    }
                }
                setDetailText(defaultResId);
                showRetry(defaultResId, 1215);
                break;
            }
            case 1216: {
                // Done only if the database already has recommend rows; this branch calls dismiss
                // on mRetryFrame directly, so it relies on a retry dialog having been shown.
                if (FilmDBUtil.getRecommendCount() > 0) {
                    mRetryFrame.dismiss();
                    setProgressValue(100);
                    onUpdatedDone();
                } else {
                    Toast.makeText(UtilBase.getAppContext(), R.string.updatedb_cancel_failed, Toast.LENGTH_SHORT).show();
                }
                break;
            }
            case 1228: {
                setDetailText(R.string.updatedb_extract_start);
                setProgressValue(event.mMsgType, 0);
                break;
            }
            case 1229: {
                if (event.mMsgData != null) {
                    int progress = ((Integer) event.mMsgData).intValue();
                    setDetailText(event.mMsgType, R.string.updatedb_extracting, progress);
                    setProgressValue(event.mMsgType, progress);
                } else {
                    setDetailText(R.string.updatedb_extracting);
                }
                break;
            }
            case 1230: {
                setDetailText(R.string.updatedb_extract_successed);
                setProgressValue(event.mMsgType, 100);
                break;
            }
            case 1231: {
                setDetailText(R.string.updatedb_extract_failed);
                // The 1231 band maps 100 to 20, so the bar ends at the bottom of the download band
                // even though extraction failed.
                setProgressValue(event.mMsgType, 100);
                break;
            }
            case 1227: {
                // A null message leaves the detail text unchanged.
                String failedMsg = (String) event.mMsgData;
                if (failedMsg != null) {
                    setDetailText(failedMsg);
                }
                break;
            }
        }
    }

    /**
     * The ad controller is released first, then the EventBus registration, then the update
     * manager, so no event handler runs against a destroyed manager.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (splashAdCtr != null) {
            splashAdCtr.onDestroy();
        }
        unregisterEventBus();
        destroyDownload();
    }

    public void destroyDownload() {
        if (mUpdateMgr != null) {
            mUpdateMgr.onDestory();
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        if (splashAdCtr != null) {
            splashAdCtr.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (splashAdCtr != null) {
            splashAdCtr.onResume();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (splashAdCtr != null) {
            splashAdCtr.onStart();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (splashAdCtr != null) {
            splashAdCtr.onStop();
        }
    }

    /**
     * Key handling is delegated to the ad controller once it exists; before that the key is
     * reported as not consumed.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (splashAdCtr != null) {
            return splashAdCtr.onKeyDown(keyCode, event);
        }
        return false;
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (splashAdCtr != null) {
            return splashAdCtr.onKeyUp(keyCode, event);
        }
        return false;
    }

    /**
     * Chooses the next screen from the launching intent's data URI; the result is always false, so
     * callers learn nothing from it, and a null activity or intent starts nothing.
     */
    public static boolean dealWithIntent(Activity activity) {
        Intent intent;
        Uri uri;
        int startFlags = START_FLAGS_NONE;
        String startFlagsString = "";
        if (activity != null && (intent = activity.getIntent()) != null) {
            uri = intent.getData();
            // Only URIs for that exact host are parsed; any other URI, or none, falls through to
            // the home screen.
            if (uri != null && uri.getHost().equals("www.videoapp.example")) {
                // Each pattern must match the whole path: a 32-character alphanumeric id after
                // /play/ or /playback/, or two decimal numbers joined by the separator after
                // /filter/.
                Pattern playPattern = Pattern.compile("/play/[0-9a-zA-Z]{32}");
                Pattern playbackPattern = Pattern.compile("/playback/[0-9a-zA-Z]{32}");
                Pattern filterPattern = Pattern.compile("/filter/[0-9]+" + FILTER_SPLITER + "[0-9]+");
                if (playPattern.matcher(uri.getPath()).matches()) {
                    startFlags = START_FLAGS_PLAY;
                    startFlagsString = uri.getPath();
                } else if (playbackPattern.matcher(uri.getPath()).matches()) {
                    startFlags = START_FLAGS_PLAYBACK;
                    startFlagsString = uri.getPath();
                } else if (filterPattern.matcher(uri.getPath()).matches()) {
                    startFlagsString = uri.getPath();
                    // Because the filter pattern allows only digits around a single separator,
                    // this split yields two parts whenever the pattern matched.
                    String[] strings = startFlagsString.split(FILTER_SPLITER);
                    if (strings.length == 2) {
                        startFlags = START_FLAGS_FILTER;
                        startFlagsString = uri.getPath();
                    }
                }
            }
            // Routing: home alone; playback opens only the play activity; play opens home and then
            // the play activity above it; filter opens home and then the filter activity.
            if (startFlags == START_FLAGS_NONE) {
                UtilBase.startActivity(activity.getApplicationContext(), UtilBase.getHomeActivityClass());
            } else if (startFlags == START_FLAGS_PLAYBACK) {
                Intent newIntent = new Intent(activity.getApplicationContext(), UtilBase.getPlayActivityClass());
                Movie movie = new Movie();
                // "/playback/" is 10 characters, so characters 10 to 42 are exactly the
                // 32-character id.
                movie.setFilmId(startFlagsString.substring(10, 42));
                TvPlayFragment.play(activity, movie, false, true, false, true);
                activity.startActivity(newIntent);
            } else if (startFlags == START_FLAGS_PLAY) {
                Intent newIntent = new Intent(activity.getApplicationContext(), UtilBase.getHomeActivityClass());
                Intent newIntent2 = null;
                // "/play/" is 6 characters, so characters 6 to 38 are exactly the 32-character id.
                String movieID = startFlagsString.substring(6, 38);
                Movie movie = new Movie();
                movie.setFilmId(movieID);
                TvPlayFragment.play(activity, movie, false, true, false, true);
                newIntent2 = new Intent(activity.getApplicationContext(), UtilBase.getPlayActivityClass());

                activity.startActivities(new Intent[]{newIntent, newIntent2});

            } else if (startFlags == START_FLAGS_FILTER) {
                Intent newIntent = new Intent(activity.getApplicationContext(), UtilBase.getHomeActivityClass());
                Intent newIntent2 = null;
                // "/filter/" is 8 characters; for "/filter/3_17" this leaves "3_17", giving
                // channel_id 3 and category_id 17 as longs.
                String msgDataStr = startFlagsString.substring(8, startFlagsString.length());
                String[] strings = msgDataStr.split(FILTER_SPLITER);
                if (strings.length == 2) {
                    Long channelId = Long.valueOf(strings[0]);
                    Long categoryId = Long.valueOf(strings[1]);
                    newIntent2 = new Intent(activity.getApplicationContext(), UtilBase.getFilterActivityClass());
                    Bundle bundle = new Bundle();
                    bundle.putLong("channel_id", channelId);
                    bundle.putLong("category_id", categoryId);
                    newIntent2.putExtras(bundle);
                }
                activity.startActivities(new Intent[]{newIntent, newIntent2});
            }
        }
        return false;
    }

    /**
     * Acts as a two-party join between the ad finishing and the update finishing: the first call
     * only sets the flag, and any later call, from either side, routes and finishes.
     */
    private void someThingDone() {
        synchronized (this) {
            if (isAdCompleted) {
                dealWithIntent(getActivity());
                finish();
            }
            // The flag is left true after routing, so every call after the first routes and
            // finishes again.
            isAdCompleted = true;
        }
    }

    /**
     * Called from the handlers for 1222, 1223, 1298 and 1216 as the update side of the join in
     * someThingDone.
     */
    public void onUpdatedDone() {
        someThingDone();
    }

    /**
     * Codes and logos are matched by index in two parallel arrays; the length check keeps a
     * mismatch from indexing out of bounds.
     */
    public void initMarketImage(String ch_Name) {
        String[] sCh_names = {CHANNEL_DANGBEI, CHANNEL_MIFENG, CHANNEL_SHAFA};
        int[] sImage_ids = {R.mipmap.logo_dangbei, R.mipmap.logo_mifeng, R.mipmap.logo_shafa};

        int imgId = 0;
        if (sCh_names.length != sImage_ids.length) {
            return;
        }
        for (int i = 0; i < sCh_names.length; ++i) {
            if (sCh_names[i].equals(ch_Name)) {
                imgId = sImage_ids[i];
                break;
            }
        }
        // imgId stays 0 when no code matches, and then the image view is never made visible here.
        if (imgId > 0) {
            setMarketImage(imgId);
        }
    }

    public void setMarketImage(int id) {
        mMarketImage.setVisibility(View.VISIBLE);
        mMarketImage.setImageResource(id);
    }

    /**
     * The version check runs on a new thread, and its results come back as AutoUpdateEvent through
     * onEventUpdate.
     */
    public void AutoUpdateRun() {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                String url = AutoUpdateManager.getCheckUrl(getContext());

                if (mAutoUpdateMgr != null) {
                    mAutoUpdateMgr.CheckNewVersion(url);
                }
            }
        });
        t.start();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventUpdate(AutoUpdateEvent event) {
        onAutoUpdateMessage(event);
    }

    /**
     * 1807 shows the update dialog only when the status code is 200 and a manager exists; 1810
     * opens the installer for the APK path; 1808 and 1817 start and stop the download; 1812 and
     * 1814 only show debug toasts.
     */
    protected void onAutoUpdateMessage(AutoUpdateEvent event) {
        switch (event.mMsgType) {
            case 1807:
                UpdateInfo updateInfo = (UpdateInfo) event.mMsgData;
                if (updateInfo != null) {
                    if (updateInfo.m_nStatusCode != 200) {
                        break;
                    }

                    if (mAutoUpdateMgr == null) {
                        break;
                    }
                    mAutoUpdateMgr.setUpdateInfo(updateInfo);

                    // 显示更新对话框
                    mUpdateDlg = new UpdateFragment4TV();
                    mUpdateDlg.setShowUpdateInfo(mAutoUpdateMgr.getUpdateInfo());
                    mUpdateDlg.configLowAppVersion(
                            TextUtil.getString(R.string.updatedb_lowapp_title),
                            TextUtil.getString(R.string.updatedb_lowapp),
                            TextUtil.getString(R.string.updatedb_lowapp_cancel),
                            TextUtil.getString(R.string.updatedb_lowapp_ok),
                            TextUtil.getString(R.string.updatedb_lowapp_force));
                    // The state-loss-tolerant show lets the dialog appear even when this event
                    // arrives after the fragment's state has been saved.
                    mUpdateDlg.showAllowingStateLoss(getChildFragmentManager(), "update");
                }
                break;
            case 1810:
                String apkPath = (String) event.mMsgData;
                if (apkPath != null && apkPath.length() > 0) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.parse("file://" + apkPath), "application/vnd.android.package-archive");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getContext().startActivity(intent);
                }
                break;
            case 1808:
                AutoUpdateDownload();
                break;
            case 1817:
                // mAutoUpdateMgr is only created by the 1217 database event, so this call relies
                // on that having happened first.
                mAutoUpdateMgr.StopDownloading();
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
        }
    }

    /**
     * The download runs on its own thread, and its outcome returns as further AutoUpdateEvent
     * messages.
     */
    public void AutoUpdateDownload() {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                if (mAutoUpdateMgr != null) {
                    mAutoUpdateMgr.StartDownload();
                }
            }
        });
        t.start();
    }

    /**
     * Maps a stage-local 0–100 percent into that stage's slice of one overall bar: extract 0–20,
     * download 20–80, merge 80–85, unzip 85–95, increment 95–100; other types pass through
     * unchanged.
     */
    public int reCalcPercent(int msgType, int percent) {
        if (msgType >= 1228 &&
                msgType <= 1231) {  // 0 ~ 0.2
            // Example: 50 becomes 10; 100 becomes 20.
            percent = (int) (percent * 0.2);
        } else if (msgType >= 1201 &&
                msgType <= 1204) {    // 0.2 ~ 0.8
            // Example: 50 gives 30 + 20 = 50, and 100 gives 80.
            percent = (int) (percent * 1.0f * 0.6) + 20;
        } else if (msgType >= 1205 &&
                msgType <= 1208) {  // 0.8~0.85
            // Example: 50 gives 2.5, truncated to 2, plus 80 = 82; unzip 50 likewise gives 90 and
            // increment 50 gives 97.
            percent = (int) (percent * 1.0f * 0.05) + 80;
        } else if (msgType >= 1209 &&
                msgType <= 1212) {   // 0.85~0.95
            percent = (int) (percent * 1.0f * 0.10) + 85;
        } else if (msgType >= 1218 &&
                msgType <= 1221) {   // 0.95~1.0
            percent = (int) (percent * 1.0f * 0.05) + 95;
        }
        return percent;
    }
}
