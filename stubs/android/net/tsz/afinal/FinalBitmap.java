/*
 * Working replacement of afinal's FinalBitmap (the members this app calls): each screen gets its
 * own ImageFetcher, which hands loading on to Universal Image Loader.
 */
package net.tsz.afinal;

import android.content.Context;

import net.tsz.afinal.bitmap.core.ImageFetcher;

public class FinalBitmap {

    private FinalBitmap() {
    }

    public static FinalBitmap create(Context context) {
        return new FinalBitmap();
    }

    public static ImageFetcher getImageFetcher(Context context, int defaultDrawableRes) {
        return new ImageFetcher(defaultDrawableRes);
    }
}
