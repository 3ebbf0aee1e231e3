/*
 * Drives the order-confirmation screen as the presenter for OrderActivity: it seeds the chosen
 * tariff, builds the tariff-and-extras dialog and the proposed-price dialog, checks pre-order
 * times and places the order. The Order, Customer and TaxiService singletons are the shared state:
 * dialogs write choices into Order, and each price request reads them back into a JSON body posted
 * to the service host. Server answers go back to the view, either as raw strings or, for the
 * proposed price, as a filled-in SwitchPriceView dialog. Placing an order first walks any pending
 * event notices one dialog at a time, and only the last confirmation sends the order.
 */
package org.ta.easy.activity.order_activity.orderConfirm;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ta.easy.R;
import org.ta.easy.activity.order_activity.OrderActivity;
import org.ta.easy.activity.order_activity.dialogs.SwitchPriceView;
import org.ta.easy.activity.order_activity.utilclass.ProposePrice;
import org.ta.easy.bd.EventNotification;
import org.ta.easy.bd.Event_AlertDialog;
import org.ta.easy.bd.Event_AlertDialog2;
import org.ta.easy.instances.Customer;
import org.ta.easy.instances.Order;
import org.ta.easy.instances.OrderStatus;
import org.ta.easy.instances.PreOrderTime;
import org.ta.easy.instances.TaxiService;
import org.ta.easy.instances.TaxiServiceSettings;
import org.ta.easy.instances.TaxiServiceTariffs;
import org.ta.easy.queries.api.OrderQuery;
import org.ta.easy.queries.api.utils.Options;
import org.ta.easy.queries.api.utils.ServerFails;
import org.ta.easy.queries.api.utils.Utility;
import org.ta.easy.utils.UIUtil;
import org.ta.easy.utils.net.OkAsyncPost;
import org.ta.easy.view.recycler.OnRecyclerViewCheckListener;
import org.ta.easy.view.recycler.RecyclerAdditionalListAdapter;
import org.ta.easy.view.recycler.RecyclerCarTariffListAdapter;
import org.ta.easy.view.widget.tabview.RangeView;

/**
 * Wraps the activity as its Context, so getBaseContext() here yields the activity, which the
 * dialog builders, inflater and toasts rely on.
 */
public class PresenterOrderConfirm extends ContextWrapper implements FPresenterOrderConfirm {
    /**
     * The same activity passed to the constructor, seen through its view interface; saveArrayList
     * casts it back to Activity.
     */
    private final FOrderConfirmView view;
    private final ProposePrice mProposePrice = new ProposePrice();
    private List<LatLng> mRouteList = new ArrayList<>();
    /**
     * Passed to every OrderQuery as the invoice flag when the order is created.
     */
    private boolean mRequestInvoice = false;
    protected boolean mRequestRateSelection = true;
    /**
     * Price text per car type for the tariff list adapter; every entry is reset to a single space
     * whenever the tariff dialog opens or an extra is toggled, so the list never shows a price
     * computed for an older selection.
     */
    HashMap<String, String> pre_tarrifs_price = new HashMap<>();
    final AlertDialog.Builder builder1;
    /**
     * Reused each time the tariff dialog opens; the dialog it creates is kept in alertDialog2 so
     * the dialog's own buttons can dismiss it.
     */
    final AlertDialog.Builder builder2;
    /**
     * Built by doSaveSelectedDate, then completed with hour and minute by doSaveSelectedTime; set
     * back to null when the combined time fails validateDate.
     */
    private PreOrderTime mPreOrderTime;
    AlertDialog alertDialog2;
    /**
     * Must be set through doOpenDatePicker2 before doSaveSelectedTime runs, because that method
     * writes the chosen date into it.
     */
    TextView text_preOrder;
    AlertDialog alertDialog;
    LinearLayout main;
    /**
     * Stored by doStart and later handed to the tariff list adapter, so doStart has to run before
     * doOpenTariffsSelection2.
     */
    TaxiServiceSettings settings;




    /**
     * The activity serves as both the wrapped base context and the view; both builders are created
     * here from that context.
     */
    public PresenterOrderConfirm(OrderActivity view) {
        super(view);
        this.view = view;
        builder1 = new AlertDialog.Builder(getBaseContext());
        builder2 = new AlertDialog.Builder(getBaseContext());
    }


    /**
     * Read at the moment an order is sent, so a later setRequestInvoice call still affects orders
     * placed afterwards.
     */
    public boolean isRequestInvoice() { return mRequestInvoice; }





