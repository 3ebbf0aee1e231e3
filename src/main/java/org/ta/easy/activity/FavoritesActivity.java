/*
 * Shows the user's saved home, work and other favorite addresses and lets them create, edit or
 * delete them. Each row opens an address picker through one shared result launcher, and the fields
 * current_edit and id_fav_query remember which slot and which server record the pending edit is
 * for; the result callback reads both to build a save request. A save goes through CrEdfav
 * (autocomplete detail plus reverse geocode) or CrEdfavFromMap (reverse geocode only). Both post a
 * set_favorite_addresses command and, on success, call GetFavAdrAll again. GetFavAdrAll caches the
 * returned JSON and rebuilds the home and work rows and the list. A swipe on a list row deletes it
 * through Removefav.
 */
package org.ta.easy.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.ta.easy.R;
import org.ta.easy.autocomplete.DetailGeoCode;
import org.ta.easy.autocomplete.iAutoComplete;
import org.ta.easy.fav_adapter.FavAdapter;
import org.ta.easy.fav_adapter.Favorites;
import org.ta.easy.fav_adapter.GetFavoriteAddress2;
import org.ta.easy.fav_adapter.SwipeToDeleteCallback;
import org.ta.easy.favaddclass.Address2;
import org.ta.easy.favaddclass.Coords;
import org.ta.easy.favaddclass.Favor;
import org.ta.easy.favaddclass.Geocode;
import org.ta.easy.favaddclass.SetEdClass;
import org.ta.easy.instances.AddressPush;
import org.ta.easy.instances.Customer;
import org.ta.easy.instances.TaxiService;
import org.ta.easy.queries.api.GetDelFavor;
import org.ta.easy.queries.api.GetFavoritesAdress;
import org.ta.easy.queries.newgeo.MapReverseGeocodeV2;
import org.ta.easy.utils.net.OkAsyncPost;

/**
 * The iAutoComplete.ActivityView methods at the end of the class have empty bodies, except
 * setDisplayHomeAsUpEnabled, so this screen does nothing when those callbacks fire.
 */
