/*
 * Callback base whose Handler, built on the constructor's Looper, is where HttpRequest.enqueue
 * posts onResponse and onFailure.
 */
package adcore.http;

import android.os.Handler;
import android.os.Looper;

/**
 * 请求结果的回调，在构造时给定的Looper上执行
 */
public abstract class HttpCallback<T> {

    public final Handler handler;

    public HttpCallback(Looper looper) {
        this.handler = new Handler(looper);
    }

    public abstract void onResponse(HttpRequest request, HttpResponse<T> response);

    public abstract void onFailure(HttpRequest request, Throwable t);
}
