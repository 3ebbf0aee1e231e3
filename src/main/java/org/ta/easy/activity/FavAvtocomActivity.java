/*
 * Lets the user pick an address for a saved place (home, work or favorite, chosen by the "type"
 * extra) and returns it to the caller as JSON extras on the activity result. On start, GetHistory
 * loads the user's top addresses into current_list and then calls getGeoCode with empty text to
 * show them. After that, every change to the search field calls getGeoCode again: more than two
 * non-blank characters query the autocomplete service, and anything shorter shows the history
 * list. Picking a suggestion either finishes at once with the result or, for a street, fills the
 * field with the street name and shows the ready button, which returns the stored
 * returnIntent_CLICK. The session token kept in TaxiService groups the autocomplete and detail
 * requests and is replaced after each detail answer.
 */
package org.ta.easy.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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

import com.autofit.et.lib.AutoFitEditText;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.UUID;

import org.ta.easy.R;
import org.ta.easy.autocomplete.AutoCompleateAdapter;
import org.ta.easy.autocomplete.DetailGeoCode;
import org.ta.easy.autocomplete.ParserAC;
import org.ta.easy.autocomplete.iAutoComplete;
import org.ta.easy.fav_adapter.GetTopAdress;
import org.ta.easy.favaddclass.Coords;
import org.ta.easy.favaddclass.Geocode;
import org.ta.easy.instances.AddressPush;
import org.ta.easy.instances.Customer;
import org.ta.easy.instances.TaxiService;
import org.ta.easy.queries.api.GetFavHistory;
import org.ta.easy.queries.api.GetNewDetailGeoCode;
import org.ta.easy.queries.api.GetNewGeoCode;
import org.ta.easy.queries.newgeo.MapReverseGeocodeV2;
import org.ta.easy.view.recycler.RecyclerAutocompleteAdapter;

