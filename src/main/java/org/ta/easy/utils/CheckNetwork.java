/*
 * Checks connectivity in two steps. The active network from ConnectivityManager is reported at
 * once through onNetwork. Only when a network is connected and onlyNetwork is false does a
 * background thread send a HEAD request to BuildConfig.BRAND_DOMAIN, and the outcome is posted to
 * onInternet on the main looper.
 */
package org.ta.easy.utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.ta.easy.BuildConfig;

// Is there a network, and does the app's server answer through it; results come on the main thread
public class CheckNetwork {
    private final Activity mActivity;

    public interface OnCheckNetwork {
        void onNetwork(boolean hasNetwork);
        void onInternet(boolean hasInternet);
    }

    public CheckNetwork(Activity activity) {
        mActivity = activity;
    }

    // onlyNetwork: skip the internet check
    public void isNetworkAvailable(boolean onlyNetwork, final OnCheckNetwork listener) {
        ConnectivityManager cm = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager counts as no active network, so onNetwork(false) follows.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        boolean network = info != null && info.isConnected();
        // Runs synchronously on the caller's thread, before any request is made.
        listener.onNetwork(network);
        if (!network || onlyNetwork) return;
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            boolean internet;
            // Any HTTP response counts as internet, even an error status; only an IOException
            // gives false, and the 10-second call timeout raises one.
            Request request = new Request.Builder().url(BuildConfig.BRAND_DOMAIN).head().build();
            try (Response ignored = new OkHttpClient.Builder().callTimeout(10, TimeUnit.SECONDS).build()
                    .newCall(request).execute()) {
                internet = true;
            } catch (IOException e) {
                internet = false;
            }
            final boolean result = internet;
            main.post(() -> listener.onInternet(result));
        }).start();
    }
}
