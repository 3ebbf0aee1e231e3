/*
 * Wraps a Material Snackbar in a fluent builder: the setters only store the message, action,
 * colors, fonts, icons, duration and gravity in fields, and build() turns them into a Snackbar and
 * styles its inner views. The show, isShowing and dismiss calls act on the Snackbar that the
 * latest build() produced. Before the first build(), show does nothing and isShowing returns
 * false. The anchor view comes either from the activity's content root or from a caller-supplied
 * view.
 */
package org.ta.easy.view.widget;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.Snackbar;

import org.ta.easy.R;

public class SnackBarMod
        extends ContextWrapper {

    private final View mView;
    private Snackbar snackbar;
    private View.OnClickListener mOnActionClickListener;
    private IconPosition mIconPositionTitle = IconPosition.LEFT;
    private IconPosition mIconPositionAction = IconPosition.RIGHT;
    private boolean mDismissOnClick = false;
    private int mTitleTextColor = Color.WHITE;
    private int mActionTextColor = Color.YELLOW;
    private Typeface mTfTitle = Typeface.DEFAULT;
    private Typeface mTfAction = Typeface.DEFAULT;
    private Drawable mTitleIconDrawable = null;
    private Drawable mActionIconDrawable = null;
    private int mIconTitlePadding = 0;
    private int mIconActionPadding = 0;
    private String mTitleText;
    private String mActionText;
    private int mBackgroundColor;
    private int mDuration;
    private int mGravity;

    public SnackBarMod(Activity context) {
        super(context);
        // Anchors to the first child of the activity's content frame. If that frame has no
        // children, getChildAt yields null and build() throws.
        mView = ((ViewGroup) context.findViewById(android.R.id.content))
                .getChildAt(0);
        // The default background is the theme's colorAccent, resolved through the application's
        // theme.
        mBackgroundColor = getAttribute(context.getApplication(),
                R.attr.colorAccent);
        // Duration and gravity are kept as raw ints taken from the enums, so setDuration(int) can
        // store values outside Duration.
        mDuration = Duration.SHORT.getId();
        mGravity = Gravity.BOTTOM.getId();
    }

    public SnackBarMod(View view) {
        super(view.getContext());
        mView = view;
        mBackgroundColor = getAttribute(view.getContext(),
                R.attr.colorAccent);
        mDuration = Duration.SHORT.getId();
        mGravity = Gravity.BOTTOM.getId();
    }

    public SnackBarMod setMessage(String message, int textColor) {
        mTitleText = message;
        mTitleTextColor = textColor;
        return this;
    }

    public SnackBarMod setMessage(String message) {
        return setMessage(message, Color.WHITE);
    }

    public SnackBarMod setMessage(int messageResourceId) {
        return setMessage(getString(messageResourceId), Color.WHITE);
    }

    public SnackBarMod setDismissible() {
        mDismissOnClick = true;
        return this;
    }

    public SnackBarMod setAction(String text, int textColor,
                                    View.OnClickListener listener) {
        // build() adds the action button only when a listener is set. The overloads that pass a
        // null listener record the text and color but show no button.
        mOnActionClickListener = listener;
        mActionText = text;
        mActionTextColor = textColor;
        return this;
    }

    public SnackBarMod setAction(String text) {
        return setAction(text, Color.WHITE, null);
    }

    public SnackBarMod setAction(int textId) {
        return setAction(mView.getContext().getString(textId),
                Color.WHITE, null);
    }

    public SnackBarMod setAction(String text,
                                    View.OnClickListener listener) {
        return setAction(text, Color.WHITE, listener);
    }

    public SnackBarMod setAction(int textId,
                                    View.OnClickListener listener) {
        return setAction(mView.getContext().getString(textId),
                Color.WHITE, listener);
    }

    public SnackBarMod setAction(View.OnClickListener listener) {
        // Uses the app's cancel string as the button label.
        return setAction(mView.getContext().getString(R.string.cancel),
                Color.WHITE, listener);
    }

    public SnackBarMod setBackground(int color) {
        mBackgroundColor = color;
        return this;
    }

    public SnackBarMod setDuration(Duration duration) {
        mDuration = duration.getId();
        return this;
    }

    /**
     * The value reaches Snackbar.make unchanged.
     */
    public SnackBarMod setDuration(int duration) {
        mDuration = duration;
        return this;
    }

    public SnackBarMod setGravity(Gravity gravity) {
        mGravity = gravity.getId();
        return this;
    }

    public SnackBarMod setTitleFont(Typeface tf) {
        mTfTitle = tf;
        return this;
    }

    public SnackBarMod setActionFont(Typeface tf) {
        mTfAction = tf;
        return this;
    }

    public SnackBarMod setTitleIcon(Drawable icon, IconPosition position,
                                       int padding) {
        mTitleIconDrawable = icon;
        mIconPositionTitle = position;
        mIconTitlePadding = padding;
        return this;
    }

    public SnackBarMod setActionIcon(Drawable icon,
                                        IconPosition position, int padding) {
        mActionIconDrawable = icon;
        mIconPositionAction = position;
        mIconActionPadding = padding;
        return this;
    }

    public SnackBarMod build() {

        // Only the Activity constructor can leave mView null.
        if (mView == null) {
            throw new SnackbarModException("view mast be set");
        }

        snackbar = Snackbar.make(mView, mTitleText, mDuration);

        if (mOnActionClickListener != null) {
            snackbar.setAction(mActionText, mOnActionClickListener);
        }

        // Only TOP rewrites the layout params; BOTTOM keeps the Snackbar's own placement. The
        // stored value is android.view.Gravity.TOP. The params are cast to CoordinatorLayout's
        // type when they are that type, and to FrameLayout's type otherwise.
        if (mGravity == Gravity.TOP.getId()) {
            ViewGroup.LayoutParams params = snackbar.getView().getLayoutParams();
            if (params instanceof CoordinatorLayout.LayoutParams) {
                ((CoordinatorLayout.LayoutParams) params).gravity = mGravity;
            } else {
                ((FrameLayout.LayoutParams) params).gravity = mGravity;
            }
            // Setting the params again is what makes the view pick up the changed gravity.
            snackbar.getView().setLayoutParams(params);
        }

        View sbView = snackbar.getView();

        // A tap anywhere on the bar dismisses it. The listener reads the snackbar field at tap
        // time, so it dismisses whichever Snackbar the last build() created.
        if (mDismissOnClick) {
            sbView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    snackbar.dismiss();
                }
            });
        }

        // Finds the Material snackbar's message and action text views by their layout ids.
        TextView titleView = sbView.findViewById(R.id.snackbar_text);
        TextView actionView = sbView.findViewById(R.id.snackbar_action);

        titleView.setTextColor(mTitleTextColor);
        // The action color is applied even when no action button was added.
        actionView.setTextColor(mActionTextColor);

        sbView.setBackgroundColor(mBackgroundColor);

        titleView.setTypeface(mTfTitle);
        actionView.setTypeface(mTfAction);

        // setIcon runs even when no icon was given; a null drawable then leaves the text view with
        // no compound drawables. The title is centered vertically beside its icon, while the
        // action is centered both ways.
        setIcon(titleView, mTitleIconDrawable, mIconPositionTitle,
                android.view.Gravity.CENTER_VERTICAL, mIconTitlePadding);
        setIcon(actionView, mActionIconDrawable, mIconPositionAction,
                android.view.Gravity.CENTER, mIconActionPadding);

        return this;
    }

    /**
     * Sets the gravity and icon padding, then puts the drawable on exactly one side by passing
     * null for the other three.
     */
    private void setIcon(TextView textView, Drawable iconDrawable, IconPosition position,
                         int gravity, int padding) {
        textView.setGravity(gravity);
        textView.setCompoundDrawablePadding(padding);

        switch (position) {
            case LEFT:
                textView.setCompoundDrawablesWithIntrinsicBounds(iconDrawable, null, null,
                        null);
                break;
            case RIGHT:
                textView.setCompoundDrawablesWithIntrinsicBounds(null, null, iconDrawable,
                        null);
                break;
            case TOP:
                textView.setCompoundDrawablesWithIntrinsicBounds(null, iconDrawable, null,
                        null);
                break;
            case BOTTOM:
                textView.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
                        iconDrawable);
                break;
        }
    }

    public void show() {
        if (snackbar != null) {
            snackbar.show();
        }
    }

    /**
     * Schedules the show on the anchor view after the given milliseconds. snackbar is checked when
     * the runnable runs, so calling build() after show(500) but within those 500 ms still shows
     * the bar.
     */
    public void show(long duration) {
        mView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (snackbar != null) {
                    snackbar.show();
                }
            }
        }, duration);
    }

    public boolean isShowing() {
        return snackbar != null && snackbar.isShown();
    }

    public void dismiss() {
        if (snackbar != null) {
            snackbar.dismiss();
        }
    }

    /**
     * resolveAttribute with resolveRefs true follows references to the final value; for a color
     * attribute, data holds the ARGB int.
     */
    private static int getAttribute(Context context, int resId) {
        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(resId, typedValue,
                true);
        return typedValue.data;
    }

    /**
     * Its name shadows android.view.Gravity inside this class, which is why build() and setIcon
     * use the fully qualified platform name.
     */
    public enum Gravity {
        TOP(android.view.Gravity.TOP),
        BOTTOM(android.view.Gravity.BOTTOM);

        private final int id;

        Gravity(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }
    }

    /**
     * Maps the choices onto Snackbar's LENGTH constants, which build() passes to Snackbar.make.
     */
    public enum Duration {
        SHORT(Snackbar.LENGTH_SHORT),
        LONG(Snackbar.LENGTH_LONG),
        INDEFINITE(Snackbar.LENGTH_INDEFINITE);

        private final int id;

        Duration(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }
    }

    /**
     * An inner, non-static class, so each instance belongs to a SnackBarMod; build() throws it
     * when the anchor is null.
     */
    public class SnackbarModException extends RuntimeException {
        SnackbarModException(String detailMessage) {
            super(detailMessage);
        }
    }

    /**
     * Selects which side of the text view setIcon places the drawable on.
     */
    enum IconPosition {
        LEFT,
        RIGHT,
        TOP,
        BOTTOM
    }
}
