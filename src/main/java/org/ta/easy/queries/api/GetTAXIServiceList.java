/*
 * Fetches the brand's list of taxi services from the brand domain rather than from a service's
 * server, optionally near a point. The URL is fixed in the constructor. Each get call builds its
 * own OkHttp client with the given total call timeout and then delivers either the body text or an
 * error string.
 */
package org.ta.easy.queries.api;

import android.net.Uri;

import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.ta.easy.BuildConfig;

// The list of taxi services of the brand (CompanyService JSON); callbacks come on a background thread
public class GetTAXIServiceList {
    private final String mUrl;
    private final int mTimeout;

    public interface CustomCallback {
        void onSucess(String body);
        void onFailure(String error);
    }

    public GetTAXIServiceList(LatLng target, int timeoutSeconds) {
        // A domain D and brand B give D/B. Without a target, no lat or lng is added.
        Uri.Builder builder = Uri.parse(BuildConfig.BRAND_DOMAIN + "/" + BuildConfig.BRAND).buildUpon();
        if (target != null) {
            builder.appendQueryParameter("lat", String.valueOf(target.latitude))
                    .appendQueryParameter("lng", String.valueOf(target.longitude));
        }
        mUrl = builder.build().toString();
        mTimeout = timeoutSeconds;
    }

    public void get(final CustomCallback callback) {
        new OkHttpClient.Builder().callTimeout(mTimeout, TimeUnit.SECONDS).build()
                .newCall(new Request.Builder().url(mUrl).build())
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        callback.onFailure(String.valueOf(e.getMessage()));
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        try {
                            // A non-2xx answer reports its code and its body together, e.g. "404 "
                            // followed by the body. A failed body read is reported like a network
                            // failure.
                            String body = response.body() == null ? "" : response.body().string();
                            if (response.isSuccessful()) callback.onSucess(body);
                            else callback.onFailure(response.code() + " " + body);
                        } catch (IOException e) {
                            callback.onFailure(String.valueOf(e.getMessage()));
                        }
                    }
                });
    }
}
