/*
 * Working replacement of afinal's AjaxParams: string and file parts, sent by FinalHttp.post as
 * multipart/form-data. Written from the app's callers.
 */
package net.tsz.afinal.http;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

public class AjaxParams {

    public final Map<String, String> strings = new LinkedHashMap<String, String>();
    public final Map<String, File> files = new LinkedHashMap<String, File>();

    public void put(String key, String value) {
        strings.put(key, value);
    }

    public void put(String key, File file) {
        files.put(key, file);
    }
}
