/*
 * Stand-in for the Xunlei engine's parameter class of the same name (the engine is a native
 * library that can't be had): receives the engine version from XLDownloadManager.
 */
package com.xunlei.downloadlib.parameter;

public class GetDownloadLibVersion {
    public String mVersion;
}
