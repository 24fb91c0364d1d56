/*
 * Parses an update manifest in JSON into an UpdateDBInfo. Values under current_version come first;
 * then an entry in the versions array whose version equals nVersion overrides the minimum app
 * version, url, update mode and md5, but not mCurVersion. parse returns false on any exception,
 * missing keys included, and getDBInfo then returns whatever was built so far, or null before the
 * first call.
 */
package com.quamevan.player.updatedb;

import org.json.JSONArray;
import org.json.JSONObject;

public class ParseOSSJson {
    private UpdateDBInfo mUpdateInfo = null;

    public boolean parse(String strJson, int nVersion) {

        try {
            JSONObject jsObj = new JSONObject(strJson);

            JSONObject curObj = jsObj.optJSONObject("current_version");

            mUpdateInfo = new UpdateDBInfo();
            mUpdateInfo.mCode = 200;
            mUpdateInfo.mMinAppVersion = curObj.getInt("min_app_ver");
            mUpdateInfo.mCurVersion = curObj.getInt("version");
            mUpdateInfo.mLink = curObj.getString("url");
            mUpdateInfo.mUpdatemode = curObj.getString("updatemode");
            mUpdateInfo.mMD5 = curObj.getString("md5");

            JSONArray verList = jsObj.optJSONArray("versions");

            for (int i = 0; i < verList.length(); i++) {
                JSONObject objNode = verList.optJSONObject(i);
                long lVer = objNode.optLong("version");

                // lVer is a long compared with the int nVersion, and the first matching entry
                // wins.
                if (lVer == nVersion) {
                    mUpdateInfo.mMinAppVersion = objNode.getInt("min_app_ver");
                    mUpdateInfo.mLink = objNode.getString("url");
                    mUpdateInfo.mUpdatemode = objNode.getString("updatemode");
                    mUpdateInfo.mMD5 = objNode.getString("md5");

                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public UpdateDBInfo getDBInfo() {
        return mUpdateInfo;
    }
}
