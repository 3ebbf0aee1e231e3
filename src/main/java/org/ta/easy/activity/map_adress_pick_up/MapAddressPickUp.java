/*
 * Hosts the taxi pick-up screen, where the user places the start point on a map and then chooses a
 * destination or goes on to ordering. The map type from the service settings picks one of two
 * layouts: Yandex MapKit with a mirrored Google map, or the Google map alone. Map callbacks and
 * the maps presenter fill the pick-up text and write route index 0 of the shared Order singleton.
 * Autocomplete, favourite, history-address and edit results fill index 1 or replace index 0. Most
 * destination paths serialize the Order to JSON with Gson and hand it to OrderActivity before
 * finishing. Background queries for favourites, trip history and cards update buttons and
 * TaxiService state on the UI thread.
 */
package org.ta.easy.activity.map_adress_pick_up;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.app.ActivityCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;
import com.sdsmdg.harjot.vectormaster.VectorMasterDrawable;
import com.yandex.mapkit.MapKitFactory;
import com.yandex.mapkit.geometry.Point;
import com.yandex.mapkit.map.CameraListener;
import com.yandex.mapkit.map.CameraPosition;
import com.yandex.mapkit.map.CameraUpdateSource;
import com.yandex.mapkit.map.Map;
import com.yandex.mapkit.mapview.MapView;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.ta.easy.PermissionApplication;
import org.ta.easy.R;
import org.ta.easy.activity.AddFindNewActivity;
import org.ta.easy.activity.AutoCompleteAddress;
import org.ta.easy.activity.BaseMapActivity;
import org.ta.easy.activity.FavoritesActivity;
import org.ta.easy.activity.MapAddressEdit;
import org.ta.easy.activity.lng.LangActivity;
import org.ta.easy.activity.menu.ActivityPromo;
import org.ta.easy.activity.menu.ActivityTaxiServiceList;
import org.ta.easy.activity.menu.BonusActivity;
import org.ta.easy.activity.menu.Messages;
import org.ta.easy.activity.menu.PaymentCards;
import org.ta.easy.activity.menu.ProfileSettings;
import org.ta.easy.activity.menu.TripsListActivity1;
import org.ta.easy.activity.order_activity.OrderActivity;
import org.ta.easy.activity.order_activity.dialogs.AdressInfoDialog;
import org.ta.easy.activity.order_activity.dialogs.AdressInfoInterface;
import org.ta.easy.bd.EventNotification;
import org.ta.easy.bd.Event_AlertDialog;
import org.ta.easy.fav_adapter.Favorites;
import org.ta.easy.fav_adapter.GetFavoriteAddress2;
import org.ta.easy.fav_adapter.GetTopAdress;
import org.ta.easy.instances.AddressPush;
import org.ta.easy.instances.Cards;
import org.ta.easy.instances.Customer;
import org.ta.easy.instances.Message;
import org.ta.easy.instances.Order;
import org.ta.easy.instances.TaxiService;
import org.ta.easy.instances.TaxiServiceInfo;
import org.ta.easy.map.iMap;
import org.ta.easy.queries.api.GetFavHistory;
import org.ta.easy.queries.api.GetFavoritesAdress;
import org.ta.easy.queries.api.utils.Options;
import org.ta.easy.queries.newgeo.MapReverseGeocodeV2;
import org.ta.easy.queries.payment.wayforpay.QueryCards;
import org.ta.easy.utils.base.BaseHelper;
import org.ta.easy.view.CustomViewHelper;
import org.ta.easy.view.recycler.RecyclerCardsListAdapter;
import org.ta.easy.view.widget.NoParentImageView;

/**
 * Activity that keeps the pick-up/destination state for one order session; it implements the
 * Google map-ready callback, the Yandex camera listener and the address-details dialog interface,
 * so its methods are called from both map engines and from AdressInfoDialog.
 */
public class MapAddressPickUp extends BaseMapActivity implements OnMapReadyCallback, CameraListener, AdressInfoInterface {

    public static final String GOTOEDIT = "EDIT";

    /**
     * Name of the configured map type enum; the literal "YANDEX" selects the Yandex layout and
     * camera handling, and any other value leaves only the Google map paths active.
     */
    String Map_name;

    int autocompleate = 0;

    /**
     * Shared Order singleton; its route (LatLng list) and road (AddressPush list) are kept
     * index-aligned by every path in this class that sets a stop.
     */
    Order mOrder = Order.getInstance();
    /**
     * Maps presenter supplied by the base activity; it does position detection, reverse geocoding
     * and address choice, and reports back through setPlaceMapTitlePoint.
     */
    private iMap.Presenter presenterMaps;

    @BindView(R.id.btnAction)
    Button mAction;

    @BindView(R.id.gpsButton)
    ImageView gpsButton;

    @BindView(R.id.img_my_loc)
    ImageView img_my_loc;

    @BindView(R.id.container)
    LinearLayout container;

    @BindView(R.id.copyright)
    TextView copyright;

    @BindView(R.id.home)
    ImageView home;

    @BindView(R.id.portfolio)
    ImageView portfolio;

    @BindView(R.id.company_name)
    TextView company_name;

    @BindView(R.id.helpful)
    LinearLayout helpful;

    @BindView(R.id.operator)
    LinearLayout operator;

    @BindView(R.id.about)
    LinearLayout about;

    @BindView(R.id.finish_city)
    TextView finish_city;

    @BindView(R.id.satrtlin)
    LinearLayout satrtlin;

    @BindView(R.id.lin_drop_off)
    LinearLayout lin_drop_off;

    @BindView(R.id.search_lin)
    LinearLayout search_lin;

    @BindView(R.id.but_add_adress_info2)
    Button but_add_adress_info2;

    /**
     * Building, entrance and room details from the last confirmed AdressInfoDialog; they stay null
     * until setContata runs and are copied onto road 0 just before handing the order to
     * OrderActivity.
     */
    String save_housing;

    String save_entrance;

    String save_room;

    @BindView(R.id.adress1)
    Button Adress1;

    @BindView(R.id.adress2)
    Button Adress2;

    @BindView(R.id.textstart)
    TextView textstart;

    @BindView(R.id.startrcity)
    TextView startrcity;

    @BindView(R.id.textfinish)
    TextView textfinish;

    /**
     * Set true when the last favourites parse found an entry of type "home"; Clickhome_v uses it
     * to choose between ordering to that address and opening FavoritesActivity to create one.
     */
    boolean finalIs_have_home = false;
    boolean is_restore = true;
    TaxiServiceInfo info;
    private RecyclerCardsListAdapter mMAdapter;

    @BindView(R.id.navigation)
    NavigationView mNavigationView;

    @BindView(R.id.drawerLayout)
    DrawerLayout mDrawerLayout;

    @Override
    protected int getActivityIndex() {
        return 0;
    }

    /**
     * The "home" favourite from the last parse, or null when none was found.
     */
    GetFavoriteAddress2 finalFav;

    ActionBarDrawerToggle mToggle;

    SharedPreferences activityPreferences;

    /**
     * Pick-up title last shown by setPlaceMapTitlePoint, including the map_point fallback text.
     */
    String place1 = "";

    @Override
    protected int getActivityToolbarMenu() {
        return R.menu.menu_bonus_new;
    }

    @Override
    public boolean setDisplayHomeAsUpEnabled() {
        return true;
    }

    /**
     * The "work" favourite and its flag, filled by the same parse as the home pair and read by
     * Click_portfolio.
     */
    GetFavoriteAddress2 finalFav_work = null;
    boolean finalIs_have_work = false;
    String PACKAGE_NAME;

    PresenterPickUp presenterPickUp;

    /**
     * In the Yandex layout both this field and mapview_ya refer to the same R.id.mapview view;
     * this one is used for camera moves, the other for the camera listener.
     */
    private MapView mapview;
    MapView mapview_ya;

