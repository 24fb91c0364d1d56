/*
 * Stand-in for the Xunlei engine's parameter class of the same name (the engine is a native
 * library that can't be had): state of a task's first contact with the server:
 * 1 still waiting for the answer, 2 answered, 3 failed.
 */
package com.xunlei.downloadlib.parameter;

public class UrlQuickInfo {
    public int mState;
}
