/*
 * Reads or updates the customer's profile on the taxi service. A Profile carries the service,
 * phone, code and optional name fields. One constructor sends "get_user_info" and the other sends
 * "set_user_info", each setting only its own listener. Replies pass through getJsonParse, which
 * tells the two apart by their top-level key and also handles servers that do not know the
 * command.
 */
package org.ta.easy.queries.api;

import android.util.Log;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;
import org.ta.easy.instances.Customer;
import org.ta.easy.instances.Requirements;
import org.ta.easy.instances.TaxiService;
import org.ta.easy.queries.api.utils.ServerFails;
import org.ta.easy.utils.net.OkAsyncQuery;

/**
 * The first listener set is the one the reply is dispatched to. The other stays null, which is why
 * each report is guarded by a null check.
 */
public class PersonalInfo extends OkAsyncQuery {
    private OnRequestPersonalInfoListener mRequestListener;
    private OnUpdatePersonalInfoListener mUpdateListener;

    private boolean mTimeOut = false;

    public interface OnRequestPersonalInfoListener {
        void onSuccess(Customer client);
        void onError(ServerFails error);
        /**
         * Called instead of onSuccess when the server answers with "unknown_command".
         */
        void onOldApi();

        void onRequired(Requirements requirements);
    }

    public interface OnUpdatePersonalInfoListener {
        void onSuccess();
        void onError(ServerFails error);
    }

    /**
     * Holds the credentials and profile fields sent with a command. Phone, code and service are
     * fixed at construction, while name fields stay null when the three-argument constructor is
     * used.
     */
    public static class Profile {
        private final TaxiService _service;
        private final String _phone, _sms;
        private String _name, _last_name, _middle_name, _email;

        public Profile(final TaxiService service,
                       final String phone,
                       final String sms) {
            _service = service;
            _phone = phone;
            _sms = sms;
        }
        public Profile(final TaxiService service,
                       final String phone,
                       final String sms,
                       final String name,
                       final String middle_name,
                       final String last_name,
                       final String email) {
            this(service, phone, sms);
            _name = name;
            _last_name = last_name;
            _middle_name = middle_name;
            _email = email;
        }
        /**
         * Copies the phone, code and name fields from an existing Customer, so its current profile
         * can be sent back with changes.
         */
        public Profile(final TaxiService service, final Customer client) {
            this(service, client.getPhone(), client.getCode());
            _name = client.getName();
            _last_name = client.getLastName();
            _middle_name = client.getMiddleName();
            _email = client.getEmail();
        }

        public String getPhone() {
            return _phone;
        }
        public String getCode() {
            return _sms;
        }
        public String getName() {
            return _name;
        }
        public String getMiddleName() {
            return _middle_name;
        }
        public String getLastName() {
            return _last_name;
        }
        public String getEmail() {
            return _email;
        }
        public TaxiService getService() {
            return _service;
        }
    }

    /**
     * The request URI comes from the TaxiService singleton, while id_taxi comes from params'
     * service.
     */
    public PersonalInfo(final Profile params, final OnRequestPersonalInfoListener listener) {
        mRequestListener = listener;
        getQuery(TaxiService.getInstance().getServiceUri()
                .appendQueryParameter("command", "get_user_info")
                .appendQueryParameter("id_taxi", String.valueOf(params.getService().getId()))
                .appendQueryParameter("phone", params.getPhone())
                .appendQueryParameter("code", params.getCode())
                .build());
    }

    /**
     * Sends every profile field as a query parameter. The last name goes as "fam" and the middle
     * name as "otch".
     */
    public PersonalInfo(final Profile params, final OnUpdatePersonalInfoListener listener) {
        mUpdateListener = listener;
        getQuery(params.getService().getServiceUri()
                .appendQueryParameter("command", "set_user_info")
                .appendQueryParameter("id_taxi", String.valueOf(params.getService().getId()))
                .appendQueryParameter("phone", params.getPhone())
                .appendQueryParameter("code", params.getCode())
                .appendQueryParameter("name", params.getName())
                .appendQueryParameter("fam", params.getLastName())
                .appendQueryParameter("otch", params.getMiddleName())
                .appendQueryParameter("email", params.getEmail())
                .build());
    }

