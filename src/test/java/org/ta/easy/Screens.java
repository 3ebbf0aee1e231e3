package org.ta.easy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.ta.easy.activity.Loader;
import org.ta.easy.activity.map_adress_pick_up.MapAddressPickUp;
import org.ta.easy.utils.base.BaseHelper;
import org.ta.easy.instances.Customer;
import org.ta.easy.instances.Order;
import org.ta.easy.instances.TaxiService;
import org.ta.easy.queries.api.CheckCode;
import org.ta.easy.queries.api.CodeAuthorization;
import org.ta.easy.queries.api.TaxiServices;
import org.ta.easy.queries.api.utils.Options;
import org.ta.easy.queries.api.utils.ServerFails;
import org.ta.easy.stubs.TaxiServer;
import org.ta.easy.instances.TaxiServiceSettings;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.Response;


/** Runs screens as Android would and waits for what they start: shared by the tests and the launcher. */
public final class Screens {
    private Screens() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Starts the stand-in server and signs a client of WaySmart Mykolaiv (service 1) in there by phone and SMS code, then puts
     * the service, the client and the service's settings (the login "setup" fields given) where the app keeps them.
     */
    public static void signIn(String phone, String setupJson) throws Exception {
        signInToService1(phone);
        // A bare activity is built only to pass to setSettings.
        TaxiService.getInstance().setSettings(new TaxiServiceSettings(new JSONObject(setupJson)), Robolectric.buildActivity(Activity.class).get());
        // commit, not apply: the id is written before anything reads it next.
        app().getSharedPreferences("settingService", 0).edit().putInt("id", 1).commit();
    }

    /** Signs the phone in with the service's default settings and opens the pick-up map as a new process would, once it has its pick-up. */
    public static Activity openPickUpMap(String phone) throws Exception {
        signIn(phone, "{}");
        Order.getInstance().cleanAll();
        TaxiService.getInstance().setUpdateMap(true); // as in a new process: an earlier screen's result turns it off
        Activity map = open(new Intent(app(), MapAddressPickUp.class));
        // Exactly one point in the road means the map has placed the pick-up.
        if (!await(() -> Order.getInstance().getRoad().size() == 1, 5000)) throw new AssertionError("no pick-up on the map");
        return map;
    }

    /** Creates, starts and resumes the activity that the intent names. */
    public static Activity open(Intent intent) throws ClassNotFoundException {
        // The intent must name its component; an implicit intent has none and throws here.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start, resume and visible, as a launch would.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    // the stand-in map of a screen's map fragment, as a user's finger would move it
    public static GoogleMap map(Activity screen) throws InterruptedException {
        // One-slot array, because the lambda cannot assign a local.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) ((FragmentActivity) screen).getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        // If the map never comes, null is returned after 10 s.
        await(() -> map[0] != null, 10000);
        return map[0];
    }

    /** Lets the main looper and the background requests run until an activity is started, or null after the time. */
    public static Intent next(long millis) throws InterruptedException {
        Intent[] started = new Intent[1];
        // getNextStartedActivity removes what it returns, so each started intent is handed out
        // only once.
        await(() -> (started[0] = shadowOf(app()).getNextStartedActivity()) != null, millis);
        return started[0];
    }

    /** Lets the main looper and the background requests run until the condition holds; false if the time runs out first. */
    public static boolean await(BooleanSupplier condition, long millis) throws InterruptedException {
        // Checks before each idle, so a condition already true costs no wait. Each round sleeps 50
        // ms of real time and moves the looper clock by as much.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; idle(50)) {
            if (condition.getAsBoolean()) return true;
        }
        // One last check after the deadline, so a condition met during the final idle still
        // counts.
        return condition.getAsBoolean();
    }

    /** Runs what is due on the main looper, lets the clock and the real threads move on for a moment. */
    public static void idle(long millis) throws InterruptedException {
        // Real sleep first so background threads can answer, then the looper runs what they
        // posted.
        Thread.sleep(millis);
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
    }

    /** Clicks the visible text's view, or the nearest of its parents that takes clicks (a list row); false if no view shows it. */
    public static boolean click(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        while (view != null && !view.hasOnClickListeners() && view.getParent() instanceof View) view = (View) view.getParent();
        return view != null && view.performClick();
    }

