/*
 * Defines the contract between the taxi-service list presenter and its activity: the presenter
 * loads and chooses services, while the view shows progress and the service list and hands over
 * the two filter spinners, whose adapters and listeners the presenter sets.
 */
package org.ta.easy.presenter;

import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.annotation.NonNull;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

import org.ta.easy.instances.TaxiService;

public interface iTaxi {
    interface Presenter {
        void doFillServicesFromServer(@NonNull final LatLng latLng);

        void doFillServices(final List<TaxiService> services);

        void doChooseServiceFromList(@NonNull final TaxiService taxi_service);

    }

    interface ActivityView {
        void doStartProgressDialog(int message);

        void doStopProgressDialog();

        void doRefreshListServices(List<TaxiService> services);

        /**
         * size counts the trailing hint entry the presenter appends to the names.
         */
        void setSpinnerCity(ArrayAdapter adapter, int size);

        void setSpinnerCountry(ArrayAdapter adapter, int size);

        Spinner getSpinnerCountry();

        Spinner getSpinnerCity();
    }
}
