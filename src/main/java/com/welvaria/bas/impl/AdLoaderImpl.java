/*
 * Requests an ad description from the server, parses the XML reply into a VAST object, and reports
 * either a loaded ad manager or an error to the registered listeners. requestAd arms a 1500 ms
 * timeout on a main-looper Handler and posts the encrypted request. The response callback stores
 * the parsed VAST and the request in fields and posts message 0. The handler for message 0 cancels
 * the timeout, starts background caching of the media through CacheAdTask and builds the manager.
 * The constructor sets up the shared ImageLoader disk cache that CacheAdTask and getFirstSegUrl
 * read, so it has to run before either of them.
 */
package com.welvaria.bas.impl;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.welvaria.bas.api.AdError;
import com.welvaria.bas.api.AdErrorEvent;
import com.welvaria.bas.api.AdLoader;
import com.welvaria.bas.api.AdRequest;
import com.welvaria.bas.api.UrlConfig;
import com.welvaria.bas.bean.AdBean;
import com.welvaria.bas.bean.VAST;
import com.welvaria.bas.data.VASTVO;
import com.welvaria.bas.util.DeviceUtils;
import com.welvaria.bas.util.EncryptUtils;
import com.welvaria.bas.util.FileUtil;
import com.welvaria.bas.util.HttpInvoker;
import com.welvaria.bas.util.LogUtils;
import com.welvaria.bas.util.NetworkUtils;
import com.welvaria.bas.util.RequestUtils;
import com.welvaria.bas.util.TextUtils;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.simpleframework.xml.core.Persister;

public class AdLoaderImpl implements AdLoader {
    /**
     * Shared with CacheAdTask, which logs under the same tag.
     */
    static final String TAG = AdLoaderImpl.class.toString();
    //广告请求的超时时间
    private static final int TIMEOUT_TIME = 1500;
    //使用除0以外的值，以避免与0（广告加载成功消息）发生冲突
    private static final int MSG_TIMEOUT = 606;
    //广告请求是否超时
    private boolean isLoadTimeOut = false;
    //缓存视频的参数
    DisplayImageOptions mCacheOptions;
    /**
     * Written together with mVAST just before message 0 is posted; the handler reads both to build
     * the ad manager.
     */
    private AdRequest adRequest;
    private VAST mVAST;

    /**
     * 收到广告信息，准备下载广告；或处理请求超时
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Message 0 is posted only from the response callback, after a VAST with at least
                // one ad has been stored. The timeout is removed first so a late 606 message
                // cannot report an error for an ad that did load.
                case 0:
                    //当解析完成时
                    mHandler.removeMessages(MSG_TIMEOUT);
                    try {
                        // cacheAd returns as soon as its thread is started, so the manager is
                        // built and reported without waiting for any download.
                        cacheAd(mVAST.getAdBeans());

                        AdManagerLoadedEventImpl adManagerLoadedEvent = new AdManagerLoadedEventImpl(
                                new AdMangerImpl(VASTVO.transform(mVAST), adRequest));

                        onAdManagerLoaded(adManagerLoadedEvent);
                    } catch (AdError pAdError) {
                        // An AdError raised while starting the caching or building the manager
                        // goes to the error listeners instead of the loaded listener.
                        onAdError(pAdError);
                    }
                    break;
                case MSG_TIMEOUT:
                    // Setting the flag makes a response that arrives later return at once in the
                    // request callback, so no second result is reported.
                    isLoadTimeOut = true;
                    LogUtils.d(TAG, "handleMessage : ad request timeout!");
                    onAdError(400, "广告请求超时！");
                    break;
            }
        }
    };
    /**
     * Holds the listeners added by addAdErrorListener and receives every error event built in
     * onAdError.
     */
    private final AdErrorListenerWrapper mErrorListenerWrapper = new AdErrorListenerWrapper();


    /**
     * Only the element at index 0 is ever notified by onAdManagerLoaded; the capacity of 1 matches
     * that single listener.
     */
    private final List<AdLoadedListener> mLoadedListeners = new ArrayList<>(1);

