/*
 * Loads the list of available taxi services for a location and delivers it to an
 * OnTaxiServiceTaskListener as TaxiService objects. Unlike the other queries it does not extend
 * OkAsyncQuery. It delegates the fetch to GetTAXIServiceList and parses the returned JSON with
 * Gson. Both callback paths are posted to the main thread, and every failure calls onError
 * followed by onCacheRead.
 */
package org.ta.easy.queries.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.ta.easy.bd.CompanyService;
import org.ta.easy.bd.Taxi;
import org.ta.easy.instances.TaxiService;
import org.ta.easy.queries.api.utils.ServerFails;
import org.ta.easy.utils.base.BaseHelper;

public class TaxiServices {

    private final OnTaxiServiceTaskListener mListener;

    public TaxiServices(Context ctx, LatLng targetCoords, OnTaxiServiceTaskListener listener) {
        mListener = listener;

        GetTAXIServiceList servisJsonGetter;
        // The locally stored service list decides the second getter argument: 60 when it reads
        // "-1", otherwise 5.
        if (new BaseHelper(ctx).OpenServiceListJson().equals("-1")) {
            servisJsonGetter = new GetTAXIServiceList(targetCoords, 60);
        } else
            servisJsonGetter = new GetTAXIServiceList(targetCoords, 5);

        servisJsonGetter.get(
                new GetTAXIServiceList.CustomCallback() {
                    @Override
                    public void onSucess(final String result) {
                        // Posting to a Handler on the main Looper makes the parsing and every
                        // listener call run on the main thread, whatever thread the getter calls
                        // back on.
                        Handler mainHandler = new Handler(Looper.getMainLooper());
                        Runnable myRunnable = new Runnable() {
                            @Override
                            public void run() {
                                List<TaxiService> servisList = new ArrayList<>();
                                try {
                                    // Each Taxi in the parsed CompanyService becomes one
                                    // TaxiService, in the order of the JSON list.
                                    CompanyService companyService = new Gson().fromJson(result, CompanyService.class);
                                    for (int i = 0; i < companyService.getTaxiList().size(); i++) {
                                        Taxi modelServis = companyService.getTaxiList().get(i);
                                        servisList.add(new TaxiService(modelServis));
                                    }
                                    if (mListener != null) {
                                        // An empty list is treated like a failure: onError with
                                        // SERVER_ERROR, then onCacheRead.
                                        if (!servisList.isEmpty()) {
                                            mListener.onSuccess(servisList);
                                        } else {
                                            mListener.onError(ServerFails.SERVER_ERROR);
                                            mListener.onCacheRead();
                                        }
                                    }
                                    return;
                                } catch (Exception e) {
                                    if (mListener != null) {
                                        mListener.onError(ServerFails.SERVER_ERROR);
                                        mListener.onCacheRead();
                                    }
                                    return;
                                }
                            }
                        };
                        mainHandler.post(myRunnable);
                    }

                    @Override
                    public void onFailure(final String ErrorValue) {
                        Handler mainHandler = new Handler(Looper.getMainLooper());
                        Runnable myRunnable = new Runnable() {
                            @Override
                            public void run() {
                                // Transport failures get the same onError then onCacheRead pair,
                                // and the error text is only logged.
                                if (mListener != null) {
                                    mListener.onError(ServerFails.SERVER_ERROR);
                                    mListener.onCacheRead();
                                }
                                Log.e("ErrorServicList", ErrorValue);
                            }
                        };
                        mainHandler.post(myRunnable);
                    }
                }
        );
    }

    public interface OnTaxiServiceTaskListener {
        void onCacheRead();

        void onSuccess(List<TaxiService> taxiServiceList);

        void onError(ServerFails error);
    }
}
