/*
 * Stand-in for the Xunlei engine's parameter class of the same name (the engine is a native
 * library that can't be had): what to download and where. Create mode 1 names the directory and
 * file; mode 0 may leave the file name empty, which the stand-in then takes from the URL. Cookie,
 * referrer, user, password and sequence id are accepted as the callers pass them (always empty or
 * unused there) and not kept.
 */
package com.xunlei.downloadlib.parameter;

public class P2spTaskParam {
    public final String mFileName;
    public final String mFilePath;
    public final String mUrl;
    public final int mCreateMode;

    public P2spTaskParam(String fileName, String filePath, String url, String cookie, String refUrl,
                         String user, String pass, int createMode, int seqId) {
        mFileName = fileName;
        mFilePath = filePath;
        mUrl = url;
        mCreateMode = createMode;
    }
}
