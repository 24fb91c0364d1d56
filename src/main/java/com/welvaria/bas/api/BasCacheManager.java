package com.welvaria.bas.api;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Knows which URLs are ad media (recorded when they are cached), so that a player can take the
 * copy in the disk cache instead of the network.
 */
public class BasCacheManager {
    private static final BasCacheManager INSTANCE = new BasCacheManager();
    private final Set<String> urls = Collections.synchronizedSet(new HashSet<String>());

    public static BasCacheManager getInstance() {
        return INSTANCE;
    }

    public void addAdResourceUrl(String url) {
        urls.add(url);
    }

    /** The path of the cached copy of a recorded ad resource, else the URL itself. */
    public String getLocalPath(String url) {
        if (urls.contains(url)) {
            try {
                File file = ImageLoader.getInstance().getDiskCache().get(url);
                if (file != null && file.exists()) {
                    return file.getAbsolutePath();
                }
            } catch (IllegalStateException e) {
                // the disk cache was never set up: play from the network
            }
        }
        return url;
    }
}