    /**
     * Builds the screen in a fixed order: choose layout, bind views, create presenters, start
     * background queries, fill the drawer and branding, then wire both map engines and load cached
     * favourites.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Map_name = TaxiService.getInstance().getSettings().getMapType().name();

        // The Yandex layout needs MapView.onStart and MapKitFactory.onStart before the map
        // renders; the Google layout gets no such calls here.
        if (Map_name.equals("YANDEX")) {
            setContentView(R.layout.activity_main_map_pick_new_yandex);
            mapview = findViewById(R.id.mapview);
            mapview.onStart();
            MapKitFactory.getInstance().onStart();
        } else {
            setContentView(R.layout.activity_main_map_pick_new);
        }

        // Binding has to follow setContentView because the @BindView fields come from whichever
        // layout was chosen above.
        ButterKnife.bind(this);
        textfinish.setText("");
        finish_city.setText("");

        presenterMaps = getPresenterMaps();

        presenterPickUp = new PresenterPickUp(this, this);
        StartEvent();

        // PACKAGE_NAME must be set before setSomePackageInfo, initNavigationView and the
        // favourites callback, because each of them compares it against fixed package names.
        PACKAGE_NAME = getApplicationContext().getPackageName();

        setSomePackageInfo();

        set_buttons(mAction, TaxiService.getInstance().getBrandColor());
        set_buttons(Adress1, TaxiService.getInstance().getBrandColor());
        set_buttons(Adress2, TaxiService.getInstance().getBrandColor());

        // Starts the asynchronous trip-history query; its callback fills current_list and the two
        // quick-address buttons.
        GetHistory();

        mMAdapter = new RecyclerCardsListAdapter(this, true);

        // Asynchronous card query; its only effect here is storing the default card number in
        // TaxiService.
        getRequestCards(mMAdapter);


        // Loads the stored customer for the current service id so the drawer header can show the
        // name and phone.
        int id = getCurrentIdTaxi();
        Customer client = new BaseHelper(getApplicationContext()).getCustomer(id);
        initNavigationView(client);

        copyright.setVisibility(getResources().getBoolean(R.bool.copyright_visible) ? View.VISIBLE : View.INVISIBLE);
        copyright.setMovementMethod(LinkMovementMethod.getInstance());
        if (getResources().getBoolean(R.bool.copyright_text_visible)) {
            String taxiServiceInfo = String.format("%s: %s", getString(R.string.copyright_title), getString(R.string.copyright_title_company));
            copyright.setText(Html.fromHtml(taxiServiceInfo));
        } else {
            copyright.setText(Html.fromHtml(getString(R.string.copyright_title_company)));
        }

        setSomePackageInfo();

        info = getCurrentInfo();
        // With no company name the whole help block is hidden; otherwise "about" and "operator"
        // are hidden separately when their data is empty.
        if (info.isNameEmpty()) {
            helpful.setVisibility(View.INVISIBLE);
        } else {
            company_name.setText(info.getName());

            if (info.isAboutEmpty()) {
                findViewById(R.id.about).setVisibility(View.INVISIBLE);
            }

            NoParentImageView noParentImageViewOne = findViewById(R.id.noparentimageview);
            noParentImageViewOne.setColorFilter(TaxiService.getInstance().getBrandColor());

            NoParentImageView noParentImageViewTwo = findViewById(R.id.noparentimageview2);
            noParentImageViewTwo.setColorFilter(TaxiService.getInstance().getBrandColor());

            operator.setVisibility((info.isPhonesEmpty() ? View.INVISIBLE : View.VISIBLE));
        }

        // Activity-scoped preferences (getPreferences), where GetFavAdrAll stores the last
        // favourites JSON under "favor".
        activityPreferences = getPreferences(MODE_PRIVATE);

        {

            mAction.setText(R.string.next);

            // Fallback JSON with an empty favourites list, so a first start parses to no home and
            // no work entry instead of failing.
            String default_string = "{\"get_favorite_addresses\":[],\"api\":\"0.5.4\"}";
            json_favor = activityPreferences.getString("favor", default_string);

            // Seeds TaxiService with the cached favourites only if no JSON is there yet; a fresh
            // server reply from GetFavAdrAll overwrites it later.
            if (TaxiService.getInstance().getJson_favorite() == null) {
                TaxiService.getInstance().setJson_favorite(json_favor);

            }

            String colorbrend2 = TaxiService.getInstance().getBrandColor2();
            // Tints the centre location pin with the second brand colour; that colour string must
            // be parseable by Color.parseColor or bitmap creation throws.
            Bitmap icon = bitmapDescriptorFromVector_color(this, R.drawable.ic_mdi_location_on, colorbrend2);

            AppCompatImageView imageView1 = findViewById(R.id.location);
            imageView1.setImageBitmap(icon);
            // Obtain the SupportMapFragment and get notified when the map is ready to be used.
            SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.map);
            // The Google map is requested for both map types; onMapReady adds the location button
            // handler, the camera listener and the first address detection.
            mapFragment.getMapAsync(this);

            if (Map_name.equals("YANDEX")) {
                mapview_ya = findViewById(R.id.mapview);
                mapview_ya.getMap().addCameraListener(this);
            }

            // When the service requires a destination, the "next" button is hidden so the user
            // must go on through the drop-off controls.
            if (getCurrentSettings().isRequireEndAddress()) {
                mAction.setVisibility(View.GONE);
            } else {
                mAction.setVisibility(View.VISIBLE);
            }


            SharedPreferences getPrefs = getSharedPreferences("FirstStart", MODE_PRIVATE);
            SharedPreferences.Editor edit = getPrefs.edit();
            // Records in the "FirstStart" preferences that the first run has happened; commit
            // writes synchronously.
            edit.putBoolean("firstrun", false).commit();

            // Refreshes favourites from the server; the cached JSON loaded above is used until
            // that reply arrives.
            GetFavAdrAll();

        }

    }

    /**
     * Queries the saved payment cards and stores the number of the card marked default in
     * TaxiService; the adapter argument is not touched by the listener.
     */
    private void getRequestCards(final RecyclerCardsListAdapter adapter) {
        new QueryCards(
                new Options(TaxiService.getInstance(), Customer.getInstance()),
                new QueryCards.OnWfpCardsListener() {
                    @Override
                    public void onSuccess(List<Cards> cardList) {

                        // If several cards are marked default, the last one in list order wins
                        // because each match overwrites the stored number.
                        for (int i = 0; i < cardList.size(); i++) {
                            if (cardList.get(i).isDefault()) {
                                TaxiService.getInstance().setCard_default(cardList.get(i).getCardNumber());
                            }
                        }

                    }

                    @Override
                    public void onError(Exception e) {
                        Toasty.error(getApplicationContext(), e.getMessage()).show();
                    }
                });
    }

