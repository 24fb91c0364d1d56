package com.quamevan.player.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quamevan.player.common.download.DownloadTaskEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Registered by DownloadService for network changes: posts DownloadTaskEvent 1402 with a Boolean,
 * whether downloads may run on the network now up (DownloadSettings), for the players' download
 * handlers. The task manager applies the same rule to its tasks on its own.
 */
public class NetworkChangedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        EventBus.getDefault().post(new DownloadTaskEvent(1402, DownloadSettings.isAllowStartTask(context)));
    }
}