public class FavAvtocomActivity extends BaseActivity {
    private AutoFitEditText mSearchText;
    /**
     * Token sent with every autocomplete and detail request. It is shared through
     * TaxiService.getGeouuid, so a later opening of this screen reuses it until a detail answer
     * replaces it.
     */
    private String sessiontoken;
    String fav_element;
    /**
     * 0 means home, 1 work and 2 favorite. This value selects both the icon and the extra keys of
     * the result. Any other value sets no icon and puts no address extra into the result.
     */
    int type_edit = 0;
    Button ready;
    /**
     * Result prepared by the last pick of a suggestion. It stays null until then, and the ready
     * button does nothing while it is null.
     */
    Intent returnIntent_CLICK;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fav_avtocom);

        Intent intent = getIntent();
        // A missing extra gives 0, so the screen then edits the home address.
        type_edit = intent.getIntExtra("type", 0);
        final String packageName = getApplicationContext().getPackageName();
        // A view keeps one click listener, so this empty listener is replaced by the one
        // registered further down for the same view.
        findViewById(R.id.chose_in_map).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        ready = findViewById(R.id.ready);
        set_buttons(ready, TaxiService.getInstance().getBrandColor());
        // The button stays hidden until a street is picked, because only that case waits for a
        // confirming tap instead of finishing.
        ready.setVisibility(View.GONE);
        ready.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (returnIntent_CLICK != null) {
                    setResult(Activity.RESULT_OK, returnIntent_CLICK);
                    finish();
                }
            }
        });
        // The first opening creates a 32-character hex token (a UUID without dashes) and stores it
        // globally. Later openings take the stored one, so the token persists across screens until
        // a detail answer renews it.
        if (TaxiService.getInstance().getGeouuid() == null) {
            sessiontoken = UUID.randomUUID().toString().replace("-", "");
            TaxiService.getInstance().setGeouuid(sessiontoken);
        } else {
            sessiontoken = TaxiService.getInstance().getGeouuid();
        }
        mSearchText = findViewById(R.id.autoCompleteTextView1);
        // The auto-fit field can shrink its text down to 18sp, converted to pixels for this
        // device.
        mSearchText.setMinTextSize(AutoCompleteAddress.spToPx(18, this));

        ImageView clear_text = findViewById(R.id.clera_text);
        clear_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires the text watcher, and getGeoCode then receives empty
                // text and shows the history list again.
                mSearchText.setText("");
            }
        });

        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(Color.parseColor("#F9F9F9"));
        toolbar.setNavigationIcon(R.drawable.ic_close_vector);
        TextView textView = findViewById(R.id.textView4);

        // For one specific package name, Spanish texts replace the resource strings here and in
        // both hints below.
        if (packageName.equals("vaven.taxi")) {
            textView.setText("Elegir en el mapa");
            ((TextView) findViewById(R.id.message)).setText("Lo siento, está vacío");
        }


        // A value of 0 means a start address is being entered. In that case the field gets the
        // start hint and may be prefilled from the "puter" extra. Any other value gives the
        // destination hint.
        if (TaxiService.getInstance().getAutoC_roads() == 0) {

            mSearchText.setHint(getString(R.string.where_start_adres));
            if (packageName.equals("vaven.taxi")) {
                mSearchText.setHint("¿Dónde te recogemos?");
            }
            String puter = intent.getStringExtra("puter");
            if (puter != null) {
                // The text watcher is only added further down, so this prefill does not start a
                // search.
                mSearchText.setText(puter);
                if (puter.length() > 0) {
                    // Puts the cursor after the prefilled text, so typing continues at its end.
                    mSearchText.setSelection(puter.length());
                }
            }
        } else {
            mSearchText.setHint(getString(R.string.where_stop_adres));
            if (packageName.equals("vaven.taxi")) {
                mSearchText.setHint("¿A dónde quieres ir?");
            }
        }

        ImageView icon = findViewById(R.id.imageView16);
        switch (type_edit) {
            case 0:
                icon.setImageResource(R.drawable.ic_home2_vector);
                break;
            case 1:
                icon.setImageResource(R.drawable.ic_work2_vector);
                break;
            case 2:
                icon.setImageResource(R.drawable.ic_favorite_border_vector);
                break;
        }


        // Every change runs a new search, including text set by code such as the street name after
        // a pick.
        mSearchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // edits is false only for the text set programmatically after picking a street
                if (edits) runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ready.setVisibility(View.GONE);
                    }
                });
                // Resetting to true makes the next user edit hide the ready button again. A street
                // chosen earlier then needs a new pick before it can be confirmed.
                edits = true;
                getGeoCode(s.toString());
            }
        });
        // Returns with extra "EDIT" set to "-1", the same key as the GETHOME constant, and closes
        // the screen.
        findViewById(R.id.chose_in_map).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent returnIntent = new Intent();
                returnIntent.putExtra("EDIT", "-1");
                setResult(Activity.RESULT_OK, returnIntent);
                finish();
            }
        });

        // Loads the history first. Its answer calls getGeoCode(""), which fills the list before
        // the user types anything.
        GetHistory();
    }


    private final List<AddressPush> list = new ArrayList<>();
    private final List<AddressPush> points = new ArrayList<>();
    List<MapReverseGeocodeV2> current_list = new ArrayList<>();

    /**
     * Text is trimmed before counting, so "ab " counts as 2 characters and shows the history,
     * while "abc" sends a request. Results arrive asynchronously, and each answer rebuilds the
     * list adapter on the UI thread.
     */
    public void getGeoCode(String texts) {
        String finalText = texts.trim();
        if (finalText.length() > 2) {
            ProgressBar progressBar = findViewById(R.id.progressbar);
            progressBar.setVisibility(View.VISIBLE);
            // The request carries the service id, the customer's phone and code, the trimmed text,
            // the session token and the device locale.
            GetNewGeoCode getNewGeoCode = new GetNewGeoCode(FavAvtocomActivity.this, TaxiService.getInstance().getId(),
                    Customer.getInstance().getPhone(), Customer.getInstance().getCode(),
                    finalText, sessiontoken, Locale.getDefault().toString());
            getNewGeoCode.getAutCompl(new GetNewGeoCode.CustomCallback() {
                @Override
                public void onSucess(String finalValue) {
                    // The callback is not assumed to run on the UI thread, so all view work is
                    // posted there.
                    FavAvtocomActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            progressBar.setVisibility(View.GONE);
                            if (!finalText.equals(mSearchText.getText().toString().trim())) return; // an answer to an older text
                            ParserAC parserAC = new Gson().fromJson(finalValue, ParserAC.class);
                            final List<MapReverseGeocodeV2> liste = parserAC.getMapAutocomplete();

                            // Last item: return the typed text as a new address
                            final MapReverseGeocodeV2 finderItem = new MapReverseGeocodeV2();
                            Geocode gs = new Geocode();
                            gs.setPrecision(-1);
                            gs.setEntrance("");
                            gs.setHome("");
                            gs.setStreet("");
                            gs.setCity("");
                            gs.setType("finder");
                            gs.setIdPlacemark("");
                            gs.setPlaceName("");
                            Coords c = new Coords();
                            c.setLat(0.0);
                            c.setLng(0.0);
                            gs.setCoords(c);
                            finderItem.setGeocode(gs);
                            finderItem.setMain(getString(R.string.nooptions));
                            finderItem.setSecondary(getString(R.string.find) + finalText);
                            // Appended after the service results, so its index is liste.size() -
                            // 1. With 3 suggestions the list holds 4 items and this item sits at
                            // position 3.
                            liste.add(finderItem);

                            AutoCompleateAdapter customAdapter = new AutoCompleateAdapter(FavAvtocomActivity.this, liste);
                            LinearLayoutManager layoutManager = new LinearLayoutManager(FavAvtocomActivity.this);
                            layoutManager.setOrientation(RecyclerView.VERTICAL);
                            RecyclerView recyclerView = findViewById(R.id.list);
                            recyclerView.setLayoutManager(layoutManager);
                            LinearLayout emty_view = findViewById(R.id.empty_view);
                            emty_view.setVisibility(View.GONE);

                            // The adapter and its click handler are attached only when the parsed
                            // answer holds a list. Otherwise the list view keeps its previous
                            // adapter.
                            if (parserAC != null && parserAC.getMapAutocomplete() != null) {
                                customAdapter.setOnItemClickListener(new AutoCompleateAdapter.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(final MapReverseGeocodeV2 autocomplete, final int position) {
                                        Gson gson = new Gson();
                                        // Position 3 + 1 == 4 matches the size in the example
                                        // above, so the typed text is returned under
                                        // "AddNewAddressResult" as a new address to add.
                                        if (position + 1 == liste.size()) {
                                            Intent returnIntent = new Intent().putExtra("AddNewAddressResult", finalText);
                                            setResult(Activity.RESULT_OK, returnIntent);
                                            finish();
                                            return;
                                        }

                                        // A suggestion without a geocode has no details yet, so
                                        // they are fetched by place id before a result can be
                                        // built.
                                        if (autocomplete.getGeocode() == null) {
                                            progressBar.setVisibility(View.VISIBLE);
                                            GetNewDetailGeoCode getAutocompleteDetailMapV2 = new GetNewDetailGeoCode(FavAvtocomActivity.this, TaxiService.getInstance().getId(),
                                                    Customer.getInstance().getPhone(), Customer.getInstance().getCode(),
                                                    autocomplete.getPlaceId(), sessiontoken, Locale.getDefault().toString());
                                            getAutocompleteDetailMapV2.getAutDetailCompl(new GetNewDetailGeoCode.CustomCallback() {
                                                @Override
                                                public void onSucess(String value) {
                                                    // The session ends with the detail request. A fresh
                                                    // token is stored globally, so the next search
                                                    // starts a new session.
                                                    sessiontoken = UUID.randomUUID().toString().replace("-", "");
                                                    TaxiService.getInstance().setGeouuid(sessiontoken);
                                                    FavAvtocomActivity.this.runOnUiThread(new Runnable() {
                                                        public void run() {
                                                            progressBar.setVisibility(View.GONE);
                                                        }
                                                    });
                                                    Gson g = new Gson();
                                                    final DetailGeoCode detailGeoCode = g.fromJson(value, DetailGeoCode.class);
                                                    Intent returnIntent = new Intent();
                                                    // The raw detail JSON goes under MY_HOME, MY_WORK or
                                                    // MY_FAV, and the picked suggestion as JSON goes
                                                    // under the same key with a trailing "2".
                                                    if (type_edit == 0) {
                                                        returnIntent.putExtra("MY_HOME", value);
                                                        returnIntent.putExtra("MY_HOME2", g.toJson(autocomplete));
                                                        returnIntent_CLICK = returnIntent;
                                                    }
                                                    if (type_edit == 1) {
                                                        returnIntent.putExtra("MY_WORK", value);
                                                        returnIntent.putExtra("MY_WORK2", g.toJson(autocomplete));
                                                        returnIntent_CLICK = returnIntent;
                                                    }
                                                    if (type_edit == 2) {
                                                        returnIntent.putExtra("MY_FAV", value);
                                                        returnIntent.putExtra("MY_FAV2", g.toJson(autocomplete));
                                                        returnIntent_CLICK = returnIntent;
                                                    }

                                                    // Intent extras are written off the UI thread, but
                                                    // the decision to finish or wait is taken on it.
                                                    FavAvtocomActivity.this.runOnUiThread(new Runnable() {
                                                        public void run() {
                                                            // A detail answer without decoded data finishes at
                                                            // once. The same happens for any type other than
                                                            // "street"; a street keeps the screen open with the
                                                            // ready button.
                                                            if (detailGeoCode.getMapAutocompleteDecode() == null) {
                                                                ready.setVisibility(View.GONE);
                                                                setResult(Activity.RESULT_OK, returnIntent);
                                                                finish();
                                                            } else {
                                                                if (detailGeoCode.getMapAutocompleteDecode().getType().equals("street")) {
                                                                    ready.setVisibility(View.VISIBLE);
                                                                    // Set just before setText, so the watcher run it
                                                                    // triggers leaves the ready button visible. The
                                                                    // watcher still searches for the street name and
                                                                    // shows new suggestions.
                                                                    edits = false;
                                                                    // The street name gets a trailing space and the
                                                                    // cursor is moved to the end, leaving the field
                                                                    // ready for more typing.
                                                                    mSearchText.setText(autocomplete.getMain() + " ");
                                                                    mSearchText.setSelection(mSearchText.getText().toString().length());
                                                                } else {
                                                                    ready.setVisibility(View.GONE);
                                                                    setResult(Activity.RESULT_OK, returnIntent);
                                                                    finish();
                                                                }
                                                            }
                                                        }
                                                    });
                                                }

                                                @Override
                                                public void onFailure(String ErrorValue) {
                                                }
                                            });
                                        } else {
                                            // The suggestion already carries its geocode, so only
                                            // the suggestion JSON is returned under the "2" key,
                                            // with no detail request and no token renewal.
                                            Gson gson2 = new Gson();
                                            Intent returnIntent = new Intent();
                                            if (type_edit == 0) {
                                                returnIntent.putExtra("MY_HOME2", gson2.toJson(parserAC.getMapAutocomplete().get(position)));
                                                returnIntent_CLICK = returnIntent;
                                            }
                                            if (type_edit == 1) {
                                                returnIntent.putExtra("MY_WORK2", gson2.toJson(parserAC.getMapAutocomplete().get(position)));
                                                returnIntent_CLICK = returnIntent;
                                            }
                                            if (type_edit == 2) {
                                                returnIntent.putExtra("MY_FAV2", gson2.toJson(parserAC.getMapAutocomplete().get(position)));
                                                returnIntent_CLICK = returnIntent;
                                            }

                                            FavAvtocomActivity.this.runOnUiThread(new Runnable() {
                                                public void run() {
                                                    // Same rule as after a detail request, but decided
                                                    // from the suggestion's own geocode type: a street
                                                    // waits for ready, everything else finishes.
                                                    if (parserAC.getMapAutocomplete().get(position).getGeocode() == null) {
                                                        ready.setVisibility(View.GONE);
                                                        setResult(Activity.RESULT_OK, returnIntent);
                                                        finish();
                                                    } else {
                                                        if (parserAC.getMapAutocomplete().get(position).getGeocode().getType().equals("street")) {
                                                            ready.setVisibility(View.VISIBLE);
                                                            edits = false;
                                                            mSearchText.setText(parserAC.getMapAutocomplete().get(position).getMain() + " ");
                                                            mSearchText.setSelection(mSearchText.getText().toString().length());
                                                        } else {
                                                            ready.setVisibility(View.GONE);
                                                            setResult(Activity.RESULT_OK, returnIntent);
                                                            finish();
                                                        }
                                                    }
                                                }
                                            });
                                        }
                                    }
                                });
                                recyclerView.setAdapter(customAdapter);
                            }
                            // Scrolling the results hides the soft keyboard, so more of the list
                            // can be seen.
                            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                                @Override
                                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                                    super.onScrollStateChanged(recyclerView, newState);
                                    hideKeyboard(FavAvtocomActivity.this);
                                }
                            });
                        }
                    });
                }

                @Override
                public void onFailure(String ErrorValue) {
                    // On failure only the spinner is hidden, and the list keeps what it showed
                    // before.
                    FavAvtocomActivity.this.runOnUiThread(() -> progressBar.setVisibility(View.GONE));
                }
            });
        } else {
            // Short or empty text shows the history gathered by GetHistory. The list is empty if
            // that request has not answered yet or failed.
            AutoCompleateAdapter customAdapter = new AutoCompleateAdapter(this, current_list);
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            layoutManager.setOrientation(RecyclerView.VERTICAL);
            RecyclerView recyclerView = findViewById(R.id.list);
            recyclerView.setLayoutManager(layoutManager);
            LinearLayout emty_view = findViewById(R.id.empty_view);
            emty_view.setVisibility(View.GONE);
            // A history item already holds its address, so a click returns its JSON under the "2"
            // key and finishes. There is no street step and no ready button here.
            customAdapter.setOnItemClickListener(new AutoCompleateAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(final MapReverseGeocodeV2 autocomplete, final int position) {
                    Gson gson = new Gson();
                    if (type_edit == 0) {
                        Intent dd = new Intent();
                        dd.putExtra("MY_HOME2", gson.toJson(current_list.get(position)));
                        setResult(Activity.RESULT_OK, dd);
                    }
                    if (type_edit == 1) {
                        Intent dd = new Intent();
                        dd.putExtra("MY_WORK2", gson.toJson(current_list.get(position)));
                        setResult(Activity.RESULT_OK, dd);
                    }
                    if (type_edit == 2) {
                        Intent dd = new Intent();
                        dd.putExtra("MY_FAV2", gson.toJson(current_list.get(position)));
                        setResult(Activity.RESULT_OK, dd);
                    }
                    // Finishes even when type_edit matched none of the three cases; no result is
                    // set in that case.
                    finish();
                }
            });
            recyclerView.setAdapter(customAdapter);
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    hideKeyboard(FavAvtocomActivity.this);
                }
            });
        }
    }

    private RecyclerAutocompleteAdapter mAdapter;

    private iAutoComplete.Presenter autoComplete;
    private LatLng mCurrentPosition;
    private Timer timer;
    private ProgressBar progressbar;
    private boolean allowSearch = true;
    private int countAllowSearch = 0;

    /**
     * Key of the result extra used by the choose-on-map button, whose value is "-1".
     */
    public static final String GETHOME = "EDIT";
    private int item;
    /**
     * Shared between the text watcher and both pick handlers. It is false only between a
     * programmatic street setText and the watcher run that follows.
     */
    boolean edits = true;

    /**
     * Each successful answer appends to current_list. A body that cannot be parsed is ignored, and
     * the list then keeps whatever it held before.
     */
    public void GetHistory() {
        GetFavHistory getFavHistory = new GetFavHistory(this, TaxiService.getInstance().getId(),
                Customer.getInstance().getPhone(), Customer.getInstance().getCode(), Locale.getDefault().toString());
        getFavHistory.getHis(new GetFavHistory.CustomCallback() {
            @Override
            public void onSucess(String value) {
                FavAvtocomActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            GetTopAdress getTopAdress = new Gson().fromJson(value, GetTopAdress.class);
                            for (int i = 0; i < getTopAdress.getGetTopAddresses().size(); i++) {
                                current_list.add(getTopAdress.getGetTopAddresses().get(i));
                            }
                        } catch (Exception e) {
                        }
                        // Called after parsing whether or not parsing worked. Empty text takes the
                        // history branch of getGeoCode and shows current_list.
                        getGeoCode("");
                    }
                });
            }

            @Override
            public void onFailure(String ErrorValue) {

            }
        });
    }

    /**
     * The context must be an Activity because of the cast. Any failure, including a failed cast,
     * is caught and printed instead of thrown.
     */
    public static void hideKeyboard(Context context) {
        try {
            InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

            View currentFocusedView = ((Activity) context).getCurrentFocus();
            if (currentFocusedView != null) {
                // HIDE_NOT_ALWAYS leaves the keyboard open if the user opened it explicitly.
                inputManager.hideSoftInputFromWindow(currentFocusedView.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Answers false to the base class's query of this name. The toolbar here shows its own close
     * icon, set in onCreate.
     */
    @Override
    public boolean setDisplayHomeAsUpEnabled() {
        return false;
    }
}