    @Override public void setRequestInvoice(boolean requre) { this.mRequestInvoice = requre; }

    @Override public void setRequestRateSelection(boolean requre) {
        mRequestRateSelection = requre;
    }


    /**
     * Pushes the order's route and pre-order time into the view, shows the pre-order field only
     * when the service allows advanced orders, and picks a car tariff when the order has none yet.
     */
    @Override
    public void doStart(TaxiServiceSettings settings, TaxiServiceTariffs tariffs, Order order, boolean isRequre, int typeCar) {
        this.view.doHideUsesVisa(false);
        this.view.doUpdateAddressList(order.getRoad());
        this.view.doPreOrderFieldVisible(settings.isUseAdvancedOrder() ? View.VISIBLE : View.GONE);
        this.view.doInsertPreOrderToField(order.getPreOrderTime());
        this.settings = settings;
        int mTariffDefault = settings.getTariffDefault();



        // Runs only when tariffs exist and the order has no car tariff (null or empty); an
        // existing choice is left untouched. The candidate is typeCar when it is zero or more,
        // else the service default: typeCar -1 with default 3 gives car 3 and tariff car "3". With
        // a negative candidate and a non-null first tariff, that tariff's car type is used
        // instead.
        if(tariffs.getTariffList().size() > 0 && (Order.getInstance().getTariffCar() == null || Order.getInstance().getTariffCar().isEmpty())) {
            int car = typeCar < 0 ? mTariffDefault : typeCar;
            TaxiServiceTariffs.Tariff mTariff = tariffs.getTariff(0);

            if(car >= 0 || mTariff == null) {
                Order.getInstance().setTariffCar(String.valueOf(car));
                for(TaxiServiceTariffs.Tariff t : tariffs.getTariffList()) {
                    if(t != null && t.getCarType().equalsIgnoreCase(String.valueOf(car))) {
                        break;
                    }
                }
            } else {
                Order.getInstance().setTariffCar(mTariff.getCarType());
            }
            mTariffDefault = car;
        }

        // Looks up the position of the chosen car type in the tariff list. Integer.parseInt throws
        // NumberFormatException if any car type is not a plain integer.
        for(int i = 0; i < tariffs.getTariffList().size(); i++) {
            int cat = Integer.parseInt(tariffs.getTariff(i).getCarType());
            if(cat == mTariffDefault){
                mTariffDefault = i;
            }
        }
    }



