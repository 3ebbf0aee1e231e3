// Stand-in for SimpleRatingBar (com.aurelhubert.simpleratingbar): five stars; a tap on a star sets the rating.
package com.aurelhubert.simpleratingbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class SimpleRatingBar extends LinearLayout {
    private SimpleRatingBarListener listener;
    private int rating;

    public SimpleRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (int i = 1; i <= 5; i++) {
            final int value = i;
            ImageView star = new ImageView(context);
            star.setImageResource(android.R.drawable.btn_star_big_off);
            star.setOnClickListener(v -> rate(value));
            addView(star);
        }
    }

    public interface SimpleRatingBarListener {
        void onValueChanged(int currentRatingValue);
    }

    public void setListener(SimpleRatingBarListener listener) {
        this.listener = listener;
    }

    public int getRating() {
        return rating;
    }

    private void rate(int value) {
        rating = value;
        for (int i = 0; i < getChildCount(); i++)
            ((ImageView) getChildAt(i)).setImageResource(i < value ? android.R.drawable.btn_star_big_on : android.R.drawable.btn_star_big_off);
        if (listener != null) listener.onValueChanged(value);
    }
}
