/*
 * Maps a numeric failure code to a failure kind and its message resource, and shows that message
 * as a long toast. Codes 0 to 8 come from the server's "error" field. The negative ones are not
 * server codes: HTTP_TIMEOUT is what the queries report on I/O failure.
 */
package org.ta.easy.queries.api.utils;

import android.content.Context;
import android.widget.Toast;

import org.ta.easy.R;

// Failures of a request; the number is the "error" code the server sends
public enum ServerFails {
    NONE(0, R.string.try_again),
    PARSE_FIELDS(1, R.string.error_parse_fields),
    NOT_FOUND(2, R.string.error_not_found),
    SERVER_ERROR(3, R.string.error_server),
    PARAMS_ERROR(4, R.string.error_params),
    COMMAND_UNKNOWN(5, R.string.error_command_unknown),
    BANNED(6, R.string.error_banned),
    USER_BLOCKED(7, R.string.error_user_blocked),
    TEMPORARILY_BLOCKED(8, R.string.error_temporarily_blocked),
    HTTP_TIMEOUT(-1, R.string.no_internet_connection),
    ZERO_RESULTS(-2, R.string.not_found);

    private final int mCode;
    private final int mMessage;

    ServerFails(int code, int message) {
        mCode = code;
        mMessage = message;
    }

    /**
     * Searches all constants in order. An unknown code such as 42 falls back to SERVER_ERROR
     * rather than null.
     */
    public static ServerFails getWhichOne(int error) {
        for (ServerFails fail : values()) {
            if (fail.mCode == error) return fail;
        }
        return SERVER_ERROR;
    }

    /**
     * Looks up the code and shows its message in a single call.
     */
    public static void getWhichOne(Context context, int error) {
        getWhichOne(error).getWhichOne(context);
    }

    // shows the failure to the user
    public void getWhichOne(Context context) {
        Toast.makeText(context, mMessage, Toast.LENGTH_LONG).show();
    }
}
