// Stand-in for the afinal library (not served by any registry): only what this app calls.
package net.tsz.afinal.http;

/** Callbacks of a FinalHttp request, all called on the main thread; override what is needed. */
public class AjaxCallBack<T> {

    public void onStart() {
    }

    public void onSuccess(T t) {
    }

    public void onFailure(Throwable t, String strMsg) {
    }
}
