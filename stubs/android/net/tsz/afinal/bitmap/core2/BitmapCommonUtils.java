/*
 * Working replacement of afinal's BitmapCommonUtils (the member this app calls): the image disk
 * cache directory, the one ImageFetcher.clearCache empties.
 */
package net.tsz.afinal.bitmap.core2;

import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

public class BitmapCommonUtils {

    public static File getExternalCacheDir(Context context) {
        return ImageLoader.getInstance().getDiskCache().getDirectory();
    }
}
