/*
 * Working replacement of afinal's AjaxCallBack (the forked API this app calls): written from the
 * app's callers, not from afinal's source. FinalHttp calls every method on the main looper.
 */
package net.tsz.afinal.http;

public abstract class AjaxCallBack<T> {

    public void onStart() {
    }

    public void onLoading(long count, long current) {
    }

    public void onSuccess(T t) {
    }

    public void onSuccess(T t, String url) {
        onSuccess(t);
    }

    public void onFailure(Throwable t, String strMsg) {
    }

    public void onFailure(Throwable t, String strMsg, String url) {
        onFailure(t, strMsg);
    }
}
