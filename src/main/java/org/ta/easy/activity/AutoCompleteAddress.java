/*
 * Lets the user pick the address for one stop of the current order, either from saved favorites
 * and history or from remote autocomplete suggestions. Queries shorter than three characters show
 * the local list built in onCreate and extended by GetHistory. Longer queries go to GetNewGeoCode,
 * and the suggestions are shown with an extra "find" row at the end. Picking a row either builds
 * an AddressPush from the row's geocode or first resolves it with GetNewDetailGeoCode.
 * setActionDone then writes the address into the Order singleton's road and route lists at the
 * index from TaxiService.getAutoC_roads() and returns it to the caller as JSON. A session token
 * kept in TaxiService is passed to both geocoding requests and is shared across openings of this
 * screen.
 */
package org.ta.easy.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.autofit.et.lib.AutoFitEditText;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.UUID;
import java.util.concurrent.ScheduledExecutorService;

import org.ta.easy.R;
import org.ta.easy.autocomplete.AutoCompleateAdapter;
import org.ta.easy.autocomplete.DetailGeoCode;
import org.ta.easy.autocomplete.ParserAC;
import org.ta.easy.autocomplete.iAutoComplete;
import org.ta.easy.fav_adapter.Favorites;
import org.ta.easy.fav_adapter.GetTopAdress;
import org.ta.easy.favaddclass.Coords;
import org.ta.easy.favaddclass.Geocode;
import org.ta.easy.instances.AddressPush;
import org.ta.easy.instances.Customer;
import org.ta.easy.instances.Order;
import org.ta.easy.instances.TaxiService;
import org.ta.easy.queries.api.GetFavHistory;
import org.ta.easy.queries.api.GetNewDetailGeoCode;
import org.ta.easy.queries.api.GetNewGeoCode;
import org.ta.easy.queries.newgeo.MapReverseGeocodeV2;
import org.ta.easy.queries.newgeo.NewGeocode;
import org.ta.easy.view.recycler.RecyclerAutocompleteAdapter;

/**
 * Implements the presenter-facing view callbacks: fillNearestPlaces, clearList, showLoader and
 * setActionDone. The address picking in the shown code runs mostly through getGeoCode and its
 * click handlers.
 */
public class AutoCompleteAddress extends BaseActivity implements iAutoComplete.ActivityView {

    /**
     * Extra key under which setActionDone returns the chosen AddressPush, serialized with Gson.
     */
    public static final String BUNDLE_RESULT = "AutoCompleteAddressResult";

    /**
     * Extra key set when the choose-on-map row is tapped; it carries a fixed marker string instead
     * of an address.
     */
    public static final String GOTOEDIT = "EDIT";
    /**
     * Extra key holding the trimmed query text when the user taps the trailing "find" row of the
     * suggestion list.
     */
    public static final String BUNDLE_ADD_NEW = "AddNewAddressResult";
    public static final String PUSH = "pushAdress";

    public static final int REQUEST_CODE_OK = 777;


    /**
     * Favorites JSON read from TaxiService in onCreate and parsed with Gson into Favorites.
     */
    String json_favor;

    public static final String BUNDLE_KEY_ADDRESS_ITEM = "AutoCompleteAddressItem";

    /*запрос требует от нас постоянно отправлять sessionToken, чтобы "понимать" с какой сессией работаем*/
    private String sessiontoken;

    public static final String BUNDLE_KEY_TEMP_ORDER = "CurrentTempSelectedAddress";
    private iAutoComplete.Presenter autoComplete;

    /**
     * Receives the points list in fillList; clearList notifies it after list is emptied.
     */
    private RecyclerAutocompleteAdapter mAdapter;
    private ProgressBar progressbar;
    /**
     * list collects everything passed to fillNearestPlaces; points is the list handed to mAdapter,
     * cleared and refilled from list on each fillList, so the adapter always keeps the same
     * instance.
     */
    private final List<AddressPush> list = new ArrayList<>();
    private final List<AddressPush> points = new ArrayList<>();

    private LatLng mCurrentPosition;
    /**
     * Cancelled and set back to null in onStop whenever it is set.
     */
    private Timer timer;
    private int item;
    private boolean allowSearch = true;
    private int countAllowSearch = 0;

    /**
     * Bound by ButterKnife in onCreate. Every text change, typed or set in code, runs getGeoCode
     * through the TextWatcher.
     */
    @BindView(R.id.autoCompleteTextView1)
    AutoFitEditText mSearchText;
    /**
     * Hidden at start. It becomes visible only after a street-type suggestion is picked; tapping
     * it then submits adres_CLICK with the typed text.
     */
    @BindView(R.id.ready)
    Button ready;

