/*
 * Logs the customer in to the taxi service and spreads the server's login reply over listener
 * callbacks and shared singletons. The constructor reads phone and code from the Customer
 * singleton and, if both are present, sends a login request; otherwise it reports onNotAuthorized
 * and sends nothing. parseJSONAuthorization reads the "login" object in a fixed order: event
 * notifications, client account, current order, tariffs, country code, top addresses, service
 * info, setup and unpaid or unrated state. Each part goes to its own listener callback. Results
 * also go into the TaxiService, Customer and Order singletons. onComplete runs in a finally block
 * once parsing ends, whether it succeeded or hit a JSON error.
 */
package org.ta.easy.queries.api;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ta.easy.bd.EventNotifications;
import org.ta.easy.instances.AddressPush;
import org.ta.easy.instances.Customer;
import org.ta.easy.instances.Order;
import org.ta.easy.instances.OrderStatus;
import org.ta.easy.instances.Requirements;
import org.ta.easy.instances.TaxiService;
import org.ta.easy.instances.TaxiServiceInfo;
import org.ta.easy.instances.TaxiServiceSettings;
import org.ta.easy.instances.TaxiServiceTariffs;
import org.ta.easy.queries.GeoCoding;
import org.ta.easy.queries.api.utils.Options;
import org.ta.easy.queries.api.utils.ServerFails;
import org.ta.easy.utils.CountryCodes;
import org.ta.easy.utils.net.OkAsyncQuery;

/**
 * класс связи по авторизации
 */
public class Authorization extends OkAsyncQuery {

    /**
     * May be null; every callback below is guarded by a null check.
     */
    private final OnAuthorizeTaskListener mListener;
    /**
     * Set by onError so that any later onParse call reports HTTP_TIMEOUT instead of parsing.
     */
    private boolean mTimeOut = false;
    /**
     * Passed to TaxiServiceInfo when the "info" block is built.
     */
    Context ctx;

    /**
     * конструктор класса
     */
    public Authorization(Context ctx, String tokenPush, OnAuthorizeTaskListener listener) {
        this.ctx = ctx;
        this.mListener = listener;

        Options options = new Options(TaxiService.getInstance(), Customer.getInstance(), null);

        int id_taxi = options.getService().getId();
        String phone = options.getClient().getPhone();
        String code = options.getClient().getCode();

        // Without both credentials the request is never built, so no server reply and no
        // onComplete follow; the listener gets only onNotAuthorized with whatever values were
        // read, which may be null.
        if (phone == null || phone.isEmpty() || code == null || code.isEmpty()) {
            listener.onNotAuthorized(phone, code);
            return;
        }

        getQuery(options.getService().getServiceUri()
                .appendQueryParameter("command", "login")
                .appendQueryParameter("id_taxi", String.valueOf(id_taxi))
                .appendQueryParameter("phone", phone)
                .appendQueryParameter("code", code)
                .appendQueryParameter("a_push_token", tokenPush)
                .appendQueryParameter("device_type", "-1")
                .appendQueryParameter("version_os", options.getClient().getVersionOS())
                .appendQueryParameter("version_app", options.getClient().getVersionApp())
                .build());

    }

    /**
     * @param response response from server
     */
    @Override
    protected void onParse(ResponseBody body, String response, String controllerId, int taskType) {
        // Splits the reply into 200-character pieces for logging. For a 450-character reply, i
        // runs 0 to 2 and logs [0,200), [200,400) and [400,450). A reply of exactly 400 characters
        // logs an empty last piece.
        int chunkSize = 200;
        for (int i = 0; response != null && i <= response.length() / chunkSize; i++) {
            Log.i("infoService",response.substring(i * chunkSize, (i + 1) * chunkSize > response.length() ? response.length() : (i + 1) * chunkSize));
        }
        // A null reply, or an earlier IOException, is reported as HTTP_TIMEOUT instead of being
        // parsed.
        if (mTimeOut || response == null) {
            if (mListener == null) {
                return;
            }
            mListener.onError(ServerFails.HTTP_TIMEOUT);
            if (mListener != null)
                mListener.onComplete();
            return;
        }
        parseJSONAuthorization(response);
    }