public class FavoritesActivity  extends BaseActivity implements iAutoComplete.ActivityView{
    ImageView imagehome,imagework;
    RecyclerView list,r_list;
    TextView texthome,textwork,homecity,workcity;
    /**
     * Set by Updates when an entry of type home or work is found, and null until then. The click
     * handlers use them to prefill the picker with the current main text and to target the
     * existing record's id.
     */
    GetFavoriteAddress2 homeadres,workadres;
    FavAdapter favAdapter;
    /**
     * Result-extra keys: a key without the 2 suffix carries autocomplete detail JSON, and its 2
     * twin carries reverse-geocode JSON. When the plain key is present both are passed to CrEdfav;
     * when only the 2 key is present, CrEdfavFromMap is used.
     */
    public final static  String  MY_HOME="MY_HOME";
    public final static  String  MY_WORK="MY_WORK";
    public final static  String  MY_HOME2="MY_HOME2";
    public final static  String  MY_WORK2="MY_WORK2";
    public final static  String  MY_FAV="MY_FAV";
    public final static  String  MY_FAV2="MY_FAV2";
    public final static  String  NEWADD="NEWADD";
    public final static  String  EDITMAP="EDITMAP";
    public final static  String  MY_FAVEDIT="MY_FAVEDIT";
    public final static  String  MY_FAVEDIT2="MY_FAVEDIT2";
    public final static  int  REQUEST_CODE_OK=777;
    /**
     * The only launcher for every picker and editor screen, so every result arrives in one
     * callback that tells the cases apart only by which extra keys are present.
     */
    ActivityResultLauncher<Intent> someActivityResultLauncher;
    String PACKAGE_NAME;
    /**
     * id_fav_query is -1 for a new record; otherwise it holds the server id of the entry being
     * edited, and CrEdfav and CrEdfavFromMap send it as the request id.
     */
    int current_edit=-1,id_fav_query=-1;
    /**
     * Passed as the name in home and work saves and in map-based favorite saves.
     */
    String name_fav="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorites);
        // The Activity Result API requires registration before the activity reaches STARTED, which
        // is why this happens in onCreate and not in a click handler.
        someActivityResultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        // Canceled or other result codes are ignored, so backing out of a picker
                        // changes nothing.
                        if (result.getResultCode() == Activity.RESULT_OK) {
                            Intent data = result.getData();
                            Bundle extras = data.getExtras();
                            // The home, work and favorite pairs are checked independently, so a
                            // result carrying keys for more than one slot would trigger several
                            // saves; within a pair the autocomplete key wins over the map-only
                            // key.
                            if (extras != null && extras.containsKey(MY_HOME)) {
                                CrEdfav("home",name_fav,extras.getString(MY_HOME),extras.getString(MY_HOME2));
                            }
                            else  if (extras != null && extras.containsKey(MY_HOME2)) {
                                CrEdfavFromMap("home",name_fav,extras.getString(MY_HOME2));
                            }
                            if (extras != null && extras.containsKey(MY_WORK)) {
                                CrEdfav("work",name_fav,extras.getString(MY_WORK),extras.getString(MY_WORK2));
                            }
                            else  if (extras != null && extras.containsKey(MY_WORK2)) {
                                CrEdfavFromMap("work",name_fav,extras.getString(MY_WORK2));
                            }
                            if (extras != null && extras.containsKey(MY_FAV)) {
                                // Unlike the map branch below, a favorite saved from autocomplete
                                // is always sent with an empty name rather than name_fav.
                                CrEdfav("favorite","",extras.getString(MY_FAV),extras.getString(MY_FAV2));
                            }
                            else  if (extras != null && extras.containsKey(MY_FAV2)) {
                                CrEdfavFromMap("favorite",name_fav,extras.getString(MY_FAV2));
                            }
                            // Opens the editor for the slot currently being edited; whatever it
                            // returns comes back through this same callback.
                            if (extras != null && extras.containsKey("EDIT")) {
                                Intent intent=new Intent(FavoritesActivity.this,EditFavActivity.class);
                                intent.putExtra("fav",current_edit);
                                someActivityResultLauncher.launch(intent);
                            }
                            if (extras != null && extras.containsKey(EDITMAP)) {
                                // current_edit: 0 = home, 1 = work, anything else = favorite
                                String favorites="favorite";
                                switch (current_edit)
                                {
                                    case  0: favorites="home";break;
                                    case  1: favorites="work";break;
                                }
                                CrEdfavFromMap(favorites,name_fav,extras.getString(EDITMAP));
                            }
                            // Text the user typed is forwarded to AddFindNewActivity with isfav
                            // "text"; that screen's result, such as NEWADD, is handled by this
                            // same callback.
                            if (extras != null && extras.containsKey("AddNewAddressResult")) {
                                String typedText=data.getStringExtra("AddNewAddressResult");
                                Intent intent=new Intent(FavoritesActivity.this,AddFindNewActivity.class);
                                intent.putExtra("puter",typedText);
                                intent.putExtra("isfav","text");
                                someActivityResultLauncher.launch(intent);
                            }
                            // Uses the same slot mapping as the EDITMAP branch, so a new address
                            // picked while editing home is saved as "home".
                            if (extras != null && extras.containsKey(NEWADD)) {
                                String favorites="favorite";
                                switch (current_edit)
                                {
                                    case  0: favorites="home";break;
                                    case  1: favorites="work";break;
                                }
                                CrEdfavFromMap(favorites,name_fav,extras.getString(NEWADD));
                            }
                        }
                    }
                });
        // These views must be looked up before the Updates call further down, because Updates
        // writes into them.
        imagehome=findViewById(R.id.imagehome);
        texthome=findViewById(R.id.texthome);
        homecity=findViewById(R.id.homecity);

        imagework=findViewById(R.id.imagework);
        textwork=findViewById(R.id.textwork);
        workcity=findViewById(R.id.workcity);
        if (getSupportActionBar() != null) {getSupportActionBar().setDisplayShowTitleEnabled(true);
        }
        getSupportActionBar().setTitle(getString(R.string.favorite));
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(Color.parseColor("#F9F9F9"));
        toolbar.setNavigationIcon(R.drawable.ic_close_vector);
        // Must be read before Updates runs, since Updates compares PACKAGE_NAME with equals and
        // would throw on a null value.
        PACKAGE_NAME = getApplicationContext().getPackageName();
        // For one specific application package, the title and add-favorite label are set to fixed
        // strings instead of string resources.
        if(PACKAGE_NAME.equals("vaven.taxi"))
        {
            toolbar.setTitle("Favoritos");
            TextView addfavor=findViewById(R.id.textfavor);
            addfavor.setText("Añadir a favoritos");
        }
        LinearLayout homelin=findViewById(R.id.homelin);
        // Opens the picker as slot 0. With no saved home, id_fav_query stays -1, so the save
        // creates a new record instead of overwriting one.
        homelin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(FavoritesActivity.this,FavAvtocomActivity.class);
                current_edit=0;
                intent.putExtra("type",current_edit);
                id_fav_query=-1;
                if(homeadres!=null) {
                    intent.putExtra("puter",homeadres.getAddress().getMain());
                    id_fav_query=homeadres.getId();
                }
                someActivityResultLauncher.launch(intent);
            }
        });
        LinearLayout worklin=findViewById(R.id.worklin);
        worklin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(FavoritesActivity.this,FavAvtocomActivity.class);
                current_edit=1;
                intent.putExtra("type",current_edit);
                id_fav_query=-1;
                if(workadres!=null) {
                    intent.putExtra("puter",workadres.getAddress().getMain());
                    id_fav_query=workadres.getId();
                }
                someActivityResultLauncher.launch(intent);
            }
        });
        // Adding a favorite always starts with id -1 and no prefill, so the server creates a new
        // entry.
        LinearLayout addfavor=findViewById(R.id.addfavor);
        addfavor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(FavoritesActivity.this,FavAvtocomActivity.class);
                current_edit=2;
                intent.putExtra("type",current_edit);
                id_fav_query=-1;
                someActivityResultLauncher.launch(intent);
            }
        });
        Updates(TaxiService.getInstance().getJson_favorite()); // home and work known before the map's shortcut edits one
        // A launch from the map's shortcut skips the list and opens the picker for home or work
        // right away, with the same prefill and id as a tap on that row.
        Intent intent=getIntent();
        if(intent.getStringExtra("fromMapPick")!=null) {
            if (intent.getStringExtra("fromMapPick").equals("goto_edit_home")) {
                Intent intentuu = new Intent(FavoritesActivity.this, FavAvtocomActivity.class);
                current_edit = 0;
                intentuu.putExtra("type", 0);
                if (homeadres != null) {
                    intentuu.putExtra("puter", homeadres.getAddress().getMain());
                    id_fav_query = homeadres.getId();
                }
                someActivityResultLauncher.launch(intentuu);
            }
            if (intent.getStringExtra("fromMapPick").equals("goto_edit_work")) {
                Intent intentuu = new Intent(FavoritesActivity.this, FavAvtocomActivity.class);
                current_edit = 1;
                intentuu.putExtra("type", 1);
                if (workadres != null) {
                    intentuu.putExtra("puter", workadres.getAddress().getMain());
                    id_fav_query = workadres.getId();
                }
                someActivityResultLauncher.launch(intentuu);
            }
        }
        getPreferences(Context.MODE_PRIVATE).getString("favor","{\"get_favorite_addresses\":[],\"api\":\"0.5.4\"}");
        // Fetches the current list from the server; its success path refreshes the cached JSON,
        // the home and work rows and the favorites list.
        GetFavAdrAll();
    }
    /**
     * Requests the favorites with the taxi service id, the customer's phone and code, and the
     * device locale. On success it parses the response, then on the UI thread stores it in
     * preferences and in TaxiService, updates the home and work rows, and builds the list adapter.
     * A failure is ignored and the screen keeps what it already shows.
     */
    public void GetFavAdrAll()
    {
        (new GetFavoritesAdress(this, TaxiService.getInstance().getId(), Customer.getInstance().getPhone(), Customer.getInstance().getCode()
                ,Locale.getDefault().toString())).getAutFav(new GetFavoritesAdress.CustomCallback() {
            @Override
            public void onSucess(final String value) {
                // Parsed here as Favor for the list, while Updates parses the same JSON again as
                // Favorites for the home and work rows.
                Favor favorites = new Gson().fromJson(value, Favor.class);
                FavoritesActivity.this.runOnUiThread(() -> {
                    // commit writes synchronously, so the stored JSON is on disk before the views
                    // are refreshed.
                    getPreferences(Context.MODE_PRIVATE).edit().putString("favor",value).commit();
                    Updates(value);
                    TaxiService.getInstance().setJson_favorite(value);
                    // With an empty server list the adapter is not replaced, so any adapter set on
                    // an earlier refresh stays attached.
                    if(favorites.getGetFavoriteAddresses().size()>0)
                    {
                        List<GetFavoriteAddress2> favor=new ArrayList<>();
                        for (int i=0;i<favorites.getGetFavoriteAddresses().size();i++)
                        {
                            // Only entries that are neither work nor home go into the list; for
                            // types home, favorite, work, favorite, the two favorite entries are
                            // kept.
                            if(!favorites.getGetFavoriteAddresses().get(i).getType().equals("work")&&!favorites.getGetFavoriteAddresses().get(i).getType().equals("home"))
                                favor.add(favorites.getGetFavoriteAddresses().get(i));
                        }
                        favAdapter=new FavAdapter(FavoritesActivity.this,favor);
                        LinearLayoutManager llm = new LinearLayoutManager(FavoritesActivity.this);
                        llm.setOrientation(LinearLayoutManager.VERTICAL);
                        // r_list must be assigned before enableSwipeToDeleteAndUndo, which
                        // attaches its touch helper to this field.
                        r_list = findViewById(R.id.list);
                        enableSwipeToDeleteAndUndo();
                        r_list.setLayoutManager(llm);
                        if(favorites!=null&&favorites.getGetFavoriteAddresses()!=null){
                            // Tapping a list row edits that entry as slot 2, with its id as the
                            // target, so the save overwrites it instead of adding a new one.
                            favAdapter.setOnItemClickListener(new FavAdapter.OnItemClickListener() {
                                @Override
                                public void onItemClick(GetFavoriteAddress2 fav, int pos) {
                                    Intent intent = new Intent(FavoritesActivity.this, FavAvtocomActivity.class);
                                    current_edit = 2;
                                    intent.putExtra("type", current_edit);
                                    if (fav != null) {
                                        intent.putExtra("puter", fav.getAddress().getMain());
                                        id_fav_query = fav.getId();
                                    }
                                    someActivityResultLauncher.launch(intent);
                                }
                            });
                            r_list.setAdapter(favAdapter);
                        }
                    }
                });

            }

            @Override
            public void onFailure(final String value) {

            }
        });
    }
    /**
     * Stores the JSON in TaxiService and scans every entry. A home or work entry fills that row's
     * text, city line and filled icon, and is remembered as homeadres or workadres; if several
     * entries share a type, the last one wins. If no home or work entry is found, the row gets
     * placeholder text and the outline icon, and its city line is hidden. Neither homeadres nor
     * workadres is cleared in that case.
     */
    public void Updates(String jsonobject)
    {
        boolean findhome=false,findwork=false;
        TaxiService.getInstance().setJson_favorite(jsonobject);
        Favorites favorites = new Gson().fromJson(jsonobject, Favorites.class);
        if(favorites!=null)
            for(int i=0;i<favorites.getGetFavoriteAddresses().size();i++)
            {
                if(favorites.getGetFavoriteAddresses().get(i).getType().equals("home"))
                {
                    findhome=true;
                    texthome.setText(favorites.getGetFavoriteAddresses().get(i).getAddress().getMain());
                    // A main text that is blank after trimming, for example a bare map point,
                    // shows the map_point label instead.
                    if(favorites.getGetFavoriteAddresses().get(i).getAddress().getMain().trim().equals("")) texthome.setText(getString(R.string.map_point));
                    homecity.setText(favorites.getGetFavoriteAddresses().get(i).getAddress().getSecondary());
                    // Both a null and an empty secondary text hide the city line, so no empty line
                    // takes up space.
                    if(favorites.getGetFavoriteAddresses().get(i).getAddress().getSecondary()==null)
                    {
                        homecity.setVisibility(View.GONE);
                    }
                    else   if(favorites.getGetFavoriteAddresses().get(i).getAddress().getSecondary().equals("")) homecity.setVisibility(View.GONE);
                    else homecity.setVisibility(View.VISIBLE);
                    imagehome.setImageResource(R.drawable.ic_home2_vector);
                    homeadres=favorites.getGetFavoriteAddresses().get(i);
                }
                if(favorites.getGetFavoriteAddresses().get(i).getType().equals("work"))
                {
                    findwork=true;
                    textwork.setText(favorites.getGetFavoriteAddresses().get(i).getAddress().getMain());
                    if(favorites.getGetFavoriteAddresses().get(i).getAddress().getMain().trim().equals("")) textwork.setText(getString(R.string.map_point));
                    workcity.setText(favorites.getGetFavoriteAddresses().get(i).getAddress().getSecondary());
                    if(favorites.getGetFavoriteAddresses().get(i).getAddress().getSecondary()==null)
                    {
                        workcity.setVisibility(View.GONE);
                    }
                    else   if(favorites.getGetFavoriteAddresses().get(i).getAddress().getSecondary().equals("")) workcity.setVisibility(View.GONE);
                    else workcity.setVisibility(View.VISIBLE);
                    imagework.setImageResource(R.drawable.ic_work2_vector);
                    workadres=favorites.getGetFavoriteAddresses().get(i);
                }
            }
        // A placeholder is written only when no entry of that type was found, so a saved home is
        // never replaced by the add prompt.
        if(!findhome)
        {
            texthome.setText(getString(R.string.add_home));
            if(PACKAGE_NAME.equals("vaven.taxi"))  texthome.setText("Añadir domicilio");
        homecity.setVisibility(View.GONE);
        imagehome.setImageResource(R.drawable.ic_home_vector);
        }
        if(!findwork)
        {
            textwork.setText(getString(R.string.add_work));
            if(PACKAGE_NAME.equals("vaven.taxi")) textwork.setText("Añadir trabajo");
        workcity.setVisibility(View.GONE);
          imagework.setImageResource(R.drawable.ic_portfwlio_vector);
        }
    }
    /**
     * puter is autocomplete detail JSON and supplies the coordinates and geocode fields; puterMap
     * is reverse-geocode JSON and supplies the main and secondary text and the place id. Both are
     * combined into one SetEdClass body and posted to the server host held by TaxiService. On
     * success the list is fetched again; a failure is ignored.
     */
    public void CrEdfav(String type,String name,String puter,String puterMap)
    {
        String mJSONURLString = String.format("https://%s/taxi/client_app/get_taxi_light.php", TaxiService.getInstance().getIp());
        Gson gson = new Gson();
        DetailGeoCode detailGeoCode=gson.fromJson(puter,DetailGeoCode.class);
        MapReverseGeocodeV2 mapReverseGeocode=gson.fromJson(puterMap, MapReverseGeocodeV2.class);
        SetEdClass setEdClass=new SetEdClass();
        setEdClass.setCommand("set_favorite_addresses");
        setEdClass.setCode(Customer.getInstance().getCode());
        setEdClass.setPhone(Customer.getInstance().getPhone());
        setEdClass.setIdTaxi(TaxiService.getInstance().getId());
        // Leaving the id unset asks the server to create a new entry; setting it overwrites the
        // entry being edited.
        if(id_fav_query!=-1) setEdClass.setId(id_fav_query);
        setEdClass.setType(type);
        setEdClass.setName(name);
        Coords coords=new Coords();
        coords.setLat(detailGeoCode.getMapAutocompleteDecode().getCoords().getLat());
        coords.setLng(detailGeoCode.getMapAutocompleteDecode().getCoords().getLng());
        Geocode geocode=new Geocode();
        geocode.setCity(detailGeoCode.getMapAutocompleteDecode().getCity());
        geocode.setPrecision(detailGeoCode.getMapAutocompleteDecode().getPrecision());
        geocode.setCoords(coords);
        geocode.setHome(detailGeoCode.getMapAutocompleteDecode().getHome());
        geocode.setIdPlacemark(detailGeoCode.getMapAutocompleteDecode().getIdPlacemark());
        geocode.setStreet(detailGeoCode.getMapAutocompleteDecode().getStreet());
        geocode.setPlaceName(detailGeoCode.getMapAutocompleteDecode().getPlaceName());
        // The same type is sent at three levels (request, address and geocode), so they always
        // agree.
        geocode.setType(type);
        Address2 address2=new Address2();
        address2.setMain(mapReverseGeocode.getMain());
        address2.setSecondary(mapReverseGeocode.getSecondary());
        address2.setType(type);
        address2.setPlaceId(mapReverseGeocode.getPlaceId());
        address2.setGeocode(geocode);
        setEdClass.setAddress(address2);
        OkAsyncPost okAsyncPost=new OkAsyncPost(String.format(mJSONURLString));
        okAsyncPost.addHeader("Content-Type","application/json");
        okAsyncPost.addBodyString(gson.toJson(setEdClass));
        okAsyncPost.doRequest(new OkAsyncPost.CustomCallback() {
            @Override
            public void onSucess(final String value) {
                // GetFavAdrAll moves its own view updates to the UI thread, so it works whichever
                // thread runs this callback.
                GetFavAdrAll();
                Log.e(TAG,"CrEdfav="+value);
            }

            @Override
            public void onFailure(final String value) {
            }
        });
    }
    /**
     * Asks the server to delete the favorite with this id, and only after success removes the row
     * at position from the adapter on the UI thread. A position of -1 deletes on the server
     * without touching the list.
     */
    public void Removefav(int id,int position){
        (new GetDelFavor(this, TaxiService.getInstance().getId(), Customer.getInstance().getPhone(), Customer.getInstance().getCode()
                ,Locale.getDefault().toString(),id)).Get_Del_In_Line(new GetDelFavor.CustomCallback() {
            @Override
            public void onSucess(final String value) {
                Log.e(TAG,"CrEdfav="+value);
                FavoritesActivity.this.runOnUiThread(() -> {
                    if(position!=-1)
                        favAdapter.removeItem(position);
                });

            }

            @Override
            public void onFailure(final String value) {
            }
        });
    }
    /**
     * Builds the whole request from reverse-geocode JSON alone, which is what a point picked on
     * the map returns. Unlike CrEdfav it also copies the entrance into the geocode.
     */
    public void CrEdfavFromMap(String type,String name,String puterMap)
    {
        String mJSONURLString = String.format("https://%s/taxi/client_app/get_taxi_light.php", TaxiService.getInstance().getIp());
        Gson gson = new Gson();
        MapReverseGeocodeV2 mapReverseGeocode=gson.fromJson(puterMap, MapReverseGeocodeV2.class);
        Log.e(TAG,"mJSONURLString= "+mJSONURLString);
        SetEdClass setEdClass=new SetEdClass();
        setEdClass.setCommand("set_favorite_addresses");
        setEdClass.setCode(Customer.getInstance().getCode());
        setEdClass.setPhone(Customer.getInstance().getPhone());
        setEdClass.setIdTaxi(TaxiService.getInstance().getId());
        if(id_fav_query!=-1) setEdClass.setId(id_fav_query);
        setEdClass.setType(type);
        // The name argument is not used; this request always carries an empty name.
        setEdClass.setName("");
        Coords coords=new Coords();
        coords.setLat(mapReverseGeocode.getGeocode().getCoords().getLat());
        coords.setLng(mapReverseGeocode.getGeocode().getCoords().getLng());
        Geocode geocode=new Geocode();
        geocode.setCity(mapReverseGeocode.getGeocode().getCity());
        geocode.setEntrance(mapReverseGeocode.getGeocode().getEntrance());
        geocode.setPlaceName(mapReverseGeocode.getGeocode().getPlaceName());
        geocode.setPrecision(mapReverseGeocode.getGeocode().getPrecision());
        geocode.setCoords(coords);
        geocode.setHome(mapReverseGeocode.getGeocode().getHome());
        geocode.setIdPlacemark(mapReverseGeocode.getGeocode().getIdPlacemark());
        geocode.setStreet(mapReverseGeocode.getGeocode().getStreet());
        geocode.setType(type);
        Address2 address2=new Address2();
        address2.setMain(mapReverseGeocode.getMain());
        address2.setSecondary(mapReverseGeocode.getSecondary());
        address2.setType(type);
        // a point picked on the map may have no place id, so a random one is generated
        if(!mapReverseGeocode.getPlaceId().trim().equals(""))
        address2.setPlaceId(mapReverseGeocode.getPlaceId());
        else address2.setPlaceId(UUID.randomUUID().toString().replace("-",""));
        address2.setGeocode(geocode);
        setEdClass.setAddress(address2);
        OkAsyncPost okAsyncPost=new OkAsyncPost(String.format(mJSONURLString));
        okAsyncPost.addHeader("Content-Type","application/json");
        okAsyncPost.addBodyString(gson.toJson(setEdClass));
        okAsyncPost.doRequest(new OkAsyncPost.CustomCallback() {
            @Override
            public void onSucess(final String value) {
                Log.e(TAG,value);
                Log.e(TAG,"CrEdfavFromMap="+value);
               GetFavAdrAll();
            }

            @Override
            public void onFailure(final String value) {
            }
        });
    }
    /**
     * Runs on every list rebuild. A swiped row's position is resolved to its entry, and the
     * entry's id and position are passed to Removefav, so the row disappears only after the server
     * confirms.
     */
    private void enableSwipeToDeleteAndUndo() {
        SwipeToDeleteCallback swipeToDeleteCallback = new SwipeToDeleteCallback(this) {
            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
                final int position = viewHolder.getAdapterPosition();
                final GetFavoriteAddress2 item = favAdapter.getData(position);
                Removefav(item.getId(),position);
            }
        };

        ItemTouchHelper itemTouchhelper = new ItemTouchHelper(swipeToDeleteCallback);
        itemTouchhelper.attachToRecyclerView(r_list);
    }

    @Override
    public void fillNearestPlaces(List<AddressPush> nearAddresses) {

    }

    @Override
    public void setActionDone(AddressPush position) {

    }

    @Override
    public boolean setDisplayHomeAsUpEnabled() {
        // Returning false keeps the up-as-home behaviour off for this screen.
        return false;
    }

    @Override
    public void clearList() {

    }

    @Override
    public void showLoader(boolean enable) {

    }
}
