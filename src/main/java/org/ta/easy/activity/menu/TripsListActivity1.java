/*
 * Fetches the client's trip history through HistoryList and shows it in a RecyclerView, or shows
 * an empty-state text instead. onCreate sets up the list and sends the query, and the listener
 * picks what the screen shows. onSuccess installs a TripsAdapter over the returned histories and
 * hides the empty text, while withoutHistory and onError show it. TripsAdapter turns each History
 * into one item_trip row, building the route through the static address helper and pricing it in
 * the currency held by the TaxiService singleton.
 */
package org.ta.easy.activity.menu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.ta.easy.R;
import org.ta.easy.activity.BaseActivity;
import org.ta.easy.instances.AddressPush;
import org.ta.easy.instances.Driver;
import org.ta.easy.instances.History;
import org.ta.easy.instances.TaxiService;
import org.ta.easy.queries.api.HistoryList;
import org.ta.easy.queries.api.utils.ServerFails;

// Menu screen opened from the drawer of MapAddressPickUp: the client's past trips with route, time, car and price.
public class TripsListActivity1 extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trips_list);
        final RecyclerView list = findViewById(R.id.trips);
        final TextView empty = findViewById(R.id.empty_trips);
        list.setLayoutManager(new LinearLayoutManager(this));
        // order id 0: all the client's trips
        new HistoryList(0, new HistoryList.OnHistoryListListener() {
            @Override
            public void onSuccess(List<History> historyList, List<Driver> driverList) {
                // The adapter keeps a reference to the list it is given and reads it by position,
                // so the rows show whatever that list holds.
                list.setAdapter(new TripsAdapter(historyList));
                empty.setVisibility(View.GONE);
            }

            @Override
            public void withoutHistory() {
                empty.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError(ServerFails fail) {
                // ServerFails gets the base context before the empty text is shown, so a failed
                // request leaves the screen looking the same as a client with no trips.
                fail.getWhichOne(getBaseContext());
                empty.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public boolean setDisplayHomeAsUpEnabled() {
        return true;
    }

    /**
     * Street and house are joined by one space, and trim() removes the stray space left when
     * either part is empty, so a house-less address shows just the street.
     */
    private static String address(AddressPush address) {
        return String.format("%s %s", address.getStreet(), address.getHouse()).trim();
    }

    /**
     * Adapter over a list fixed at construction; the row count is its size and every bind reads
     * from it.
     */
    private static class TripsAdapter extends RecyclerView.Adapter<TripsAdapter.Holder> {
        private final List<History> mTrips;

        TripsAdapter(List<History> trips) {
            mTrips = trips;
        }

        /**
         * Looks up the four text views once per inflated row, so binding a recycled row only sets
         * text.
         */
        static class Holder extends RecyclerView.ViewHolder {
            final TextView route, time, car, price;

            Holder(View item) {
                super(item);
                route = item.findViewById(R.id.trip_route);
                time = item.findViewById(R.id.trip_time);
                car = item.findViewById(R.id.trip_car);
                price = item.findViewById(R.id.trip_price);
            }
        }

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView attaches the row itself; the parent is
            // passed only so the layout's params are applied.
            return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_trip, parent, false));
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
            History trip = mTrips.get(position);
            // No roads gives an empty route and one road shows that address alone. Two or more
            // show only the first and last joined by an arrow, so roads A, B, C read "A → C" and B
            // is left out.
            List<AddressPush> roads = trip.getRoads();
            holder.route.setText(roads.isEmpty() ? "" : roads.size() == 1 ? address(roads.get(0))
                    : address(roads.get(0)) + " → " + address(roads.get(roads.size() - 1)));
            // Date and time are shown as they come from History, separated by one space.
            holder.time.setText(String.format("%s %s", trip.getDate(), trip.getTime()));
            // Car line reads "<auto> <color>, <gos number>".
            holder.car.setText(String.format("%s %s, %s", trip.getAuto(), trip.getColor(), trip.getGosNumber()));
            // The currency is read from the TaxiService singleton on every bind, so all rows use
            // the service's current currency and not one fixed when the list loaded.
            holder.price.setText(String.format("%s %s", trip.getPrice(), TaxiService.getInstance().getCurrency()));
        }

        @Override
        public int getItemCount() {
            return mTrips.size();
        }
    }
}
