/*
 * Keeps the live-channel list. init runs at app start and fetches the list once from the live
 * server over HTTP on an io thread; getChannels hands the kept result to the live screens and, while
 * the fetch is still running, waits for it. A failed fetch keeps an empty list.
 *
 * List format, UTF-8 JSON served at LIVE_LIST_URL:
 *   {"categories": [
 *     {"name": "News", "channels": [
 *       {"id": "news1", "name": "News 1", "url": "http://live.example/news1/index.m3u8"}]}]}
 * Categories and channels keep the server's order. A channel id is unique across the whole list
 * and is what the live screens pass around as the current channel; url is what the player opens.
 */
package com.quamevan.player.common.live;

import android.content.Context;

import com.quamevan.player.common.LogUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import io.reactivex.Single;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

public class SyncLiveChannel {
    static final String LIVE_LIST_URL = "http://api.videoapp.example/live/channels.json";

    private static Single<List<LiveCategory>> channels;

    public static void init(Context context) {
        channels = Single.fromCallable(new Callable<List<LiveCategory>>() {
            @Override
            public List<LiveCategory> call() throws Exception {
                return parse(fetch());
            }
        }).subscribeOn(Schedulers.io()).onErrorReturn(new Function<Throwable, List<LiveCategory>>() {
            @Override
            public List<LiveCategory> apply(Throwable throwable) {
                LogUtil.e(throwable);
                return Collections.emptyList();
            }
        }).cache();
        // Subscribing once starts the fetch now; cache keeps its result for every later subscriber.
        channels.subscribe();
    }

    public static Single<List<LiveCategory>> getChannels() {
        return channels;
    }

    /**
     * The channel with that id in any category, or null.
     */
    public static LiveChannel findChannel(List<LiveCategory> categories, String channelId) {
        for (LiveCategory category : categories) {
            for (LiveChannel channel : category.channels) {
                if (channel.id.equals(channelId)) {
                    return channel;
                }
            }
        }
        return null;
    }

    private static String fetch() throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(LIVE_LIST_URL).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        try {
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IllegalStateException("live list: HTTP " + conn.getResponseCode());
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }

    static List<LiveCategory> parse(String json) throws Exception {
        List<LiveCategory> categories = new ArrayList<>();
        JSONArray cats = new JSONObject(json).getJSONArray("categories");
        for (int i = 0; i < cats.length(); i++) {
            JSONObject cat = cats.getJSONObject(i);
            List<LiveChannel> list = new ArrayList<>();
            JSONArray chs = cat.optJSONArray("channels");
            for (int j = 0; chs != null && j < chs.length(); j++) {
                JSONObject ch = chs.getJSONObject(j);
                list.add(new LiveChannel(ch.getString("id"), ch.getString("name"), ch.getString("url")));
            }
            categories.add(new LiveCategory(cat.getString("name"), list));
        }
        return categories;
    }

    public static class LiveCategory {
        public final String name;
        public final List<LiveChannel> channels;

        LiveCategory(String name, List<LiveChannel> channels) {
            this.name = name;
            this.channels = channels;
        }
    }

    public static class LiveChannel {
        public final String id;
        public final String name;
        public final String url;

        LiveChannel(String id, String name, String url) {
            this.id = id;
            this.name = name;
            this.url = url;
        }
    }
}
