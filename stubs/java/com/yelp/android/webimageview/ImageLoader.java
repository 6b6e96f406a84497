/*
 * Stand-in for the WebImageView library's loader, which no registry reachable here serves: it
 * holds the background threads that WebImageView loads its images on.
 */
package com.yelp.android.webimageview;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ImageLoader {
    static ExecutorService executor;

    public static synchronized void initialize(Context context, Object settings) {
        if (executor == null) {
            executor = Executors.newCachedThreadPool();
        }
    }
}
