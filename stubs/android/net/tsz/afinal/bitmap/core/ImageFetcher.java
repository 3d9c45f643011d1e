/*
 * Working replacement of afinal's ImageFetcher (the members this app calls): loads images
 * asynchronously through Universal Image Loader, showing the default drawable while loading and
 * on failure.
 */
package net.tsz.afinal.bitmap.core;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ImageFetcher {

    private final DisplayImageOptions options;

    public ImageFetcher(int defaultDrawableRes) {
        options = new DisplayImageOptions.Builder().showImageOnLoading(defaultDrawableRes)
                .showImageForEmptyUri(defaultDrawableRes).showImageOnFail(defaultDrawableRes)
                .cacheInMemory(true).cacheOnDisk(true).build();
    }

    public void loadImage(Object data, ImageView view) {
        ImageLoader.getInstance().displayImage(data == null ? null : data.toString(), view, options);
    }

    public void setExitTasksEarly(boolean exit) {
    }

    public void setPauseWork(boolean pause) {
        if (pause) {
            ImageLoader.getInstance().pause();
        } else {
            ImageLoader.getInstance().resume();
        }
    }

    public void flushCache() {
    }

    public void closeCache() {
    }

    public void clearCache() {
        ImageLoader.getInstance().clearMemoryCache();
        ImageLoader.getInstance().clearDiskCache();
    }
}
