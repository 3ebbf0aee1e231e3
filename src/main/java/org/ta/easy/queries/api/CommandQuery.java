/*
 * Builds one GET URI from the service's base address plus command, id_taxi, phone, code and
 * locale, lets a subclass add more query parameters, then sends it and sorts the answer. A
 * subclass calls param in its constructor and send later. send stores the callback that onParse
 * and onError read, and only then is the shared builder turned into a Uri.
 */
package org.ta.easy.queries.api;

import android.net.Uri;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONObject;
import org.ta.easy.instances.TaxiService;
import org.ta.easy.utils.net.OkAsyncQuery;

// GET of one command of the address book to the taxi server. The raw answer goes to onSucess when it holds the
// command's key without an "error" in it; anything else (HTTP or server error) goes to onFailure.
public abstract class CommandQuery extends OkAsyncQuery {

    public interface CustomCallback {
        void onSucess(String value);

        void onFailure(String error);
    }

    private final String mCommand;
    private final Uri.Builder mUri;
    private CustomCallback mCallback;

    CommandQuery(String command, int idTaxi, String phone, String code, String locale) {
        mCommand = command;
        mUri = TaxiService.getInstance().getServiceUri()
                .appendQueryParameter("command", command)
                .appendQueryParameter("id_taxi", String.valueOf(idTaxi))
                .appendQueryParameter("phone", phone)
                .appendQueryParameter("code", code)
                .appendQueryParameter("locale", locale);
    }

    /**
     * Returns this so that calls chain. The value goes through String.valueOf, so a double 0 is
     * sent as "0.0".
     */
    CommandQuery param(String name, Object value) {
        mUri.appendQueryParameter(name, String.valueOf(value));
        return this;
    }

    void send(CustomCallback callback) {
        mCallback = callback;
        getQuery(mUri.build());
    }

    @Override
    protected void onParse(ResponseBody body, String response, String url, int code) {
        boolean found;
        try {
            Object value = new JSONObject(response).opt(mCommand);
            // Success needs a 2xx code and a non-null value under the command key, with no nonzero
            // "error" inside it when that value is an object; e.g. 200 with {"get_top_addresses":
            // {"error": 2}} fails, and 200 with {"get_top_addresses": []} succeeds.
            found = code / 100 == 2 && value != null && value != JSONObject.NULL
                    && !(value instanceof JSONObject && ((JSONObject) value).optInt("error", 0) != 0);
        } catch (Exception e) {
            // Text that is not a JSON object also lands here and is reported as a failure.
            found = false;
        }
        if (found) mCallback.onSucess(response);
        else mCallback.onFailure(response);
    }

    @Override
    protected void onError(IOException e, int code) {
        // A null message reaches the callback as the text "null".
        mCallback.onFailure(String.valueOf(e.getMessage()));
    }
}
