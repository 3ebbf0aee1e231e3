/*
 * Shows the route and price of the Order singleton, lets the client adjust tariff, payment,
 * options, pre-order time and their own price, and creates the order. onCreate restores the order
 * from its JSON extra and starts CalculateRoad. That call's onSuccess marks the route ready, shows
 * distance and price, enables the create button and asks the presenter for prices. The price
 * answers come back in AnswerCalculateTariff and AnswerCalculateTariff_s. Once the map is ready it
 * draws the route and the free cars, and drawRoute runs again whenever a new route arrives.
 * Changes the client makes write into the singleton and request prices again only after the route
 * is ready. The create button hands mProposedPrice to the presenter, and doOrderAction then opens
 * the pending order or re-enables the button.
 */
package org.ta.easy.activity.order_activity;

import static org.ta.easy.utils.UIUtil.NumParseString;
import static org.ta.easy.utils.UIUtil.UpFirstSymbol;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import org.ta.easy.R;
import org.ta.easy.activity.BaseActivity;
import org.ta.easy.activity.Cr_WebActivity;
import org.ta.easy.activity.map_adress_pick_up.MapAddressPickUp;
import org.ta.easy.activity.order_activity.dialogs.PayTypeDialog;
import org.ta.easy.activity.order_activity.dialogs.PayTypeDialogInterface;
import org.ta.easy.activity.order_activity.dialogs.SwitchPriceView;
import org.ta.easy.activity.order_activity.orderConfirm.FOrderConfirmView;
import org.ta.easy.activity.order_activity.orderConfirm.FPresenterOrderConfirm;
import org.ta.easy.activity.order_activity.orderConfirm.PresenterOrderConfirm;
import org.ta.easy.activity.order_activity.utilclass.ProposePrice;
import org.ta.easy.activity.pending.MapPendingOrder;
import org.ta.easy.bd.AnswerTariff;
import org.ta.easy.instances.AddressPush;
import org.ta.easy.instances.Customer;
import org.ta.easy.instances.Order;
import org.ta.easy.instances.PaymentType;
import org.ta.easy.instances.PreOrderTime;
import org.ta.easy.instances.TaxiService;
import org.ta.easy.instances.TaxiServiceTariffs;
import org.ta.easy.map.MarkerDrawer;
import org.ta.easy.queries.api.CalculateRoad;
import org.ta.easy.queries.api.utils.Options;
import org.ta.easy.queries.api.utils.ServerFails;
import org.ta.easy.view.recycler.RecyclerTariffListInfo;

