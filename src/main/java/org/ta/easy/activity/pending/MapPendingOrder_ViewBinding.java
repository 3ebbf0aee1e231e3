/*
 * Binds the views of a MapPendingOrder screen to its fields and routes clicks and touches back to
 * its handler methods, under Butter Knife's Unbinder contract. The constructor finds each view by
 * id in the source view, checks its type through Butter Knife's Utils, and assigns it to a field
 * of the target. For the cancel view and five touch views it also installs listeners that call the
 * target. Those six views are kept here so that unbind can later detach their listeners. unbind
 * also nulls every bound field on the target and may run only once.
 */
package org.ta.easy.activity.pending;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.flexbox.FlexboxLayout;
import com.wajahatkarim3.easyflipview.EasyFlipView;

import org.ta.easy.R;

@SuppressWarnings("unchecked")
public class MapPendingOrder_ViewBinding implements Unbinder {
    /**
     * Set by the constructor and cleared by unbind; null here means the bindings are already gone.
     */
    private MapPendingOrder target;
    /**
     * Kept only so unbind can remove the click listener installed on it.
     */
    private View viewCancel;
    /**
     * Slots 0 to 4 hold l_ring, l_plus_text, l_plus_5, l_plus_10 and l_plus_20 in that order; the
     * constructor fills all five, which the unbind loop relies on.
     */
    private final View[] viewTouched = new View[5];

    /**
     * Uses the window's decor view as the search root, so any id inside the activity's window can
     * be found.
     */
    public MapPendingOrder_ViewBinding(MapPendingOrder target) {
        this(target, target.getWindow().getDecorView());
    }

