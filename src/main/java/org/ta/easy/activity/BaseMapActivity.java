package org.ta.easy.activity;

import android.content.Intent;
import android.view.Menu;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;

import org.ta.easy.R;
import org.ta.easy.activity.order_activity.OrderActivity;
import org.ta.easy.instances.Order;
import org.ta.easy.instances.TaxiService;
import org.ta.easy.instances.TaxiServiceSettings;
import org.ta.easy.map.GoogleMaps;
import org.ta.easy.map.iMap;
import org.ta.easy.map.tilesOpenStreetCustomMaps;
import org.ta.easy.map.tilesOpenStreetMaps;
import org.ta.easy.map.tilesPersonalOpenStreetMaps;
import org.ta.easy.map.tilesVisicomMaps;
import org.ta.easy.map.tilesYandexMaps;

// A screen that picks an address on the map: the map presenter for the service's map type,
// the way to the address search and on to the order
public abstract class BaseMapActivity extends BaseActivity implements iMap.ActivityView {

    private iMap.Presenter mPresenter;

    // road point the screen shows (0 = pickup), -1 on the screens that edit a point
    protected abstract int getActivityIndex();

    protected abstract int getActivityToolbarMenu();

    // finds the screen's views: called after setContentView, before the map is ready
    protected abstract void getInitializeView(Order order);

    // the map presenter (tiles by the service's "map_tiles_type") gets the map R.id.map;
    // a screen that edits a point gets the point's number in the extra "index"
    public iMap.Presenter getPresenterMaps() {
        TaxiServiceSettings settings = TaxiService.getInstance().getSettings();
        int index = getIntent().getIntExtra("index", -1);
        switch (settings.getMapType()) {
            case OSM:
                mPresenter = new tilesOpenStreetMaps(this, this, index);
                break;
            case OSMPERSONAL:
                mPresenter = new tilesPersonalOpenStreetMaps(this, this, index, settings.getMapTilesUrl());
                break;
            case OSMCUSTOMTILE:
                mPresenter = new tilesOpenStreetCustomMaps(this, this, index);
                break;
            case VISICOM:
                mPresenter = new tilesVisicomMaps(this, this, index);
                break;
            case YANDEX:
                mPresenter = new tilesYandexMaps(this, this, index);
                break;
            default:
                mPresenter = new GoogleMaps(this, this, index);
        }
        mPresenter.doLoadPreferences(this);
        mPresenter.doAcceptUpdatedOrder(Order.getInstance(), getActivityIndex());
        getInitializeView(Order.getInstance());
        ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(mPresenter);
        return mPresenter;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(getActivityToolbarMenu(), menu);
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mPresenter != null) mPresenter.doStartCars();
    }

    @Override
    protected void onPause() {
        if (mPresenter != null) mPresenter.doStopCars();
        super.onPause();
    }

    // address search for the point TaxiService.getAutoC_roads(); the answer comes to onActivityResult, code 777
    public void setAddressByAutoComplete() {
        startActivityForResult(new Intent(this, AutoCompleteAddress.class), AutoCompleteAddress.REQUEST_CODE_OK);
    }

    // ask for building, entrance and flat before the order ("show_address_dlg")
    public boolean isExtraOptionsVisible() {
        return getCurrentSettings().isServiceRequiredAddressParams();
    }

    // the client's location, the map's centre while it is unknown
    public LatLng getMyPosition() {
        LatLng position = mPresenter.getPosition();
        return position != null ? position : mPresenter.getPositionOnMap();
    }

    // on to the order of this route; the screen closes
    public void getButtonAction(Order order, int index, boolean doDetectMainCity) {
        startActivity(new Intent(this, OrderActivity.class)
                .putExtra("SET_CURRENT_STATE_OF_ORDER", new Gson().toJson(order)));
        finish();
    }
}
