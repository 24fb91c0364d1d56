/*
 * Sends the tracking pings for a list of ads that play one after another. Start(VASTVO, Activity)
 * flattens every ad of every AdBeanVO into a queue and posts MSG_START. Each dequeued Ad gets
 * start, view and impression pings at once, a creativeView ping after its valid-ad offset, and
 * third-party progress pings at their offsets. Quartile pings come from the progress timer's
 * ticks, and complete, closeLinear and close are sent when the timer finishes, which then starts
 * the next queued ad. mAd, queue and mActivity are shared state, and queue exists only after
 * Start(VASTVO, Activity), so cancel must not be called before it.
 */
package com.welvaria.bas.impl;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.welvaria.bas.api.Ad;
import com.welvaria.bas.bean.Impression;
import com.welvaria.bas.bean.Tracking;
import com.welvaria.bas.data.AdBeanVO;
import com.welvaria.bas.data.VASTVO;
import com.welvaria.bas.util.CountDownTimer;
import com.welvaria.bas.util.DeviceUtils;
import com.welvaria.bas.util.HttpInvoker;
import com.welvaria.bas.util.LogUtils;
import com.welvaria.bas.util.thirdtrack.UrlBuilder;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * 广告数据监测
 */

public class AdTrackImpl {
    private static final String TAG = "AdTrackImpl";
    /**
     * Half of this value, 50 ms, sets the width of the window that each quartile check in onTick
     * accepts.
     */
    private static final int COUNTDOWN_INTERVAL = 100;
    private static final int MSG_START = 0;
    private static final int MSG_VALID_AD = 101;
    private static final int MSG_THIRD_TRACKING = 102;


    /**
     * Replaced for each ad, so pause, resume and cancel act only on the current one.
     */
    private AdProgressTimer adProgressTimer;


    /**
     * Passed to UrlBuilder whenever the macros in a tracking URL are replaced.
     */
    private Activity mActivity;

