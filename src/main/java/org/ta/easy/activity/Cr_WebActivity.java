/*
 * Shows a payment or order page in a CustomWebView, built from the intent extras "url", "method",
 * "body", "headers" and "idOrder". For "POST" it sends the request itself with OkHttp, adds the
 * JSON headers, and loads the returned HTML into the view. Any other method loads the URL
 * directly, with the body appended as extra query text. Page script can call
 * TaxiAdminWFP.closeActivity() to end the activity with RESULT_OK.
 */
package org.ta.easy.activity;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.ta.easy.R;
import org.ta.easy.view.CustomWebView;

public class Cr_WebActivity extends BaseActivity{
    String id_payment = "";
    String id_order = " ";
    public static final int REQUEST_CODE_OK = 314;
    public static final String BUNDLE_RESULT = "Create_Webview_createActivity";
    public static final String BUNDLE_ORDER = "THIS_IS_OUR_ORDER";
    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.activity_create__webview_create);
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        Intent intent = getIntent();
        String request = intent.getStringExtra("url");
        String method = intent.getStringExtra("method");
        String postData = intent.getStringExtra("body");
        // Null and the literal text "null" both become an empty body, so the GET branch below
        // loads the bare URL.
        if(postData==null || postData.equals("null"))postData ="";
        String headers = intent.getStringExtra("headers");
        // postURL parses headers as a JSON object; null, "null" or empty become "{}", which yields
        // no headers at all.
        if(headers==null || headers.equals("null") || headers.isEmpty())headers="{}";
        id_order = intent.getStringExtra("idOrder");
        CustomWebView web = findViewById(R.id.wfp);
        web.setData(request,postData,method,headers);
        // Exposes WebInterface to page JavaScript under the name TaxiAdminWFP, so the page can
        // close this screen when it is done.
        web.addJavascriptInterface(new WebInterface(this), "TaxiAdminWFP");
        web.getSettings().setDomStorageEnabled(true);
        web.getSettings().setAppCacheEnabled(true);
        web.getSettings().setLoadsImagesAutomatically(true);
        web.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        web.getSettings().setJavaScriptEnabled(true);
        web.getSettings().setDomStorageEnabled(true);
        web.getSettings().setLoadWithOverviewMode(true);
        web.getSettings().setUseWideViewPort(true);
        web.getSettings().setBuiltInZoomControls(true);
        web.getSettings().setDisplayZoomControls(false);
        web.getSettings().setSupportZoom(true);
        web.getSettings().setDefaultTextEncodingName("utf-8");
        // The comparison is exact and case-sensitive, so "post" or "Post" fall to the GET branch.
        if(method.equals("POST"))
        {
            postURL(request,headers,postData,web);
        }
        else{
            // A non-empty body is joined with "&", so url "x?a=1" and body "b=2" load "x?a=1&b=2".
            if(postData.equals(""))
                web.loadUrl(request);
            else
                web.loadUrl(request+"&"+postData);
        }


    }
    /**
     * Builds an OkHttp POST from the parsed headers and the body and runs it asynchronously. The
     * response HTML replaces the view's content with request as base URL, so relative links in the
     * page resolve against it.
     */
    protected void postURL(String request,String headers,String postData, final CustomWebView webView) {    ;
        // Post with headers:
        // Headers from JSON:

        Set<Map.Entry<String, JsonElement>> bodyArray = JsonParser.parseString(headers).getAsJsonObject().entrySet();
        final Headers.Builder h = new Headers.Builder();
        String type = "";
        for (Map.Entry<String, JsonElement> entry : bodyArray)
        {
            // String, number and boolean values are sent as plain text; nested objects or arrays
            // are sent as their JSON text.
            h.add(entry.getKey(), entry.getValue().isJsonPrimitive() ? entry.getValue().getAsString() : entry.getValue().toString());
            // Runs inside the loop, so an object with three entries adds three Accept-Language
            // headers and "{}" adds none.
            h.add("Accept-Language", Locale.getDefault().toString());
            if( entry.getKey().trim().equals("Content-Type") ){
                // toString() keeps the JSON quotes, so "\"application/json\"" becomes
                // application/json once they are stripped; the key must match exactly after
                // trimming.
                type = entry.getValue().toString().replace("\"","");
            }
        };

        Request requestbuild;
        // With a Content-Type header the body is sent as text of that media type; otherwise it
        // goes as raw bytes with no media type.
        if( type.trim().length() > 0 ){
            requestbuild = new Request.Builder()
                    .url(request)
                    .headers(h.build())
                    .post(RequestBody.create( postData, MediaType.parse(type) ))
                    .build();
        }
        else{
            requestbuild = new Request.Builder()
                    .url(request)
                    .headers(h.build())
                    .post(RequestBody.create( postData.getBytes() ))
                    .build();
        }

        OkHttpClient client = new OkHttpClient();
        client.newCall(requestbuild).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }
            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // webView - is your WebView instance
                final String htmlString = response.body().string();
                // OkHttp calls back on a worker thread, so loading is posted to the view's UI
                // thread.
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        webView.clearCache(true);
                        webView.loadDataWithBaseURL(request, htmlString, "text/html", "utf-8", null);
                    }
                });
            }
        });
    }
    @Override
    public boolean setDisplayHomeAsUpEnabled() {
        return true;
    }

    class WebInterface extends ContextWrapper {
        WebInterface(Context c) {
            super(c);
        }
        @JavascriptInterface
        public void closeActivity()
        {
            Cr_WebActivity.this.setResult(RESULT_OK);
            Cr_WebActivity.this.finish();
        }
    }

}
