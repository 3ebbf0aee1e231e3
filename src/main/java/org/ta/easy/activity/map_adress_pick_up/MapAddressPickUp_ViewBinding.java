/*
 * Wires MapAddressPickUp's views for ButterKnife. The constructor finds each required view in the
 * source tree and writes it into a field of the activity. It also attaches debounced click
 * listeners that call the activity's click methods. The views that got listeners are kept, so
 * unbind can null every field and detach each listener. unbind may run only once.
 */
package org.ta.easy.activity.map_adress_pick_up;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.navigation.NavigationView;

import org.ta.easy.R;

@SuppressWarnings("unchecked")
public class MapAddressPickUp_ViewBinding implements Unbinder {
    /**
     * Non-null while bound. unbind sets it to null and uses that to detect a second call.
     */
    private MapAddressPickUp target;
    /**
     * Filled by the constructor in the same order as the onClick calls. unbind walks it to remove
     * the listeners.
     */
    private final View[] clickViews;

    public MapAddressPickUp_ViewBinding(MapAddressPickUp target) {
        // Binding against the window's decor view, so setContentView must already have run.
        this(target, target.getWindow().getDecorView());
    }

    public MapAddressPickUp_ViewBinding(final MapAddressPickUp target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is missing or the view is not of the given
        // class. The quoted text names the field in that error.
        target.mAction = Utils.findRequiredViewAsType(source, R.id.btnAction, "field 'mAction'", Button.class);
        target.gpsButton = Utils.findRequiredViewAsType(source, R.id.gpsButton, "field 'gpsButton'", ImageView.class);
        target.img_my_loc = Utils.findRequiredViewAsType(source, R.id.img_my_loc, "field 'img_my_loc'", ImageView.class);
        target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", LinearLayout.class);
        target.copyright = Utils.findRequiredViewAsType(source, R.id.copyright, "field 'copyright'", TextView.class);
        target.home = Utils.findRequiredViewAsType(source, R.id.home, "field 'home'", ImageView.class);
        target.portfolio = Utils.findRequiredViewAsType(source, R.id.portfolio, "field 'portfolio'", ImageView.class);
        target.company_name = Utils.findRequiredViewAsType(source, R.id.company_name, "field 'company_name'", TextView.class);
        target.helpful = Utils.findRequiredViewAsType(source, R.id.helpful, "field 'helpful'", LinearLayout.class);
        target.operator = Utils.findRequiredViewAsType(source, R.id.operator, "field 'operator'", LinearLayout.class);
        target.about = Utils.findRequiredViewAsType(source, R.id.about, "field 'about'", LinearLayout.class);
        target.finish_city = Utils.findRequiredViewAsType(source, R.id.finish_city, "field 'finish_city'", TextView.class);
        target.satrtlin = Utils.findRequiredViewAsType(source, R.id.satrtlin, "field 'satrtlin'", LinearLayout.class);
        target.lin_drop_off = Utils.findRequiredViewAsType(source, R.id.lin_drop_off, "field 'lin_drop_off'", LinearLayout.class);
        target.search_lin = Utils.findRequiredViewAsType(source, R.id.search_lin, "field 'search_lin'", LinearLayout.class);
        target.but_add_adress_info2 = Utils.findRequiredViewAsType(source, R.id.but_add_adress_info2, "field 'but_add_adress_info2'", Button.class);
        target.Adress1 = Utils.findRequiredViewAsType(source, R.id.adress1, "field 'Adress1'", Button.class);
        target.Adress2 = Utils.findRequiredViewAsType(source, R.id.adress2, "field 'Adress2'", Button.class);
        target.textstart = Utils.findRequiredViewAsType(source, R.id.textstart, "field 'textstart'", TextView.class);
        target.startrcity = Utils.findRequiredViewAsType(source, R.id.startrcity, "field 'startrcity'", TextView.class);
        target.textfinish = Utils.findRequiredViewAsType(source, R.id.textfinish, "field 'textfinish'", TextView.class);
        target.mNavigationView = Utils.findRequiredViewAsType(source, R.id.navigation, "field 'mNavigationView'", NavigationView.class);
        target.mDrawerLayout = Utils.findRequiredViewAsType(source, R.id.drawerLayout, "field 'mDrawerLayout'", DrawerLayout.class);

        // @OnClick(2131362278) names the view by its number: img_my_loc, given that id in res/values/public.xml
        clickViews = new View[]{
                onClick(source, R.id.search_lin, "method 'Clicksearch_lin'", target::Clicksearch_lin),
                onClick(source, R.id.satrtlin, "method 'ClickSatrtlin'", target::ClickSatrtlin),
                onClick(source, R.id.btnAction, "method 'ClickBtnAction'", target::ClickBtnAction),
                onClick(source, R.id.gpsButton, "method 'ClickGpsButton'", target::ClickGpsButton),
                onClick(source, R.id.about, "method 'ClickAbout'", target::ClickAbout),
                onClick(source, R.id.operator, "method 'ClickOperator'", target::ClickOperator),
                onClick(source, R.id.but_add_adress_info2, "method 'ClickBut_add_adress_info2'", target::ClickBut_add_adress_info2),
                onClick(source, 2131362278, "method 'ClickTextstart'", target::ClickTextstart),
                onClick(source, R.id.home, "method 'Clickhome_v'", target::Clickhome_v),
                onClick(source, R.id.adress1, "method 'Click_adress1'", target::Click_adress1),
                onClick(source, R.id.adress2, "method 'Click_adress2'", target::Click_adress2),
                onClick(source, R.id.portfolio, "method 'Click_portfolio'", target::Click_portfolio)};
    }

    /**
     * Finds the required view and gives it a ButterKnife DebouncingOnClickListener. That listener
     * ignores further clicks until the main thread has handled the first one, so a double tap runs
     * the target method once. The view is returned so it can be kept in clickViews.
     */
    private static View onClick(View source, int id, String who, final Runnable method) {
        View view = Utils.findRequiredView(source, id, who);
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // method is a method reference bound to the activity, so the listener keeps the
                // activity reachable until unbind clears it.
                method.run();
            }
        });
        return view;
    }

    @Override
    public void unbind() {
        MapAddressPickUp target = this.target;
        // A second unbind fails loudly instead of silently touching views that are already
        // cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The reference is dropped first so the binding itself no longer holds the activity.
        this.target = null;

        target.mAction = null;
        target.gpsButton = null;
        target.img_my_loc = null;
        target.container = null;
        target.copyright = null;
        target.home = null;
        target.portfolio = null;
        target.company_name = null;
        target.helpful = null;
        target.operator = null;
        target.about = null;
        target.finish_city = null;
        target.satrtlin = null;
        target.lin_drop_off = null;
        target.search_lin = null;
        target.but_add_adress_info2 = null;
        target.Adress1 = null;
        target.Adress2 = null;
        target.textstart = null;
        target.startrcity = null;
        target.textfinish = null;
        target.mNavigationView = null;
        target.mDrawerLayout = null;

        // Removing the listeners drops the views' references to the activity's methods. Otherwise
        // the views would keep the old activity alive.
        for (View view : clickViews) {
            view.setOnClickListener(null);
        }
    }
}