    @Override
    protected void onParse(ResponseBody responseBody, final String http_response, final String url, final int id) {
        getJsonParse(http_response);
    }

    @Override
    public void onError(IOException e, int id) {
        // Setting mTimeOut makes any reply that arrives later report HTTP_TIMEOUT.
        mTimeOut = true;
        if (mRequestListener != null)
            mRequestListener.onError(ServerFails.SERVER_ERROR);
        if (mUpdateListener != null)
            mUpdateListener.onError(ServerFails.SERVER_ERROR);
    }

    private void getJsonParse(final String http_response) {
        // A timeout or null body is reported as HTTP_TIMEOUT to whichever listener is set.
        if(mTimeOut || http_response == null) {
            if (mUpdateListener != null)
                mUpdateListener.onError(ServerFails.HTTP_TIMEOUT);
            if (mRequestListener != null)
                mRequestListener.onError(ServerFails.HTTP_TIMEOUT);
            return;
        }

        try {
            final JSONObject mainObject = new JSONObject(http_response);
            JSONObject jsonObject;
            int error = 0;
            Customer client = null;

            // "unknown_command" tells a request caller to fall back through onOldApi, and tells an
            // update caller COMMAND_UNKNOWN.
            if (mainObject.has("unknown_command")) {
                if (mRequestListener != null)
                    mRequestListener.onOldApi();
                if (mUpdateListener != null)
                    mUpdateListener.onError(ServerFails.COMMAND_UNKNOWN);
                return;
            }
            if (mainObject.has("set_user_info") && !mainObject.isNull("set_user_info")) {
                jsonObject = mainObject.getJSONObject("set_user_info");
                if (mUpdateListener != null) {
                    // Status -1 maps error 1 to PARSE_FIELDS, 2 to NOT_FOUND and 3 to
                    // SERVER_ERROR. Other codes go through getWhichOne, and any other status
                    // counts as success. A missing "status" or "error" key throws and ends as
                    // SERVER_ERROR.
                    if (jsonObject.getInt("status") == -1) {
                        error = jsonObject.getInt("error");
                        switch (error) {
                            case 1:
                                mUpdateListener.onError(ServerFails.PARSE_FIELDS);
                                break;
                            case 2:
                                mUpdateListener.onError(ServerFails.NOT_FOUND);
                                break;
                            case 3:
                                mUpdateListener.onError(ServerFails.SERVER_ERROR);
                                break;
                            default:
                                mUpdateListener.onError(ServerFails.getWhichOne(error));
                        }
                    } else
                        mUpdateListener.onSuccess();
                }
            } else if (mainObject.has("get_user_info") && !mainObject.isNull("get_user_info")) {
                // A get reply is only used when a request listener exists. If neither known key is
                // present, no listener is called.
                if (mRequestListener == null)
                    return;
                jsonObject = mainObject.getJSONObject("get_user_info");
                client = new Customer(jsonObject);
                mRequestListener.onSuccess(client);
                // onRequired runs after onSuccess. It receives Requirements built from
                // "requirements", which is null when that key is absent or not an object.
                mRequestListener.onRequired(new Requirements(jsonObject.optJSONObject("requirements")));
            }
        } catch (JSONException e) {
            // Invalid JSON or a missing field is logged and reported as SERVER_ERROR to whichever
            // listener is set.
            Log.e(TAG, e.toString());
            if (mUpdateListener != null)
                mUpdateListener.onError(ServerFails.SERVER_ERROR);
            if (mRequestListener != null)
                mRequestListener.onError(ServerFails.SERVER_ERROR);
        }
    }
}