    @Override
    public void onError(IOException e, int type) {
        mTimeOut = true;
        if (mListener != null)
            mListener.onError(ServerFails.SERVER_ERROR);
    }

    /**
     * расшифровка ответа
     *
     * @param strJSON ответ сервера
     */
    private void parseJSONAuthorization(String strJSON) {
        int chunkSize = 2000;
        // Logs the same text again in 2000-character pieces, using the same upper clamp as
        // onParse.
        for (int i = 0; i <= strJSON.length() / chunkSize; i++) {
            Log.i("infoService",strJSON.substring(i * chunkSize, (i + 1) * chunkSize > strJSON.length() ? strJSON.length() : (i + 1) * chunkSize));
        }
        try {
            JSONObject jOb = new JSONObject(strJSON);

            JSONObject login = jOb.getJSONObject("login");
            // optString returns the field's raw text, so an array arrives as its JSON string; a
            // blank value or the text null is replaced by "[]" below so the wrapped document stays
            // valid.
            String eventsJson = login.optString("eventNotifications", "[]");
            if (eventsJson != null)
            {
                if(eventsJson.trim().equals("")||eventsJson.trim().equals("null"))
                    eventsJson = "[]";
            }
            // Wraps the array in an object under the key eventNotifications so Gson can read it as
            // an EventNotifications instance.
            String finalStr = "{\"eventNotifications\":" + eventsJson + "}";
            Gson gson = new Gson();
            EventNotifications eventNotifications = gson.fromJson(finalStr, EventNotifications.class);
            TaxiService.getInstance().setEventNotifications(eventNotifications);
            // getString throws JSONException when "api" is absent, which ends parsing in the catch
            // block with SERVER_ERROR.
            if(jOb.getString("api")!= null && !jOb.getString("api").equals(""))
                TaxiService.getInstance().setApi(jOb.getString("api"));
            int status = login.getInt("status");
            // Status -1 marks a failed login: error codes 1 to 3 map to fixed fail types, and any
            // other code goes through ServerFails.getWhichOne. Nothing after this block is parsed
            // in that case.
            if (status == -1) {
                int error = login.getInt("error");
                switch (error) {
                    case 1://		ошибка разбора JSON (заголовок не соответствует описанному в документации);
                        if (mListener != null)
                            mListener.onError(ServerFails.PARSE_FIELDS);
                        break;
                    case 2://		клиент или сервис не найден в базе данных системы;
                        if (mListener != null)
                            mListener.onError(ServerFails.NOT_FOUND);
                        break;
                    case 3://		внутренняя ошибка сервера.
                        if (mListener != null)
                            mListener.onError(ServerFails.SERVER_ERROR);
                        break;
                    default:
                        if (mListener != null)
                            mListener.onError(ServerFails.getWhichOne(error));
                        break;
                }
                if (mListener != null)
                    mListener.onComplete();
                return;
            }
            String strX = login.optString("x", "0.0");
            String strY = login.optString("y", "0.0");
            // "x" becomes the latitude and "y" the longitude; a missing field gives 0.0. This
            // point is the fallback city position in the setup step.
            LatLng location = new LatLng(Double.parseDouble(strX), Double.parseDouble(strY));
            boolean isCashlessPayment = login.optString("use_cashless_payment", "false").equalsIgnoreCase("true");
            String currencySigin = login.optString("currency", null);
            double distanceUnit = login.optDouble("distance_unit", 0);

            updateClient(login);

            Order order = new Order();
            boolean haveOrder = false;
            if (login.has("order") && !login.isNull("order")) {
                JSONObject orderJson = login.getJSONObject("order");
                String orderStatus = orderJson.optString("order_status", "");
                String orderID = orderJson.optString("id_order", "");
                // An order counts as present only when id_order is non-empty; order_status is
                // optional and is parsed as an integer status id.
                haveOrder = !orderID.isEmpty();
                if (haveOrder) {
                    if (!orderStatus.isEmpty())
                        order.setStatus(OrderStatus.getByID(Integer.parseInt(orderStatus)));
                    order.setIdOrder(Integer.parseInt(orderID));
                    // The id is stored both in the local order handed to the listener and in the
                    // shared Order singleton.
                    Order.getInstance().setIdOrder(Integer.parseInt(orderID));

                    List<AddressPush> addressPashes = new ArrayList<>();
                    if (orderJson.has("order_route") && !orderJson.isNull("order_route")) {

                        JSONArray addres = orderJson.getJSONArray("order_route");

                        // Each route point keeps city, street and coordinates; missing coordinates
                        // default to 0.0.
                        for (int j = 0; j < addres.length(); j++) {
                            JSONObject res = addres.getJSONObject(j);
                            String adres = res.optString("city_route", "");
                            String rout_stop_name = res.optString("street", "");
                            String strXres = res.optString("x", "0.0");
                            String strYres = res.optString("y", "0.0");

                            addressPashes.add(new AddressPush(
                                    adres, rout_stop_name,
                                    Double.parseDouble(strXres),
                                    Double.parseDouble(strYres)
                            ));
                        }
                    }
                    order.setRoad(addressPashes);
                }
            }
            JSONObject obj = new JSONObject();
            // "tarif" is required, because getJSONArray throws when it is missing; "add_tariffs"
            // is copied only when present.
            obj.put("tarif", login.getJSONArray("tarif"));

            if (login.has("add_tariffs"))
                obj.put("add_tariffs", login.getJSONArray("add_tariffs"));
            TaxiServiceTariffs tariffs = new TaxiServiceTariffs(obj);
            if (mListener != null)
                mListener.onServiceTariffs(tariffs);

            if (!login.isNull("country_code")) {
                String code = login.optString("country_code", "");
                // An empty country_code falls back to the device locale in lower case, so a locale
                // country of "US" gives "us" before returnCode converts it.
                if (code == null || code.isEmpty()) {
                    code = Locale.getDefault().getCountry().toLowerCase();
                }
                CountryCodes countryCodes = new CountryCodes();

                TaxiService.getInstance().setCountryCode(countryCodes.returnCode(code));
            }

            List<AddressPush> fromTopOrders = new ArrayList<>();
            List<AddressPush> toTopOrders = new ArrayList<>();

            // "top_orders" fills the from-list and "top_orders_to" fills the to-list. An entry
            // without address or without both x and y still gets added, just without those fields.
            if (!login.isNull("top_orders")) {
                JSONArray top_orders = login.getJSONArray("top_orders");
                for (int i = 0; i < top_orders.length(); i++) {
                    JSONObject jsDestination = top_orders.getJSONObject(i);
                    AddressPush addressPush = new AddressPush();
                    addressPush.setDataType(3);
                    if (!jsDestination.isNull("address")) {
                        addressPush.setStreet(jsDestination.getString("address"));
                        addressPush.setOneStr(jsDestination.getString("address"));
                    }

                    if (!jsDestination.isNull("x") && !jsDestination.isNull("y")) {
                        addressPush.setLatitude(jsDestination.getDouble("x"));
                        addressPush.setLongitude(jsDestination.getDouble("y"));
                    }
                    fromTopOrders.add(addressPush);
                }
            }

            if (!login.isNull("top_orders_to")) {
                JSONArray top_orders = login.getJSONArray("top_orders_to");
                for (int i = 0; i < top_orders.length(); i++) {
                    JSONObject jsDestination = top_orders.getJSONObject(i);
                    AddressPush addressPush = new AddressPush();
                    addressPush.setDataType(3);

                    if (!jsDestination.isNull("address")) {
                        addressPush.setStreet(jsDestination.getString("address"));
                        addressPush.setOneStr(jsDestination.getString("address"));
                    }

                    if (!jsDestination.isNull("x") && !jsDestination.isNull("y")) {
                        addressPush.setLatitude(jsDestination.getDouble("x"));
                        addressPush.setLongitude(jsDestination.getDouble("y"));
                    }
                    toTopOrders.add(addressPush);
                }
            }
            // Both lists are always delivered, possibly empty, if parsing gets this far.
            if (mListener != null)
                mListener.onTopOrders(fromTopOrders, toTopOrders);

            TaxiServiceInfo info = null;
            if (login.has("info") && !login.isNull("info")) {
                info = getInfo(login);
                if (mListener != null) {
                    mListener.onServiceInfo(info);

                    // When require_profile_info is true, a Customer is built from "profile"; if
                    // isRequirementsComplete returns true for the info's requirements,
                    // onProfileEmpty is called and parsing stops before setup, unpaid and success
                    // handling.
                    if (login.optBoolean("require_profile_info", false)) {
                        Customer profile = new Customer(login.getJSONObject("profile"));
                        if (profile.isRequirementsComplete(info.getRequirements())) {
                            mListener.onProfileEmpty(info.getRequirements(), profile);
                            if (mListener != null)
                                mListener.onComplete();
                            return;
                        }
                    }
                }
            }

            if (login.has("setup") && !login.isNull("setup")) {//данные об услуге и городе
                TaxiServiceSettings serviceSetup = getSetup(login);
                LatLng cityPos = location;
                // The city position is the info block's position when info exists and its city is
                // not empty; otherwise it is the x/y location read from "login".
                if (info != null && !info.isCityEmpty()) {
                    cityPos = info.getPosition();
                }
                if (mListener != null)
                    mListener.onServiceSettings(cityPos, serviceSetup, distanceUnit, currencySigin, isCashlessPayment);
                TaxiService.getInstance().setCity_srvice(cityPos);
                // Starts a reverse geocode of the city position so the service country can be
                // filled in later.
                setLocateService(cityPos);
            }

            boolean isUnpaid;
            if (!login.isNull("unpaid")) {//Просроч заказ
                isUnpaid = getUnpaid(order, login.getJSONObject("unpaid"));

            } else {

                isUnpaid = false;
            }
            // "unrated" holds a non-negative number when present; a missing field becomes -1,
            // which means nothing is unrated.
            int unRated = login.has("unrated") ? login.getInt("unrated") : -1;
            boolean isUnrated = unRated >= 0;
            // An unpaid order also puts its id into the shared Order singleton, with -1 when "id"
            // is missing.
            if (isUnpaid) {
                int id = login.getJSONObject("unpaid").optInt("id", -1);
                Order.getInstance().setIdOrder(id);
            }

            if (mListener != null) {
                // Only one outcome is reported, in this priority: unpaid, then unrated, then plain
                // success with the current order.
                if (isUnpaid) {
                    mListener.onUnPaid(order);
                } else if (isUnrated) {
                    mListener.onUnRated(unRated);
                } else {
                    mListener.onSuccess(order, haveOrder);
                }
            }
        } catch (JSONException e) {
            if (mListener != null)
                mListener.onError(ServerFails.SERVER_ERROR);
        } finally {
            // Runs after both success and JSONException, so the listener sees onComplete at the
            // end of every parse that reaches this try.
            if (mListener != null)
                mListener.onComplete();
        }
    }

