/*
 * Pre-downloads the media of each ad into the ImageLoader disk cache, on the background thread
 * started by AdLoaderImpl.cacheAd. For each InLine or Wrapper ad it takes, per creative, the first
 * media file of a Linear or the static resource of a NonLinearAds. It records that URL with
 * BasCacheManager and downloads the file unless it is already cached. For an
 * "application/x-mpegURL" playlist it then also caches the first segment found by
 * AdLoaderImpl.getFirstSegUrl, using the loader's mCacheOptions for every download.
 */
package com.welvaria.bas.impl;

import android.text.TextUtils;

import com.welvaria.bas.api.BasCacheManager;
import com.welvaria.bas.bean.AdBean;
import com.welvaria.bas.bean.Creative;
import com.welvaria.bas.bean.InLine;
import com.welvaria.bas.bean.Linear;
import com.welvaria.bas.bean.NonLinearAds;
import com.welvaria.bas.bean.Wrapper;
import com.welvaria.bas.util.LogUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.List;

/**
 * 缓存广告数据
 */
class CacheAdTask implements Runnable {

    /**
     * Read for mCacheOptions and getFirstSegUrl, which both depend on the disk cache that the
     * loader's constructor configured.
     */
    final AdLoaderImpl adLoader;
    /**
     * A raw list, read back as List<AdBean> in run through an unchecked conversion.
     */
    final List adBeans;

    CacheAdTask(AdLoaderImpl adLoader, List pAdBeans) {
        this.adLoader=adLoader;
        this.adBeans=pAdBeans;
    }

    @Override
    public void run() {
        LogUtils.d(AdLoaderImpl.TAG, "cacheAd：start!");
        List<AdBean>  AdBeans = adBeans;
        // A null or empty list ends the task with nothing cached.
        if (AdBeans == null || AdBeans.size() < 1) {
            return;
        }
        for (AdBean adBean : AdBeans) {
            if (adBean == null) {
                continue;
            }
            Object value = adBean.getValue();
            List<Creative> creatives = null;
            if (value instanceof InLine) {
                creatives = ((InLine) value).getCreatives();
            } else if (value instanceof Wrapper) {
                creatives = ((Wrapper) value).getCreatives();
            }
            LogUtils.d(AdLoaderImpl.TAG, "cacheAd：creatives " + (creatives==null ? "null" : creatives.size()));
            // An ad whose value is neither InLine nor Wrapper yields null creatives and is
            // skipped.
            if (creatives == null) {
                continue;
            }
            for (Creative creative : creatives) {
                // The try covers one creative at a time, so a missing media file or a failed
                // download only skips that creative.
                try {
                    String type = null;
                    String downloadUrl = null;
                    Object creativeSonValue = creative.getValue();
                    if (creativeSonValue instanceof Linear) {
                        Linear linear = (Linear) creativeSonValue;
                        // Only the first media file of a Linear is cached.
                        downloadUrl = linear.getMediaFiles().getMediaFiles().get(0).getValue();
                        type = linear.getMediaFiles().getMediaFiles().get(0).getType();
                    } else if (creativeSonValue instanceof NonLinearAds) {
                        NonLinearAds nonLinearAds = (NonLinearAds) creativeSonValue;
                        downloadUrl = nonLinearAds.getNoLinear().getStaticResource().getValue();
                        type = nonLinearAds.getNoLinear().getStaticResource().getCreativeType();
                    }
                    // Creatives of any other type leave type null and are skipped here.
                    if (TextUtils.isEmpty(type)) {
                        continue;
                    }
                    LogUtils.d(AdLoaderImpl.TAG, "cacheAd：downloadUrl " + downloadUrl);
                    BasCacheManager cacheManager = BasCacheManager.getInstance();
                    if (com.welvaria.bas.util.TextUtils.isEmpty(downloadUrl)) {
                        LogUtils.d(AdLoaderImpl.TAG, "cacheAd：下载地址为空");
                        continue;
                    }
                    // The URL is registered with the cache manager even when its file is already
                    // cached.
                    cacheManager.addAdResourceUrl(downloadUrl);
                    File localCachePath = ImageLoader.getInstance().getDiskCache().get(downloadUrl);
                    LogUtils.d(AdLoaderImpl.TAG, "run : checkCacheFileExists " + " localCachePath " +localCachePath);
                    // A null mCacheOptions means the loader's cache setup failed, so nothing is
                    // downloaded.
                    if (com.welvaria.bas.util.TextUtils.isEmpty(downloadUrl) || adLoader.mCacheOptions == null) {
                        continue;
                    }
                    // loadImageSync blocks this thread until the download ends; with cacheOnDisk
                    // set, the file is stored where getDiskCache().get finds it.
                    if (localCachePath == null || !localCachePath.exists()) {
                        LogUtils.d(AdLoaderImpl.TAG, "cacheAd：预先下载广告文件");
                        ImageLoader.getInstance().loadImageSync(downloadUrl, adLoader.mCacheOptions);
                    }
                    // 如果是m3u8，要下载第一片ts
                    if (type.equals("application/x-mpegURL")) {
                        // getFirstSegUrl reads the playlist cached just above, so it returns null
                        // if that download did not store the file.
                        final String firstSegUrl = adLoader.getFirstSegUrl(downloadUrl);
                        if (firstSegUrl != null) {
                            cacheManager.addAdResourceUrl(firstSegUrl);
                            File localFirstSegCachePath = ImageLoader.getInstance().getDiskCache().get(firstSegUrl);
                            // A segment that is already cached is not fetched again.
                            if (localFirstSegCachePath != null && localFirstSegCachePath.exists()) {
                                continue;// 文件已经存在，不重新下载
                            }
                            // Segment URLs that are relative or not HTTP(S) are registered with
                            // the cache manager but not downloaded.
                            if (com.welvaria.bas.util.TextUtils.isEmpty(firstSegUrl)
                                    || !(firstSegUrl.startsWith("http://") || firstSegUrl.startsWith("https://"))) {
                                continue;
                            }
                            ImageLoader.getInstance().loadImageSync(firstSegUrl, adLoader.mCacheOptions);
                        }
                    }
                } catch (Exception e) {
                    LogUtils.d(AdLoaderImpl.TAG, e.getMessage());
                }
            }

        }
    }
}