    public AdLoaderImpl(@NonNull Context context) {
        // Called before the media directory is read as the cache root.
        FileUtil.createBBFileDirs(context);
        try {
            File cacheDir = new File(FileUtil.getMediaDir(context));
            // The disk cache is capped at 100 * 1024 * 1024 = 104857600 bytes and 20 files. Each
            // file is named by the MD5 of its URL, and there is no reserve directory (null).
            LruDiskCache diskCache = new LruDiskCache(cacheDir, null, new Md5FileNameGenerator(),
                    100 * 1024 * 1024, 20);

            // create configuration
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                    .diskCache(diskCache)
                    .build();
            // Initialize ImageLoader with created configuration.
            ImageLoader.getInstance().init(config);

            // cacheOnDisk(true) is what makes loadImageSync in CacheAdTask keep each downloaded
            // file in this disk cache.
            mCacheOptions = new DisplayImageOptions.Builder()
                    .cacheOnDisk(true)
                    .build();

        } catch (Throwable e) {
            // On any failure mCacheOptions stays null, and CacheAdTask then skips every download.
            LogUtils.d(TAG, "AdLoaderImpl : 缓存目录设置失败" + e.getMessage());
        }

    }

    @Override
    public void requestAd(@NonNull AdRequest pRequest) {
        // With no connection the request is not sent and no timeout is armed; the listeners get
        // error 403 directly from this call.
        if (!NetworkUtils.isConnected()) {
            onAdError(403, "无网络！");
            return;

        }
        //发送广告请求
        isLoadTimeOut = false;
        // The timeout is armed before the request goes out. A slow or failed response therefore
        // still ends in error 400 after 1500 ms, unless message 0 or onAdError removes the timeout
        // first.
        mHandler.sendEmptyMessageDelayed(MSG_TIMEOUT, TIMEOUT_TIME);//超时处理
        requestVast(pRequest);

    }

    private void requestVast(final AdRequest pRequest) {
        RequestUtils requestUtils = RequestUtils.getInstance();
        // createRequestArgs turns the request into the plain text that is encrypted below.
        String data = requestUtils.createRequestArgs(pRequest);
        LogUtils.d(TAG, "requestAd : " + data);

        String key = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCvyO71pOAwFxZHKPmOnEuLr1wj\n" +
                "02VBzyz7DYPNRfRCRPhoF+8o+XdOjRnIdssAyq104pAnd5BW3OPAfsbFSJIZ2rgA\n" +
                "9HMkOhiE5gvUF964NiFldBYlSbUPs4oeB+jdxWgWdBQiyJc3m+bRPhM2t+nCGpgE\n" +
                "F0wKTXxJmq/w9HhbkQIDAQAB";
        // The request arguments, encrypted with the public key above, are posted as the request
        // body.
        String encryptedText = EncryptUtils.encryptByPublicKey(data, key);

        HttpInvoker mHttpInvoker = new HttpInvoker();
        // The encrypted text is posted to the base URL plus "bas/vastd"; the reply is handled in
        // the callback below.
        mHttpInvoker.postAsync(UrlConfig.getBASE_URL() + "bas/vastd", encryptedText, new HttpInvoker.OnResponsetListener() {
            @Override
            public void OnResponse(String pResult) {
                //after timeout call back!
                if (isLoadTimeOut) {
                    return;
                }
                Log.d(TAG, pResult);
                try {
                    Persister xmlPersister = new Persister();
                    // Simple XML's Persister maps the reply onto VAST. Malformed XML throws and is
                    // only logged in the catch below, so the caller hears nothing until the
                    // timeout reports error 400.
                    VAST vast = xmlPersister.read(VAST.class, pResult);
                    if (vast != null &&
                            vast.getAdBeans() != null &&
                            vast.getAdBeans().size() > 0) {
                        // The fields are written before message 0 is posted because the handler
                        // reads them when it runs.
                        mVAST = vast;
                        adRequest=pRequest;
                        mHandler.sendEmptyMessage(0);
                    }
                    else if (vast != null && vast.getErrors() != null && vast.getErrors().size() > 0){
                        //投放失败，没有匹配的广告
                        //上传vast错误
                            uploadVastError(vast);
                            // A reply with Error entries but no ads is reported as 103, after the
                            // server's Error URLs have been pinged.
                            onAdError(103, "服务器无数据返回！");
                    }
                    else {
                        // A reply with neither ads nor Error entries is also reported as 103.
                        onAdError(103, "服务器无数据返回！");
                    }

                } catch (Exception e) {
                    LogUtils.d(TAG, e.getMessage());
                }
            }
        });
    }
    /**
     * Pings every non-empty Error URL with __ERRORCODE__ set to 400 and __OTHER__ removed. For
     * example, "...code=__ERRORCODE__&o=__OTHER__" becomes "...code=400&o=", and then "rnd=" plus
     * the current millis is appended as a further query parameter so each request URL differs.
     */
    private void uploadVastError(VAST vast){
        // uploading the Vast error
        if (vast != null &&
                vast.getErrors() != null &&
                vast.getErrors().size() > 0){
            for (String error : vast.getErrors()){
                // Empty entries are skipped without sending any request.
                if (!TextUtils.isEmpty(error)){

                String trackingUrl = error;
                String errorCode = String.valueOf(400);
                String otherParameters = "";

                trackingUrl = trackingUrl.replace("__ERRORCODE__", errorCode);

                trackingUrl = trackingUrl.replace("__OTHER__", otherParameters);

                long thisTimeMillis = System.currentTimeMillis();
                HttpInvoker httpInvoker = new HttpInvoker();

                // The user agent comes from DeviceUtils, and no listener is passed, so the reply
                // to the ping is not read.
                httpInvoker.getAsync(trackingUrl + (trackingUrl.contains("?") ? "&" : "?") + "rnd=" + thisTimeMillis,
                        null, DeviceUtils.getUserAgent(), null);
                }
            }
        }
    }

