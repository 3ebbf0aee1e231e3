/*
 * Lets the client pick a taxi service from a list, filtered by country and city spinners that the
 * presenter fills. On start it uses the list already held by the TaxiService singleton. If that
 * list is empty, it shows a progress dialog and asks the server, using the LatLng from the intent.
 * Tapping an item shows the progress dialog and passes the chosen service to the presenter. The
 * presenter drives the screen through the iTaxi.ActivityView methods.
 */
package org.ta.easy.activity.menu;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

import org.ta.easy.R;
import org.ta.easy.activity.BaseActivity;
import org.ta.easy.instances.TaxiService;
import org.ta.easy.presenter.PresenterTaxiServiceListImp;
import org.ta.easy.presenter.iTaxi;
import org.ta.easy.view.recycler.OnRecyclerViewClickListener;
import org.ta.easy.view.recycler.RecyclerTaxiServiceListAdapter;
import org.ta.easy.view.widget.StatefulRecyclerView;

public class ActivityTaxiServiceList extends BaseActivity implements iTaxi.ActivityView {
    private PresenterTaxiServiceListImp mPresenter;
    private RecyclerTaxiServiceListAdapter mAdapter;
    /**
     * Created on first use and reused for every later message, so at most one dialog exists per
     * screen.
     */
    private ProgressDialog mProgressDialog;
    private Spinner mSpinnerCountry;
    private Spinner mSpinnerCity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_taxi_service_list);
        mSpinnerCountry = findViewById(R.id.spinner_country);
        mSpinnerCity = findViewById(R.id.spinner_city);

        mAdapter = new RecyclerTaxiServiceListAdapter(this);
        mAdapter.setOnRecyclerViewClickListener(new OnRecyclerViewClickListener() {
            @Override
            public void onClick(View v, int position) {
                doStartProgressDialog(R.string.loading_services);
                mPresenter.doChooseServiceFromList(mAdapter.getItem(position));
            }
        });
        StatefulRecyclerView list = findViewById(R.id.list);
        list.setLayoutManager(mAdapter.getLayoutManager());
        // The empty view shows while the adapter has no services.
        list.setEmptyView(findViewById(R.id.empty));
        list.setAdapter(mAdapter);

        mPresenter = new PresenterTaxiServiceListImp(this);
        // Loader hands the list over in the singleton; without one, ask the server
        List<TaxiService> services = TaxiService.getInstance().getServiceList();
        // Null and empty lists both lead to the server request.
        if (services != null && !services.isEmpty()) {
            mPresenter.doFillServices(services);
        } else {
            doStartProgressDialog(R.string.loading_services);
            mPresenter.doFillServicesFromServer(getIntent().getParcelableExtra(CURRENT_LATLNG_KEY));
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissed here so a dialog still showing doesn't outlive the activity's window.
        doStopProgressDialog();
        super.onDestroy();
    }

    @Override
    public void doStartProgressDialog(int message) {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this, R.style.DialogStyle);
            // Touching outside doesn't close it. It stays until doStopProgressDialog.
            mProgressDialog.setCanceledOnTouchOutside(false);
        }
        // The same dialog gets a new message each time, so a second call while showing only
        // changes its text.
        mProgressDialog.setMessage(getString(message));
        mProgressDialog.show();
    }

    @Override
    public void doStopProgressDialog() {
        // Dismissing only while showing makes repeated calls harmless.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void doRefreshListServices(List<TaxiService> services) {
        // a copy: the presenter keeps changing its own list
        mAdapter.putServices(new ArrayList<>(services));
    }

    @Override
    public void setSpinnerCity(ArrayAdapter adapter, int size) {
        mSpinnerCity.setAdapter(adapter);
        // Selects the last entry of the new adapter: a size of 5 selects position 4.
        mSpinnerCity.setSelection(size - 1);
    }

    @Override
    public void setSpinnerCountry(ArrayAdapter adapter, int size) {
        mSpinnerCountry.setAdapter(adapter);
        mSpinnerCountry.setSelection(size - 1);
    }

    @Override
    public Spinner getSpinnerCountry() {
        return mSpinnerCountry;
    }

    @Override
    public Spinner getSpinnerCity() {
        return mSpinnerCity;
    }

    @Override
    public boolean setDisplayHomeAsUpEnabled() {
        // The back arrow shows unless the caller passed false in SHOW_BACK_ARROW_KEY.
        return getIntent().getBooleanExtra(SHOW_BACK_ARROW_KEY, true);
    }
}
