/*
 * Live TV page: plays the current live channel (the one chosen last, else the first channel of
 * the live list) in the player view and shows its name. The centre key opens the channel chooser
 * on the current channel; the channel chosen there comes back as the activity result and plays.
 * Back, which the activity hands over, closes the live screen.
 */
package com.quamevan.tv.live;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quamevan.player.BaseFragment;
import com.quamevan.player.common.SharedPreferencesUtil;
import com.quamevan.player.common.live.SyncLiveChannel;
import com.quamevan.player.common.live.SyncLiveChannel.LiveCategory;
import com.quamevan.player.common.live.SyncLiveChannel.LiveChannel;
import com.quamevan.tv.R;
import com.quamevan.tv.activity.LiveChooseChannelActivity;

import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import tv.danmaku.ijk.media.player.widget.IjkVideoView;

public class LiveFragment extends BaseFragment {
    private static final int REQUEST_CHOOSE = 1;
    private static final String KEY_CHANNEL_ID = LiveChooseChannelFragment.KEY_CHANNEL_ID;

    private IjkVideoView videoView;
    private TextView channelName;
    private TextView tips;
    private String channelId;
    private Disposable disposable;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_live, container, false);
        videoView = root.findViewById(R.id.live_video);
        channelName = root.findViewById(R.id.live_channel_name);
        tips = root.findViewById(R.id.live_tips);
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(v.getContext(), LiveChooseChannelActivity.class)
                        .putExtra(KEY_CHANNEL_ID, channelId), REQUEST_CHOOSE);
            }
        });
        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.requestFocus();
        videoView.setListener(new IjkVideoView.Listener() {
            @Override
            public void onPrepared(IjkVideoView v) {
                tips.setVisibility(View.GONE);
            }

            @Override
            public void onCompletion(IjkVideoView v) {
                // A live stream has no end to act on.
            }

            @Override
            public void onError(IjkVideoView v, int what) {
                tips.setText(getString(R.string.live_play_failed, what));
                tips.setVisibility(View.VISIBLE);
            }
        });
        play(SharedPreferencesUtil.instance("live").getData(getContext(), KEY_CHANNEL_ID, ""));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CHOOSE && resultCode == Activity.RESULT_OK) {
            play(data.getStringExtra(KEY_CHANNEL_ID));
        }
    }

    /**
     * Only Back reaches here: its key-up closes the live screen.
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            finish();
        }
        return true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (disposable != null) {
            disposable.dispose();
        }
        videoView.stopPlayback();
    }

    /**
     * Plays the channel with that id, or the first channel when the list has no such id; with no
     * channel at all the tips say so.
     */
    private void play(final String id) {
        if (disposable != null) {
            disposable.dispose();
        }
        disposable = SyncLiveChannel.getChannels().observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<LiveCategory>>() {
                    @Override
                    public void accept(List<LiveCategory> categories) {
                        LiveChannel channel = SyncLiveChannel.findChannel(categories, id);
                        for (int i = 0; channel == null && i < categories.size(); i++) {
                            if (!categories.get(i).channels.isEmpty()) {
                                channel = categories.get(i).channels.get(0);
                            }
                        }
                        tips.setVisibility(View.VISIBLE);
                        if (channel == null) {
                            tips.setText(R.string.live_no_channel);
                            return;
                        }
                        channelId = channel.id;
                        SharedPreferencesUtil.instance("live").saveData(getContext(), KEY_CHANNEL_ID, channelId);
                        channelName.setText(channel.name);
                        tips.setText(R.string.live_loading);
                        videoView.setVideoPath(channel.url);
                        videoView.start();
                    }
                });
    }
}
