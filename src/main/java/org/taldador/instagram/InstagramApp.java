/*
 * Runs an OAuth2 authorization-code login. getOpenWebAuth builds an Intent for LoginActivity
 * carrying the authorize URL and callback, and the caller passes that activity's result to
 * onResult. A returned code starts getAccessToken on a worker thread, which POSTs the token form
 * and builds a Session. The main-looper handler then runs fetchUserName, which adds profile data
 * to that Session. Each step posts a handler message whose what picks the next step and whose arg1
 * marks the step, and the flow ends in the listener's onSuccess or onFail, so setListener must be
 * called before onResult.
 */
package org.taldador.instagram;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

public class InstagramApp extends ContextWrapper {
    private static final String AUTH_URL = "https://api.instagram.com/oauth/authorize/";
    private static final String TOKEN_URL = "https://api.instagram.com/oauth/access_token";
    private static final String API_URL = "https://api.instagram.com/v1";

    /**
     * Handler codes: what selects the next step, while arg1 (1 for the token request, 2 for the
     * profile request) tells which request a WHAT_ERROR came from.
     */
    private static final int WHAT_FINALIZE = 0;
    private static final int WHAT_ERROR = 1;
    private static final int WHAT_FETCH_INFO = 2;
    private final String mClientId;
    private final String mCallbackUrl;
    private final ProgressDialog mProgress;
    private final String mClientSecret;
    private final String mAuthUrl;
    /**
     * Receives the final outcome and is called on the main thread, either by the handler or
     * directly by onResult.
     */
    private OAuthAuthenticationListener mListener;
    /**
     * Wraps the Instagram OAuth2.0 flow.
     *
     * @param context      Context
     * @param clientId     Client Key
     * @param clientSecret Client Secret
     * @param callbackUrl  Callback Url
     */
    public InstagramApp(final Context context, final String clientId, final String clientSecret,
                        final String callbackUrl) {
        super(context);
        mClientId = clientId;
        mClientSecret = clientSecret;

        mCallbackUrl = callbackUrl;
        // Each value is percent-encoded into the query, so the scope spaces become %20, e.g.
        // AUTH_URL?client_id=abc&redirect_uri=...&response_type=code&scope=basic%20likes%20comments%20relationships.
        mAuthUrl = Uri.parse(AUTH_URL).buildUpon()
                .appendQueryParameter("client_id", clientId)
                .appendQueryParameter("redirect_uri", callbackUrl)
                .appendQueryParameter("response_type", "code")
                .appendQueryParameter("scope", "basic likes comments relationships")
                .build().toString();
        // Not cancelable, so it stays up while a request thread runs; the handler dismisses it on
        // error or at the end.
        mProgress = new ProgressDialog(context);
        mProgress.setCancelable(false);
    }



    public Intent getOpenWebAuth() {
       return new Intent(getBaseContext(), LoginActivity.class)
                .putExtra("INST_API_URL", mAuthUrl)
                .putExtra("CUSTOM_URL", mCallbackUrl);
    }

    /**
     * Reads the extras that LoginActivity returns, where UserCode takes precedence over Error. A
     * null intent, missing extras or neither key is ignored, and no listener call follows.
     */
    public void onResult(Intent intent) {
        Bundle bundle = intent != null ? intent.getExtras() : null;
        if (bundle != null) {
            if (bundle.get("UserCode") != null) {
                getAccessToken(bundle.getString("UserCode"));
            } else if (bundle.get("Error") != null) {
                String error = bundle.getString("Error");
                mListener.onFail(new Exception(String.format("Authorization failed with: %s", error)));
            }
        }
    }