// Order confirmation: route and price on the map, tariffs with their prices, payment type, options, pre-order time, own price,
// then create_order
public class OrderActivity extends BaseActivity implements FOrderConfirmView, CalculateRoad.OnCalculateCostListener, PayTypeDialogInterface,
        OnMapReadyCallback, RecyclerTariffListInfo.ItemClickListener {
    private PresenterOrderConfirm presenter;
    private TextView mAddresses, mPreDate, mPreTime, mPayType, mOptions, mPrice, mDistance, mDuration, mDiscount, mBonus;
    private GoogleMap mMap;
    private MarkerDrawer mMarkerDrawer;
    // car type -> price text of each tariff (get_price_by_tariffs)
    private final HashMap<String, String> mTariffPrices = new HashMap<>();
    private RecyclerTariffListInfo mTariffList;
    private View mPreOrder;
    private Button mCreate;
    private String mBonusText;
    /**
     * The client's own price in currency units. Only answerProporsePrise sets it. recalc,
     * onItemClick and a get_price answer reset it to 0, so an older own price is dropped when the
     * price basis changes.
     */
    private double mProposedPrice = 0;
    /**
     * Set to true only in CalculateRoad's onSuccess and never cleared here. Until then recalc,
     * onItemClick and get_pr_tar send no price request.
     */
    private boolean mRouteReady = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String state = getIntent().getStringExtra("SET_CURRENT_STATE_OF_ORDER");
        // An order already in the singleton with a road takes priority over the extra. The JSON
        // only refills an empty singleton.
        if (state != null && Order.getInstance().isRoadEmpty()) {
            Order.updateOrderInstance(new Gson().fromJson(state, Order.class));
        }
        setContentView(R.layout.activity_order);
        mAddresses = findViewById(R.id.order_addresses);
        mPreOrder = findViewById(R.id.order_pre_order);
        mPreDate = findViewById(R.id.order_pre_date);
        mPreTime = findViewById(R.id.order_pre_time);
        mPayType = findViewById(R.id.order_pay_type);
        mOptions = findViewById(R.id.order_options);
        mPrice = findViewById(R.id.order_price);
        mCreate = findViewById(R.id.order_create);
        mDistance = findViewById(R.id.order_distance);
        mDuration = findViewById(R.id.order_duration);
        mDiscount = findViewById(R.id.order_discount);
        mBonus = findViewById(R.id.order_bonus);
        // Text given to PayTypeDialog until onBonus reports a balance.
        mBonusText = getString(R.string.no_bonuses);

        presenter = new PresenterOrderConfirm(this);
        presenter.doStart(getCurrentSettings(), getCurrentTariffs(), Order.getInstance(), false, -1);
        showTariffs();
        showPayType();
        update_additional_text();

        set_buttons(mCreate, TaxiService.getInstance().getBrandColor());
        // Stays disabled until onSuccess has a route and price. Each tap disables it again so one
        // tap sends one create request. doOrderAction or a failed order-id parse turns it back on.
        mCreate.setEnabled(false);
        mCreate.setOnClickListener(v -> {
            mCreate.setEnabled(false);
            presenter.doActionCreateOrder(mProposedPrice, Order.getInstance());
        });
        mPreOrder.setOnClickListener(v -> presenter.doOpenDatePicker2(Order.getInstance().getPreOrderTime(), mPreDate));
        mOptions.setOnClickListener(v -> presenter.doOpenTariffsSelection2(getCurrentTariffs()));
        mPayType.setOnClickListener(v -> {
            TaxiServiceTariffs.Tariff tariff = getCurrentTariff();
            if (tariff != null) {
                // With an empty tariff list getCurrentTariff gives null, and the payment dialog
                // isn't opened.
                new PayTypeDialog(this, this, getCurrentSettings(), mBonusText, Order.getInstance().isUseBonus(), tariff,
                        presenter.isRequestInvoice()).show();
            }
        });

        // Starts the route and cost calculation. Its results come back to this activity through
        // onSuccess, onError, onBonus, onProposePrice and the route callbacks.
        new CalculateRoad(this, new Options(TaxiService.getInstance(), Customer.getInstance(), Order.getInstance()), this);
        ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
    }

    @Override
    protected void onDestroy() {
        // The marker drawer only exists once the map was ready, hence the null check before
        // stopping its timer.
        if (mMarkerDrawer != null) mMarkerDrawer.stopTimer();
        super.onDestroy();
    }

    @Override
    public void onMapReady(GoogleMap map) {
        mMap = map;
        // The route can be known before the map is ready, or arrive later through
        // onRouteListUpdate. Both places call drawRoute, so whichever comes second draws it.
        drawRoute();
        // free cars near the pick-up (MarkerDrawer's OrderActivity mode)
        mMarkerDrawer = new MarkerDrawer(this, map, getCurrentSettings().isShowCarsOnMap());
        mMarkerDrawer.startTimer(false, null);
    }

    private void drawRoute() {
        List<LatLng> route = Order.getInstance().get_route();
        // Both the map and at least one point are needed. LatLngBounds.Builder.build throws when
        // no point was included, and this check also prevents that.
        if (mMap == null || route == null || route.isEmpty()) return;
        LatLngBounds.Builder bounds = new LatLngBounds.Builder();
        PolylineOptions line = new PolylineOptions();
        for (LatLng point : route) {
            bounds.include(point);
            line.add(point);
        }
        mMap.addPolyline(line).setColor(TaxiService.getInstance().getBrandColor());
        // Fits every route point on screen with 100 pixels of padding.
        mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), 100));
    }

    // the service's tariffs, each with its price once get_price_by_tariffs answers; a click chooses one
    private void showTariffs() {
        // Adapter data is indexed by tariff position: names and car types in maps keyed by index,
        // images, notes and descriptions in lists in the same order.
        HashMap<Integer, String> names = new HashMap<>();
        HashMap<Integer, Integer> carTypes = new HashMap<>();
        ArrayList<String> images = new ArrayList<>(), notes = new ArrayList<>(), descriptions = new ArrayList<>();
        List<TaxiServiceTariffs.Tariff> tariffs = getCurrentTariffs().getTariffList();
        for (int i = 0; i < tariffs.size(); i++) {
            names.put(i, tariffs.get(i).getName());
            // Car types must be numeric strings, because Integer.parseInt throws on anything else.
            carTypes.put(i, Integer.parseInt(tariffs.get(i).getCarType()));
            images.add(tariffs.get(i).getImg());
            notes.add(tariffs.get(i).getNote());
            descriptions.add(tariffs.get(i).getDescription());
        }
        // mTariffPrices is passed by reference, so AnswerCalculateTariff_s only has to fill the
        // map and notify the adapter.
        mTariffList = new RecyclerTariffListInfo(this, names, carTypes, mTariffPrices, new HashMap<>(), this, images, notes, descriptions,
                findViewById(R.id.order_tariffs_progress));
        mTariffList.setClickListener(this);
        RecyclerView list = findViewById(R.id.order_tariffs);
        list.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        list.setAdapter(mTariffList);
    }

    @Override
    public void onItemClick(View view, int carType, int position) {
        // Stored as a string so getCurrentTariff can match it against Tariff.getCarType.
        Order.getInstance().setTariffCar(String.valueOf(carType));
        if (mRouteReady) {
            mProposedPrice = 0;
            presenter.queryCalc_Suma_by_Tariff();
        }
    }

    private TaxiServiceTariffs.Tariff getCurrentTariff() {
        List<TaxiServiceTariffs.Tariff> list = getCurrentTariffs().getTariffList();
        for (TaxiServiceTariffs.Tariff t : list) {
            if (t.getCarType().equals(Order.getInstance().getTariffCar())) return t;
        }
        // Falls back to the first tariff when no car type matches, and returns null only for an
        // empty list.
        return list.isEmpty() ? null : list.get(0);
    }

    private void showPayType() {
        PaymentType type = Order.getInstance().getPaymentType();
        // CASHLESS and PAY_CARD have their own labels. Any other type, null included, shows as
        // cash. With bonuses on, " & " and the bonus word are appended.
        int name = type == PaymentType.CASHLESS ? R.string.cashless_payment : type == PaymentType.PAY_CARD ? R.string.debit_cards : R.string.cash_2;
        mPayType.setText(UpFirstSymbol(getString(name)) + (Order.getInstance().isUseBonus() ? " & " + getString(R.string.bonuses) : ""));
    }

    private void showPrice(double price) {
        // Any "+" in NumParseString's text is removed before the currency is added.
        mPrice.setText(NumParseString(price).replace("+", "") + " " + TaxiService.getInstance().getCurrency());
    }

    // a changed price condition asks get_price and get_price_by_tariffs again once set_route is known
    private void recalc() {
        if (mRouteReady) {
            mProposedPrice = 0;
            presenter.queryCalc_Suma_by_Tariff();
            presenter.queryCalc_Suma();
        }
    }

    @Override
    public boolean setDisplayHomeAsUpEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back always opens the pick-up map as a new screen and closes this one, instead of
        // returning to the previous back-stack entry.
        startActivity(new Intent(this, MapAddressPickUp.class));
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // back from the card payment page of a created order: follow that order
        if (requestCode == Cr_WebActivity.REQUEST_CODE_OK) {
            try {
                // The created order's id is read from TaxiService and trimmed. A non-numeric id
                // leaves the order unopened and makes the create button usable again.
                Order.getInstance().setIdOrder(Integer.parseInt(TaxiService.getInstance().getorderId().trim()));
                doOrderAction(OrderAction.OPEN_ORDER);
            } catch (NumberFormatException e) {
                mCreate.setEnabled(true);
            }
        }
    }

    @Override
    public void doHideUsesVisa(boolean hide) {
        // card payment is offered (or not) by PayTypeDialog itself
    }

    @Override
    public void doUpdateAddressList(List<AddressPush> road) {
        StringBuilder text = new StringBuilder();
        for (AddressPush point : road) {
            String name = point.placeConstructor(AddressPush.Place.POINT);
            // Each road point shows its POINT name, or its ADDRESS text when that name is empty,
            // one point per line.
            text.append(text.length() > 0 ? "\n" : "").append(name.isEmpty() ? point.placeConstructor(AddressPush.Place.ADDRESS) : name);
        }
        mAddresses.setText(text);
    }

    @Override
    public void doPreOrderFieldVisible(int visibility) {
        mPreOrder.setVisibility(visibility);
    }

    @Override
    public void doInsertPreOrderToField(PreOrderTime time) {
        Order.getInstance().setPreOrderTime(time);
        mPreDate.setText("");
        // For a pre-order, characters 11 to 15 of the time's text are shown; otherwise the "now"
        // text. A new time changes the price basis, so prices are requested again.
        mPreTime.setText(time.isPreOrder() ? time.toString().substring(11, 16) : getString(R.string.order_time_now));
        recalc();
    }

    @Override
    public void answerProporsePrise(float value, double basePrice, ProposePrice proposePrice, SwitchPriceView view) {
        // the price view counts in hundredths
        mProposedPrice = value / 100;
        // A slider value of 12550 becomes 125.5 in the service's currency.
        showPrice(mProposedPrice);
    }

    @Override
    public void doOrderAction(OrderAction action) {
        // Any other action means no order was opened, so the client may press create again.
        if (action == OrderAction.OPEN_ORDER) {
            Intent intent = new Intent(this, MapPendingOrder.class);
            intent.putExtra(MapPendingOrder.BUNDLE_KEY_ORDER, Order.getInstance());
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } else {
            mCreate.setEnabled(true);
        }
    }

    @Override
    public void doDatePickerShow(final FPresenterOrderConfirm presenter, int year, int month, int day) {
        // DatePickerDialog counts months from 0, while the presenter uses 1 to 12. May arrives as
        // 5, is shown as 4 and is saved as 5 again. Choosing a date then opens a 24-hour time
        // picker set to the current time.
        new DatePickerDialog(this, (picker, y, m, d) -> {
            presenter.doSaveSelectedDate(y, m + 1, d);
            Calendar now = Calendar.getInstance();
            new TimePickerDialog(this, (timePicker, h, min) -> presenter.doSaveSelectedTime(h, min),
                    now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), true).show();
        }, year, month - 1, day).show();
    }

    @Override
    public void setProposePrice(ProposePrice proposePrice) {
        // Boolean.TRUE.equals also treats a null flag as off.
        if (proposePrice == null || !Boolean.TRUE.equals(proposePrice.getEnabled())) return;
        SwitchPriceView view = new SwitchPriceView(this);
        // Uses the same hundredths scale as answerProporsePrise, so 12550 shows as 125.5.
        view.setTextFormatter(value -> NumParseString(value / 100).replace("+", ""));
        presenter.queryget_price(view, this, new AlertDialog[1], new AlertDialog.Builder(this), proposePrice);
    }

    @Override
    public void get_pr_tar() {
        // the options changed: the price of the chosen tariff comes with AnswerCalculateTariff, the others' asked here
        mPrice.setText("");
        if (mRouteReady) presenter.queryCalc_Suma();
    }

    @Override
    public void update_additional_text() {
        StringBuilder text = new StringBuilder();
        for (TaxiServiceTariffs.Additional add : getCurrentTariffs().getAdditionalList()) {
            // Lists only the additional options whose id the order holds, joined by commas. With
            // none chosen, the generic services label is shown.
            if (Order.getInstance().getTariffAdditional().contains(add.getId())) {
                text.append(text.length() > 0 ? ", " : "").append(add.getName());
            }
        }
        mOptions.setText(text.length() > 0 ? text : getString(R.string.services));
    }

    @Override
    public void AnswerCalculateTariff_s(final String answer) {
        // The answer may come on another thread, so the views and the shared price map are only
        // touched on the UI thread.
        runOnUiThread(() -> {
            try {
                JSONArray prices = new JSONObject(answer).getJSONArray("get_price_by_tariffs");
                for (int i = 0; i < prices.length(); i++) {
                    JSONObject price = prices.getJSONObject(i);
                    // Keyed by the answer's "tariff" value. If a JSON error happens partway, the
                    // prices already added stay and the server error is shown.
                    mTariffPrices.put(price.getString("tariff"),
                            NumParseString(price.getDouble("price")).replace("+", "") + " " + TaxiService.getInstance().getCurrency());
                }
                mTariffList.notifyDataSetChanged();
            } catch (JSONException e) {
                ServerFails.SERVER_ERROR.getWhichOne(this);
            }
        });
    }

    @Override
    public void AnswerCalculateTariff(final String answer) {
        runOnUiThread(() -> {
            try {
                AnswerTariff tariff = new Gson().fromJson(answer, AnswerTariff.class);
                // Only a complete answer with a price replaces the cost. It also drops any own
                // price, since the price shown is the server's again.
                if (tariff != null && tariff.getGetPrice() != null && tariff.getGetPrice().getPrice() != null) {
                    mProposedPrice = 0;
                    Order.getInstance().setCost(tariff.getGetPrice().getPrice());
                    showPrice(tariff.getGetPrice().getPrice());
                }
            } catch (JsonParseException e) {
                ServerFails.SERVER_ERROR.getWhichOne(this);
            }
        });
    }

    @Override
    public void returb_type_dialog(PaymentType type, boolean isUseBonuse, boolean Send_report) {
        Order.getInstance().setPaymentType(type);
        Order.getInstance().setUseBonus(isUseBonuse);
        presenter.setRequestInvoice(Send_report);
        showPayType();
        // Payment type and bonus use change the price, so prices are requested again.
        recalc();
    }

    @Override
    public void onSuccess(Order order, double discount, boolean isProcent, boolean hasDuration, int days, long hours, long minutes) {
        // Distance and cost are copied into the Order singleton that the rest of the screen reads.
        Order.getInstance().setDistance(order.getDistance());
        Order.getInstance().setCost(order.getCost());
        mRouteReady = true;
        showPrice(order.getCost());
        // The distance must be a numeric string, because Double.parseDouble throws otherwise.
        mDistance.setText(NumParseString(Double.parseDouble(order.getDistance())).replace("+", "") + " "
                + TaxiService.getInstance().getMeasure(this));
        if (hasDuration) {
            // Days fold into hours: 1 day, 2 hours and 5 minutes shows as 26 hours 5 minutes. With
            // no days or hours, only the minutes text is used.
            mDuration.setText(days * 24 + hours > 0 ? getString(R.string.order_duration, (int) (days * 24 + hours), (int) minutes)
                    : getString(R.string.min, (int) minutes));
        }
        // A negative discount leaves the field unchanged, but zero is still shown.
        if (discount >= 0) {
            mDiscount.setText(getString(R.string.order_discount, NumParseString(discount).replace("+", "")
                    + (isProcent ? "%" : " " + TaxiService.getInstance().getCurrency())));
        }
        // From here the order can be created, and later changes request prices again.
        mCreate.setEnabled(true);
        presenter.queryCalc_Suma();
    }

    @Override
    public void onError(ServerFails reason) {
        reason.getWhichOne(this);
    }

    @Override
    public void onCostError() {
        // onSuccess follows with the price
    }

    @Override
    public void onDistanceError() {
        // onSuccess follows with the price
    }

    @Override
    public void onBonus(double bonusMinSum, double bonusAll, double maxBonusSum, double bonusSum) {
        // Only a positive total balance is shown. The same text goes to PayTypeDialog through
        // mBonusText.
        mBonusText = bonusAll > 0 ? UpFirstSymbol(getString(R.string.bonuses)) + ": " + NumParseString(bonusAll).replace("+", "")
                : getString(R.string.no_bonuses);
        mBonus.setText(mBonusText);
    }

    @Override
    public void onProposePrice(boolean isPropose, double minLimit, double maxLimit, double defaultPrice, double step) {
        // Only the enabled flag and the step are kept, on the TaxiService singleton.
        ProposePrice proposePrice = new ProposePrice();
        proposePrice.setEnabled(isPropose);
        proposePrice.setStep(step);
        TaxiService.getInstance().set_ProposePrice(proposePrice);
    }

    @Override
    public void onRouteListUpdate(ArrayList<LatLng> forecastPointList) {
        // The forecast route is stored in the order and the presenter before drawing, because
        // drawRoute reads it from the order.
        Order.getInstance().setRoute(forecastPointList);
        presenter.saveArrayList(forecastPointList);
        drawRoute();
    }

    @Override
    public void onRouteError() {
        ServerFails.ZERO_RESULTS.getWhichOne(this);
    }
}
