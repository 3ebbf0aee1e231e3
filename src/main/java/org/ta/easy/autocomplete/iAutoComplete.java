/*
 * Contract between the autocomplete screen and its presenter: the view shows or hides a loader,
 * fills or clears the list and receives the chosen address, and the presenter starts and stops
 * searches.
 */
package org.ta.easy.autocomplete;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

import org.ta.easy.instances.AddressPush;

public interface iAutoComplete {

    interface ActivityView {

        void fillNearestPlaces(List<AddressPush> addressList);

        void showLoader(boolean isShow);

        void clearList();

        void setActionDone(final AddressPush value);

    }

    interface Presenter {

        void nearestPlaces(LatLng location);

        void search(String query);

        void searchByGeoCode(String... args);

        void stopSearch();

    }
}
