/*
 * A stepper widget that holds a float value and shows it through a replaceable formatter. A tap on
 * plus or minus moves the value by mIncrease and keeps it between mMin and mMax. A long press sets
 * a repeat flag and starts RptUpdater on a Handler, which steps every 100 ms until the finger
 * lifts or a bound is reached. Both buttons get an oval background in the service's brand color.
 */
package org.ta.easy.activity.order_activity.dialogs;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.text.Html;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;

import org.ta.easy.R;
import org.ta.easy.instances.TaxiService;

public class SwitchPriceView extends LinearLayout {
    private final TextView mTextValue;
    protected float mMin = 0;
    /**
     * There is no upper bound until setMax is called.
     */
    protected float mMax = Float.MAX_VALUE;
    protected float mIncrease = 1;
    private float mCurrentValue = 0;
    /**
     * Default formatter; setTextFormatter replaces it and changes how every later value is
     * displayed.
     */
    private TextFormatter textFormatter = new LocalFormatter();
    /**
     * Created on the constructing thread, normally the UI thread, so the repeat steps run there.
     */
    private final Handler repeatUpdateHandler = new Handler();
    /**
     * Set by a long press and cleared on finger up or cancel, or when a step reaches a bound;
     * RptUpdater keeps stepping while either flag is true.
     */
    private boolean mAutoIncrement = false;
    private boolean mAutoDecrement = false;

    public SwitchPriceView(Context context) {
        this(context, null);
    }

    public SwitchPriceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(getContext(), R.layout.dialog_propose_price, this);

        mTextValue = findViewById(R.id.value);
        findViewById(R.id.plus).setOnClickListener(getButtonsLister());

        // Both buttons share one oval drawable, filled and stroked in the brand color.
        int color = TaxiService.getInstance().getBrandColor();
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(color);
        gradientDrawable.setShape(GradientDrawable.OVAL);
        gradientDrawable.setStroke(5, color);
        findViewById(R.id.minus).setBackground(gradientDrawable);
        findViewById(R.id.plus).setBackground(gradientDrawable);
        findViewById(R.id.minus).setOnClickListener(getButtonsLister());

        findViewById(R.id.plus).setOnLongClickListener(getButtonHoldListener());
        findViewById(R.id.minus).setOnLongClickListener(getButtonHoldListener());
        findViewById(R.id.plus).setOnTouchListener(getButtonTouchListener());
        findViewById(R.id.minus).setOnTouchListener(getButtonTouchListener());
    }

    private OnClickListener getButtonsLister() {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                getIncrease(v.getId());
            }
        };
    }

    private OnLongClickListener getButtonHoldListener() {
        return new OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Starts the repeater for the pressed button; returning true consumes the long
                // press, so no extra tap step follows when the finger lifts.
                switch (view.getId()) {
                    case R.id.plus:
                        mAutoIncrement = true;
                        repeatUpdateHandler.post(new SwitchPriceView.RptUpdater());
                        break;
                    case R.id.minus:
                        mAutoDecrement = true;
                        repeatUpdateHandler.post(new SwitchPriceView.RptUpdater());
                        break;
                }
                return true;
            }
        };
    }

    private View.OnTouchListener getButtonTouchListener() {
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Lifting or cancelling the touch clears that button's repeat flag; returning
                // false lets the view still handle its clicks and long presses.
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    switch (v.getId()) {
                        case R.id.minus:
                            mAutoDecrement = false;
                            break;
                        case R.id.plus:
                            mAutoIncrement = false;
                            break;
                    }
                }
                return false;
            }
        };
    }

    public void setMax(float value) {
        mMax = value;
    }

    public void setMin(float value) {
        mMin = value;
    }

    /**
     * Stores and shows the value as given, without clamping it to mMin..mMax and without changing
     * the buttons' enabled state.
     */
    public void setCurrentValue(float value) {
        mCurrentValue = value;
        mTextValue.setText(Html.fromHtml(formatValue(value)), TextView.BufferType.SPANNABLE);
    }

    public void setIncrease(float value) {
        mIncrease = value;
    }

    public float getCurrentValue() {
        return mCurrentValue;
    }

    public void setTextFormatter(TextFormatter formatter) {
        textFormatter = formatter;
    }

    private String formatValue(float value) {
        return textFormatter.format(value);
    }

    /**
     * Steps the value only when it already lies within [mMin, mMax]. A step past a bound lands on
     * the bound and stops auto-repeat. For example, with value 95, step 10 and max 100, plus gives
     * 100, disables plus, and the repeater stops on its next run.
     */
    private void getIncrease(int id) {
        if (mCurrentValue >= mMin && mCurrentValue <= mMax) {
            switch (id) {
                case R.id.plus:
                    if (mCurrentValue + mIncrease <= mMax) {
                        mCurrentValue += mIncrease;
                    } else if (mCurrentValue + mIncrease > mMax) {
                        mAutoIncrement = false;
                        mCurrentValue = mMax;
                    }
                    break;
                case R.id.minus:
                    if (mCurrentValue - mIncrease >= mMin) {
                        mCurrentValue -= mIncrease;
                    } else if (mCurrentValue - mIncrease < mMin) {
                        mAutoDecrement = false;
                        mCurrentValue = mMin;
                    }
                    break;
            }

            mTextValue.setText(Html.fromHtml(formatValue(mCurrentValue)), TextView.BufferType.SPANNABLE);
            // The buttons are disabled at the bounds by exact float equality.
            findViewById(R.id.plus).setEnabled(mCurrentValue != mMax);
            findViewById(R.id.minus).setEnabled(mCurrentValue != mMin);
        }
    }

    public interface TextFormatter {
        String format(float value);
    }

    private class LocalFormatter implements TextFormatter {
        @Override
        public String format(float value) {
            // %f prints six decimals in the device locale, so 12.5 becomes 12.500000, or 12,500000
            // where a comma is the decimal mark.
            return String.format(Locale.getDefault(), "%f", value);
        }

    }

    /**
     * Each run does one step and posts a fresh runner 100 ms later while a repeat flag is set;
     * once both flags are false it stops posting. The increment flag is checked first.
     */
    class RptUpdater implements Runnable {
        public void run() {
            if (mAutoIncrement) {
                getIncrease(R.id.plus);
                repeatUpdateHandler.postDelayed(new SwitchPriceView.RptUpdater(), 100);
            } else if (mAutoDecrement) {
                getIncrease(R.id.minus);
                repeatUpdateHandler.postDelayed(new SwitchPriceView.RptUpdater(), 100);
            }
        }
    }
}