    /**
     * Last address built from a suggestion click. The ready button submits this object, so it must
     * be set before that button does anything.
     */
    AddressPush adres_CLICK;
    ScheduledExecutorService startLocatorExecut;

    /**
     * Read from the "edit_item" intent extra in onCreate.
     */
    String fav_element;

    /**
     * Converts sp to pixels with the display metrics; the int cast drops the fraction. For
     * example, with a scaled density of 2.0, 18 sp becomes 36 px.
     */
    public static int spToPx(float sp, Context context) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }


    /**
     * adder is cleared at the start of every getGeoCode call.
     */
    List<MapReverseGeocodeV2> adder = new ArrayList<>();
    /**
     * Rows shown for short queries, in this order: home favorites, work favorites, other
     * favorites, then history rows appended when GetHistory answers.
     */
    List<MapReverseGeocodeV2> current_list = new ArrayList<>();

    /**
     * Builds current_list from favorites, shows it and starts the history request, and sets up the
     * session token. It then prefills the field with the edited stop's current address. The
     * TextWatcher is attached last, so the prefill setText does not trigger a query through it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getPreferences(Context.MODE_PRIVATE);
        setContentView(R.layout.activity_auto_complite_address2_new);

        ButterKnife.bind(this);

        // Minimum size for the auto-fitting text is 18 sp, converted to pixels.
        mSearchText.setMinTextSize(spToPx(18, this));

        set_buttons(ready, TaxiService.getInstance().getBrandColor());
        // Kept hidden until a street suggestion is picked.
        ready.setVisibility(View.GONE);


        ready.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null adres_CLICK means no suggestion was picked yet, and the tap does nothing.
                // Otherwise the typed text, such as a street plus a house number, replaces both
                // the place name and the main text.
                if(adres_CLICK != null) {
                    adres_CLICK.set_PlaceName(mSearchText.getText().toString());
                    adres_CLICK.getAddressNew().getMapReverseGeocodeV2().setMain(mSearchText.getText().toString());
                    // The street's coordinates are replaced with 0.0, 0.0, so setActionDone stores
                    // LatLng(0, 0) in the route for this stop.
                    adres_CLICK.setLongitude(0.0);
                    adres_CLICK.setLatitude(0.0);

                    setActionDone(adres_CLICK);
                }
            }
        });


        json_favor = TaxiService.getInstance().getJson_favorite();
        // Gson returns null for null or empty input, which the check below covers.
        Favorites favorites = new Gson().fromJson(json_favor, Favorites.class);


        // First pass collects only "home" entries, so they head the list.
        if (favorites != null) {
            try {
                if (favorites.getGetFavoriteAddresses() != null) {
                    for (int i = 0; i < favorites.getGetFavoriteAddresses().size(); i++) {
                        // A null type, address, geocode or coords throws here. The empty catch
                        // then ends this pass, and the entries after it in this pass are dropped.
                        if (favorites.getGetFavoriteAddresses().get(i).getType().equals("home")) {
                            // Each favorite is copied field by field into a new
                            // MapReverseGeocodeV2, and the geocode type is taken from the
                            // favorite's type.
                            MapReverseGeocodeV2 s = new MapReverseGeocodeV2();

                            Geocode geo = new Geocode();
                            geo.setPrecision(favorites.getGetFavoriteAddresses().get(i).getAddress().getGeocode().getPrecision());
                            geo.setEntrance(favorites.getGetFavoriteAddresses().get(i).getAddress().getGeocode().getEntrance());
                            geo.setHome(favorites.getGetFavoriteAddresses().get(i).getAddress().getGeocode().getHome());
                            geo.setStreet(favorites.getGetFavoriteAddresses().get(i).getAddress().getGeocode().getStreet());
                            geo.setCity(favorites.getGetFavoriteAddresses().get(i).getAddress().getGeocode().getCity());
                            geo.setType(favorites.getGetFavoriteAddresses().get(i).getType());
                            geo.setIdPlacemark(favorites.getGetFavoriteAddresses().get(i).getAddress().getGeocode().getIdPlacemark());
                            geo.setPlaceName(favorites.getGetFavoriteAddresses().get(i).getAddress().getGeocode().getPlaceName());

                            Coords cc = new Coords();
                            cc.setLat(favorites.getGetFavoriteAddresses().get(i).getAddress().getGeocode().getCoords().getLat());
                            cc.setLng(favorites.getGetFavoriteAddresses().get(i).getAddress().getGeocode().getCoords().getLng());
                            geo.setCoords(cc);

                            s.setGeocode(geo);
                            s.setMain(favorites.getGetFavoriteAddresses().get(i).getAddress().getMain());
                            s.setSecondary(favorites.getGetFavoriteAddresses().get(i).getAddress().getSecondary());

                            current_list.add(s);
                        }
                    }
                }
            } catch (Exception e) {

            }
        }


        // Second pass adds "work" entries after the home ones. This block has no null check on
        // favorites, so a null favorites throws here and the catch leaves the list unchanged.
        try {
            if (favorites.getGetFavoriteAddresses() != null) {
                for (int i = 0; i < favorites.getGetFavoriteAddresses().size(); i++) {
                    if (favorites.getGetFavoriteAddresses().get(i).getType().equals("work")) {
                        MapReverseGeocodeV2 s = new MapReverseGeocodeV2();

                        Geocode geo = new Geocode();
                        geo.setPrecision(favorites.getGetFavoriteAddresses().get(i).getAddress().getGeocode().getPrecision());
                        geo.setEntrance(favorites.getGetFavoriteAddresses().get(i).getAddress().getGeocode().getEntrance());
                        geo.setHome(favorites.getGetFavoriteAddresses().get(i).getAddress().getGeocode().getHome());
                        geo.setStreet(favorites.getGetFavoriteAddresses().get(i).getAddress().getGeocode().getStreet());
                        geo.setCity(favorites.getGetFavoriteAddresses().get(i).getAddress().getGeocode().getCity());
                        geo.setType(favorites.getGetFavoriteAddresses().get(i).getType());
                        geo.setIdPlacemark(favorites.getGetFavoriteAddresses().get(i).getAddress().getGeocode().getIdPlacemark());
                        geo.setPlaceName(favorites.getGetFavoriteAddresses().get(i).getAddress().getGeocode().getPlaceName());

                        Coords cc = new Coords();
                        cc.setLat(favorites.getGetFavoriteAddresses().get(i).getAddress().getGeocode().getCoords().getLat());
                        cc.setLng(favorites.getGetFavoriteAddresses().get(i).getAddress().getGeocode().getCoords().getLng());
                        geo.setCoords(cc);
                        s.setGeocode(geo);
                        s.setMain(favorites.getGetFavoriteAddresses().get(i).getAddress().getMain());
                        s.setSecondary(favorites.getGetFavoriteAddresses().get(i).getAddress().getSecondary());


                        current_list.add(s);
                    }
                }
            }
        } catch (Exception ee) {


        }


        // Third pass adds every entry whose type is neither "work" nor "home", keeping their
        // original order.
        try {
            if (favorites.getGetFavoriteAddresses() != null) {
                for (int i = 0; i < favorites.getGetFavoriteAddresses().size(); i++) {
                    if (!favorites.getGetFavoriteAddresses().get(i).getType().equals("work") && !favorites.getGetFavoriteAddresses().get(i).getType().equals("home")) {
                        MapReverseGeocodeV2 s = new MapReverseGeocodeV2();

                        Geocode geo = new Geocode();
                        geo.setPrecision(favorites.getGetFavoriteAddresses().get(i).getAddress().getGeocode().getPrecision());
                        geo.setEntrance(favorites.getGetFavoriteAddresses().get(i).getAddress().getGeocode().getEntrance());
                        geo.setHome(favorites.getGetFavoriteAddresses().get(i).getAddress().getGeocode().getHome());
                        geo.setStreet(favorites.getGetFavoriteAddresses().get(i).getAddress().getGeocode().getStreet());
                        geo.setCity(favorites.getGetFavoriteAddresses().get(i).getAddress().getGeocode().getCity());
                        geo.setType(favorites.getGetFavoriteAddresses().get(i).getType());
                        geo.setIdPlacemark(favorites.getGetFavoriteAddresses().get(i).getAddress().getGeocode().getIdPlacemark());
                        geo.setPlaceName(favorites.getGetFavoriteAddresses().get(i).getAddress().getGeocode().getPlaceName());

                        Coords cc = new Coords();
                        cc.setLat(favorites.getGetFavoriteAddresses().get(i).getAddress().getGeocode().getCoords().getLat());
                        cc.setLng(favorites.getGetFavoriteAddresses().get(i).getAddress().getGeocode().getCoords().getLng());
                        geo.setCoords(cc);
                        s.setGeocode(geo);
                        s.setMain(favorites.getGetFavoriteAddresses().get(i).getAddress().getMain());
                        s.setSecondary(favorites.getGetFavoriteAddresses().get(i).getAddress().getSecondary());

                        current_list.add(s);
                    }
                }
            }
        } catch (Exception e) {

        }
        // An empty query takes the short-query branch of getGeoCode and shows the favorites at
        // once. GetHistory calls getGeoCode("") again once history rows arrive.
        getGeoCode("");
        GetHistory();


        // The app's package name, compared below to pick Spanish texts for one specific package.
        String partnerId = getApplicationContext().getPackageName();

        // Choosing on the map finishes with RESULT_OK and the GOTOEDIT extra and leaves the Order
        // untouched.
        LinearLayout fr = findViewById(R.id.chose_in_map);
        fr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(RESULT_OK, new Intent().putExtra(GOTOEDIT, "111"));
                finish();

            }
        });


        // The token stored in TaxiService is reused if present. Otherwise a random UUID with its
        // dashes removed (32 hex characters) is created and stored, so later openings share it.
        if (TaxiService.getInstance().getGeouuid() == null) {
            sessiontoken = UUID.randomUUID().toString().replace("-", "");
            TaxiService.getInstance().setGeouuid(sessiontoken);
        } else
            sessiontoken = TaxiService.getInstance().getGeouuid();


        // Clearing the field runs the watcher with empty text, which hides the ready button and
        // shows the favorites list again.
        ImageView el = findViewById(R.id.clera_text);
        el.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSearchText.setText("");
            }
        });

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        Toolbar toolbar = findViewById(R.id.toolbar);
        // Fixed light background colour and a close icon for the toolbar.
        toolbar.setBackgroundColor(Color.parseColor("#F9F9F9"));
        toolbar.setNavigationIcon(R.drawable.ic_close_vector);

        fav_element = getIntent().getStringExtra("edit_item");
        TextView t = findViewById(R.id.textView4);
        // For this package name, the map label and the empty-list message get fixed Spanish texts.
        if (partnerId.equals("vaven.taxi")) {
            t.setText("Elegir en el mapa");
            TextView v = findViewById(R.id.message);
            v.setText("Lo siento, está vacío");
        }

        // getAutoC_roads is the index of the stop being edited in the Order's road list. Index 0
        // is the pickup, so the hint asks for a start address; any other index asks for a
        // destination.
        if (TaxiService.getInstance().getAutoC_roads() == 0) {
            mSearchText.setHint(getString(R.string.where_start_adres));
            if (partnerId.equals("vaven.taxi"))
                mSearchText.setHint("¿Dónde te recogemos?");
            AddressPush AutoAddres = Order.getInstance().getRoad(0);
            String start_address = "";
            // The field starts empty unless the stop already has a new-format address with
            // reverse-geocode data; in that case its main text is used.
            if (AutoAddres.getAddressNew() != null)
                if (AutoAddres.getAddressNew().getMapReverseGeocodeV2() != null)
                    start_address = AutoAddres.getAddressNew().getMapReverseGeocodeV2().getMain();
            ImageView ii = findViewById(R.id.imageView16);
            ii.setImageResource(R.drawable.ic_start_vector);

            mSearchText.setText(start_address);
            // Puts the cursor after the prefilled text so typing continues at the end.
            if (start_address.length() > 0)
                mSearchText.setSelection(start_address.length());


        } else {

            AddressPush AutoAddres = Order.getInstance().getRoad(TaxiService.getInstance().getAutoC_roads());

            mSearchText.setHint(getString(R.string.where_stop_adres));
            if (partnerId.equals("vaven.taxi"))
                mSearchText.setHint("¿A dónde quieres ir?");
            String start_address = "";
            if (AutoAddres.getAddressNew() != null)
                if (AutoAddres.getAddressNew().getMapReverseGeocodeV2() != null)
                    start_address = AutoAddres.getAddressNew().getMapReverseGeocodeV2().getMain();
            ImageView ii = findViewById(R.id.imageView16);
            // Both branches set the same icon; only the hint and the stop index differ.
            ii.setImageResource(R.drawable.ic_start_vector);
            mSearchText.setText(start_address);

            if (start_address.length() > 0)
                mSearchText.setSelection(start_address.length());


        }


        // Only afterTextChanged does any work; the other two callbacks are empty.
        mSearchText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                // edits is false only right after a street is picked and its text is set in code.
                // That one change leaves the ready button visible. The flag is then reset, so any
                // later edit hides the button again. Every change, including the code-set one,
                // queries again with the new text.
                if (edits)
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ready.setVisibility(View.GONE);
                        }
                    });
                edits = true;
                getGeoCode(editable.toString());

            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    /**
     * Appends to list instead of replacing it, so repeated calls build up until clearList, then
     * pushes the total to the adapter.
     */
    @Override
    public void fillNearestPlaces(List<AddressPush> place) {
        list.addAll(place);
        fillList(list);
    }

    /**
     * Empties list and notifies the adapter; the points list held by the adapter is only replaced
     * on the next fillList.
     */
    @Override
    public void clearList() {
        list.clear();
        mAdapter.notifyDataSetChanged();
    }

    private void fillList(List<AddressPush> list) {
        points.clear();
        points.addAll(list);

        mAdapter.setDataChanged(points);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Toggles the progressbar field, which is separate from the local ProgressBar that getGeoCode
     * looks up by id.
     */
    @Override
    public void showLoader(boolean show) {
        progressbar.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Stores the pick at index i = getAutoC_roads. If i is past the last road index, the LatLng is
     * appended to the route and the item to the road list; otherwise both are replaced at i.
     * Example: with a road size of 2, i = 2 appends a third stop, and i = 1 replaces the second.
     * With size 2 and i = 5, the item is appended at position 2, not at 5.
     */
    @Override
    public void setActionDone(AddressPush item) {


        ArrayList<LatLng> route = Order.getInstance().get_route();

        if (TaxiService.getInstance().getAutoC_roads() > Order.getInstance().getRoad().size() - 1) {
            route.add(new LatLng(item.getLatitude(), item.getLongitude()));
            Order.getInstance().setRoute(route);
            Order.getInstance().getRoad().add(item);
        } else {
            route.set(TaxiService.getInstance().getAutoC_roads(), new LatLng(item.getLatitude(), item.getLongitude()));
            Order.getInstance().setRoute(route);
            Order.getInstance().getRoad().set(TaxiService.getInstance().getAutoC_roads(), item);
        }

        if (item != null) {

            Gson gson = new Gson();
            // The caller receives the item as Gson JSON under BUNDLE_RESULT, and the screen
            // closes.
            setResult(RESULT_OK, new Intent().putExtra(BUNDLE_RESULT, gson.toJson(item)));
            finish();

        }

    }


    /**
     * Stops any running timer when the screen is no longer visible and drops the reference.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (timer != null) {
            timer.cancel();
        }
        timer = null;
    }

    /**
     * Shared between the TextWatcher and the street branches of the click handlers; see
     * afterTextChanged.
     */
    boolean edits = true;


    /**
     * Trims the query and chooses between remote suggestions (three or more characters) and the
     * local favorites and history list. Each call builds a new adapter and layout manager for the
     * same RecyclerView and installs click handlers that finish the screen or wait for a house
     * number.
     */
    public void getGeoCode(String query) {


        final String finalText = query.trim();
        adder.clear();

        final ProgressBar progressBar = findViewById(R.id.progressbar);


        // The length is counted after trimming. For example, "ab" or "  ab  " shows favorites,
        // while "abc" sends a request.
        if (finalText.length() > 2) {
            progressBar.setVisibility(View.VISIBLE);

            // Sends the service id, the customer phone and code, the query, the session token and
            // the default locale string, for example "en_US".
            GetNewGeoCode getNewGeoCode = new GetNewGeoCode(AutoCompleteAddress.this, TaxiService.getInstance().getId(), Customer.getInstance().getPhone(), Customer.getInstance().getCode(), finalText, sessiontoken, Locale.getDefault().toString());
            getNewGeoCode.getAutCompl(new GetNewGeoCode.CustomCallback() {
                @Override
                public void onSucess(final String finalValue) {
                    // The callback may not run on the main thread, so all view work is posted to
                    // the UI thread.
                    AutoCompleteAddress.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.GONE);
                            if (!finalText.equals(mSearchText.getText().toString().trim())) return; // an answer to an older text
                            ParserAC parser = new Gson().fromJson(finalValue, ParserAC.class);
                            // A raw List: its elements are cast to MapReverseGeocodeV2 in the
                            // click handler.
                            final List liste = parser.getMapAutocomplete();

                            // Builds a synthetic row of type "finder" with precision -1, empty
                            // fields and 0,0 coordinates. Its main text is the "no options" string
                            // and its secondary text is "find" plus the query.
                            MapReverseGeocodeV2 s = new MapReverseGeocodeV2();

                            Geocode geo = new Geocode();
                            geo.setPrecision(-1);

                            geo.setEntrance("");
                            geo.setHome("");
                            geo.setStreet("");
                            geo.setCity("");
                            geo.setType("finder");
                            geo.setIdPlacemark("");
                            geo.setPlaceName("");
                            Coords cc = new Coords();
                            cc.setLat(0.0);
                            cc.setLng(0.0);
                            geo.setCoords(cc);
                            s.setGeocode(geo);
                            s.setMain(getString(R.string.nooptions));
                            s.setSecondary(getString(R.string.find) + finalText);
                            // Added last, so the click handler can recognize it by position alone.
                            liste.add(s);


                            AutoCompleateAdapter customAdapter = new AutoCompleateAdapter(AutoCompleteAddress.this, liste);
                            final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(AutoCompleteAddress.this);
                            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                            RecyclerView listView = findViewById(R.id.list);
                            listView.setLayoutManager(linearLayoutManager);
                            customAdapter.notifyDataSetChanged();
                            customAdapter.setOnItemClickListener(new AutoCompleateAdapter.OnItemClickListener() {
                                @Override
                                public void onItemClick(final MapReverseGeocodeV2 autocomplete, final int position) {

                                    // последний пункт списка — введённый текст возвращается как новый адрес
                                    if(position+1 == liste.size()){
                                        // For example, with four suggestions plus the finder row,
                                        // liste has 5 entries, and tapping position 4 returns the
                                        // raw query instead of an address.
                                        setResult(RESULT_OK, new Intent().putExtra(BUNDLE_ADD_NEW, finalText));
                                        finish();

                                    }else {


                                        // A suggestion without a geocode has only a place id, so
                                        // its details are fetched first. A suggestion with a
                                        // geocode is used directly in the else branch.
                                        if (autocomplete.getGeocode() == null) {

                                            progressBar.setVisibility(View.VISIBLE);

                                            GetNewDetailGeoCode getNewDetailGeoCode = new GetNewDetailGeoCode(AutoCompleteAddress.this, TaxiService.getInstance().getId(), Customer.getInstance().getPhone(), Customer.getInstance().getCode(), autocomplete.getPlaceId(), sessiontoken, Locale.getDefault().toString());
                                            getNewDetailGeoCode.getAutDetailCompl(new GetNewDetailGeoCode.CustomCallback() {
                                                @Override
                                                public void onSucess(String value) {
                                                    // After each successful detail lookup a new token is
                                                    // created and stored, so the next autocomplete
                                                    // starts a new session. This runs on the callback's
                                                    // thread before anything is posted to the UI.
                                                    sessiontoken = UUID.randomUUID().toString().replace("-", "");
                                                    TaxiService.getInstance().setGeouuid(sessiontoken);
                                                    AutoCompleteAddress.this.runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            progressBar.setVisibility(View.GONE);
                                                        }
                                                    });
                                                    // The response is parsed and the AddressPush is
                                                    // built on the callback's thread. Only the final
                                                    // decision is posted to the UI thread.
                                                    DetailGeoCode det = new Gson().fromJson(value, DetailGeoCode.class);

                                                    final AddressPush adres_detail = new AddressPush();

                                                    adres_detail.setCity(det.getMapAutocompleteDecode().getCity());
                                                    adres_detail.setStreet(det.getMapAutocompleteDecode().getStreet());
                                                    adres_detail.setHouse(det.getMapAutocompleteDecode().getHome());

                                                    adres_detail.setLatitude(det.getMapAutocompleteDecode().getCoords().getLat());
                                                    adres_detail.setLongitude(det.getMapAutocompleteDecode().getCoords().getLng());
                                                    adres_detail.set_PlaceName(det.getMapAutocompleteDecode().getPlaceName());


                                                    final NewGeocode ss = new NewGeocode();
                                                    ss.setApi(String.valueOf(TaxiService.getInstance().getApi()));

                                                    // The clicked suggestion row itself becomes the
                                                    // address's reverse-geocode data, so the returned
                                                    // main text is the suggestion's main text.
                                                    ss.setMapReverseGeocodeV2((MapReverseGeocodeV2) liste.get(position));
                                                    adres_detail.setAddressNew(ss);
                                                    // Kept so the ready button can submit this address
                                                    // after the user adds a house number.
                                                    adres_CLICK = adres_detail;

                                                    AutoCompleteAddress.this.runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            // A street result keeps the screen open for a house
                                                            // number. Any other type returns the address at
                                                            // once.
                                                            if (det.getMapAutocompleteDecode() == null) {
                                                                ready.setVisibility(View.GONE);
                                                                setActionDone(adres_detail);

                                                            } else if (det.getMapAutocompleteDecode().getType().equals("street")) {
                                                                // для улицы ждём ввода дома и показываем кнопку «Готово»
                                                                ready.setVisibility(View.VISIBLE);
                                                                edits = false;
                                                                // Puts the street's main text plus a trailing space
                                                                // in the field with the cursor at the end. With
                                                                // edits set to false, the watcher call this triggers
                                                                // keeps the ready button visible.
                                                                mSearchText.setText(adres_detail.getAddressNew().getMapReverseGeocodeV2().getMain() + " ");
                                                                mSearchText.setSelection(mSearchText.getText().toString().length());
                                                            } else {
                                                                ready.setVisibility(View.GONE);
                                                                setActionDone(adres_detail);
                                                            }
                                                        }
                                                    });


                                                }

                                                // A failed detail lookup is ignored, and the list
                                                // stays as it is.
                                                @Override
                                                public void onFailure(String ErrorValue) {

                                                }
                                            });
                                        } else {

                                            // The row already has a geocode, so the address is
                                            // built from it with no network call.
                                            AddressPush datas = new AddressPush();
                                            datas.setCity(((MapReverseGeocodeV2) liste.get(position)).getGeocode().getCity());
                                            datas.setStreet(((MapReverseGeocodeV2) liste.get(position)).getGeocode().getStreet());
                                            datas.setHouse(((MapReverseGeocodeV2) liste.get(position)).getGeocode().getHome());

                                            datas.setLatitude(((MapReverseGeocodeV2) liste.get(position)).getGeocode().getCoords().getLat());
                                            datas.setLongitude(((MapReverseGeocodeV2) liste.get(position)).getGeocode().getCoords().getLng());
                                            datas.set_PlaceName(((MapReverseGeocodeV2) liste.get(position)).getGeocode().getPlaceName());

                                            final NewGeocode ss = new NewGeocode();
                                            ss.setApi(String.valueOf(TaxiService.getInstance().getApi()));

                                            ss.setMapReverseGeocodeV2((MapReverseGeocodeV2) liste.get(position));
                                            datas.setAddressNew(ss);

                                            adres_CLICK = datas;

                                            final AddressPush finalDatas = datas;
                                            AutoCompleteAddress.this.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (((MapReverseGeocodeV2) liste.get(position)).getGeocode() == null) {
                                                        ready.setVisibility(View.GONE);
                                                        setActionDone(finalDatas);

                                                    } else if (((MapReverseGeocodeV2) liste.get(position)).getGeocode().getType().equals("street")) {
                                                        // Same street handling as the detail path: show
                                                        // ready, set the text for a house number, keep the
                                                        // screen open.
                                                        ready.setVisibility(View.VISIBLE);
                                                        edits = false;
                                                        mSearchText.setText(finalDatas.getAddressNew().getMapReverseGeocodeV2().getMain() + " ");
                                                        mSearchText.setSelection(mSearchText.getText().toString().length());
                                                    } else {
                                                        // Non-street rows, including saved types, are
                                                        // returned immediately.
                                                        ready.setVisibility(View.GONE);
                                                        setActionDone(finalDatas);
                                                    }
                                                }
                                            });

                                        }
                                    }
                                }
                            });


                            listView.setAdapter(customAdapter);

                            listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                                @Override
                                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                                    super.onScrollStateChanged(recyclerView, newState);
                                    hideKeyboard(AutoCompleteAddress.this);
                                }
                            });
                        }
                    });
                }

                @Override
                public void onFailure(String ErrorValue) {
                    // On failure the spinner is hidden and the previous list stays on screen.
                    AutoCompleteAddress.this.runOnUiThread(() -> progressBar.setVisibility(View.GONE));
                }
            });

        }else{
            // The short-query branch shows current_list. It has no finder row and no street
            // handling, so every pick ends in setActionDone.
            AutoCompleateAdapter customAdapter = new AutoCompleateAdapter(AutoCompleteAddress.this, current_list);
            final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(AutoCompleteAddress.this);
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            RecyclerView listView = findViewById(R.id.list);
            listView.setLayoutManager(linearLayoutManager);
            customAdapter.notifyDataSetChanged();

            customAdapter.setOnItemClickListener(new AutoCompleateAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(final MapReverseGeocodeV2 autocomplete, final int position) {


                    if (autocomplete.getGeocode() == null) {

                        progressBar.setVisibility(View.VISIBLE);

                        GetNewDetailGeoCode getNewDetailGeoCode = new GetNewDetailGeoCode(AutoCompleteAddress.this, TaxiService.getInstance().getId(), Customer.getInstance().getPhone(), Customer.getInstance().getCode(), autocomplete.getPlaceId(), sessiontoken, Locale.getDefault().toString());
                        getNewDetailGeoCode.getAutDetailCompl(new GetNewDetailGeoCode.CustomCallback() {
                            @Override
                            public void onSucess(String value) {


                                // Only the spinner change is posted to the UI thread. Parsing and
                                // setActionDone below run on the callback's thread, and this path
                                // does not renew the session token.
                                AutoCompleteAddress.this.runOnUiThread(() -> progressBar.setVisibility(View.GONE));


                                DetailGeoCode det = new Gson().fromJson(value, DetailGeoCode.class);
                                final AddressPush adres_detail = new AddressPush();

                                adres_detail.setCity(det.getMapAutocompleteDecode().getCity());
                                adres_detail.setStreet(det.getMapAutocompleteDecode().getStreet());
                                adres_detail.setHouse(det.getMapAutocompleteDecode().getHome());

                                adres_detail.setLatitude(det.getMapAutocompleteDecode().getCoords().getLat());
                                adres_detail.setLongitude(det.getMapAutocompleteDecode().getCoords().getLng());
                                adres_detail.set_PlaceName(det.getMapAutocompleteDecode().getPlaceName());

                                final NewGeocode ss = new NewGeocode();
                                ss.setApi(String.valueOf(TaxiService.getInstance().getApi()));

                                // position indexes current_list, the same list the adapter was
                                // built from.
                                ss.setMapReverseGeocodeV2(current_list.get(position));
                                adres_detail.setAddressNew(ss);

                                setActionDone(adres_detail);

                            }

                            @Override
                            public void onFailure(String ErrorValue) {

                            }
                        });
                    } else {

                        // A saved row with a geocode is returned directly from its stored fields.
                        AddressPush datas = new AddressPush();
                        datas.setCity(current_list.get(position).getGeocode().getCity());
                        datas.setStreet(current_list.get(position).getGeocode().getStreet());
                        datas.setHouse(current_list.get(position).getGeocode().getHome());

                        datas.setLatitude(current_list.get(position).getGeocode().getCoords().getLat());
                        datas.setLongitude(current_list.get(position).getGeocode().getCoords().getLng());
                        datas.set_PlaceName(current_list.get(position).getGeocode().getPlaceName());

                        final NewGeocode ss = new NewGeocode();
                        ss.setApi(String.valueOf(TaxiService.getInstance().getApi()));

                        ss.setMapReverseGeocodeV2(current_list.get(position));
                        datas.setAddressNew(ss);
                        setActionDone(datas);
                    }


                }
            });
            listView.setAdapter(customAdapter);

            // Any scroll state change hides the soft keyboard.
            listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    hideKeyboard(AutoCompleteAddress.this);
                }
            });
        }
    }


    /**
     * Needs an Activity context. Any other context throws ClassCastException, which is caught and
     * printed. The keyboard is hidden only when some view has focus.
     */
    public static void hideKeyboard(Context context) {
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
            View v = ((Activity) context).getCurrentFocus();
            if (v != null)
                inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {


        super.onBackPressed();
    }


    /**
     * Loads the customer's top addresses with the same service id, phone, code and locale as the
     * other requests. On the UI thread, it marks each row's geocode type as "history" and appends
     * it after the favorites, then calls getGeoCode("") to redraw.
     */
    public void GetHistory() {
        String phoneNumber = Customer.getInstance().getPhone();
        String apitoken = Customer.getInstance().getCode();
        int idTaxi = TaxiService.getInstance().getId();

        GetFavHistory getFavHistory = new GetFavHistory(AutoCompleteAddress.this, idTaxi, phoneNumber, apitoken, Locale.getDefault().toString());
        getFavHistory.getHis(new GetFavHistory.CustomCallback() {
            @Override
            public void onSucess(final String value) {
                AutoCompleteAddress.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            GetTopAdress favorites = new Gson().fromJson(value, GetTopAdress.class);
                            if (favorites != null) {
                                if (favorites.getGetTopAddresses() != null) {

                                    for (int i = 0; i < favorites.getGetTopAddresses().size(); i++) {
                                        // A row without a geocode throws here. Rows added before
                                        // it stay in the list, but the redraw below is skipped.
                                        favorites.getGetTopAddresses().get(i).getGeocode().setType("history");
                                        current_list.add(favorites.getGetTopAddresses().get(i));
                                    }
                                }
                            }
                            getGeoCode("");
                        } catch (Exception e) {

                        }
                    }
                });
            }

            // A failed history request leaves current_list with favorites only.
            @Override
            public void onFailure(String ErrorValue) {

            }
        });


    }


    @Override
    public boolean setDisplayHomeAsUpEnabled() {
        return true;
    }


}
