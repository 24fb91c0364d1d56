package com.quamevan.player.common.download;

/**
 * EventBus message of the download layer: mMsgType is the code (1006 task status, 1011/1034 task
 * feedback, 1014 create request, 1017 task exists, 1041 stop, 1058/1059 play state, 1302 cache
 * paths, 1402 network change, 1403 space notice, 12xx database update) and mMsgData its payload.
 */
public class DownloadTaskEvent {
    public int mMsgType;
    public Object mMsgData;

    public DownloadTaskEvent(int msgType, Object data) {
        mMsgType = msgType;
        mMsgData = data;
    }
}
