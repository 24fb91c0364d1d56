/*
 * EventBus message of the app-update flow. Codes: 1807 update info (UpdateInfo), 1808 start
 * downloading, 1810 package downloaded (String path), 1812 already latest, 1814 answer not
 * parsable, 1817 stop downloading.
 */
package com.quamevan.player.autoupdate.mgr;

public class AutoUpdateEvent {
    public int mMsgType;
    public Object mMsgData;

    public AutoUpdateEvent(int msgType, Object data) {
        mMsgType = msgType;
        mMsgData = data;
    }
}
