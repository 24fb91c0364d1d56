package com.quamevan.player.updatedb;

/**
 * The film-database package a version answer offers (filled by ParseOSSJson): mCode 200, the
 * lowest app versionCode that can use it, the catalogue version it brings, its link, update mode
 * ("increment" or a full package) and the md5 of the file at the link.
 */
public class UpdateDBInfo {
    public int mCode;
    public int mMinAppVersion;
    public int mCurVersion;
    public String mLink;
    public String mUpdatemode;
    public String mMD5;
}