    /**
     * Reverse-geocodes the point and, on success, stores the resolved country in TaxiService;
     * empty and error results change nothing.
     */
    private void setLocateService(final LatLng locate) {
        new GeoCoding(locate, new GeoCoding.GeoCodingListener() {
            @Override
            public void onSuccess(AddressPush address) {
                TaxiService.getInstance().setCountry(address.getCountry());
            }

            @Override
            public void onEmpty(AddressPush address) {

            }

            @Override
            public void onError(ServerFails authorizeFailType) {


            }
        });
    }

    /**
     * обновления клиента
     */
    private void updateClient(JSONObject jOb) throws JSONException {
        // Account balance and invite code are updated only when their fields are non-null, so
        // previous Customer values stay otherwise.
        if (!jOb.isNull("account")) {
            double account_value = jOb.optDouble("account", 0.0);
            Customer.getInstance().setAccountValue(account_value);
        }
        if (!jOb.isNull("invite_code")) {
            Customer.getInstance().setInviteCode(jOb.getString("invite_code"));
        }
    }

    /**
     * облновление информации об городе и услуге
     */
    private TaxiServiceSettings getSetup(JSONObject jOb) throws JSONException {
        // card_pay_enable is read from the "login" level and copied into the setup object, so
        // TaxiServiceSettings sees it alongside the other setup fields.
        boolean reqPayCard = jOb.optBoolean("card_pay_enable", false);
        JSONObject settings = jOb.getJSONObject("setup");
        settings = settings.put("card_pay_enable", reqPayCard);
        // show_pay_card must be present as a field of "setup", or getString throws.
        // Boolean.parseBoolean yields true only for the text true, ignoring case.
        TaxiService.getInstance().set_isCardpayEnable(Boolean.parseBoolean(jOb.getJSONObject("setup").getString("show_pay_card")));
        return new TaxiServiceSettings(settings);
    }

