/*
 * Presents a list of taxi services, lets the user narrow it by country and city, then signs in to
 * the chosen service and opens the next screen. Services arrive from the server or, on a cache
 * read, from stored JSON or the local database, and doFillServices keeps a full copy in savelist
 * and a filtered copy in list. Two spinners are backed directly by the country and city lists,
 * each ending with a hint entry that means no filter. Every selection rebuilds list from savelist
 * and then filters it. doChooseServiceFromList sets the shared TaxiService and Customer, runs
 * Authorization and routes its callbacks to storage or to a new activity.
 */
package org.ta.easy.presenter;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;

import org.ta.easy.R;
import org.ta.easy.activity.AuthPhoneActivity;
import org.ta.easy.activity.EvaluateActivity;
import org.ta.easy.activity.PaymentActivity;
import org.ta.easy.activity.ProfileEdit;
import org.ta.easy.activity.map_adress_pick_up.MapAddressPickUp;
import org.ta.easy.activity.menu.ActivityTaxiServiceList;
import org.ta.easy.activity.pending.MapPendingOrder;
import org.ta.easy.instances.AddressPush;
import org.ta.easy.instances.Customer;
import org.ta.easy.instances.Order;
import org.ta.easy.instances.Requirements;
import org.ta.easy.instances.TaxiService;
import org.ta.easy.instances.TaxiServiceInfo;
import org.ta.easy.instances.TaxiServiceSettings;
import org.ta.easy.instances.TaxiServiceTariffs;
import org.ta.easy.queries.api.Authorization;
import org.ta.easy.queries.api.TaxiServices;
import org.ta.easy.queries.api.utils.ServerFails;
import org.ta.easy.utils.base.BaseHelper;

/**
 * Wraps the view activity as its base context, so getString, getSharedPreferences and
 * startActivity all go through that activity.
 */
public class PresenterTaxiServiceListImp extends ContextWrapper implements iTaxi.Presenter {
    private static final int PERMISSION_REQUEST = 1717;
    /**
     * Services currently shown; rebuilt from savelist and then narrowed on each spinner selection.
     */
    private final List<TaxiService> list = new ArrayList<>();
    /**
     * Full set from the last doFillServices call, never filtered, used to restore list before each
     * filter.
     */
    private final List<TaxiService> savelist = new ArrayList<>();
    /**
     * Backing data of the country adapter: distinct names, sorted, with the hint string as the
     * last entry.
     */
    private final List<String> country = new ArrayList<>();
    /**
     * Backing data of the city adapter, edited in place by the filters, so the adapter only needs
     * notifyDataSetChanged; its last entry is the hint.
     */
    private final List<String> city = new ArrayList<>();
    /**
     * Index last picked in the country spinner; country.size() - 1 means the hint, i.e. all
     * countries.
     */
    private int countryPosition;
    /**
     * Created in initSpinnerCity and notified by selectCountry and refreshByFilterCountry, so it
     * must exist before either of them runs.
     */
    private ArrayAdapter<String> adapterCity;
    private final iTaxi.ActivityView mActivityView;
    private final String[] mPermissions = new String[]
            {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    /**
     * Инициализация presenter.
     */
    public PresenterTaxiServiceListImp(@NonNull final ActivityTaxiServiceList view) {
        super(view);
        mActivityView = view;
    }

    /**
     * Конструктор фильтра.
     */
    private void updateCityAndCountryAdapter() {
        // Gathers distinct names case-insensitively, keeping the first spelling seen: cities Kyiv,
        // kyiv, Lviv give Kyiv and Lviv.
        for (TaxiService service : list) {
            if (!checkExisting(service.getCity(), city)) {
                city.add(service.getCity());
            }
            if (!checkExisting(service.getCountry(), country)) {
                country.add(service.getCountry());
            }
        }

        // The hints are appended after sorting so they stay last, which is how the selection
        // handlers detect the no-filter choice.
        Collections.sort(city);
        Collections.sort(country);
        country.add(getString(R.string.hint_c_country));
        city.add(getString(R.string.hint_c_city));
    }

    /**
     * Проверка существования элемента.
     *
     * @param check что проверяем
     * @param list  кем заполнено
     * @return если существует - true, нет - false.
     */
    private boolean checkExisting(final String check, final List<String> list) {
        // Linear, case-insensitive lookup; an empty list yields false.
        for (String str : list)
            if (check.toLowerCase().equals(str.toLowerCase()))
                return true;

        return false;
    }

    /**
     * Инициализация спинера городов.
     */
    private void initSpinnerCity() {
        // The adapter wraps the city list itself, so later in-place edits to city appear after
        // notifyDataSetChanged.
        adapterCity = new ArrayAdapter<>(this.getBaseContext(),
                android.R.layout.simple_spinner_item, city);

        adapterCity.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // The size passed counts the trailing hint entry.
        mActivityView.setSpinnerCity(adapterCity, city.size());

        mActivityView.getSpinnerCity().setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {
                // Ignores positions outside the current city list, which the country filter
                // resizes.
                if (position < 0 || position >= city.size()) return;
                // Resets list from savelist and reapplies the country filter first, so a city
                // filter starts from that country's services, not from an earlier city choice.
                selectCountry();
                //Если это значение по умолчанию
                if (city.size() - 1 == position)
                    return;

                // Copies list before clearing it because it is both source and target; with cities
                // Kyiv, Lviv, kyiv and Kyiv selected, two services remain, since the comparison
                // ignores case.
                final List<TaxiService> temp = new ArrayList<>(list);
                list.clear();
                for (TaxiService service : temp) {
                    if (service.getCity().toLowerCase().equals(city.get(position).toLowerCase())) {
                        list.add(service);
                    }
                }
                mActivityView.doRefreshListServices(list);
            }

            @Override
            public void onNothingSelected(final AdapterView<?> adapter) {
            }
        });

