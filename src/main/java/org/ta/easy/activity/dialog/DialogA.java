/*
 * Base for the app's dialogs. The constructor drops the title bar, which has to be requested
 * before any content is set. onStartSize makes the window a share of the screen width: at 80 on a
 * 1080-pixel-wide screen, that gives 864 pixels. The height wraps the content. set_buttons paints
 * a button with rounded corners.
 */
package org.ta.easy.activity.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import org.ta.easy.utils.UIUtil;

// Base of the app's small dialogs: no title, width as a share of the screen, buttons in the brand colour
public abstract class DialogA extends Dialog {

    public DialogA(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    // call after setContentView
    protected void onStartSize(int percent) {
        if (getWindow() != null) {
            getWindow().setLayout(getContext().getResources().getDisplayMetrics().widthPixels * percent / 100,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public void set_buttons(Button t, int color) {
        GradientDrawable gd = new GradientDrawable();
        // Pressed, focused and activated states get the changed colour. The empty state set comes
        // last because ColorStateList uses the first entry that matches, which leaves it as the
        // fallback for every other state.
        gd.setColor(new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_pressed},
                        new int[]{android.R.attr.state_focused},
                        new int[]{android.R.attr.state_activated},
                        new int[]{}
                },
                new int[]{
                        UIUtil.manipulateColor(color),
                        UIUtil.manipulateColor(color),
                        UIUtil.manipulateColor(color),
                        color
                }
        ));
        gd.setCornerRadius(10);
        t.setBackground(gd);
    }
}