    public MapPendingOrder_ViewBinding(final MapPendingOrder target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws with this description in its message when the id is absent, and
        // castView then throws if the view is not a TextView.
        view = Utils.findRequiredView(source, R.id.cancel, "field 'cancel' and method 'onCancel'");
        target.cancel = Utils.castView(view, R.id.cancel, "field 'cancel'", TextView.class);
        viewCancel = view;
        // Butter Knife's debouncing listener ignores a click that arrives before the previous one
        // has been reset, so a quick double tap calls onCancel once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onCancel(p0);
            }
        });
        // Lookup and type check in one call, used for the views that need no listener.
        target.status_image = Utils.findRequiredViewAsType(source, R.id.status_image, "field 'status_image'", ImageView.class);
        target.viewtouched = Utils.findRequiredViewAsType(source, R.id.viewtouched, "field 'viewtouched'", LinearLayout.class);
        target.main = Utils.findRequiredViewAsType(source, R.id.main, "field 'main'", LinearLayout.class);
        target.flexboxLayout = Utils.findRequiredViewAsType(source, R.id.flex, "field 'flexboxLayout'", FlexboxLayout.class);
        view = Utils.findRequiredView(source, R.id.l_ring, "field 'l_ring' and method 'on_l_ring'");
        target.l_ring = Utils.castView(view, R.id.l_ring, "field 'l_ring'", FrameLayout.class);
        viewTouched[0] = view;
        // The listener always returns false, so the event stays unconsumed and the view's own
        // touch handling still runs after on_l_ring.
        view.setOnTouchListener((p0, p1) -> {
            target.on_l_ring(p0, p1);
            return false;
        });
        target.img_drver_car = Utils.findRequiredViewAsType(source, R.id.img_drver_car, "field 'img_drver_car'", EasyFlipView.class);
        target.text_tariff = Utils.findRequiredViewAsType(source, R.id.text_tariff, "field 'text_tariff'", TextView.class);
        target.namedriver = Utils.findRequiredViewAsType(source, R.id.namedriver, "field 'namedriver'", TextView.class);
        target.pay_type = Utils.findRequiredViewAsType(source, R.id.pay_type, "field 'pay_type'", TextView.class);
        target.bonus_price = Utils.findRequiredViewAsType(source, R.id.bonus_price, "field 'bonus_price'", TextView.class);
        target.car_type_tariff = Utils.findRequiredViewAsType(source, R.id.car_type_tariff, "field 'car_type_tariff'", TextView.class);
        target.car_number = Utils.findRequiredViewAsType(source, R.id.car_number, "field 'car_number'", TextView.class);
        target.price = Utils.findRequiredViewAsType(source, R.id.price, "field 'price'", TextView.class);
        target.curency = Utils.findRequiredViewAsType(source, R.id.curency, "field 'curency'", TextView.class);
        target.driver_img = Utils.findRequiredViewAsType(source, R.id.driver_img, "field 'driver_img'", ImageView.class);
        target.driver_car = Utils.findRequiredViewAsType(source, R.id.driver_car, "field 'driver_car'", ImageView.class);
        target.star_text = Utils.findRequiredViewAsType(source, R.id.star_text, "field 'star_text'", TextView.class);
        target.tripstext = Utils.findRequiredViewAsType(source, R.id.tripstext, "field 'tripstext'", TextView.class);
        target.progressBar2 = Utils.findRequiredViewAsType(source, R.id.progressBar2, "field 'progressBar2'", ProgressBar.class);
        target.imageView22 = Utils.findRequiredViewAsType(source, R.id.imageView22, "field 'imageView22'", ImageView.class);
        target.driver_layout = Utils.findRequiredViewAsType(source, R.id.driver_layout, "field 'driver_layout'", LinearLayout.class);
        target.ch_price_layout = Utils.findRequiredViewAsType(source, R.id.ch_price_layout, "field 'ch_price_layout'", LinearLayout.class);
        target.text10 = Utils.findRequiredViewAsType(source, R.id.text10, "field 'text10'", TextView.class);
        target.text20 = Utils.findRequiredViewAsType(source, R.id.text20, "field 'text20'", TextView.class);
        target.text5 = Utils.findRequiredViewAsType(source, R.id.text5, "field 'text5'", TextView.class);
        view = Utils.findRequiredView(source, R.id.l_plus_text, "field 'l_plus_text' and method 'on_l_plus_text'");
        target.l_plus_text = Utils.castView(view, R.id.l_plus_text, "field 'l_plus_text'", LinearLayout.class);
        viewTouched[1] = view;
        // Same unconsumed-touch pattern for l_plus_text, l_plus_5, l_plus_10 and l_plus_20, each
        // kept in its own slot for unbind.
        view.setOnTouchListener((p0, p1) -> {
            target.on_l_plus_text(p0, p1);
            return false;
        });
        view = Utils.findRequiredView(source, R.id.l_plus_5, "field 'l_plus_5' and method 'on_l_plus_5'");
        target.l_plus_5 = Utils.castView(view, R.id.l_plus_5, "field 'l_plus_5'", LinearLayout.class);
        viewTouched[2] = view;
        view.setOnTouchListener((p0, p1) -> {
            target.on_l_plus_5(p0, p1);
            return false;
        });
        view = Utils.findRequiredView(source, R.id.l_plus_10, "field 'l_plus_10' and method 'on_l_plus_10'");
        target.l_plus_10 = Utils.castView(view, R.id.l_plus_10, "field 'l_plus_10'", LinearLayout.class);
        viewTouched[3] = view;
        view.setOnTouchListener((p0, p1) -> {
            target.on_l_plus_10(p0, p1);
            return false;
        });
        view = Utils.findRequiredView(source, R.id.l_plus_20, "field 'l_plus_20' and method 'on_l_plus_20'");
        target.l_plus_20 = Utils.castView(view, R.id.l_plus_20, "field 'l_plus_20'", LinearLayout.class);
        viewTouched[4] = view;
        view.setOnTouchListener((p0, p1) -> {
            target.on_l_plus_20(p0, p1);
            return false;
        });
        // Field names don't always match ids: R.id.container fills mContainer.
        target.mContainer = Utils.findRequiredViewAsType(source, R.id.container, "field 'mContainer'", FrameLayout.class);
        target.extra_layout = Utils.findRequiredViewAsType(source, R.id.extra_layout, "field 'extra_layout'", LinearLayout.class);
        target.extra_line = Utils.findRequiredViewAsType(source, R.id.extra_line, "field 'extra_line'", LinearLayout.class);
        target.cancel_line = Utils.findRequiredViewAsType(source, R.id.cancel_line, "field 'cancel_line'", LinearLayout.class);
        target.text_searching_start = Utils.findRequiredViewAsType(source, R.id.text_searching_start, "field 'text_searching_start'", TextView.class);
        target.dashed_line = Utils.findRequiredViewAsType(source, R.id.dashed_line, "field 'dashed_line'", LinearLayout.class);
        target.textView18 = Utils.findRequiredViewAsType(source, R.id.textView18, "field 'textView18'", TextView.class);
        target.textView28 = Utils.findRequiredViewAsType(source, R.id.textView28, "field 'textView28'", TextView.class);
        target.adresslsit = Utils.findRequiredViewAsType(source, R.id.adresslsit, "field 'adresslsit'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        // The target is copied to a local and the field is cleared first, so any later call hits
        // the guard and throws IllegalStateException.
        MapPendingOrder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // After unbind the target holds no references to these views, and any later use of a field
        // fails with a NullPointerException.
        target.cancel = null;
        target.status_image = null;
        target.viewtouched = null;
        target.main = null;
        target.flexboxLayout = null;
        target.l_ring = null;
        target.img_drver_car = null;
        target.text_tariff = null;
        target.namedriver = null;
        target.pay_type = null;
        target.bonus_price = null;
        target.car_type_tariff = null;
        target.car_number = null;
        target.price = null;
        target.curency = null;
        target.driver_img = null;
        target.driver_car = null;
        target.star_text = null;
        target.tripstext = null;
        target.progressBar2 = null;
        target.imageView22 = null;
        target.driver_layout = null;
        target.ch_price_layout = null;
        target.text10 = null;
        target.text20 = null;
        target.text5 = null;
        target.l_plus_text = null;
        target.l_plus_5 = null;
        target.l_plus_10 = null;
        target.l_plus_20 = null;
        target.mContainer = null;
        target.extra_layout = null;
        target.extra_line = null;
        target.cancel_line = null;
        target.text_searching_start = null;
        target.dashed_line = null;
        target.textView18 = null;
        target.textView28 = null;
        target.adresslsit = null;

        // The listeners are detached as well, because the lambdas and the anonymous listener
        // capture the target and would otherwise stay reachable from the views.
        viewCancel.setOnClickListener(null);
        viewCancel = null;
        // Walks all five slots; every slot is non-null at this point because the constructor
        // filled each one.
        for (int i = 0; i < viewTouched.length; i++) {
            viewTouched[i].setOnTouchListener(null);
            viewTouched[i] = null;
        }
    }
}
