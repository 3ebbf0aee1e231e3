/*
 * Sends one POST request. Headers and a text body are collected first; doRequest then sends them
 * with the client shared with OkAsyncQuery. The result is posted to the main looper: the body text
 * goes to onSucess for a 2xx status and to onFailure otherwise.
 */
package org.ta.easy.utils.net;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

// POST of a text (JSON) body; the answer comes back on the main thread
public class OkAsyncPost {
    private final String mUrl;
    private final Headers.Builder mHeaders = new Headers.Builder();
    /**
     * Empty until addBodyString is called, so a request without it posts an empty body.
     */
    private String mBody = "";

    public interface CustomCallback {
        void onSucess(String body);
        void onFailure(String error);
    }

    public OkAsyncPost(String url) {
        mUrl = url;
    }

    public void addHeader(String name, String value) {
        mHeaders.add(name, value);
    }

    public void addBodyString(String body) {
        mBody = body;
    }

    public void doRequest(final CustomCallback callback) {
        Headers headers = mHeaders.build();
        // A Content-Type header, if one was added, sets the body's media type; JSON is used
        // otherwise.
        String type = headers.get("Content-Type");
        Request request = new Request.Builder().url(mUrl).headers(headers)
                .post(RequestBody.create(mBody, MediaType.parse(type != null ? type : "application/json")))
                .build();
        OkAsyncQuery.CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                // String.valueOf turns a null message into the text "null".
                new Handler(Looper.getMainLooper()).post(() -> callback.onFailure(String.valueOf(e.getMessage())));
            }

            @Override
            public void onResponse(Call call, Response response) {
                final String body;
                try {
                    // The body is read here, off the main thread, because string() blocks.
                    body = response.body() == null ? "" : response.body().string();
                } catch (IOException e) {
                    // A read failure is reported the same way as a network failure.
                    onFailure(call, e);
                    return;
                }
                final boolean ok = response.isSuccessful();
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (ok) callback.onSucess(body);
                    else callback.onFailure(body);
                });
            }
        });
    }
}
