/*
 * One answer of the update host (see AutoUpdateManager): status code, the latest build and where
 * its package is.
 */
package com.quamevan.player.autoupdate.mgr;

public class UpdateInfo {
    public int m_nStatusCode;
    public int m_nVersionCode;
    public String m_strVersionName;
    public String m_strUrl;
    public String m_strDesc;
}