    /**
     * Asks the server for the price of the current tariff, then sets up and shows the
     * proposed-price dialog. The one-element array ad lets the button listeners, created before
     * the dialog exists, dismiss whatever dialog show() later returns.
     */
    @Override
    public void queryget_price(SwitchPriceView mView, final Context ctx, final AlertDialog ad[], AlertDialog.Builder mBuilder, final ProposePrice mPor) {
        String IP = TaxiService.getInstance().getIp();
        String mURL = String.format("https://%s/taxi/client_app/get_taxi_light.php", IP);
        JSONObject JO = new JSONObject();
        try {
            JO.put("command", "get_price");
            JO.put("id_taxi", String.valueOf(TaxiService.getInstance().getId()));
            JO.put("phone", Customer.getInstance().getPhone());
            JO.put("code", Customer.getInstance().getCode());
            JO.put("id_route", TaxiService.getInstance().getId_route());
            JO.put("tariff", Order.getInstance().getTariffCar());

            // Payment type maps to a code: CASH 0, CASHLESS 1, PAY_CARD 2, and any other value
            // falls back to 0.
            switch(Order.getInstance().getPaymentType()) {
                case CASH: JO.put("pay_type", 0); break;
                case CASHLESS: JO.put("pay_type", 1); break;
                case PAY_CARD: JO.put("pay_type", 2); break;
                default: JO.put("pay_type", 0);
            }

            // Ends up equal to isUseBonus(): true gives 1, and 1 is not 0, so true is sent.
            JO.put("use_bonuses", (Order.getInstance().isUseBonus() ? 1 : 0) == 0 ? false : true);
            JSONArray mTariffs = new JSONArray();
            for(Integer add : Order.getInstance().getTariffAdditional()) {
                mTariffs.put(add);
            }
            JO.put("tariff_add", mTariffs);
            // The advanced field is sent only for a pre-order, using PreOrderTime's string form.
            if(Order.getInstance().getPreOrderTime().isPreOrder()) {
                JO.put("advanced", Order.getInstance().getPreOrderTime().toString());
            }
        } catch(JSONException mException) {
            mException.printStackTrace();
        }

        String url = String.format(mURL);
        OkAsyncPost pool = new OkAsyncPost(url);
        pool.addHeader("Content-Type", "application/json");
        pool.addBodyString(JO.toString());
        pool.doRequest(new OkAsyncPost.CustomCallback() {
            @Override public void onSucess(final String value) {
                ((Activity) ctx).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject jsonT = null;
                        try {
                            jsonT = new JSONObject(value);
                            jsonT = jsonT.getJSONObject("get_price");
                            JSONObject priceJson = new JSONObject(jsonT.toString());


                            String pricee =  priceJson.getString("base_price");
                            // org.json's getString returns a nested object's JSON text, so
                            // propose_price parses the same way whether the server sends it as an
                            // object or as a string.
                            String proposePrice = priceJson.getString("propose_price");
                            JSONObject proposeJson = new JSONObject(proposePrice);

                            String step = proposeJson.getString("step");
                            String limit = proposeJson.getString("limit");

                            JSONObject limitJson = new JSONObject(limit);

                            String min = limitJson.getString("min");
                            String max = limitJson.getString("max");

                            // SwitchPriceView works in values scaled by 100: min "10", max "100",
                            // step "5" and base "45.5" become 1000, 10000, 500 and 4550.
                            mView.setMax(Float.parseFloat(max)*100);
                            mView.setMin(Float.parseFloat(min)*100);
                            mView.setIncrease(Float.parseFloat(step)*100);



                            mView.setCurrentValue(Float.parseFloat(pricee)*100);
                            mBuilder.setView(mView);

                            Button cancelButton = mView.findViewById(R.id.cancel);
                            Button okButton = mView.findViewById(R.id.okk);

                            // Gives only the OK button the service's brand colour with
                            // pressed-state shading; the cancel button keeps its layout style.
                            set_buttons(okButton, TaxiService.getInstance().getBrandColor());

                            cancelButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ad[0].dismiss();
                                }
                            });

                            okButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Sends the slider value, still scaled by 100, along with the
                                    // unscaled base price parsed from the server string, so the
                                    // view receives both scales.
                                    view.answerProporsePrise(mView.getCurrentValue(), Double.valueOf(pricee), mPor, mView);
                                    ad[0].dismiss();
                                }
                            });

                            // Assigned last; the listeners read ad[0] only when clicked, by which
                            // time it holds the shown dialog.
                            ad[0] = mBuilder.show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
            }


            // Network failures are ignored, so the user gets no dialog and no message.
            @Override public void onFailure(String value) { }
        });
    }




    /**
     * Places the order at the given price. If getES(4, ...) returns notices, they are shown first
     * through CreateAlert3 and the order is sent only after the last one is confirmed; otherwise
     * the order is sent at once. The order sent is always the Order singleton.
     */
    @Override
    public void doActionCreateOrder(final double price, final Order mOrderData) {
        Log.e("PresenterOrderConfirm", "22");
        if(TaxiService.getInstance().getES(4, getBaseContext()).size() != 0) {
            final List<EventNotification> es_text = TaxiService.getInstance().getES(4, getBaseContext());
            SharedPreferences sh = getSharedPreferences("PERSISTANT_STORAGE_NAME", MODE_PRIVATE);
            List<Event_AlertDialog> ListAlerts = new ArrayList<>();

            // One dialog entry per notice; CreateAlert3 uses this list's size to know when the
            // chain ends, so it must match es_text in length.
            for(int i=0; i<es_text.size(); i++){
                EventNotification mES = es_text.get(i);
                ListAlerts.add(new Event_AlertDialog(getBaseContext(), mES));}

            CreateAlert3(ListAlerts, 0, es_text, price, Order.getInstance());
            Log.e("PresenterOrderConfirm", "3+3");
        } else {
            Options mOptions = new Options(TaxiService.getInstance(), Customer.getInstance(), Order.getInstance());
            new OrderQuery(getBaseContext(), mOptions, price, Order.getInstance(), isRequestInvoice(), new OrderQuery.OnCreateOrderListener() {
                // On success the order keeps the server's id and moves to CAR_SEARCH before the
                // view opens the order screen, so that screen sees the new state.
                @Override public void onSuccess(int mOrderID) {
                    Order.getInstance().setIdOrder(mOrderID);
                    Order.getInstance().setStatus(OrderStatus.CAR_SEARCH);
                    view.doOrderAction(FOrderConfirmView.OrderAction.OPEN_ORDER);
                    Log.e("PresenterOrderConfirm", "4+4");
                }
                // On error the view is told the order failed, and the fail object reports its own
                // cause using the activity context.
                @Override public void onError(ServerFails mFail) {
                    view.doOrderAction(FOrderConfirmView.OrderAction.FAIL_ORDER);
                    Log.e("PresenterOrderConfirm", "5+5");
                    mFail.getWhichOne(getBaseContext());
                }

            }, getApplicationContext());
        }
    }




    /**
     * Shows the notice at index and, when it is confirmed, records it and either moves on to index
     * + 1 or, after the last notice, sends the order. With two notices: confirming the first calls
     * CreateAlert3 with index 1, and confirming that one sends the order. index must be below
     * list.size(), and both lists must have the same length.
     */
    public void CreateAlert3(final List<Event_AlertDialog> listAlert, final int index, final List<EventNotification> list, final double price, final Order mOrderData) {
        // Type 1 notices use a dialog with a single confirm button; any other type uses
        // Event_AlertDialog2, whose confirm only counts when ifCheck() is true and which also has
        // a close button.
        if(list.get(index).getTypeId() == 1) {

            final Event_AlertDialog event_alertDialogg = new Event_AlertDialog(getBaseContext(), list.get(index));
            event_alertDialogg.create();
            event_alertDialogg.getBut1().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SharedPreferences settings = getSharedPreferences("PERSISTANT_STORAGE_NAME", MODE_PRIVATE);
                    // Two keys per notice id go into the PERSISTANT_STORAGE_NAME preferences:
                    // event_<id> holds its reusable flag and event_data<id> holds its update time
                    // as a long from Utility.getDate.
                    String ppp = "event_" + list.get(index).getId();
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putBoolean(ppp, list.get(index).getReusable());
                    editor.apply();

                    SharedPreferences.Editor editor2 = settings.edit();
                    editor2.putLong("event_data" + list.get(index).getId(), Utility.getDate(list.get(index).getUpdatedAt()));
                    editor2.apply();

                    // The chain recurses instead of looping because each next dialog can only be
                    // shown once the current one has been confirmed.
                    if(index < listAlert.size()-1) {
                        CreateAlert3(listAlert, index+1, list, price, Order.getInstance());
                    } else {
                        Options mOptions = new Options(TaxiService.getInstance(), Customer.getInstance(), Order.getInstance());
                        new OrderQuery(getBaseContext(), mOptions, price, Order.getInstance(), isRequestInvoice(), new OrderQuery.OnCreateOrderListener() {
                            @Override public void onSuccess(int mOrderID) {
                                Order.getInstance().setIdOrder(mOrderID);
                                Order.getInstance().setStatus(OrderStatus.CAR_SEARCH);
                                view.doOrderAction(FOrderConfirmView.OrderAction.OPEN_ORDER);
                            }
                            @Override public void onError(ServerFails mFail) {
                                view.doOrderAction(FOrderConfirmView.OrderAction.FAIL_ORDER);
                                mFail.getWhichOne(getBaseContext());
                            }

                        }, getApplicationContext());
                    }
                    // Closed after the next step has started, so the next notice's dialog is built
                    // while this one is still open.
                    event_alertDialogg.close();
                }
            });

        } else {
            final Event_AlertDialog2 event_alertDialogg = new Event_AlertDialog2(getBaseContext(), list.get(index));
            event_alertDialogg.create();
            event_alertDialogg.getBut1().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without the check ticked, pressing confirm does nothing and the dialog stays
                    // open.
                    if(event_alertDialogg.ifCheck()){
                        SharedPreferences settings = getSharedPreferences("PERSISTANT_STORAGE_NAME", MODE_PRIVATE);
                        String ppp = "event_" + list.get(index).getId();
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putBoolean(ppp, list.get(index).getReusable());
                        editor.apply();

                        SharedPreferences.Editor editor2 = settings.edit();
                        editor2.putLong("event_data" + list.get(index).getId(), Utility.getDate(list.get(index).getUpdatedAt()));
                        editor2.apply();

                        if(index < listAlert.size()-1) {
                            CreateAlert3(listAlert, index+1, list, price, Order.getInstance());
                        } else {

                            Options mOptions = new Options(TaxiService.getInstance(), Customer.getInstance(), Order.getInstance());
                            new OrderQuery(getBaseContext(), mOptions, price, Order.getInstance(), isRequestInvoice(), new OrderQuery.OnCreateOrderListener() {
                                @Override public void onSuccess(int mOrderID) {
                                    Order.getInstance().setIdOrder(mOrderID);
                                    Order.getInstance().setStatus(OrderStatus.CAR_SEARCH);
                                    view.doOrderAction(FOrderConfirmView.OrderAction.OPEN_ORDER);
                                }
                                @Override public void onError(ServerFails mFail) {
                                    view.doOrderAction(FOrderConfirmView.OrderAction.FAIL_ORDER);
                                    mFail.getWhichOne(getBaseContext());
                                }

                            }, getApplicationContext());
                        }
                        event_alertDialogg.close();
                    }
                }
            });
            // Closing through the second button ends the chain with no order sent and nothing
            // recorded for this notice.
            event_alertDialogg.getBut2().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    event_alertDialogg.close();
                }
            });
        }
    }



    /**
     * Stores the route points as a Gson JSON array under the key route in the activity's default
     * shared preferences, replacing any earlier route.
     */
    public void saveArrayList(List<LatLng> list){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences((Activity)view);
        SharedPreferences.Editor editor = prefs.edit();
        Gson gson = new Gson();
        String json = gson.toJson(list);

        Log.i("fixCurrentCoordinates", "SharedPreferences insert order: " + (json != null ? json : "null"));

        editor.putString("route", json);
        editor.apply();
    }









    /**
     * Completes the pre-order time with hour and minute. If no date was picked yet, today's date
     * is used; if the result fails validateDate, the selection is dropped and the view shows the
     * current time instead.
     */
    @Override
    public void doSaveSelectedTime(final int h, final int m) {
        if(mPreOrderTime == null) {
            doSaveSelectedDate(getYear(), getMonth(), getDay());
        }
        // Date parts are read before validation so that setPreOrderTime can rebuild the full time
        // from them afterwards.
        int y = mPreOrderTime.getYear();
        int mm = mPreOrderTime.getMonth();
        int d = mPreOrderTime.getDay();
        mPreOrderTime.setHour(h);
        mPreOrderTime.setMinute(m);

        if(!validateDate(mPreOrderTime)) {
            mPreOrderTime = null;
            doSetNowData();
            return;
        }
        mPreOrderTime.setPreOrderTime(h, m, d, mm, y);
        this.view.doInsertPreOrderToField(mPreOrderTime);

        // Written as day-month-year without zero padding, using the 1-based month that getMonth
        // produces.
        text_preOrder.setText(mPreOrderTime.getDay() + "-" + mPreOrderTime.getMonth() + "-" + mPreOrderTime.getYear());
    }





    /**
     * Starts a fresh PreOrderTime holding only the date, so any earlier hour and minute are
     * dropped until doSaveSelectedTime sets them.
     */
    @Override
    public void doSaveSelectedDate(int y, int m, int d) {
        this.mPreOrderTime = new PreOrderTime();
        this.mPreOrderTime.setDay(d);
        this.mPreOrderTime.setMonth(m);
        this.mPreOrderTime.setYear(y);
    }

    @Override
    public void doSetNowData() {
        this.view.doInsertPreOrderToField(new PreOrderTime().atNow());
    }

    /**
     * Accepts a time at least 15 minutes (900000 ms) from now and earlier than the same clock time
     * seven days ahead. At 10:00, 10:10 fails without a message, 10:15 passes, and anything seven
     * days out or later fails with a toast. Null always fails.
     */
    private boolean validateDate(PreOrderTime mDate) {
        if(mDate != null) {if(mDate.getInMilliseconds() < (getToday() + (1000 * 60 * 15))) {
            Log.e("order", "preOrder date < current time");
            return false;
        } else if(mDate.getInMilliseconds() >= getDaysPlus(7)) {
            Log.e("order", "preOrder date > current time + 7 day");
            Toasty.info(getBaseContext(), R.string.travel_not_support, Toast.LENGTH_SHORT).show();
            return false;
        } else {
            return true;
        } } else { return false; }
    }

    /**
     * A year of 0 means no date has been picked, so the picker opens on today; otherwise it opens
     * on the stored date. The presenter itself is passed to the picker.
     */
    @Override
    public void doOpenDatePicker(PreOrderTime mData) {
        if(mData.getYear() == 0) {
            this.view.doDatePickerShow(this, getYear(), getMonth(), getDay());
        } else {
            this.view.doDatePickerShow(this, mData.getYear(), mData.getMonth(), mData.getDay());
        }
    }






    /**
     * Same as doOpenDatePicker, but also keeps the TextView that doSaveSelectedTime later fills
     * with the chosen date.
     */
    @Override
    public void doOpenDatePicker2(PreOrderTime mData, TextView text_preOrder) {
        this.text_preOrder = text_preOrder;
        if(mData.getYear() == 0) {
            this.view.doDatePickerShow(this, getYear(), getMonth(), getDay());

        } else {
            this.view.doDatePickerShow(this, mData.getYear(), mData.getMonth(), mData.getDay());
        }
    }






    /**
     * Current time in epoch milliseconds, the lower reference for validateDate.
     */
    private long getToday() {
        return Calendar.getInstance().getTime().getTime();
    }


    /**
     * Adds calendar days rather than a fixed number of milliseconds, so the bound falls on the
     * same wall-clock time day days ahead.
     */
    private long getDaysPlus(int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, day);
        return calendar.getTime().getTime();
    }

    private int getDay() {
        return Calendar.getInstance(Locale.getDefault()).get(Calendar.DATE);
    }

    /**
     * Calendar months start at 0, so 1 is added to give 1 to 12, the range the pre-order fields
     * use.
     */
    private int getMonth() {
        return Calendar.getInstance(Locale.getDefault()).get(Calendar.MONTH) + 1;
    }

    private int getYear() {
        return Calendar.getInstance(Locale.getDefault()).get(Calendar.YEAR);
    }


    @Override
    public void doOpenTariffsSelection2(final TaxiServiceTariffs mTariffs) {
        // Inflated with no parent; the dialog builder attaches the page later.
        View view = LayoutInflater.from(getBaseContext()).inflate(R.layout.dialog_tariffs2, null);
        showNewFuckingDialog2(view, mTariffs);
    }


    /**
     * Builds and shows the non-cancelable tariff dialog: a car tariff list marked with the order's
     * current tariff and a services page of extras checked from the order. Toggling an extra edits
     * the order's extras list, and the confirm button stores the choices and asks for a new price.
     */
    private void showNewFuckingDialog2(View view, final TaxiServiceTariffs tariffs) {

        for(int i=0; i < tariffs.getTariffList().size(); i++) {
            pre_tarrifs_price.put(tariffs.getTariffList().get(i).getCarType(), " ");
        }


        final int[] tariffSelectedInd = new int[1];
        RangeView pageAdditionTariff = view.findViewById(R.id.custom_view);
        Button but5=view.findViewById(R.id.button5);
        Button but6=view.findViewById(R.id.button6);
        set_buttons(but6, TaxiService.getInstance().getBrandColor());
        LinearLayout my_price = view.findViewById(R.id.linear_my_price);

        // Tapping the own-price row asks the view to start the proposed-price flow with the
        // service's propose-price settings.
        my_price.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PresenterOrderConfirm.this.view.setProposePrice(TaxiService.getInstance().get_ProposePrice());
            }
        });



        pageAdditionTariff.setTabContent(R.string.services);
        final RecyclerCarTariffListAdapter additionTariffs = new RecyclerCarTariffListAdapter(view.getContext(), settings, pre_tarrifs_price);
        RecyclerAdditionalListAdapter additionalList = new RecyclerAdditionalListAdapter(view.getContext());
        pageAdditionTariff.setPageUpdate(0, additionalList, additionalList.getLayoutManager(), R.string.no_additional);
        additionalList.setCurrencyName(TaxiService.getInstance().getCurrency());

        // Index of the order's car tariff in the list; it stays 0 when the order has no tariff or
        // none of the car types match.
        int selectedTarriff = 0;

        for (int i = 0; i < tariffs.getTariffList().size(); i++) {
            if (Order.getInstance().getTariffCar() == null) {
                continue;
            }
            if (tariffs.getTariffList().get(i).getCarType().equalsIgnoreCase(Order.getInstance().getTariffCar())) {
                selectedTarriff = i;
                break;
            }
        }



        additionTariffs.setDataChanged(tariffs.getTariffList(), selectedTarriff);


        tariffSelectedInd[0] = selectedTarriff;

        additionTariffs.setOnRecyclerViewCheckListener(new OnRecyclerViewCheckListener() {
            @Override
            public void onCheck(View v, int position, boolean isChecked) {
                if (isChecked) {
                    tariffSelectedInd[0] = position;
                }
            }
        });

        // LinkedHashMap keeps the extras in the server's order for display; each is marked true
        // when its id is already in the order's extras.
        LinkedHashMap<TaxiServiceTariffs.Additional, Boolean> additionals = new LinkedHashMap<>();
        for(TaxiServiceTariffs.Additional add : tariffs.getAdditionalList()) {
            boolean isEnabled = false;
            for(int quest : Order.getInstance().getTariffAdditional()) {
                if(quest == add.getId()) {
                    isEnabled = true;
                    break;
                }
            }
            additionals.put(add, isEnabled);
        }

        additionalList.setDataChanged(additionals);
        // The list the order returns; checks and unchecks below add and remove ids in this same
        // list.
        final List<Integer> addSelect = Order.getInstance().getTariffAdditional();
        additionalList.setOnRecyclerViewCheckListener(new OnRecyclerViewCheckListener() {
            @Override
            public void onCheck(View v, int position, boolean isChecked) {

                // Any change of extras invalidates the shown tariff prices, so they are reset to
                // blanks and the list redrawn before the selection changes.
                for (int i=0; i < tariffs.getTariffList().size(); i++) {
                    pre_tarrifs_price.put(tariffs.getTariffList().get(i).getCarType(), " ");
                }

                additionTariffs.notifyDataSetChanged();

                if (isChecked) {
                    if (tariffs.getAdditional(position) != null) {
                        int additional = tariffs.getAdditional(position).getId();
                        addSelect.add(additional);
                    }
                } else {
                    for (int no_add_id : addSelect) {
                        if (tariffs.getAdditional(position) != null) {
                            if (no_add_id == tariffs.getAdditional(position).getId()) {
                                // The Object cast picks remove(Object), which removes the value:
                                // removing id 7 deletes the entry 7, where remove(7) would delete
                                // position 7. The break ends the for-each loop at once, since
                                // removing during iteration would otherwise throw on the next
                                // step.
                                addSelect.remove((Object) no_add_id);
                                break;
                            }
                        }
                    }
                }
            }
        });





        but6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty selection is not written back, so unchecking every extra leaves the
                // order's extras as they were.
                if (!addSelect.isEmpty()) {
                    Order.getInstance().setTariffAdditional(addSelect);
                }
                // The order's tariff text is parsed as a list index: "2" looks up getTariff(2)
                // and, when that exists, stores its car type. A value that is not an integer
                // throws NumberFormatException.
                if (tariffs.getTariff(Integer.parseInt(Order.getInstance().getTariffCar())) != null) {
                    Order.getInstance().setTariffCar(tariffs.getTariff(Integer.parseInt(Order.getInstance().getTariffCar())).getCarType());
                }

                // Requests the price for the confirmed tariff before the view refreshes its tariff
                // price and extras text.
                queryCalc_Suma_by_Tariff();
                PresenterOrderConfirm.this.view.get_pr_tar();
                PresenterOrderConfirm.this.view.update_additional_text();
                alertDialog2.dismiss();
            }
        });


        but5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog2.dismiss();
            }
        });




        // setCancelable(false) means only the two buttons can close the dialog.
        builder2.setView(pageAdditionTariff).setCancelable(false);
        alertDialog2 = builder2.create();
        alertDialog2.show();

    }







    /**
     * Gives a button a rounded background of the given colour, shaded by UIUtil.manipulateColor
     * when pressed, focused or activated.
     */
    public void set_buttons(Button t, int color) {
        GradientDrawable drawable = new GradientDrawable();

        ColorStateList colorStateList = new ColorStateList(
                new int[][]{

                        new int[]{android.R.attr.state_pressed},
                        new int[]{android.R.attr.state_focused},
                        new int[]{android.R.attr.state_activated},
                        new int[]{}
                },
                new int[]{

                        UIUtil.manipulateColor(color),
                        UIUtil.manipulateColor(color),
                        UIUtil.manipulateColor(color),
                        color
                }
        );


        // GradientDrawable accepts a ColorStateList only from Lollipop on; on older versions the
        // background has no fill colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            drawable.setColor(colorStateList);
        }
        // Radius in pixels, so the rounding looks smaller on denser screens.
        drawable.setCornerRadius(10);  // радиус закругления

        t.setBackground(drawable);

    }








    /**
     * Requests prices for all tariffs at once (get_price_by_tariffs). The body matches
     * queryCalc_Suma_by_Tariff but carries no tariff field, and the raw answer goes to
     * view.AnswerCalculateTariff_s without parsing.
     */
    @Override
    public void queryCalc_Suma() {
        String IP = TaxiService.getInstance().getIp();
        String mURL = String.format("https://%s/taxi/client_app/get_taxi_light.php", IP);
        JSONObject JO = new JSONObject();
        try {
            JO.put("command", "get_price_by_tariffs");
            JO.put("id_taxi", String.valueOf(TaxiService.getInstance().getId()));
            JO.put("phone", Customer.getInstance().getPhone());
            JO.put("code", Customer.getInstance().getCode());
            JO.put("id_route", TaxiService.getInstance().getId_route());
            switch(Order.getInstance().getPaymentType()) {
                case CASH: JO.put("pay_type", 0); break;
                case CASHLESS: JO.put("pay_type", 1); break;
                case PAY_CARD: JO.put("pay_type", 2); break;
                default: JO.put("pay_type", 0);
            }
            JO.put("use_bonuses", (Order.getInstance().isUseBonus() ? 1 : 0) == 0 ? false : true);
            JSONArray mTariffs = new JSONArray();
            for(Integer add : Order.getInstance().getTariffAdditional()) {
                mTariffs.put(add);
            }
            JO.put("tariff_add", mTariffs);
            if(Order.getInstance().getPreOrderTime().isPreOrder()) {
                JO.put("advanced", Order.getInstance().getPreOrderTime().toString());
            }
        } catch(JSONException mException) {
            mException.printStackTrace();
        }
        String url = String.format(mURL);
        OkAsyncPost pool = new OkAsyncPost(url);
        pool.addHeader("Content-Type", "application/json");
        pool.addBodyString(JO.toString());
        pool.doRequest(new OkAsyncPost.CustomCallback() {
            @Override public void onSucess(final String mAnswer) {

                view.AnswerCalculateTariff_s(mAnswer);

            }
            // Failures are only logged, so the view is not told and keeps its previous prices.
            @Override public void onFailure(final String value) {

                Log.e("PresenterOrderConfirm", "####  " + value);
            }

        });
    }



    /**
     * Requests the price of the order's current tariff with its payment type, bonus flag, extras
     * and pre-order time. The raw answer goes unparsed to view.AnswerCalculateTariff, and failures
     * are only logged.
     */
    @Override
    public void queryCalc_Suma_by_Tariff() {
        String IP = TaxiService.getInstance().getIp();
        String mURL = String.format("https://%s/taxi/client_app/get_taxi_light.php", IP);
        JSONObject JO = new JSONObject();
        try {
            JO.put("command", "get_price");
            JO.put("id_taxi", String.valueOf(TaxiService.getInstance().getId()));
            JO.put("phone", Customer.getInstance().getPhone());
            JO.put("code", Customer.getInstance().getCode());
            JO.put("tariff", Order.getInstance().getTariffCar());
            JO.put("id_route", TaxiService.getInstance().getId_route());
            switch(Order.getInstance().getPaymentType()) {
                case CASH: JO.put("pay_type", 0); break;
                case CASHLESS: JO.put("pay_type", 1); break;
                case PAY_CARD: JO.put("pay_type", 2); break;
                default: JO.put("pay_type", 0);
            }

            JO.put("use_bonuses", (Order.getInstance().isUseBonus() ? 1 : 0) == 0 ? false : true);
            JSONArray mTariffs = new JSONArray();
            for(Integer add : Order.getInstance().getTariffAdditional()) {
                mTariffs.put(add);
            }
            JO.put("tariff_add", mTariffs);
            if(Order.getInstance().getPreOrderTime().isPreOrder()) {
                JO.put("advanced", Order.getInstance().getPreOrderTime().toString());
            }
        } catch(JSONException mException) {
            mException.printStackTrace();
        }
        String url = String.format(mURL);
        OkAsyncPost pool = new OkAsyncPost(url);
        pool.addHeader("Content-Type", "application/json");
        pool.addBodyString(JO.toString());

        pool.doRequest(new OkAsyncPost.CustomCallback() {
            @Override public void onSucess(final String mAnswer) {


                view.AnswerCalculateTariff(mAnswer);



            }
            @Override public void onFailure(final String value) {

                Log.e("PresenterOrderConfirm", "####  " + value);
            }

        });
    }



}
