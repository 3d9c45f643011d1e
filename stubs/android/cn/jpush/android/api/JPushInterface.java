/*
 * Stand-in for the JPush SDK (called members only): push registration does nothing here.
 */
package cn.jpush.android.api;

import android.content.Context;

import java.util.Set;

public class JPushInterface {

    public static void setAliasAndTags(Context c, String alias, Set<String> tags) {
    }

    /**
     * Empty here. The real init starts JPush's service.
     */
    public static void init(Context c) {
    }
}
