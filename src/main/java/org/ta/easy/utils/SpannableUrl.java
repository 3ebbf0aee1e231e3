/*
 * Shows HTML text in a text view with its links routed to a listener instead of opening the URL.
 * setTextUrlLink parses the HTML, appends it to this builder and replaces each URLSpan with a
 * ClickableSpan over the same range and flags. It then sets the builder as the view's text with
 * link movement enabled. Because text is appended, reusing one instance keeps the earlier text in
 * front.
 */
package org.ta.easy.utils;

import android.app.Activity;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

public class SpannableUrl extends SpannableStringBuilder {
    public OnLinkClickListener mListener;

    public SpannableUrl(OnLinkClickListener listener) {
        this.mListener = listener;
    }

    private void makeLinkClickable(final URLSpan urlSpan) {
        // Range and flags are read before the URL span is removed, since a removed span no longer
        // reports its position.
        int start = getSpanStart(urlSpan);
        int end = getSpanEnd(urlSpan);
        int flags = getSpanFlags(urlSpan);
        ClickableSpan clickable = new ClickableSpan() {
            public void onClick(View view) {
                if (mListener != null)
                    mListener.onClick(urlSpan);
            }
        };
        setSpan(clickable, start, end, flags);
        removeSpan(urlSpan);
    }

    public void setTextUrlLink(AppCompatTextView textView, String messageTextWithLink) {
        CharSequence sequence = Html.fromHtml(messageTextWithLink);
        this.append(sequence);
        int msgLen = sequence.length();
        URLSpan[] urls = this.getSpans(0, msgLen, URLSpan.class);
        for (URLSpan span : urls) {
            makeLinkClickable(span);
        }
        textView.setText(this);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void setTextUrlLink(Activity act, int id, int textRawId) {
        View textView = act.findViewById(id);
        // Nothing is shown when the id does not resolve to an AppCompatTextView.
        if (textView instanceof AppCompatTextView) {
            setTextUrlLink((AppCompatTextView) textView, act.getString(textRawId));
        }
    }

    public void setTextUrlLink(AppCompatTextView textView, int textRowId) {
        setTextUrlLink(textView, textView.getContext().getString(textRowId));
    }

    public interface OnLinkClickListener {
        void onClick(URLSpan selectedURL);
    }
}