    private void getAccessToken(final String code) {
        mProgress.setMessage("Getting access token ...");
        mProgress.show();

        // Network I/O runs off the main thread, and the result goes back through mHandler, so the
        // dialog and the listener are only touched on the main looper.
        new Thread() {
            @Override
            public void run() {
                // Starts as WHAT_FETCH_INFO so that success chains into fetchUserName. Any
                // exception, including the IOException that getInputStream throws for an HTTP
                // error status or a JSON parse failure, switches it to WHAT_ERROR.
                int what = WHAT_FETCH_INFO;
                try {
                    URL url = new URL(TOKEN_URL);
                    HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
                    urlConnection.setReadTimeout(10000);
                    urlConnection.setConnectTimeout(15000);
                    urlConnection.setRequestMethod("POST");
                    urlConnection.setDoInput(true);
                    urlConnection.setDoOutput(true);

                    // Create the form content
                    Uri.Builder builder = new Uri.Builder()
                            .appendQueryParameter("client_id", mClientId)
                            .appendQueryParameter("client_secret", mClientSecret)
                            .appendQueryParameter("grant_type", "authorization_code")
                            .appendQueryParameter("redirect_uri", mCallbackUrl)
                            .appendQueryParameter("code", code);
                    // The encoded query serves as the form body, e.g.
                    // client_id=a&client_secret=b&grant_type=authorization_code&redirect_uri=...&code=xyz.
                    String query = builder.build().getEncodedQuery();

                    OutputStream os = urlConnection.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, StandardCharsets.UTF_8));
                    writer.write(query);
                    writer.flush();
                    writer.close();
                    os.close();

                    urlConnection.connect();

                    String response = streamToString(urlConnection.getInputStream());
                    JSONObject jsonObj = new JSONObject(response);

                    // Session keeps the token and user id only when both access_token and user are
                    // present; otherwise its fields stay null.
                    mSession = new Session(jsonObj);
                } catch (Exception e) {
                    e.printStackTrace();
                    what = WHAT_ERROR;
                }
                // arg1 of 1 tags this message as the token step.
                mHandler.sendMessage(mHandler.obtainMessage(what, 1, 0));
            }
        }.start();
    }
    /**
     * Reached only from the handler after the token step succeeds, so mSession has already been
     * assigned. The progress dialog keeps showing, and only its message changes.
     */
    private void fetchUserName() {
        mProgress.setMessage("Finalizing ...");

        new Thread() {
            @Override
            public void run() {
                // Defaults to WHAT_ERROR; only a response that parses completely changes it to
                // WHAT_FINALIZE.
                int what = WHAT_ERROR;
                try {
                    // Builds API_URL/users/<id>?access_token=<token>, with the id appended as an
                    // already-encoded segment and the token query-encoded.
                    Uri uri = Uri.parse(API_URL).buildUpon()
                            .appendEncodedPath("users")
                            .appendEncodedPath(mSession.getId())
                            .appendQueryParameter("access_token", mSession.getToken())
                            .build();


                    URL url = new URL(uri.toString());
                    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.setRequestMethod("GET");
                    urlConnection.setDoInput(true);
                    urlConnection.connect();
                    String response = streamToString(urlConnection.getInputStream());


                    JSONObject jsonObj = new JSONObject(response);
                    mSession.setValue(jsonObj);
                    what = WHAT_FINALIZE;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // arg1 of 2 marks the profile step, which selects the user-information error
                // message.
                mHandler.sendMessage(mHandler.obtainMessage(what, 2, 0));
            }
        }.start();
    }

    public void setListener(OAuthAuthenticationListener listener) {
        mListener = listener;
    }

    /**
     * Bound to the main looper, so handleMessage runs on the UI thread whichever worker thread
     * sends the message.
     */
    private final Handler mHandler = new ManageHandler(Looper.getMainLooper(), this);

    private static class ManageHandler extends Handler {
        /**
         * The weak reference lets the InstagramApp be collected while messages are still queued;
         * in that case handleMessage drops them.
         */
        private final WeakReference<InstagramApp> localHandler;

        ManageHandler(Looper looper, InstagramApp ig) {
            super(looper);
            localHandler = new WeakReference<>(ig);
        }

        @Override
        public void handleMessage(Message msg) {
            final int what = msg.what;
            InstagramApp ig = localHandler.get();
            if (ig == null)
                return;

            switch (what) {
                case WHAT_ERROR:
                    ig.mProgress.dismiss();
                    if (msg.arg1 == 1) {
                        ig.mListener.onFail(new Exception("Failed to get access token"));
                    } else if (msg.arg1 == 2) {
                        ig.mListener.onFail(new Exception("Failed to get user information"));
                    }
                    break;
                case WHAT_FETCH_INFO:
                    ig.fetchUserName();
                    break;
                // WHAT_FINALIZE and any unrecognised code both end the flow by passing the current
                // session to onSuccess.
                case WHAT_FINALIZE:
                default:
                    ig.mProgress.dismiss();
                    ig.mListener.onSuccess(ig.mSession);
                    break;
            }
        }
    }

    /**
     * Written by the worker threads and read in the handler, and replaced by a new Session each
     * time a token is fetched.
     */
    private Session mSession;

    public interface OAuthAuthenticationListener {

        void onSuccess(Session session);

        void onFail(Exception e);
    }

    /**
     * Joins the lines with no separator, so newlines are dropped, and a null stream yields an
     * empty string. The finally block closes the stream even when reading throws.
     */
    private String streamToString(InputStream is) throws IOException {
        String str = "";

        if (is != null) {
            StringBuilder sb = new StringBuilder();
            String line;

            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }

                reader.close();
            } finally {
                is.close();
            }

            str = sb.toString();
        }

        return str;
    }
}
