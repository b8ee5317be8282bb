/*
 * Sends one form-encoded POST to the SDK server and parses the reply into an ApiResponse. The base
 * address comes from the host app's manifest meta-data, and the request path is appended to it at
 * construction. enqueue runs execute on a shared cached thread pool and posts the result or any
 * exception to the callback's Handler. execute can also be called directly, in which case it
 * blocks the calling thread.
 */
package adcore.http;

import android.content.Context;
import android.os.Bundle;

import adcore.model.ApiResponse;
import adcore.util.AppUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 对SDK服务端的一次POST请求，表单参数，应答为ApiResponse。
 * 服务端地址由宿主App清单文件中的meta-data给出
 */
public class HttpRequest {

    public static final String SERVER_URL_KEY = "com.mob.adsdk.SERVER_URL";
    public static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    public final String url;
    public final Map<String, String> params;

    public HttpRequest(Context context, String path, Map<String, String> params) {
        Bundle metaData = AppUtils.getMetaData(context);
        String server = metaData == null ? null : metaData.getString(SERVER_URL_KEY);
        // Plain concatenation, so the meta-data value must end exactly where path begins; a
        // missing bundle or key leaves url null, and execute then throws an IOException instead of
        // connecting.
        this.url = server == null ? null : server + path;
        this.params = params;
    }

    //SDK不取消已发出的请求
    public boolean isCanceled() {
        return false;
    }

    public void enqueue(final HttpCallback<ApiResponse> callback) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Any exception from execute, including a JSON parse error in the body,
                    // reaches onFailure; a non-2xx status still goes to onResponse, with a null
                    // body.
                    final HttpResponse<ApiResponse> response = execute();
                    callback.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(HttpRequest.this, response);
                        }
                    });
                } catch (final Exception e) {
                    callback.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(HttpRequest.this, e);
                        }
                    });
                }
            }
        });
    }

    public HttpResponse<ApiResponse> execute() throws Exception {
        if (url == null) {
            throw new IOException("no server address: meta-data " + SERVER_URL_KEY);
        }
        StringBuilder form = new StringBuilder();
        // params must not be null. Entries with a null value are skipped, and the rest are joined
        // in the map's iteration order, so {a=1, b=null, c=x y} becomes a=1&c=x+y.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (entry.getValue() != null) {
                form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                        .append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
        }
        // Connect and read timeouts are 10 seconds each, and disconnect in finally releases the
        // connection even when writing or reading throws.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(form.toString().getBytes("UTF-8"));
            out.close();
            int code = connection.getResponseCode();
            // Non-2xx statuses return without reading the body, so the caller sees only the code
            // and a null body.
            if (code < 200 || code >= 300) {
                return new HttpResponse<>(code, null);
            }
            return new HttpResponse<>(code, new ApiResponse(read(connection.getInputStream())));
        } finally {
            connection.disconnect();
        }
    }

    public static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Stops when read returns -1 or 0, then decodes all collected bytes at once as UTF-8, so a
        // multibyte character split across two buffers is not broken.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
