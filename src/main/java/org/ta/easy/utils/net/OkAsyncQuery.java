/*
 * Base class for GET requests. A subclass calls one getQuery variant, which builds the request and
 * sends it asynchronously, and implements onParse and onError, which run on the main thread.
 * Adding an image file first turns the request into a multipart form POST. getStopImmediate
 * cancels the call and sets a flag that suppresses any callback still queued.
 */
package org.ta.easy.utils.net;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

// GET request (multipart POST when a file is added) run by OkHttp; the answer comes back on the main thread
public abstract class OkAsyncQuery {
    /**
     * One client is shared by all requests and by OkAsyncPost; newBuilder copies it per call with
     * its own timeout while sharing its connection pool.
     */
    static final OkHttpClient CLIENT = new OkHttpClient();

    protected final String TAG = getClass().getSimpleName();
    private MultipartBody.Builder mFiles;
    private Call mCall;
    /**
     * Read by the callbacks posted to the main thread; this flag, not the cancel alone, blocks
     * delivery of a response that has already arrived.
     */
    private volatile boolean mStopped = false;

    public interface OnFinallyQuery {
        void onFinish();
    }

    protected abstract void onParse(ResponseBody body, String response, String url, int code);

    /**
     * code is -1 for every failure, including a body that could not be read.
     */
    protected abstract void onError(IOException e, int code);

    protected void getQuery(Uri uri) {
        getQuery(uri.toString());
    }

    protected void getQuery(Uri uri, Config config) {
        send(new Request.Builder().url(uri.toString()), config);
    }

    /**
     * Both the String and Uri forms use the NORMAL 30-second timeout.
     */
    protected void getQuery(String url) {
        send(new Request.Builder().url(url), new Config(Config.Timeout.NORMAL));
    }

    // noCache: always ask the server, never an HTTP cache
    protected void getQuery(String url, boolean noCache) {
        Request.Builder builder = new Request.Builder().url(url);
        if (noCache) builder.header("Cache-Control", "no-cache");
        send(builder, new Config(Config.Timeout.NORMAL));
    }

    protected void addImageFile(String field, String fileName, File file) {
        // Files accumulate in one form, and each is sent as image/jpeg.
        if (mFiles == null) mFiles = new MultipartBody.Builder().setType(MultipartBody.FORM);
        mFiles.addFormDataPart(field, fileName, RequestBody.create(file, MediaType.parse("image/jpeg")));
    }

    // cancels the request: no callback is delivered afterwards
    public void getStopImmediate() {
        mStopped = true;
        if (mCall != null) mCall.cancel();
    }

    private void send(Request.Builder builder, Config config) {
        // With a file added, the request becomes a POST; otherwise the builder stays a GET.
        if (mFiles != null) builder.post(mFiles.build());
        final String url = builder.build().url().toString();
        mCall = CLIENT.newBuilder().callTimeout(config.getSeconds(), TimeUnit.SECONDS).build().newCall(builder.build());
        mCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (!mStopped) onError(e, -1);
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                final ResponseBody body = response.body();
                String text;
                try {
                    // The text is read on the OkHttp thread; onParse also receives the body
                    // object, which has already been read.
                    text = body == null ? "" : body.string();
                } catch (IOException e) {
                    onFailure(call, e);
                    return;
                }
                final String data = text;
                final int code = response.code();
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (!mStopped) onParse(body, data, url, code);
                });
            }
        });
    }
}