    /**
     * Shows the pending events of type 1 as a chain of alert dialogs starting at index 0, but only
     * while TaxiService's start flag is set; clearing the flag stops a repeat on the next creation
     * of this screen.
     */
    private void StartEvent() {
        if (TaxiService.getInstance().getES(1, this).size() != 0 && TaxiService.getInstance().isIsstart()) {
            List<EventNotification> list = TaxiService.getInstance().getES(1, this);
            List<Event_AlertDialog> list_ea = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                EventNotification o = list.get(i);

                Event_AlertDialog for_add = new Event_AlertDialog(this, o);
                list_ea.add(for_add);
            }
            CreateAlert1(list_ea, 0, list);
            TaxiService.getInstance().setIsstart(false);
        }

    }

    /**
     * Presenter callback; here it only restarts MapKit, and the order argument is not used.
     */
    @Override
    public void getInitializeView(final Order order) {

        MapKitFactory.getInstance().onStart();


    }


    @Override
    protected void onStart() {
        super.onStart();

    }

    /**
     * Each resume shows the address panel again, since a camera move may have hidden it before the
     * user left the screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        adressLinearVisible(View.VISIBLE);

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Detaches the drawer toggle and the navigation listener, which both refer back to this
     * activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mDrawerLayout != null && mNavigationView != null) {
            mDrawerLayout.removeDrawerListener(mToggle);
            mNavigationView.setNavigationItemSelectedListener(null);
        }
    }

    /**
     * The toggle gets the first chance at the home/up item so the hamburger opens the drawer;
     * other items fall through to the base activity.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (mToggle != null)
            return mToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
        else
            return super.onOptionsItemSelected(item);
    }

    /**
     * syncState after restore makes the hamburger icon match whether the drawer is open.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (mToggle != null)
            mToggle.syncState();

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mToggle != null)
            mToggle.onConfigurationChanged(newConfig);
    }

    /**
     * Fills the drawer: menu visibility, item listener, header name, phone and photo, and a drawer
     * toggle that reloads the photo on each opening; with no NavigationView nothing is set up and
     * mToggle stays null.
     */
    private void initNavigationView(Customer client) {
        if (mNavigationView != null) {
            initMenu(mNavigationView);
            mNavigationView.setNavigationItemSelectedListener(getNavigationViewListener());

            View header = mNavigationView.getHeaderView(0);

            TextView headerName = null;
            TextView headerPhone = null;
            ImageView profilePhoto = null;
            if (header != null) {
                headerName = header.findViewById(R.id.header_name);
                headerPhone = header.findViewById(R.id.header_number_phone);

                headerName.setText(client.getName());
                headerPhone.setText(client.getPhone());

                profilePhoto = header.findViewById(R.id.profile_image);
                // Tapping the header photo closes the drawer and opens the profile settings.
                profilePhoto.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mDrawerLayout != null) {
                            mDrawerLayout.closeDrawer(GravityCompat.START);
                        }
                        openMenuActivityItem(ProfileSettings.class);
                    }
                });


            }

            final ImageView finalProfilePhoto = profilePhoto;
            if (mDrawerLayout != null) {
                // Profile photo file in app-private storage; its presence decides between that
                // image and the default user icon.
                final File imgFile = new File(getFilesDir(), "taxiadmin");

                mToggle = new ActionBarDrawerToggle(
                        this, mDrawerLayout, getToolbar(), R.string.drawer_open, R.string.drawer_close) {
                    @Override
                    public void onDrawerStateChanged(int color) {
                        super.onDrawerStateChanged(color);

                    }

                    // Closing the drawer rebuilds the options menu; super is not called here.
                    @Override
                    public void onDrawerClosed(View drawerView) {
                        invalidateOptionsMenu();
                    }

                    // Reloading on every opening lets a photo changed in ProfileSettings appear
                    // without recreating this activity.
                    @Override
                    public void onDrawerOpened(View drawerView) {
                        if (finalProfilePhoto != null) {
                            if (imgFile.exists()) {
                                Log.i("PersonalInfo", "file exists =" + imgFile.getAbsolutePath());
                                finalProfilePhoto.setImageURI(Uri.parse(imgFile.toString()));
                            } else {
                                finalProfilePhoto.setImageResource(R.drawable.ic_user);
                            }
                        }
                    }
                };
                mToggle.setDrawerIndicatorEnabled(true);
                mDrawerLayout.addDrawerListener(mToggle);
            }
        }
    }

    /**
     * Maps each drawer item to its screen; every branch closes the drawer first, and true is
     * returned for any item, including ids not listed.
     */
    private NavigationView.OnNavigationItemSelectedListener getNavigationViewListener() {
        return new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                Intent i;
                switch (item.getItemId()) {
                    case R.id.item_taxilist:
                        // The service list gets the current map position as an extra so it can
                        // relate services to where the user is.
                        openMenuActivityItem(new Intent(MapAddressPickUp.this.getBaseContext(), ActivityTaxiServiceList.class)
                                .putExtra("GoogleMapLatLngCoordinates", getMyPosition()));
                        break;
                    case R.id.item_bonus:
                        openMenuActivityItem(BonusActivity.class);
                        break;
                    case R.id.item_messages:
                        openMenuActivityItem(Messages.class);
                        break;
                    case R.id.item_promo:
                        openMenuActivityItem(ActivityPromo.class);
                        break;
                    case R.id.item_payment:
                        openMenuActivityItem(PaymentCards.class);
                        break;
                    case R.id.item_settings:
                        openMenuActivityItem(ProfileSettings.class);
                        break;
                    case R.id.item_trips:
                        openMenuActivityItem(TripsListActivity1.class);
                        break;
                    // The language screen is started as a new task and this activity finishes,
                    // with "activity" telling LangActivity which screen was open.
                    case R.id.lang:
                        i = new Intent(MapAddressPickUp.this, LangActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        i.putExtra("activity", "MapAddressPickUp");
                        startActivity(i);
                        finish();
                        break;
                    case R.id.favorites:
                        mDrawerLayout.closeDrawers();
                        i = new Intent(MapAddressPickUp.this, FavoritesActivity. class);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(i);
                        break;
                }
                return true;

            }
        };
    }

    /**
     * Shows or hides drawer items from stored settings: service list from the "services"
     * preference, messages when any stored message exists, promo and bonus from the bonus-system
     * setting, payment from the card-pay setting.
     */
    private void initMenu(NavigationView navigationView) {
        Menu m = navigationView.getMenu();

        boolean isServiceList =
                getPreferences().getBoolean("services", false);
        MenuItem nav_select_taxi_service = m.findItem(R.id.item_taxilist);
        nav_select_taxi_service.setVisible(isServiceList);

        List<Message> list = new BaseHelper(getApplicationContext()).getMessages(-1);
        MenuItem nav_massage = m.findItem(R.id.item_messages);
        nav_massage.setVisible(list != null && !list.isEmpty());

        boolean isVisible = getCurrentSettings().isUseBonusSystem();
        MenuItem nav_promo = m.findItem(R.id.item_promo);
        nav_promo.setVisible(isVisible);

        MenuItem nav_bonus = m.findItem(R.id.item_bonus);
        nav_bonus.setVisible(isVisible);

        MenuItem nav_payment = m.findItem(R.id.item_payment);
        nav_payment.setVisible(TaxiService.getInstance().getSettings().isCardPayEnable());
        // For two fixed package names the favourites item gets a fixed title instead of its
        // resource string.
        if (PACKAGE_NAME.equals("vaven.taxi")) {
            MenuItem nav_favor = m.findItem(R.id.favorites);
            nav_favor.setTitle("Favoritos");
        }
        if (PACKAGE_NAME.equals("taxi.corva")) {
            MenuItem nav_favor = m.findItem(R.id.favorites);
            nav_favor.setTitle("Favoritos");
        }

    }

    /**
     * Both overloads close the drawer and start the target with FLAG_ACTIVITY_NEW_TASK; this one
     * builds the Intent from a class, the next takes a prepared Intent with extras.
     */
    private void openMenuActivityItem(Class intentClass) {
        mDrawerLayout.closeDrawers();
        Intent i = new Intent(this, intentClass);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
    }

    private void openMenuActivityItem(Intent i) {
        mDrawerLayout.closeDrawers();
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
    }


    /**
     * Handles only RESULT_OK results: autocomplete outcomes (new address, chosen address or edit
     * request) and edited-route results, then refreshes favourites if one is missing; the panel is
     * re-shown for every result, including cancelled ones.
     */
    @Override
    protected void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            if (requestCode == AutoCompleteAddress.REQUEST_CODE_OK) {


                // A request to add a new address is forwarded to AddFindNewActivity under request
                // code 888, carrying the returned text as "puter".
                Bundle extris = data.getExtras();
                if (extris != null && extris.containsKey("AddNewAddressResult")) {
                    Intent output = new Intent(this, AddFindNewActivity.class);
                    output.putExtra("puter", data.getStringExtra("AddNewAddressResult"));
                    startActivityForResult(output, 888);
                }

                AddressPush addressPush;
                // The chosen address comes back as AddressPush JSON; AutoC_roads, set by the click
                // handlers before autocomplete, tells whether it is the drop-off (1) or the
                // pick-up (0).
                if (extris != null && extris.containsKey("AutoCompleteAddressResult")) {
                    Gson gson = new Gson();
                    addressPush = gson.fromJson(data.getStringExtra("AutoCompleteAddressResult"), AddressPush.class);

                    if (TaxiService.getInstance().getAutoC_roads() == 1 && textfinish != null) {

                        // The main geocode line is shown first, then replaced by the place name
                        // when that name exists and is not blank.
                        if (addressPush.getAddressNew() != null && addressPush.getAddressNew().getMapReverseGeocodeV2() != null) {
                            textfinish.setText(addressPush.getAddressNew().getMapReverseGeocodeV2().getMain());
                        }

                        if (addressPush.getAddressNew() != null && addressPush.getAddressNew().getMapReverseGeocodeV2() != null && addressPush.getAddressNew().getMapReverseGeocodeV2().getMain() != null && addressPush.getAddressNew().getMapReverseGeocodeV2().getGeocode() != null && addressPush.getAddressNew().getMapReverseGeocodeV2().getGeocode().getPlaceName() != null && !addressPush.getAddressNew().getMapReverseGeocodeV2().getGeocode().getPlaceName().trim().equals("")) {
                            textfinish.setText(addressPush.getAddressNew().getMapReverseGeocodeV2().getGeocode().getPlaceName());
                        }

                        if (addressPush.getCity().trim().equals("")) {
                            finish_city.setVisibility(View.GONE);
                        } else {
                            finish_city.setVisibility(View.VISIBLE);
                            finish_city.setText(addressPush.getCity());
                        }


                        // This listener replaces the one bound by ButterKnife for search_lin;
                        // unlike Clicksearch_lin it reopens autocomplete without setting
                        // AutoC_roads to 1.
                        LinearLayout some = findViewById(R.id.search_lin);

                        some.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                setAddressByAutoComplete();
                                TaxiService.getInstance().setCur_aucomp_text("");
                            }
                        });
                        // With only the pick-up present the destination is appended; otherwise
                        // index 1 is overwritten, e.g. route [A] becomes [A, B] and [A, B, C]
                        // becomes [A, B', C], with road changed the same way.
                        ArrayList<LatLng> route = mOrder.get_route();
                        if (route.size() == 1) {
                            route.add(new LatLng(addressPush.getLatitude(), addressPush.getLongitude()));
                            Order.getInstance().setRoute(route);
                            Order.getInstance().getRoad().add(addressPush);
                        } else {
                            route.set(1, new LatLng(addressPush.getLatitude(), addressPush.getLongitude()));
                            Order.getInstance().setRoute(route);
                            Order.getInstance().getRoad().set(1, addressPush);
                        }


                    }

                    if (TaxiService.getInstance().getAutoC_roads() == 0 && textstart != null) {

                        if (addressPush.getAddressNew() != null && addressPush.getAddressNew().getMapReverseGeocodeV2() != null) {
                            textstart.setText(addressPush.getAddressNew().getMapReverseGeocodeV2().getMain());
                        }

                        if (addressPush.getAddressNew() != null && addressPush.getAddressNew().getMapReverseGeocodeV2() != null && addressPush.getAddressNew().getMapReverseGeocodeV2().getMain() != null && addressPush.getAddressNew().getMapReverseGeocodeV2().getGeocode() != null && addressPush.getAddressNew().getMapReverseGeocodeV2().getGeocode().getPlaceName() != null && !addressPush.getAddressNew().getMapReverseGeocodeV2().getGeocode().getPlaceName().trim().equals("")) {
                            textstart.setText(addressPush.getAddressNew().getMapReverseGeocodeV2().getGeocode().getPlaceName());
                        }

                        // Fallback pick-up text, replaced below by the main geocode line and then
                        // by a non-blank place name, so the most specific available label ends up
                        // shown.
                        textstart.setText(getString(R.string.map_point));

                        if (addressPush.getAddressNew() != null && addressPush.getAddressNew().getMapReverseGeocodeV2() != null && addressPush.getAddressNew().getMapReverseGeocodeV2().getMain() != null) {
                            textstart.setText(addressPush.getAddressNew().getMapReverseGeocodeV2().getMain());
                        }


                        if (addressPush.get_PlaceName() != null && !addressPush.get_PlaceName().trim().equals("")) {
                            textstart.setText(addressPush.get_PlaceName());
                        }

                        // The pick-up always replaces index 0, so the route must already hold a
                        // point here.
                        ArrayList<LatLng> route = Order.getInstance().get_route();

                        route.set(0, new LatLng(addressPush.getLatitude(), addressPush.getLongitude()));

                        Order.getInstance().setRoute(route);

                        Order.getInstance().getRoad().set(0, addressPush);
                        presenterMaps.doChooseAddress(addressPush); // the map centres on the chosen pick-up and keeps it

                    }

                    // A destination choice ends this screen: the saved building details go onto
                    // road 0, the whole Order is serialized under "SET_CURRENT_STATE_OF_ORDER" and
                    // OrderActivity takes over.
                    if (TaxiService.getInstance().getAutoC_roads() > 0) {

                        Intent intent = new Intent(this, OrderActivity.class);

                        Gson gson1 = new Gson();


                        Order.getInstance().getRoad(0).setHousing(save_housing);
                        Order.getInstance().getRoad(0).setEntrance(save_entrance);
                        Order.getInstance().getRoad(0).setRoom(save_room);

                        intent.putExtra(
                                "SET_CURRENT_STATE_OF_ORDER", gson1.toJson(Order.getInstance()));
                        startActivity(intent);
                        finish();
                    }


                    // On Yandex the camera moves to route point 0 at zoom 14; this also runs right
                    // after the finish call above.
                    if (Map_name.equals("YANDEX")) {
                        mapview.getMap().move(
                                new CameraPosition(new Point(Order.getInstance().get_route().get(0).latitude, Order.getInstance().get_route().get(0).longitude), 14.0f, 0.0f, 0.0f));

                    }

                }
                // An edit request opens MapAddressEdit for the stop being chosen: index 0 for
                // pick-up, 1 otherwise.
                if (extris != null && extris.containsKey("EDIT")) {
                    Intent output = new Intent(this, MapAddressEdit.class);
                    if (TaxiService.getInstance().getAutoC_roads() == 0) {
                        output.putExtra("index", 0);
                    } else {
                        output.putExtra("index", 1);
                    }
                    startActivityForResult(output, MapAddressEdit.REQUEST_CODE_OK);
                }

            }
            // Checked for any OK result, not only autocomplete ones, so an edited route returned
            // under another request code is handled here as well.
            Bundle extris = data.getExtras();
            if (extris != null && extris.containsKey("MapsActivityEditableResult")) {
                Gson gson = new Gson();
                // The returned order supplies only the labels below; the route is rebuilt from the
                // singleton's road list so the two lists stay index-aligned.
                Order order = gson.fromJson(data.getStringExtra("MapsActivityEditableResult"), Order.class);
                ArrayList<LatLng> points = new ArrayList<>();
                for (AddressPush point : Order.getInstance().getRoad()) points.add(new LatLng(point.getLatitude(), point.getLongitude()));
                Order.getInstance().setRoute(points);
                // With at least two stops, the city of the last stop in the returned order fills
                // the finish city label; a null or blank city hides it.
                int i = Order.getInstance().getRoad().size();
                if (i > 1) {
                    TextView zipcode = findViewById(R.id.finish_city);
                    if (order.getRoad(i - 1) != null) {
                        if (order.getRoad(i - 1).getCity() != null) {
                            if (order.getRoad(i - 1).getCity().trim().equals("")) {
                                zipcode.setVisibility(View.GONE);
                            } else {
                                zipcode.setVisibility(View.VISIBLE);
                                zipcode.setText(order.getRoad(i - 1).getCity());
                            }
                        } else {
                            zipcode.setVisibility(View.GONE);
                        }
                    }
                }
                // As with autocomplete, a destination step hands the order with the saved building
                // details to OrderActivity and finishes.
                if (TaxiService.getInstance().getAutoC_roads() > 0) {
                    Intent intent = new Intent(this, OrderActivity.class);

                    Order.getInstance().getRoad(0).setHousing(save_housing);
                    Order.getInstance().getRoad(0).setEntrance(save_entrance);
                    Order.getInstance().getRoad(0).setRoom(save_room);

                    intent.putExtra(
                            "SET_CURRENT_STATE_OF_ORDER", gson.toJson(Order.getInstance()));
                    startActivity(intent);
                    finish();
                }

                // Pick-up label falls back to map_point and is refined from the returned road 0,
                // main geocode line first and then a non-blank place name.
                textstart.setText(getString(R.string.map_point));

                if (order.getRoad(0).getAddressNew() != null && order.getRoad(0).getAddressNew().getMapReverseGeocodeV2() != null && order.getRoad(0).getAddressNew().getMapReverseGeocodeV2().getMain() != null) {
                    textstart.setText(order.getRoad(0).getAddressNew().getMapReverseGeocodeV2().getMain());
                }


                if (order.getRoad(0).get_PlaceName() != null && !order.getRoad(0).get_PlaceName().trim().equals("")) {
                    textstart.setText(order.getRoad(0).get_PlaceName());
                }
            }
            // Reloads favourites when home or work was missing, since the screen just returned
            // from may have created one.
            if (!finalIs_have_home || !finalIs_have_work) {
                GetFavAdrAll();

            }
            TaxiService.getInstance().setUpdateMap(false);
        }

        adressLinearVisible(View.VISIBLE);
    }

    String json_favor;

    /**
     * Downloads the favourites JSON for the current service, customer and locale, stores it in
     * TaxiService and the activity preferences, then rebuilds the home and work buttons and their
     * cached favourites on the UI thread.
     */
    public void GetFavAdrAll() {
        GetFavoritesAdress get = new GetFavoritesAdress(this, TaxiService.getInstance().getId(), Customer.getInstance().getPhone(), Customer.getInstance().getCode(), Locale.getDefault().toString());

        get.getAutFav(new GetFavoritesAdress.CustomCallback() {
            @Override
            public void onSucess(final String value) {

                // TaxiService keeps the raw JSON so setPlaceMapTitlePoint can rebuild the buttons
                // from it without another request.
                TaxiService.getInstance().setJson_favorite(value);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        boolean is_have_home = false;
                        GetFavoriteAddress2 fav = null;
                        GetFavoriteAddress2 fav_work = null;

                        boolean is_have_work = false;
                        Favorites favorites = null;
                        try {

                            // Cached under "favor", which onCreate reads as the initial favourites
                            // on the next start.
                            getPreferences(MODE_PRIVATE).edit().putString("favor", value).commit();

                            Gson gson = new Gson();
                            json_favor = value;
                            favorites = gson.fromJson(json_favor, Favorites.class);

                            if (favorites != null && favorites.getGetFavoriteAddresses() != null) {
                                // Scans every entry; a later entry of the same type replaces an
                                // earlier one, and any exception inside the try leaves both flags
                                // false.
                                for (int i = 0; i < favorites.getGetFavoriteAddresses().size(); i++) {
                                    if (favorites.getGetFavoriteAddresses().get(i).getType().equals("home")) {
                                        fav = favorites.getGetFavoriteAddresses().get(i);
                                        is_have_home = true;
                                    }

                                    if (favorites.getGetFavoriteAddresses().get(i).getType().equals("work")) {
                                        fav_work = favorites.getGetFavoriteAddresses().get(i);
                                        is_have_work = true;
                                    }
                                }
                            }
                        } catch (Exception h) {

                        }
                        // The filled icon is the default; when no entry of that type exists it is
                        // swapped for an outlined icon tinted with the second brand colour.
                        home.setImageResource(R.drawable.ic_home2_vector);

                        {
                            if (!is_have_home) {
                                home.setImageResource(R.drawable.ic_home_vector);
                                String colorbrend2 = TaxiService.getInstance().getBrandColor2();
                                Bitmap icon = bitmapDescriptorFromVector_color(MapAddressPickUp.this, R.drawable.ic_home_vector, colorbrend2);
                                home.setImageBitmap(icon);

                            }

                        }
                        finalIs_have_home = is_have_home;

                        finalFav = fav;

                        portfolio.setImageResource(R.drawable.ic_work2_vector);

                        if (!is_have_work) {
                            portfolio.setImageResource(R.drawable.ic_portfwlio_vector);
                            String colorbrend2 = TaxiService.getInstance().getBrandColor2();
                            Bitmap icon = bitmapDescriptorFromVector_color(MapAddressPickUp.this, R.drawable.ic_portfwlio_vector, colorbrend2);
                            portfolio.setImageBitmap(icon);
                        }
                        finalFav_work = fav_work;
                        finalIs_have_work = is_have_work;

                        // For one package name both favourite buttons are hidden whatever the data
                        // says.
                        if (PACKAGE_NAME.equals("vaven.taxi")) {
                            portfolio.setVisibility(View.GONE);
                            home.setVisibility(View.GONE);
                        }

                    }
                });
            }

            // On failure nothing changes, so the flags and favourites from the previous parse or
            // cache stay in effect.
            @Override
            public void onFailure(String ErrorValue) {
            }
        });


    }

    /**
     * Presenter callback after reverse geocoding the map centre: it sets the pick-up labels,
     * writes the result into route and road index 0, then rebuilds the favourite buttons and
     * drop-off controls.
     */
    @Override
    public void setPlaceMapTitlePoint(String s, AddressPush addressPush) {
        Log.e(TAG, new Gson().toJson(addressPush));
        String ss = "";
        // A null, blank or literal "null" title becomes the generic map_point text.
        if (s == null || s.trim().equals("null") || s.trim().equals("")) {
            ss = getString(R.string.map_point);
        } else {
            ss = s;
        }
        if (textstart != null) {
            textstart.setText(ss);
            if (addressPush != null && addressPush.get_PlaceName() != null && !addressPush.get_PlaceName().trim().equals("")) {
                textstart.setText(addressPush.get_PlaceName());
            }
            ArrayList<LatLng> route = mOrder.get_route();
            // The first detected point is appended; later detections replace index 0 so the
            // destination at index 1 keeps its place.
            if (addressPush != null) {
                if (route.size() == 0) {
                    route.add(new LatLng(addressPush.getLatitude(), addressPush.getLongitude()));
                    Order.getInstance().setRoute(route);
                    Order.getInstance().getRoad().add(addressPush);
                } else {
                    route.set(0, new LatLng(addressPush.getLatitude(), addressPush.getLongitude()));
                    Order.getInstance().setRoute(route);
                    Order.getInstance().getRoad().set(0, addressPush);
                }
            } else {


                // Without an AddressPush the route is left unchanged and the label shows that the
                // address could not be detected.
                textstart.setText(getString(R.string.address_not_detect));
            }

        }
        // The city line shows the secondary geocode text and is hidden whenever any link in that
        // chain is null or the text is blank.
        if (addressPush != null) {
            if (addressPush.getAddressNew() != null) {
                if (addressPush.getAddressNew().getMapReverseGeocodeV2() != null) {
                    startrcity.setVisibility(View.VISIBLE);
                    startrcity.setText(addressPush.getAddressNew().getMapReverseGeocodeV2().getSecondary());

                    if (addressPush.getAddressNew().getMapReverseGeocodeV2().getSecondary() != null) {
                        if (
                                addressPush.getAddressNew().getMapReverseGeocodeV2().getSecondary().trim().equals("")
                        ) {
                            startrcity.setVisibility(View.GONE);
                        }
                    } else {
                        startrcity.setVisibility(View.GONE);
                    }
                } else {
                    startrcity.setVisibility(View.GONE);

                }
            } else {
                startrcity.setVisibility(View.GONE);

            }
        } else {
            startrcity.setVisibility(View.GONE);

        }

        time_update = System.currentTimeMillis();
        place1 = ss;

        Gson gson = new Gson();
        // Prefers the favourites JSON in TaxiService, which the latest server reply updated, over
        // the value cached in this activity.
        if (TaxiService.getInstance().getJson_favorite() != null) {
            json_favor = TaxiService.getInstance().getJson_favorite();
        }
        final Favorites favorites;
        boolean is_have_home = false;
        GetFavoriteAddress2 fav = null;
        GetFavoriteAddress2 fav_work = null;

        boolean is_have_work = false;
        // Same home/work scan as in GetFavAdrAll, but it runs on the cached JSON and outside any
        // try block.
        favorites = gson.fromJson(json_favor, Favorites.class);
        if (favorites != null && favorites.getGetFavoriteAddresses() != null) {
            for (int i = 0; i < favorites.getGetFavoriteAddresses().size(); i++) {
                if (favorites.getGetFavoriteAddresses().get(i).getType().equals("home")) {
                    fav = favorites.getGetFavoriteAddresses().get(i);
                    is_have_home = true;
                }

                if (favorites.getGetFavoriteAddresses().get(i).getType().equals("work")) {
                    fav_work = favorites.getGetFavoriteAddresses().get(i);
                    is_have_work = true;
                }
            }
        }
        home.setImageResource(R.drawable.ic_home2_vector);

        {
            if (!is_have_home) {
                home.setImageResource(R.drawable.ic_home_vector);

                String colorbrend2 = TaxiService.getInstance().getBrandColor2();
                Bitmap icon = bitmapDescriptorFromVector_color(MapAddressPickUp.this, R.drawable.ic_home_vector, colorbrend2);
                home.setImageBitmap(icon);

            }

        }
        finalIs_have_home = is_have_home;

        finalFav = fav;

        portfolio.setImageResource(R.drawable.ic_work2_vector);

        if (!is_have_work) {
            portfolio.setImageResource(R.drawable.ic_portfwlio_vector);
            String colorbrend2 = TaxiService.getInstance().getBrandColor2();
            Bitmap icon = bitmapDescriptorFromVector_color(MapAddressPickUp.this, R.drawable.ic_portfwlio_vector, colorbrend2);
            portfolio.setImageBitmap(icon);
        }
        finalFav_work = fav_work;
        finalIs_have_work = is_have_work;

        if (PACKAGE_NAME.equals("vaven.taxi")) {
            portfolio.setVisibility(View.GONE);
            home.setVisibility(View.GONE);
        }


        // A required destination hides the next button and shows the drop-off panel; otherwise the
        // reverse.
        if (getCurrentSettings().isRequireEndAddress()) {
            mAction.setVisibility(View.GONE);
        } else {
            mAction.setVisibility(View.VISIBLE);
        }

        if (getCurrentSettings().isRequireEndAddress()) {
            lin_drop_off.setVisibility(View.VISIBLE);
        } else {
            lin_drop_off.setVisibility(View.GONE);
        }

        adressLinearVisible(View.VISIBLE);
    }

    @Override
    public void useConfirmButton(boolean value) {
        mAction.setEnabled(value);
    }

    @Override
    public void showGpsButton(boolean value) {
        gpsButton.setVisibility(value ? View.VISIBLE : View.GONE);
    }

    boolean doubleBackToExitPressedOnce = false;

    /**
     * First back press, with the drawer closed, arms a 2000 ms window and shows a hint; a second
     * press inside the window clears the Order singleton and leaves.
     */
    @Override
    public void onBackPressed() {
        if (mDrawerLayout != null && mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        } else {
            if (doubleBackToExitPressedOnce) {
                Order.getInstance().cleanAll();
                super.onBackPressed();
                return;

            }

            this.doubleBackToExitPressedOnce = true;
            Toasty.info(this, R.string.back_button_press_for_exit, Toast.LENGTH_SHORT).show();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 2000);
        }
    }

    /**
     * Opens the address details dialog for the shown pick-up text only when the order holds a
     * temporary address; otherwise it asks the user to add an address.
     */
    private void getConfirmation(final Order order, final int index, final boolean isEdit) {


        if (order != null && order.getTemp() != null) {
            new AdressInfoDialog(this, this, textstart.getText().toString()).show();
        } else {
            Toasty.info(getBaseContext(), R.string.please_add_address, Toast.LENGTH_LONG).show();
        }

    }


    /**
     * Dialog callback: stores the building details, shows the dialog's title on the details button
     * and, when the dialog came from the next button, goes on with getButtonAction using index -1.
     */
    @Override
    public void setContata(String Title, String housing, String entrance, String room) {

        save_housing = housing;
        save_entrance = entrance;
        save_room = room;
        but_add_adress_info2.setText(Title);

        if (fin_unsinfo) {
            getButtonAction(Order.getInstance(), -1, false);
        }

    }

    /**
     * Set true by the next button and false by the details button, so only the first continues the
     * order after the dialog.
     */
    boolean fin_unsinfo = false;

    /**
     * Recolours the vector path named "a1" and draws the drawable into an ARGB_8888 bitmap of its
     * intrinsic size; setColor must be a string Color.parseColor accepts, such as "#RRGGBB".
     */
    public static Bitmap bitmapDescriptorFromVector_color(Context context, int vectorResId, String setColor) {
        VectorMasterDrawable vectorDrawable = new VectorMasterDrawable(context, vectorResId);
        vectorDrawable.getPathModelByName("a1").setFillColor(Color.parseColor(setColor));
        vectorDrawable.setBounds(0, 0, vectorDrawable.getIntrinsicWidth(), vectorDrawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(vectorDrawable.getIntrinsicWidth(), vectorDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        vectorDrawable.draw(canvas);
        return bitmap;
    }

    /**
     * Google map kept so the Yandex camera listener can mirror moves onto it.
     */
    GoogleMap Map;

    /**
     * Wires the Google map once it is ready, but returns before any wiring when neither location
     * permission is granted, leaving the location button and camera listener unset.
     */
    @Override
    public void onMapReady(final GoogleMap googleMap) {
        Map = googleMap;

        LocationServices.getFusedLocationProviderClient(MapAddressPickUp.this);

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        img_my_loc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ActivityCompat.checkSelfPermission(MapAddressPickUp.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(MapAddressPickUp.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                // getMyLocation is null before the location layer has a fix, and then the tap does
                // nothing.
                Location some = googleMap.getMyLocation();
                if (some != null) {
                    LatLng myPosition = new LatLng(some.getLatitude(), some.getLongitude());
                    CameraUpdate location = CameraUpdateFactory.newLatLngZoom(myPosition, 15);
                    googleMap.moveCamera(location);
                    // On Yandex the visible map is moved to the same point at zoom 15 as well.
                    if (Map_name.equals("YANDEX")) {
                        mapview.getMap().move(
                                new CameraPosition(new Point(myPosition.latitude, myPosition.longitude), 15.0f, 0.0f, 0.0f));
                    }
                }
            }
        });


        presenterMaps.doDetectPosition();


        Map.getUiSettings().setMyLocationButtonEnabled(true);


        // Any camera start marks the map as updated; for Google, moves not caused by developer
        // animation hide the address panel until the presenter shows it again.
        googleMap.setOnCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener() {
            @Override
            public void onCameraMoveStarted(int i) {
                TaxiService.getInstance().setUpdateMap(true);
                if (!Map_name.equals("YANDEX")) {
                    if (i != GoogleMap.OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION) {
                        adressLinearVisible(View.GONE);
                    }
                }
                is_restore = true;
            }
        });

        if (Map_name.equals("YANDEX")) {
            mapview_ya = findViewById(R.id.mapview);
        }

        Log.e(TAG, textstart.getText().toString());
        // An empty pick-up label means no address has been shown yet, so the first detection is
        // triggered here.
        if (textstart.getText().toString().length() == 0) {

            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(200);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                            // Recentres at the current target with zoom 15, then asks the
                            // presenter for the position and the address of that target.
                            LatLng target = googleMap.getCameraPosition().target;
                            CameraUpdate location = CameraUpdateFactory.newLatLngZoom(target, 15);
                            googleMap.moveCamera(location);
                            presenterMaps.doDetectPosition();
                            presenterMaps.detectAddress(target);

                        }
                    });
                }
            });
            t.start();


        }


    }


    /**
     * When a Yandex camera move finishes, the Google map is moved to the same target at zoom 15;
     * the map-updated flag is set only when the move came from gestures.
     */
    @Override
    public void onCameraPositionChanged(Map map, CameraPosition cameraPosition, CameraUpdateSource cameraUpdateSource, boolean finished) {
        if (Map_name.equals("YANDEX") && finished) {
            CameraUpdate location = CameraUpdateFactory.newLatLngZoom(new LatLng(cameraPosition.getTarget().getLatitude(), cameraPosition.getTarget().getLongitude()), 15);
            Map.moveCamera(location);
            if (cameraUpdateSource.name().equals("GESTURES"))
                TaxiService.getInstance().setUpdateMap(true);
        }
        // While any camera move is still running the address panel is hidden.
        if (!finished) {
            adressLinearVisible(View.GONE);
        }
    }


    /**
     * Shows or hides the address panel, location image, map watermark and, when no destination is
     * required, the next button; it posts to the UI thread so callbacks on other threads may call
     * it.
     */
    public void adressLinearVisible(final int visible) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                container.setVisibility(visible);
                img_my_loc.setVisibility(visible);

                if (!getCurrentSettings().isRequireEndAddress()) {
                    mAction.setVisibility(visible);

                }

                // Every call re-enables the next button, whether the panel is being shown or
                // hidden.
                mAction.setEnabled(true);
                mAction.setClickable(true);
                try {
                    // The watermark is found by the "GoogleWatermark" tag; when it is absent the
                    // lookup throws and the exception is ignored.
                    ViewGroup par = (ViewGroup) findViewById(R.id.map).findViewWithTag("GoogleWatermark").getParent();
                    if (par != null) {
                        par.setVisibility(visible);
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    long time_update = 0;


    /**
     * Loads the customer's frequent addresses; the first two entries fill Adress1 and Adress2 and
     * missing ones hide their buttons.
     */
    public void GetHistory() {
        GetFavHistory get = new GetFavHistory(this, TaxiService.getInstance().getId(), Customer.getInstance().getPhone(), Customer.getInstance().getCode(), Locale.getDefault().toString());


        get.getHis(new GetFavHistory.CustomCallback() {
            @Override
            public void onSucess(final String value) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Gson gson = new Gson();
                            GetTopAdress any = gson.fromJson(value, GetTopAdress.class);
                            if (any != null) {
                                if (any.getGetTopAddresses() != null) {
                                    for (int i = 0; i < any.getGetTopAddresses().size(); i++) {
                                        // Entries are appended without clearing, so a second call
                                        // adds to the earlier list.
                                        current_list.add(any.getGetTopAddresses().get(i));
                                    }
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // With an empty list both buttons and the drop-off
                                            // panel are hidden, and a required destination also
                                            // hides the next button and the second drop-off row.
                                            if (current_list.size() > 0) {
                                                Adress1.setText(current_list.get(0).getMain());
                                            } else {
                                                lin_drop_off.setVisibility(View.GONE);
                                                if (getCurrentSettings().isRequireEndAddress()) {
                                                    mAction.setVisibility(View.GONE);
                                                    LinearLayout second_lin = findViewById(R.id.lin_drop_off2);
                                                    second_lin.setVisibility(View.GONE);
                                                }
                                                Adress1.setVisibility(View.GONE);
                                                Adress2.setVisibility(View.GONE);

                                            }
                                            // A second entry fills Adress2 and, when a destination
                                            // is required, shows the drop-off panel.
                                            if (current_list.size() > 1) {

                                                if (getCurrentSettings().isRequireEndAddress()) {
                                                    lin_drop_off.setVisibility(View.VISIBLE);
                                                }
                                                Adress2.setText(current_list.get(1).getMain());
                                            } else {

                                                Adress2.setVisibility(View.GONE);
                                            }

                                        }
                                    });
                                } else {

                                    // With no list at all, the drop-off panel is hidden only when
                                    // no destination is required; the same rule holds in the null
                                    // and failure branches below.
                                    if (!getCurrentSettings().isRequireEndAddress()) {
                                        lin_drop_off.setVisibility(View.GONE);
                                    }
                                    Adress1.setVisibility(View.GONE);
                                    Adress2.setVisibility(View.GONE);
                                }
                            } else {
                                if (!getCurrentSettings().isRequireEndAddress()) {
                                    lin_drop_off.setVisibility(View.GONE);
                                }
                                Adress1.setVisibility(View.GONE);
                                Adress2.setVisibility(View.GONE);
                            }
                        } catch (Exception b) {
                        }


                    }
                });
            }

            @Override
            public void onFailure(String ErrorValue) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (!getCurrentSettings().isRequireEndAddress()) {
                            lin_drop_off.setVisibility(View.GONE);
                        }
                        Adress1.setVisibility(View.GONE);
                        Adress2.setVisibility(View.GONE);
                    }
                });

            }
        });


    }

    public void setSomePackageInfo() {
        if (PACKAGE_NAME.equals("taxi.recovery_truck_near_me")) {
            mAction.setText("Pick up the car here");
        }

        if (PACKAGE_NAME.equals("vaven.taxi")) {
            mAction.setText("Confirmar origen");
        }

        if (PACKAGE_NAME.equals("vaven.taxi")) {
            String taxiServiceInfo = String.format("%s: %s", getString(R.string.copyright_title), "<a href=\"https://partner-one.example/\">Partner One</a>");
            copyright.setText(Html.fromHtml(taxiServiceInfo));
        }

        if (PACKAGE_NAME.equals("alianza.taxi")) {
            String taxiServiceInfo = String.format("%s: %s", getString(R.string.copyright_title), "<a href=\"https://partner-two.example/\">Partner Two</a>");
            copyright.setText(Html.fromHtml(taxiServiceInfo));
        }

        if (PACKAGE_NAME.equals("taxi.atlanta")) {
            String taxiServiceInfo = String.format("%s: %s", getString(R.string.copyright_title), "<a href=\"https://partner-three.example/homepage.php\">Partner Three</a>");
            copyright.setText(Html.fromHtml(taxiServiceInfo));
        }

        if (PACKAGE_NAME.equals("taxi.nika")) {
            String taxiServiceInfo = String.format("%s: %s", getString(R.string.copyright_title), "<a href=\"http://partner-four.example/\">Partner Four</a>");
            copyright.setText(Html.fromHtml(taxiServiceInfo));
        }
        if (PACKAGE_NAME.equals("vaven.taxi")) {
            but_add_adress_info2.setVisibility(View.GONE);
        }

        if (PACKAGE_NAME.equals("taxi.pro1229")) {
            String taxiServiceInfo = String.format("%s: %s", getString(R.string.copyright_title), "<a>Partner Five</a>");
            copyright.setText(Html.fromHtml(taxiServiceInfo));
        }

        if (PACKAGE_NAME.equals("taxi.pro1229")) {
            String taxiServiceInfo = String.format("%s: %s", getString(R.string.copyright_title), "<a>Partner Five</a>");
            copyright.setText(Html.fromHtml(taxiServiceInfo));
        }
        if (PACKAGE_NAME.equals("taxi.ashgabad")) {
            String taxiServiceInfo = String.format("%s: %s", getString(R.string.copyright_title), "<a>Onlaýn taksi</a>");
            copyright.setText(Html.fromHtml(taxiServiceInfo));
        }
    }

    /**
     * Frequent addresses from GetHistory; Click_adress1 and Click_adress2 read indexes 0 and 1.
     */
    List<MapReverseGeocodeV2> current_list = new ArrayList<MapReverseGeocodeV2>();


    /**
     * Each click handler below acts only when the order has at least one road stop; this one marks
     * the coming autocomplete result as the destination.
     */
    @OnClick(R.id.search_lin)
    public void Clicksearch_lin() {
        if (Order.getInstance() != null) {
            if (Order.getInstance().getRoad().size() > 0) {
                TaxiService.getInstance().setAutoC_roads(1);
                setAddressByAutoComplete();
                TaxiService.getInstance().setCur_aucomp_text("");
            }
        }
    }


    /**
     * Marks the coming autocomplete result as the pick-up (AutoC_roads 0).
     */
    @OnClick(R.id.satrtlin)
    public void ClickSatrtlin() {
        if (Order.getInstance() != null) {
            if (Order.getInstance().getRoad().size() > 0) {
                TaxiService.getInstance().setAutoC_roads(0);
                setAddressByAutoComplete();
                TaxiService.getInstance().setCur_aucomp_text("");
            }
        }
    }

    @OnClick(R.id.btnAction)
    public void ClickBtnAction() {
        if (Order.getInstance() != null) {
            if (Order.getInstance().getRoad().size() > 0) {

                // With extra options visible the details dialog is shown first and setContata
                // continues afterwards; otherwise the order goes on at once.
                if (isExtraOptionsVisible()) {
                    fin_unsinfo = true;
                    getConfirmation(Order.getInstance(), 0, false);
                } else {
                    getButtonAction(Order.getInstance(), 0, false);
                }

            }
        }

    }

    /**
     * Asks the presenter to detect the current position again.
     */
    @OnClick(R.id.gpsButton)
    public void ClickGpsButton() {
        if (Order.getInstance() != null) {
            if (Order.getInstance().getRoad().size() > 0) {

                presenterMaps.doDetectPosition();

            }
        }
    }

    /**
     * Shows the service's about view in a cancelable dialog.
     */
    @OnClick(R.id.about)
    public void ClickAbout() {
        if (Order.getInstance() != null) {
            if (Order.getInstance().getRoad().size() > 0) {
                mDrawerLayout.closeDrawers();
                new AlertDialog.Builder(this)
                        .setTitle(R.string.about)
                        .setView(info.getAboutView(this))
                        .setCancelable(true)
                        .setPositiveButton(R.string.do_continue, null)
                        .create()
                        .show();
            }
        }
    }

    /**
     * Calls the service phones only after the phone-call permission is granted; a denial does
     * nothing.
     */
    @OnClick(R.id.operator)
    public void ClickOperator() {
        if (Order.getInstance() != null) {
            if (Order.getInstance().getRoad().size() > 0) {
                mDrawerLayout.closeDrawers();

                getQueryPermission(PERMISSION_PHONE_CALL)
                        .getCheckPermission(this, new PermissionApplication.OnPermissionListener() {
                            @Override
                            public void onPermissionGranted() {
                                new CustomViewHelper(MapAddressPickUp.this).getCallTo(info.getPhones());
                            }

                            @Override
                            public void onPermissionDenied(String[] permissionsDenied) {

                            }
                        });
            }
        }
    }


    /**
     * Opens the details dialog just to edit details; with fin_unsinfo false, confirming does not
     * continue the order.
     */
    @OnClick(R.id.but_add_adress_info2)
    public void ClickBut_add_adress_info2() {
        if (Order.getInstance() != null) {
            if (Order.getInstance().getRoad().size() > 0) {
                fin_unsinfo = false;
                getConfirmation(Order.getInstance(), 0, true);
            }
        }
    }

    /**
     * Bound by a literal id; on Yandex it moves the camera to the last passive-provider location
     * at zoom 15, and does nothing without permission or a known fix.
     */
    @OnClick(2131362278)
    public void ClickTextstart() {
        if (Order.getInstance() != null) {
            if (Order.getInstance().getRoad().size() > 0) {
                if (Map_name.equals("YANDEX")){
                    LocationManager mLocationManager = (LocationManager) this.getSystemService(LOCATION_SERVICE);
                    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                    Location origin = mLocationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
                    // No position known yet
                    if (origin == null) {
                        return;
                    }
                    LatLng myPosition = new LatLng(origin.getLatitude(), origin.getLongitude());
                    mapview.getMap().move(
                            new CameraPosition(new Point(myPosition.latitude, myPosition.longitude), 15.0f, 0.0f, 0.0f));
                }

            }
        }
    }

    /**
     * With a home favourite it becomes destination index 1 and the order goes to OrderActivity;
     * without one FavoritesActivity opens with "goto_edit_home" so the user can create it.
     */
    @OnClick(R.id.home)
    public void Clickhome_v() {
        if (Order.getInstance() != null) {
            if (Order.getInstance().getRoad().size() > 0) {

                if (finalIs_have_home) {

                    if (finalFav != null) {

                        AddressPush addressPush = new AddressPush();
                        addressPush.AddressFav_add(finalFav);


                        ArrayList<LatLng> route = Order.getInstance().get_route();
                        // Same append-or-replace rule as elsewhere: index 1 is added when only the
                        // pick-up exists and overwritten otherwise.
                        if (route.size() == 1) {
                            route.add(new LatLng(addressPush.getLatitude(), addressPush.getLongitude()));
                            Order.getInstance().setRoute(route);
                            Order.getInstance().getRoad().add(addressPush);
                        } else {
                            route.set(1, new LatLng(addressPush.getLatitude(), addressPush.getLongitude()));
                            Order.getInstance().setRoute(route);
                            Order.getInstance().getRoad().set(1, addressPush);
                        }

                        // The destination label comes from the favourite's main line only when the
                        // built stop has geocode data; the city label is hidden when blank.
                        if (Order.getInstance().getRoad(1).getAddressNew() != null) {
                            textfinish.setText(finalFav.getAddress().getMain());
                        }

                        TextView zipcode = findViewById(R.id.finish_city);

                        if (Order.getInstance().getRoad(1).getCity().trim().equals("")) {
                            zipcode.setVisibility(View.GONE);
                        } else {
                            zipcode.setVisibility(View.VISIBLE);
                            zipcode.setText(Order.getInstance().getRoad(1).getCity());
                        }
                        Intent intent = new Intent(this, OrderActivity.class);

                        Gson gson = new Gson();
                        intent.putExtra(
                                "SET_CURRENT_STATE_OF_ORDER", gson.toJson(Order.getInstance()));
                        startActivity(intent);
                        finish();
                    }
                } else {
                    Intent intent = new Intent(this, FavoritesActivity. class);
                    intent.putExtra("fromMapPick", "goto_edit_home");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }
        }
    }

    /**
     * Uses frequent address 0 as the destination; its button is hidden when the list is empty.
     */
    @OnClick(R.id.adress1)
    public void Click_adress1() {
        if (Order.getInstance() != null) {
            if (Order.getInstance().getRoad().size() > 0) {

                AddressPush addressPush = new AddressPush();
                addressPush.SetAddressNew_add(current_list.get(0));


                ArrayList<LatLng> route = Order.getInstance().get_route();
                if (route.size() == 1) {
                    route.add(new LatLng(addressPush.getLatitude(), addressPush.getLongitude()));
                    Order.getInstance().setRoute(route);
                    Order.getInstance().getRoad().add(addressPush);
                } else {
                    route.set(1, new LatLng(addressPush.getLatitude(), addressPush.getLongitude()));
                    Order.getInstance().setRoute(route);
                    Order.getInstance().getRoad().set(1, addressPush);
                }

                if (Order.getInstance().getRoad(1).getAddressNew() != null) {
                    textfinish.setText(current_list.get(0).getMain());
                }

                TextView zipcode = findViewById(R.id.finish_city);

                if (Order.getInstance().getRoad(1).getCity().trim().equals("")) {
                    zipcode.setVisibility(View.GONE);
                } else {
                    zipcode.setVisibility(View.VISIBLE);
                    zipcode.setText(Order.getInstance().getRoad(1).getCity());
                }
                Intent intent = new Intent(this, OrderActivity.class);

                Gson gson = new Gson();
                intent.putExtra(
                        "SET_CURRENT_STATE_OF_ORDER", gson.toJson(Order.getInstance()));
                startActivity(intent);
                finish();
            }
        }
    }

    /**
     * Same as Click_adress1 but with frequent address 1.
     */
    @OnClick(R.id.adress2)
    public void Click_adress2() {
        if (Order.getInstance() != null) {
            if (Order.getInstance().getRoad().size() > 0) {

                AddressPush addressPush = new AddressPush();
                addressPush.SetAddressNew_add(current_list.get(1));


                ArrayList<LatLng> route = Order.getInstance().get_route();
                if (route.size() == 1) {
                    route.add(new LatLng(addressPush.getLatitude(), addressPush.getLongitude()));
                    Order.getInstance().setRoute(route);
                    Order.getInstance().getRoad().add(addressPush);
                } else {
                    route.set(1, new LatLng(addressPush.getLatitude(), addressPush.getLongitude()));
                    Order.getInstance().setRoute(route);
                    Order.getInstance().getRoad().set(1, addressPush);
                }

                if (Order.getInstance().getRoad(1).getAddressNew() != null) {
                    textfinish.setText(current_list.get(1).getMain());
                }

                TextView zipcode = findViewById(R.id.finish_city);

                if (Order.getInstance().getRoad(1).getCity().trim().equals("")) {
                    zipcode.setVisibility(View.GONE);
                } else {
                    zipcode.setVisibility(View.VISIBLE);
                    zipcode.setText(Order.getInstance().getRoad(1).getCity());
                }
                Intent intent = new Intent(this, OrderActivity.class);

                Gson gson = new Gson();
                intent.putExtra(
                        "SET_CURRENT_STATE_OF_ORDER", gson.toJson(Order.getInstance()));
                startActivity(intent);
                finish();
            }
        }
    }


    /**
     * Work-favourite twin of Clickhome_v; without a work entry FavoritesActivity opens with
     * "goto_edit_work".
     */
    @OnClick(R.id.portfolio)
    public void Click_portfolio() {
        if (Order.getInstance() != null) {
            if (Order.getInstance().getRoad().size() > 0) {
                if (finalIs_have_work) {

                    AddressPush addressPush = new AddressPush();
                    addressPush.AddressFav_add(finalFav_work);


                    ArrayList<LatLng> route = Order.getInstance().get_route();
                    if (route.size() == 1) {
                        route.add(new LatLng(addressPush.getLatitude(), addressPush.getLongitude()));
                        Order.getInstance().setRoute(route);
                        Order.getInstance().getRoad().add(addressPush);
                    } else {
                        route.set(1, new LatLng(addressPush.getLatitude(), addressPush.getLongitude()));
                        Order.getInstance().setRoute(route);
                        Order.getInstance().getRoad().set(1, addressPush);
                    }

                    if (Order.getInstance().getRoad(1).getAddressNew() != null) {
                        textfinish.setText(finalFav_work.getAddress().getMain());
                    }

                    TextView zipcode = findViewById(R.id.finish_city);

                    if (Order.getInstance().getRoad(1).getCity().trim().equals("")) {
                        zipcode.setVisibility(View.GONE);
                    } else {
                        zipcode.setVisibility(View.VISIBLE);
                        zipcode.setText(Order.getInstance().getRoad(1).getCity());
                    }
                    Intent intent = new Intent(this, OrderActivity.class);

                    Gson gson = new Gson();
                    intent.putExtra(
                            "SET_CURRENT_STATE_OF_ORDER", gson.toJson(Order.getInstance()));
                    startActivity(intent);
                    finish();
                } else {
                    Intent intent = new Intent(this, FavoritesActivity. class);
                    intent.putExtra("fromMapPick", "goto_edit_work");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }

            }
        }

    }
}