    private static View find(View view, String text) {
        // Hidden or gone views are skipped together with all their children.
        if (view.getVisibility() != View.VISIBLE) return null;
        // Only the whole text counts, matched exactly.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The visible texts of a screen, one view a line. */
    public static String texts(Activity activity) {
        StringBuilder out = new StringBuilder();
        texts(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Views without an id print an empty name.
            String id = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
            out.append(view.getClass().getSimpleName()).append(' ').append(id).append(": ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /** Draws the screen into a PNG file. */
    public static void png(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        // A view not yet laid out has size 0, which createBitmap refuses; hence at least 1×1.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        // Creates the folders on first use.
        file.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
    }

    /** The service with this id from the brand's service list (the stand-in server must run), made the current one. */
    public static TaxiService service(int id) throws InterruptedException {
        List<TaxiService> list = new ArrayList<>();
        new TaxiServices(app(), null, new TaxiServices.OnTaxiServiceTaskListener() {
            @Override
            public void onSuccess(List<TaxiService> services) {
                list.addAll(services);
            }

            @Override
            public void onError(ServerFails error) {
            }

            @Override
            public void onCacheRead() {
            }
        });
        // Only a non-empty list ends the wait. On error or cache read it times out after 10 s, and
        // the id is then reported missing.
        await(() -> !list.isEmpty(), 10000);
        for (TaxiService service : list)
            if (service.getId() == id) {
                // Makes it the current service, which the sign-in below reads.
                TaxiService.getInstance().changeTaxi(service);
                return service;
            }
        throw new AssertionError("no service " + id);
    }

    /** Signs the phone in to the current service as the sign-in screens do (code request, check_code); the client with its code. */
    public static Customer signIn(String phone) throws InterruptedException {
        Customer[] client = new Customer[1];
        // CheckCode is given the Customer singleton, so it must carry the phone before the
        // request.
        Customer.getInstance().setPhone(phone);
        new CodeAuthorization(new CodeAuthorization.Message(TaxiService.getInstance(), phone, false), new CodeAuthorization.OnGetSMSTaskListener() {
            @Override
            public void onSuccess(String number, String code) {
                new CheckCode(new Options(TaxiService.getInstance(), Customer.getInstance()), TaxiServer.codeOf(TaxiService.getInstance().getId(), phone),
                        new CheckCode.OnCheckCodeTaskListener() {
                            @Override
                            public void onSuccess(Customer customer) {
                                client[0] = customer;
                            }

                            @Override
                            public void onServerError(int error) {
                            }

                            @Override
                            public void onError(ServerFails error) {
                            }
                        });
            }

            @Override
            public void onServerException(String message) {
            }

            @Override
            public void onError(ServerFails fail) {
            }
        });
        // Every failure callback leaves the slot empty, so failures show up here as the timeout.
        if (!await(() -> client[0] != null, 10000)) throw new AssertionError("not signed in: " + phone);
        Customer.getInstance().changeClient(client[0]);
        return client[0];
    }

    /** Starts the app again for a client already signed in to the current service (the settings and the client row it keeps); what it opens. */
    public static Intent restart(Customer client) throws Exception {
        TaxiService service = TaxiService.getInstance();
        // The service id and ip the launcher finds on start.
        app().getSharedPreferences("settingService", android.content.Context.MODE_PRIVATE).edit().putInt("id", service.getId())
                .putString("ip", service.getIp()).commit();
        new BaseHelper(app()).addUser(service.getId(), client);
        // An empty client in memory, so the launcher must load the client from the database as a
        // new process would.
        Customer.getInstance().changeClient(new Customer());
        shadowOf(app()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        launch();
        return next(20000);
    }

    /** Starts the launcher as Android does; on a first start it asks for the language, and the first one is picked as Launch does. */
    public static Loader launch() throws Exception {
        Loader loader = Robolectric.buildActivity(Loader.class).setup().get();
        // A launcher that is not finishing has nothing to ask. A finishing one has started the
        // language screen first.
        if (!loader.isFinishing()) return loader;
        // 2 s each for the language screen and for the launcher it starts again.
        pickLanguage(open(next(2000)));
        return (Loader) open(next(2000));
    }

    /** Picks the first language of LangActivity's list, as a new user would. */
    public static void pickLanguage(Activity lang) {
        shadowOf((ListView) lang.findViewById(R.id.list)).performItemClick(0);
    }

    /** Sends a command with these fields (JSON body) to the stand-in's service 1 as the signed-in client; the whole answer. */
    public static JSONObject ask(String command, Object... keyValues) throws Exception {
        // id_taxi is always 1, whatever the current service. The signed-in client's phone and code
        // go with every command.
        JSONObject body = new JSONObject().put("command", command).put("id_taxi", 1)
                .put("phone", Customer.getInstance().getPhone()).put("code", Customer.getInstance().getCode());
        // Pairs: each even index is a String key and the next item is its value. An odd count
        // throws at the last key.
        for (int i = 0; i < keyValues.length; i += 2) body.put((String) keyValues[i], keyValues[i + 1]);
        Request request = new Request.Builder().url("https://mykolaiv.taxi.example/taxi/client_app/get_taxi_light.php")
                .post(RequestBody.create(body.toString(), MediaType.parse("application/json"))).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            // Read inside try, so the response is closed afterwards.
            return new JSONObject(response.body().string());
        }
    }

    /** Starts the stand-in, signs this phone in at its service 1 (code by "SMS") and sets the service and client singletons. */
    public static void signInToService1(String phone) throws Exception {
        TaxiServer.start();
        service(1);
        TaxiService.getInstance().setMeasure(R.string.measure_km);
        signIn(phone);
    }

    /** An order of the signed-in client from Soborna 12 to Pushkinska 70, paid so (0 cash, 1 cashless); its id. */
    public static int order(int payType) throws Exception {
        org.json.JSONArray route = new org.json.JSONArray()
                .put(new JSONObject().put("city", "Mykolaiv").put("street", "Soborna").put("home", "12").put("lat", 46.9727).put("lng", 31.9946))
                .put(new JSONObject().put("city", "Mykolaiv").put("street", "Pushkinska").put("home", "70").put("lat", 46.9652).put("lng", 32.0085));
        // The tariff goes as a string, pay_type as a number.
        return ask("create_order", "route_details", route, "tariff", "3", "pay_type", payType).getJSONObject("create_order").getInt("id_order");
    }

    /** Such an order, driven on to its end. */
    public static int ride(int payType) throws Exception {
        int id = order(payType);
        // The loop has no body: the asking is done by the condition. It makes at most 10 asks and
        // stops once status reaches 6.
        for (int i = 0; i < 10 && ask("check_status_order", "id_order", id).getJSONObject("check_status_order").getInt("status") < 6; i++) ;
        return id;
    }
}
