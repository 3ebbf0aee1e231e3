/*
 * Loads the URL from the INST_API_URL extra in a JavaScript-enabled WebView and watches each
 * navigation. Navigations that do not start with the CUSTOM_URL extra load normally. The first one
 * that does ends the activity with a result built from its query.
 */
package org.taldador.instagram;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

// Instagram's web log-in for InstagramApp: opens INST_API_URL and, at the redirect to CUSTOM_URL, answers its "code" (UserCode)
// or its error (Error)
public class LoginActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.auth_web);
        final String callback = getIntent().getStringExtra("CUSTOM_URL");
        WebView web = findViewById(R.id.login);
        web.getSettings().setJavaScriptEnabled(true);
        web.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Without a callback URL every page loads normally, and the activity never
                // finishes by itself.
                if (callback == null || !url.startsWith(callback)) return false;
                Uri answer = Uri.parse(url);
                String code = answer.getQueryParameter("code");
                if (code != null) {
                    setResult(RESULT_OK, new Intent().putExtra("UserCode", code));
                } else {
                    String error = answer.getQueryParameter("error_description");
                    // error_description is preferred; if it is absent, the short error value is
                    // sent, and that may be null.
                    setResult(RESULT_CANCELED, new Intent().putExtra("Error", error != null ? error : answer.getQueryParameter("error")));
                }
                finish();
                // Returning true keeps the WebView from loading the callback URL.
                return true;
            }
        });
        web.loadUrl(getIntent().getStringExtra("INST_API_URL"));
    }
}
