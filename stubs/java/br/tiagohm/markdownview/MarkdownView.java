// Stand-in for MarkdownView (br.tiagohm.markdownview): a web view that shows the text as it is, without Markdown rendering.
package br.tiagohm.markdownview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.widget.FrameLayout;

public class MarkdownView extends FrameLayout {
    private final WebView webView;

    public MarkdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        webView = new WebView(context);
        addView(webView);
    }

    public void loadMarkdown(String text) {
        // Text is HTML-escaped, so markup shows as literal characters.
        webView.loadDataWithBaseURL(null, "<pre style=\"white-space:pre-wrap\">" + TextUtils.htmlEncode(text) + "</pre>",
                "text/html", "UTF-8", null);
    }
}