    /**
     * The ad whose tracking is running; every upload method reads its URLs from this field.
     */
    private Ad mAd;
    /**
     * Ads still waiting to be tracked, in order; polled on MSG_START and in onFinish.
     */
    private Queue<Ad> queue;



    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this object, so
     * every tracking step below runs on that thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_START:
                    // Only one ad is polled here; each later ad is started from onFinish.
                    if (!queue.isEmpty()) {
                        Start(queue.poll());
                    }
                    break;
                case MSG_VALID_AD:
                    //creativeView 上报
                    uploadTrackingEvent("creativeView");
                    break;
                case MSG_THIRD_TRACKING:
                    //第三方  progress 上报
                    uploadThirdTrackingEvent(msg.arg1);
                    break;
            }
        }
    };


    public AdTrackImpl() {
    }

    /**
     * Builds a fresh queue on each call, which drops any ads left over from a previous call.
     */
    public void Start(VASTVO vast, Activity activity) {
        this.mActivity = activity;
        this.queue = new LinkedList<>();
        List<AdBeanVO> data = vast.getAdBeanList();
        for (AdBeanVO item : data) {
            this.queue.addAll(item.getAdDataList());
        }
        // MSG_START is posted rather than handled inline, so the first ad begins on the handler's
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                handler.sendEmptyMessage(MSG_START);
            }
        }).start();
    }

    /**
     * Start, view and impression pings go out at once; the creativeView and third-party pings are
     * scheduled on the handler.
     */
    private void Start(Ad data) {
        this.mAd = data;
        uploadTrackingEvent("start");
        uploadTrackingEvent("view");
        uploadStartEvent();

        // The duration is cast to int and becomes the creativeView delay when the ad has no
        // valid-ad offset (-1).
        sendValidAdMsg(data, (int) data.getDuration());// 发送validView的消息

        sendThirdTrackingMsg();// 发送第三方监测事件的消息
        //timer
        adProgressTimer = new AdProgressTimer(data.getDuration(), 0);
        // A new timer is built for each ad, with the ad's duration as its total run time.
        adProgressTimer.start();
    }


    /**
     * Stops the timer and drops every pending tracking message, so neither the current ad's
     * remaining pings nor any queued ad is sent.
     */
    public void cancel(){
        if (adProgressTimer != null) {
            adProgressTimer.cancel();
        }
        handler.removeMessages(MSG_THIRD_TRACKING);
        handler.removeMessages(MSG_VALID_AD);
        handler.removeMessages(MSG_START);
        // a start message still on its way then finds no ad to start
        queue.clear();
    }

    /**
     * Only the progress timer is paused, so the quartile and completion pings wait with it.
     */
    public void pause(){
        if (adProgressTimer != null) {
            adProgressTimer.pause();
        }
    }

    public void resume(){
        if (adProgressTimer != null) {
            adProgressTimer.resume();
        }
    }

    private void uploadStartEvent() {
        // Each non-empty impression URL gets its own GET with the device user agent; the "?" or
        // "&" choice looks at the URL before macro replacement.
        List<Impression> startUrls = mAd.getImpression();
        if (startUrls != null && startUrls.size() > 0) {
            for (Impression startItem : startUrls) {
                String url = startItem.getValue();
                if (!TextUtils.isEmpty(url)) {

                    LogUtils.d(TAG, "uploadStartEvent : trackingEvents \"impression\" event.");

                    long thisTimeMillis = System.currentTimeMillis();
                    HttpInvoker httpInvoker = new HttpInvoker();

                    // The "rnd=" parameter with the current millis makes every ping URL distinct.
                    httpInvoker.getAsync(UrlBuilder.replaceThirdTrackingUrl(url, mActivity)
                                    + (url.contains("?") ? "&" : "?") + "rnd=" + thisTimeMillis,
                            null, DeviceUtils.getUserAgent(), null);
                }
            }
        }
    }

    private class AdProgressTimer extends CountDownTimer {
        /**
         * Total run time, kept so the quartile thresholds can be placed.
         */
        private long mMillisInStart;

        private AdProgressTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval, COUNTDOWN_INTERVAL);
            mMillisInStart = millisInFuture;
        }


        @Override
        public void onTick(long millisUntilFinished) {
            // Each check accepts a tick whose remaining time lies in a 100 ms window around its
            // threshold, computed with integer division. For a 10000 ms ad, midpoint fires when
            // 4950 <= millisUntilFinished < 5050, firstQuartile fires near 7500 ms remaining and
            // thirdQuartile near 2500 ms remaining; for 10003 ms, 10003 / 4 * 3 = 7500.
            if (mMillisInStart / 2 <= millisUntilFinished + COUNTDOWN_INTERVAL / 2 && mMillisInStart / 2 > millisUntilFinished
                    - COUNTDOWN_INTERVAL / 2) {
                LogUtils.d(TAG, "播放的二分之一");
                uploadTrackingEvent("midpoint");
            }
            if (mMillisInStart / 4 * 3 <= millisUntilFinished + COUNTDOWN_INTERVAL / 2 && mMillisInStart / 4 * 3 > millisUntilFinished
                    - COUNTDOWN_INTERVAL / 2) {
                LogUtils.d(TAG, "播放的四分之一");
                uploadTrackingEvent("firstQuartile");
            }
            if (mMillisInStart / 4 <= millisUntilFinished + COUNTDOWN_INTERVAL / 2 && mMillisInStart / 4 > millisUntilFinished
                    - COUNTDOWN_INTERVAL / 2) {
                LogUtils.d(TAG, "播放的四分之三");
                uploadTrackingEvent("thirdQuartile");
            }
        }

        @Override
        public void onFinish() {
            // The completion pings go before the next ad starts, because Start replaces mAd, which
            // these pings read.
            uploadTrackingEvent("complete");
            uploadTrackingEvent("closeLinear");
            uploadTrackingEvent("close");
            if (!queue.isEmpty()) {
                Start(queue.poll());
                return;
            }
        }
    }

    /**
     * 上报与事件对应的监测链接
     */
    private void uploadTrackingEvent(String event) {
        // Every tracker whose event name equals event and whose URL is non-empty is sent, each
        // with its own user agent from getUa.
        LogUtils.d(TAG, "uploadTrackingEvent:" + event);
        String trackingUrl = null;
        List<Tracking> trackingEvents = mAd.getTrackingEvents();
        if (trackingEvents != null && trackingEvents.size() > 0) {
            for (Tracking trackingItem : trackingEvents) {
                if (event.equals(trackingItem.getEvent()) && !TextUtils.isEmpty(trackingItem.getValue())) {
                    trackingUrl = trackingItem.getValue();
                    trackingUrl = UrlBuilder.replaceThirdTrackingUrl(trackingUrl, mActivity);
                    LogUtils.d(TAG, "uploadTrackingEvent : trackingEvents \"" + event + "\" event.");
                    // An empty URL after macro replacement is skipped; later trackers for this
                    // event are still sent.
                    if (TextUtils.isEmpty(trackingUrl)){
                        continue;
                    }

                    long thisTimeMillis = System.currentTimeMillis();
                    HttpInvoker httpInvoker = new HttpInvoker();

                    httpInvoker.getAsync(UrlBuilder.replaceThirdTrackingUrl(trackingUrl, mActivity)
                            + (trackingUrl.contains("?") ? "&" : "?") + "rnd=" + thisTimeMillis, null,
                        trackingItem.getUa(), null);
                }
            }
        }
    }

    private void uploadThirdTrackingEvent(int offset) {
        String trackingUrl = null;
        // Trackers are matched by comparing offset, as a string, with each tracker's offset text,
        // so 3000 matches "3000".
        List<Tracking> trackingEvents = mAd.getThirdTrackingEvents();
        if (trackingEvents != null && trackingEvents.size() > 0 ) {
            Iterator<Tracking> iterator = trackingEvents.iterator();
            while (iterator.hasNext()){
                Tracking trackingItem = iterator.next();
                if (!TextUtils.isEmpty(trackingItem.getValue())
                        && String.valueOf(offset).equals(trackingItem.getOffset())) {
                    trackingUrl = trackingItem.getValue();
                    trackingUrl = UrlBuilder.replaceThirdTrackingUrl(trackingUrl, mActivity);
                    LogUtils.d(TAG, "uploadThirdTrackingEvent url \"" + trackingUrl + "\".");
                    LogUtils.d(TAG, "uploadThirdTrackingEvent : trackingEvents \"" + "progress" + "\" ");

                    long thisTimeMillis = System.currentTimeMillis();
                    HttpInvoker httpInvoker = new HttpInvoker();

                    httpInvoker.getAsync(UrlBuilder.replaceThirdTrackingUrl(trackingUrl, mActivity)
                            + (trackingUrl.contains("?") ? "&" : "?") + "rnd=" + thisTimeMillis,null,trackingItem.getUa(),null);

                    // The break limits each message to one ping. Removing the sent tracker means a
                    // repeated message for the same offset sends the next matching one.
                    iterator.remove();
                    break;
                }
            }

        }
    }

    /**
     * 决定何时发送创意查看事件
     */
    private void sendValidAdMsg(Ad data, int duration) {
        LogUtils.d(TAG, "sendValidAdMsg : start ");
        long offset = data.getValidAdOffset();
        // -1 marks a missing offset; the ad's duration is used instead, so creativeView then fires
        // at the end of the ad's run time.
        if (offset == -1) {
            offset = duration;
        }
        LogUtils.d(TAG, "sendValidAdMsg : validAdOffset " + offset);

        if (handler != null) {
            // Clearing first keeps at most one creativeView message pending.
            handler.removeMessages(MSG_VALID_AD);
            handler.sendEmptyMessageDelayed(MSG_VALID_AD, offset);
        }
    }

    private void sendThirdTrackingMsg() {
        LogUtils.d(TAG, "sendThirdTrackingMsg : start ");
        List<Integer> offsets =mAd.getThirdTrackingOffsets();
        Message msg ;
        for (Integer offset:offsets){
            // Offsets of -1 are skipped. Every other offset becomes a message delayed by that many
            // milliseconds, with the offset in arg1 for uploadThirdTrackingEvent to match.
            if (offset == -1) {
                continue;
            }
            LogUtils.d(TAG, "sendThirdTrackingMsg : offset " + offset+"毫秒"  );
            msg = Message.obtain();
            msg.what = MSG_THIRD_TRACKING;
            msg.arg1 = offset;
            handler.sendMessageDelayed(msg, offset);
        }
    }
}
