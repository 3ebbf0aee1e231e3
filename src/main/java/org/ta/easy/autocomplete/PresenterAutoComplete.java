/*
 * Sits between the autocomplete screen and the query classes. search shows the loader, stops any
 * running queries, then waits 500 ms on a Timer before starting AutoCompleteAddress; its results
 * replace the view's list and hide the loader. nearestPlaces fills the list from a location.
 * searchByGeoCode resolves address parts through IncompleteAddress and hands the view either the
 * first result or a fallback built from mTemp. The view must also be a Context, because it becomes
 * this wrapper's base context.
 */
package org.ta.easy.autocomplete;

import android.content.Context;
import android.content.ContextWrapper;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.ta.easy.instances.AddressPush;
import org.ta.easy.instances.TaxiServiceSettings;
import org.ta.easy.queries.AutoCompleteAddress;
import org.ta.easy.queries.IncompleteAddress;
import org.ta.easy.queries.NearestPlaces;
import org.ta.easy.queries.api.utils.ServerFails;

public class PresenterAutoComplete extends ContextWrapper implements iAutoComplete.Presenter {

    private final iAutoComplete.ActivityView view;
    private final TaxiServiceSettings mSettings;
    private final AddressPush mTemp;
    /**
     * A new timer replaces the old one on every search call. Example: if "a" and then "ab" are
     * typed 200 ms apart, the first task is cancelled and only "ab" is sent, 500 ms after the last
     * keystroke.
     */
    private Timer mSearchTimer;
    private AutoCompleteAddress autoCompleteAddress;
    private IncompleteAddress mIncompleteAddress;

    public PresenterAutoComplete(iAutoComplete.ActivityView autoComplete, TaxiServiceSettings settings, AddressPush temp) {

        // Throws ClassCastException if the view is not a Context.
        super((Context) autoComplete);
        view = autoComplete;
        this.mSettings = settings;
        this.mTemp = temp;
    }

    /**
     * A fresh listener is built for each request. On success the list is cleared and then
     * refilled; on error only the loader is hidden and the old list stays.
     */
    private AutoCompleteAddress.OnAutoCompleteListener getListener() {
        return new AutoCompleteAddress.OnAutoCompleteListener() {
            @Override
            public void onSuccess(List<AddressPush> result) {
                view.clearList();
                view.fillNearestPlaces(result);
                view.showLoader(false);
            }

            @Override
            public void onError(ServerFails error) {
                view.showLoader(false);
            }
        };

    }

    private IncompleteAddress.OnRequestListener getRequestListener() {
        return new IncompleteAddress.OnRequestListener() {

            @Override
            public void onSuccess(List<AddressPush> result) {
                // Only the first result is used; a null or empty result makes no call to the view.
                if (null != result && !result.isEmpty()) {
                    view.setActionDone(result.get(0));
                }
            }

            @Override
            public void onError(ServerFails error, String point) {
                // The fallback changes the shared mTemp object in place and needs both a point and
                // mTemp to be non-null.
                AddressPush value = mTemp;
                if (null == point || null == value)
                    return;

                // With hand-entered address priority on, the street parts are blanked so that only
                // the point goes to the view.
                if (mSettings.isUseHandAddressPriority()) {
                    value.setStreet("");
                    value.setHouse("");
                    value.setHousing("");
                    value.setEntrance("");
                    value.setOneStr("");
                    value.setRoom("");
                }
                value.setPoint(point);
                view.setActionDone(value);
            }
        };
    }

    @Override
    public void nearestPlaces(LatLng location) {
        new NearestPlaces(mSettings, location, new NearestPlaces.OnNearestPlacesListen() {
            @Override
            public void onSuccess(List<AddressPush> addressList) {
                view.fillNearestPlaces(addressList);
            }

            @Override
            public void onError(ServerFails error) {
                // Failures here do not reach the view; getWhichOne handles them with the base
                // context.
                error.getWhichOne(getBaseContext());
            }
        });
    }

    @Override
    public void search(final String query) {
        view.showLoader(true);
        stopSearch();
        if (null != mSearchTimer)
            mSearchTimer.cancel();

        mSearchTimer = new Timer();
        mSearchTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's own thread. The instance is kept in a field so stopSearch
                // can stop it.
                autoCompleteAddress = new AutoCompleteAddress(query, mSettings, getListener());
            }
        }, 500);
    }

    @Override
    public void searchByGeoCode(String... args) {
        mIncompleteAddress = new IncompleteAddress(mSettings, getRequestListener(), args);
    }

    @Override
    public void stopSearch() {
        // autoCompleteAddress is stopped and cleared, while mIncompleteAddress is only stopped and
        // keeps its reference.
        if (null != autoCompleteAddress) {
            autoCompleteAddress.getStopImmediate();
            autoCompleteAddress = null;
        }

        if (null != mIncompleteAddress)
            mIncompleteAddress.getStopImmediate();
    }
}
