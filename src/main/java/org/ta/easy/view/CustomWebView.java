/*
 * A WebView that keeps page navigation inside the view and holds a URL, body, method and headers
 * passed through setData.
 */
package org.ta.easy.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class CustomWebView extends WebView {
    private String mUrl, mBody, mMethod, mHeaders;

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Keep the payment pages inside the view
        setWebViewClient(new WebViewClient());
    }

    /**
     * Each call replaces all four values, null ones included.
     */
    public void setData(String url, String body, String method, String headers) {
        mUrl = url;
        mBody = body;
        mMethod = method;
        mHeaders = headers;
    }
}