    /**
     * Caching runs on its own thread because CacheAdTask downloads synchronously.
     */
    private void cacheAd(List<AdBean> adBean) {
        CacheAdTask adTask =
                new CacheAdTask(AdLoaderImpl.this, adBean);
        new Thread(adTask).start();
    }

    /**
     * Every load error in this class is built with type "LOAD" and a null third argument; the
     * codes used here are 103, 400 and 403.
     */
    private void onAdError(int errorCode, String errorDesc) {
        AdError error =
                new AdError("LOAD", errorCode, null, errorDesc);
        onAdError(error);
    }

    private void onAdManagerLoaded(AdManagerLoadedEventImpl adManagerLoadedEvent) {
        // Only the first added listener is called, so at least one must be registered before a
        // load completes; get(0) on an empty list throws IndexOutOfBoundsException.
        mLoadedListeners.get(0).onAdsManagerLoaded(adManagerLoadedEvent);
    }

    private void onAdError(AdError error) {
        AdErrorEventImpl adErrorEvent = new AdErrorEventImpl(error);
        mErrorListenerWrapper.onAdError(adErrorEvent);
        // Removing the timeout here stops an error that was already reported from being followed
        // by a timeout error 400 for the same request.
        mHandler.removeMessages(MSG_TIMEOUT);
    }


    /*============================helper function===========================*/
    @Nullable
    final String getFirstSegUrl(String pLoadUrl) {
        // Returns the first segment URL of the HLS playlist cached for pLoadUrl, which is the line
        // after the first "#EXTINF:" tag. That line is kept as is when it starts with "http";
        // otherwise it is resolved against the directory of pLoadUrl, so "host/v/index.m3u8" with
        // "seg0.ts" gives "host/v/seg0.ts". The result is null when the playlist is not cached,
        // cannot be opened, or has no line after its #EXTINF tag, or when a relative segment meets
        // a pLoadUrl that has no slash.
        File localCachePath = ImageLoader.getInstance().getDiskCache().get(pLoadUrl);
        if (localCachePath == null) {
            return null;
        }
        Scanner sc = null;
        try {
            sc = new Scanner(localCachePath);
        } catch (FileNotFoundException e) {
            LogUtils.e(TAG, e.getMessage());
            return null;
        }
        String firstSegUrl = null;
        while (sc.hasNextLine()) {
            // Only the first #EXTINF entry is used; the break after it ends the scan.
            if (sc.nextLine().startsWith("#EXTINF:")) {
                if (sc.hasNextLine()) {
                    String firstSegInM3u8 = sc.nextLine();
                    if (firstSegInM3u8.startsWith("http")) {
                        firstSegUrl = firstSegInM3u8;
                    } else {
                        // 仅文件名的情况
                        int i = pLoadUrl.lastIndexOf("/");
                        if (i != -1) {
                            firstSegUrl = pLoadUrl.substring(0, i) + "/" + firstSegInM3u8;
                        }
                    }
                    break;
                }
            }
        }
        sc.close();
        return firstSegUrl;
    }


    /**
     * 释放资源
     */
    @Override
    public void destroy() {
        // Only the pending timeout is cancelled; the listeners stay registered.
        mHandler.removeMessages(MSG_TIMEOUT);
    }

    /**
     * Adds AdLoadedListener.
     */
    @Override
    public void addAdLoadedListener(@NonNull AdLoadedListener pListener) {
        mLoadedListeners.add(pListener);
    }

    /**
     * Adds AdErrorListener.
     */
    @Override
    public void addAdErrorListener(AdErrorEvent.AdErrorListener pListener) {
        mErrorListenerWrapper.add(pListener);
    }
}
