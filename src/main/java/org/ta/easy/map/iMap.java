/*
 * Contract between a map screen and its presenter. The view side only toggles the GPS and confirm
 * buttons and shows a titled address point. The presenter owns the GoogleMap, the current and
 * camera positions, address lookup and car display. Because Presenter extends OnMapReadyCallback
 * and LocationListener, one presenter object can be registered directly for map-ready and
 * location-update callbacks.
 */
package org.ta.easy.map;

import com.google.android.gms.location.LocationListener;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;

import org.ta.easy.activity.BaseMapActivity;
import org.ta.easy.instances.AddressPush;
import org.ta.easy.instances.Order;

public interface iMap {
    interface ActivityView {
        void showGpsButton(boolean show);

        void useConfirmButton(boolean use);

        void setPlaceMapTitlePoint(String text, AddressPush address);

    }

    interface Presenter extends OnMapReadyCallback, LocationListener {
        GoogleMap getMap();

        LatLng getPositionOnMap();

        LatLng getPosition();

        void detectAddress(LatLng point);

        void doDetectPosition();

        void doChooseAddress(AddressPush address);

        void doStopCars();

        void doStartCars();

        AddressPush doGetAddress();

        void doLoadPreferences(BaseMapActivity act);

        void doAcceptUpdatedOrder(Order value, int _iQueryID);

        void onCameraIdle();

    }

}