    /**
     * Обновление информации об услуге
     */
    private TaxiServiceInfo getInfo(JSONObject jOb) throws JSONException {
        JSONObject jsObj = jOb.getJSONObject("info");
        // The context is handed to TaxiServiceInfo along with the raw "info" object.
        return new TaxiServiceInfo(ctx, jsObj);
    }

    /**
     * обновления просроченого заказа
     *
     * @param order  заказ
     * @param jOrder информация по заказу JSONObject
     * @return есть ли вообще просроченный заказ
     */
    private boolean getUnpaid(Order order, JSONObject jOrder) {
        // Turns the unpaid block into an order marked ORDER_UNPAID. Missing numeric fields become
        // zero, and the route holds exactly two entries: the from address and the to address. It
        // returns true in every case, so a non-null "unpaid" block always counts as unpaid.
        order.setStatus(OrderStatus.ORDER_UNPAID);
        order.setIdOrder(jOrder.optInt("id"));
        order.setDate(jOrder.optString("date"));
        order.setTime(jOrder.optString("time"));
        order.setGeneralTime(jOrder.optLong("general_time"));
        order.setTimeWaitFact(jOrder.optLong("waiting_time"));
        order.setDistanceFact(jOrder.optDouble("distance", 0.0));
        order.setPriceFact(jOrder.optDouble("price", 0.0));
        List<AddressPush> addressPashes = new ArrayList<>();
        addressPashes.add(new AddressPush(jOrder.optString("address_from")));
        addressPashes.add(new AddressPush(jOrder.optString("address_to")));
        order.setRoad(addressPashes);
        return true;
    }

    /**
     * Receives the results of one login. Data callbacks arrive in parse order before one final
     * outcome callback: onSuccess, onUnPaid, onUnRated, onProfileEmpty, onError or
     * onNotAuthorized.
     */
    public interface OnAuthorizeTaskListener {

        void onSuccess(Order order, boolean haveOrder);

        void onUnPaid(Order order);

        void onUnRated(int idOrder);

        void onServiceTariffs(TaxiServiceTariffs serviceTariffs);

        void onTopOrders(List<AddressPush> fromAddress, List<AddressPush> toAddress);

        void onServiceInfo(TaxiServiceInfo info);

        void onServiceSettings(LatLng location, TaxiServiceSettings serviceSetup, double distance, String currencySign, boolean isCashless);

        void onProfileEmpty(Requirements requirements, Customer user);

        void onError(ServerFails failType);

        void onComplete();

        void onNotAuthorized(String phone, String code);
    }

}