        adapterCity.notifyDataSetChanged();
    }

    /**
     * Инициализация спинера стран и его обработички.
     */
    private void initSpinnerCountryAdapter() {
        //Создаем адаптер ArrayAdapter используя значения массива и дефолтное расположение элемента спиннера
        final ArrayAdapter<CharSequence> adapter = new ArrayAdapter(this.getBaseContext(),
                android.R.layout.simple_spinner_item, country);

        //Определяем разметку для использования при выборе элемента
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        //Применяем адаптер к спинеру
        mActivityView.setSpinnerCountry(adapter, country.size());

        // Each country choice records its index and reruns the filtering.
        mActivityView.getSpinnerCountry().setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(final AdapterView<?> arg0, View arg1, int position, long id) {
                countryPosition = position;
                selectCountry();
            }

            @Override
            public void onNothingSelected(final AdapterView<?> arg0) {

            }
        });

        adapter.notifyDataSetChanged();
    }

    /**
     * Обновление адаптера выбора.
     */
    private void selectCountry() {

        // Every call starts from the full saved set, so filters never stack across choices.
        list.clear();
        list.addAll(savelist);

        // The last index is the hint: show all services and rebuild the city list from all of
        // them, sorted, hint last. Other in-range indices filter by that country; an out-of-range
        // index leaves list reset but not refreshed on screen.
        if (countryPosition == country.size() - 1) {
            list.clear();
            list.addAll(savelist); //если это значение по умолчанию
            mActivityView.doRefreshListServices(list);
            city.clear();
            for (TaxiService service : savelist)
                if (!checkExisting(service.getCity(), city)) city.add(service.getCity());
            Collections.sort(city);
            city.add(getString(R.string.hint_c_city));
            adapterCity.notifyDataSetChanged();
        } else if (countryPosition >= 0 && countryPosition < country.size())
            refreshByFilterCountry(country.get(countryPosition));
    }

    /**
     * Обновляем сортировку по стране.
     */
    private void refreshByFilterCountry(final String selectCountry) {
        // Cities are taken from list, which selectCountry has just reset to every saved service.
        city.clear();

        for (TaxiService item : list) {
            if (item.getCountry().toLowerCase().equals(selectCountry.toLowerCase()))
                city.add(item.getCity());
        }
        city.add(getString(R.string.hint_c_city));
        // LinkedHashSet drops exact duplicates while keeping first-seen order: Kyiv, Lviv, Kyiv,
        // hint becomes Kyiv, Lviv, hint. Unlike checkExisting it is case-sensitive, and these
        // names are not sorted.
        LinkedHashSet<String> hs = new LinkedHashSet<>(city);
        city.clear();
        city.addAll(hs);
        adapterCity.notifyDataSetChanged();

        // Narrows list to the chosen country, comparing names case-insensitively, and shows the
        // result.
        final List<TaxiService> temp = new ArrayList<>(list);
        list.clear();
        for (TaxiService service : temp) {
            if (service.getCountry().toLowerCase().equals(selectCountry.toLowerCase())) {
                list.add(service);
            }
        }
        mActivityView.doRefreshListServices(list);

    }

    /**
     * Обновляем фильтры сортировки.
     */
    private void updateFilterSpinners() {
        // Order matters: the name lists must be filled before the adapters wrap them, and
        // adapterCity must exist before selectCountry notifies it.
        updateCityAndCountryAdapter();
        initSpinnerCountryAdapter();
        initSpinnerCity();
    }


    /**
     * Заполняет лист с сервера.
     */
    @Override
    public void doFillServicesFromServer(@NonNull final LatLng latLng) {
        // Rebuilds the spinners from whatever list holds now, before the request returns.
        city.clear();
        country.clear();
        updateFilterSpinners();
        // Results come back through the listener: data goes to doFillServices, while an error only
        // stops the progress dialog.
        new TaxiServices(getApplicationContext(), latLng, new TaxiServices.OnTaxiServiceTaskListener() {
            @Override
            public void onSuccess(List<TaxiService> data) {
                doFillServices(data);
            }

            @Override
            public void onError(ServerFails error) {
                mActivityView.doStopProgressDialog();
            }

            @Override
            public void onCacheRead() {
                Type listType = new TypeToken<List<TaxiService>>() {
                }.getType();
                // A stored value of "-1" sends the code to the companies read from the local
                // database instead of parsing JSON.
                String jsonList = new BaseHelper(getApplicationContext()).OpenServiceListJson();

                if (!jsonList.equals("-1")) {
                    List<TaxiService> taxi_list = new ArrayList<>();
                    taxi_list.addAll(new Gson().fromJson(jsonList, listType));
                    // An empty result leaves the current list and spinners unchanged.
                    if (!taxi_list.isEmpty())
                        doFillServices(taxi_list);
                } else {
                    List<TaxiService> taxi_list = new BaseHelper(getApplicationContext()).getCompanies();

                    if (!taxi_list.isEmpty())
                        doFillServices(taxi_list);
                }
            }
        });
    }

    /**
     * Заполняем лист локально.
     */
    @Override
    public void doFillServices(final List<TaxiService> services) {
        // savelist is the master copy; list starts equal to it and is narrowed by the spinners.
        savelist.clear();
        savelist.addAll(services);

        list.clear();
        list.addAll(services);

        mActivityView.doRefreshListServices(services);
        mActivityView.doStopProgressDialog();

        // Cleared first so updateCityAndCountryAdapter does not merge old names or add a second
        // hint.
        city.clear();
        country.clear();
        updateFilterSpinners();
        final SharedPreferences pref = getSharedPreferences("settingService", Context.MODE_PRIVATE);

        // Stores true only when more than one service is available; a single service stores false.
        pref.edit().putBoolean("services", services.size() > 1).apply();
    }


    /**
     * Выбор сервиса из листа и авторизация там.
     */
    @Override
    public void doChooseServiceFromList(@NonNull final TaxiService taxi_service) {
        // Set first, since the callbacks below read the chosen service through
        // TaxiService.getInstance().
        TaxiService.getInstance().changeTaxi(taxi_service);

        final SharedPreferences prefs = getSharedPreferences("settingService", Context.MODE_PRIVATE);
        BaseHelper db = new BaseHelper(getApplicationContext());
        // Looks up the customer saved for this service id; if none is known, one is built from the
        // saved preferences.
        Customer customer = db.getCustomer(taxi_service.getId());
        if (!customer.isCustomerKnown()) {
            customer = db.addExistUser(prefs);
        }

        Customer.getInstance().changeClient(customer);

        // Null when nothing was saved under "messages".
        final String last_update_messages = prefs.getString("messages", null);
        new Authorization(getApplicationContext(), last_update_messages, new Authorization.OnAuthorizeTaskListener() {
            @Override
            public void onSuccess(@Nullable Order order, boolean show) {
                // show false opens address pick-up on the map; true opens the pending order screen
                // with the returned order.
                mActivityView.doStopProgressDialog();
                saveTaxiServicesConfigToPreferences(TaxiService.getInstance());
                if (!show) mapsLoad();
                else waitOrderLoad(order);
            }

            @Override
            public void onProfileEmpty(@NonNull Requirements reqs, @NonNull Customer customer) {
                saveTaxiServicesConfigToPreferences(TaxiService.getInstance());
                // Sends the required fields and the current customer data so the profile can be
                // completed.
                Intent intent = new Intent(getBaseContext(), ProfileEdit.class);
                intent.putExtra("USER_PROFILE_FIELDS", reqs);
                intent.putExtra("USER_PROFILE_DATA", customer);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }

            @Override
            public void onServiceTariffs(TaxiServiceTariffs tariffs) {
                // Tariffs are kept in the shared service and also persisted through BaseHelper.
                TaxiService.getInstance().setTariffsList(tariffs);
                new BaseHelper(getApplicationContext()).addSettings(tariffs.getContentValues());
            }

            @Override
            public void onTopOrders(@Nullable List<AddressPush> from, @Nullable List<AddressPush> to) {
                TaxiService.getInstance().setTopOrders(from);
                TaxiService.getInstance().setTopOrdersTo(to);
            }

            @Override
            public void onServiceSettings(@Nullable LatLng start, @NonNull TaxiServiceSettings sets,
                                          double min_driver_distance, @NonNull String currency, boolean cashless_payment) {

                if (start != null) {
                    TaxiService.getInstance().setLatLng(start);
                }
                TaxiService.getInstance().setCurrency(currency);
                TaxiService.getInstance().setCashless(cashless_payment);
                // Kilometres only for a value strictly between 0.5 and 1.01, e.g. 1.0; values such
                // as 0.5 or 1.609 select miles.
                TaxiService.getInstance().setMeasure(min_driver_distance > 0.5 && min_driver_distance < 1.01
                        ? R.string.measure_km : R.string.measure_mile);
                TaxiService.getInstance().setSettings(sets, (Activity) mActivityView);

            }

            @Override
            public void onServiceInfo(TaxiServiceInfo info) {
                new BaseHelper(getApplicationContext()).addSettings(info.getContentValues());
            }

            @Override
            public void onUnRated(int order_id) {
                mActivityView.doStopProgressDialog();
                startActivity(new Intent(getBaseContext(), EvaluateActivity.class).putExtra("evaluate_order_id", order_id));
            }

            @Override
            public void onUnPaid(@NonNull Order order) {
                openPaymentActivity(order);
            }

            @Override
            public void onError(ServerFails fail) {
                // Reports the failure using the activity context, then stops the progress dialog.
                fail.getWhichOne(getBaseContext());
                mActivityView.doStopProgressDialog();
            }

            @Override
            public void onNotAuthorized(String error_phone, String str_url) {
                // An empty phone is passed as null, so AuthPhoneActivity gets no ERROR_PHONE
                // extra.
                if (error_phone != null && !error_phone.isEmpty()) registrationLoad(error_phone);
                else registrationLoad(null);
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Сохранение информации.
     */
    private void saveTaxiServicesConfigToPreferences(@NonNull TaxiService taxi) {
        // Writes to the same "settingService" file the class reads elsewhere; the single apply on
        // the last put commits every value in the editor asynchronously.
        final SharedPreferences.Editor ed = getSharedPreferences("settingService", MODE_PRIVATE).edit();
        ed.putBoolean("infoShow", false);
        ed.putInt("id", taxi.getId());
        ed.putString("protocol", taxi.getProtocol());
        ed.putString("ip", taxi.getIp());
        ed.putString("phoneFormat", taxi.getPhoneFormat());
        ed.putString("info_user", taxi.getForm().getStr()).apply();
    }

    /**
     * Вызываем новую активити.
     */
    private void mapsLoad() {
        Intent myIntent = new Intent(getBaseContext(), MapAddressPickUp.class);
        // With CLEAR_TOP, if the target activity is already in the task, the activities above it
        // are finished instead of a new one stacking on top.
        myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(myIntent);//смена активити
    }

    /**
     * Если уже что-то есть открываем новую активити.
     *
     * @param order что
     */
    private void waitOrderLoad(final Order order) {
        Intent myIntent = new Intent(getBaseContext(), MapPendingOrder.class);
        myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        myIntent.putExtra("THIS_IS_WHOLE_ORDER", order);
        startActivity(myIntent);
    }

    /**
     * Регистрируем телефон новый.
     */
    private void registrationLoad(final String error_phone) {
        Intent myIntent = new Intent(getBaseContext(), AuthPhoneActivity.class);
        // The shared service is passed under NUMBER_PARAMS, with the phone error added only when
        // present.
        myIntent.putExtra("NUMBER_PARAMS", TaxiService.getInstance());
        if (error_phone != null && !error_phone.isEmpty())
            myIntent.putExtra("ERROR_PHONE", error_phone);
        myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(myIntent);
    }

    /**
     * Открывает форму оплаты выполненного заказа.
     */
    private void openPaymentActivity(@NonNull final Order order) {
        Intent intent = new Intent(this, PaymentActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("ORDER_UNPAID", order);//данные по заказу
        startActivity(intent);
    }

    /**
     * Запрос разрешений на локацию.
     */
    private void checkLocationPermission() {
        // Needs the base context to be an Activity; the outcome reaches that activity's
        // onRequestPermissionsResult with request code 1717.
        ActivityCompat.requestPermissions((Activity) getBaseContext(), mPermissions, PERMISSION_REQUEST);
    }
}
