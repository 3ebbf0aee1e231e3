/*
 * Runs the sign-in flow shared by login screens. Authorization() fetches a push token when Play
 * services are present, or uses an empty string otherwise, and _Authorization sends it to the
 * server through an Authorization task whose listener handles each outcome. The callbacks store
 * tariffs, top orders, settings and service info in the TaxiService singleton and in local
 * settings. They then open the next screen: profile editing, payment, rating, the pending-order
 * map, GPS control or the pick-up map. Subclasses supply baseAuthorized and baseRegistrationLoad.
 * The social sign-in calls do nothing until initSocialSignIn has created their handlers.
 */
package org.ta.easy.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Handler;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.InstanceIdResult;

import java.util.List;

import org.ta.easy.R;
import org.ta.easy.activity.map_adress_pick_up.MapAddressPickUp;
import org.ta.easy.activity.pending.MapPendingOrder;
import org.ta.easy.instances.AddressPush;
import org.ta.easy.instances.Customer;
import org.ta.easy.instances.Order;
import org.ta.easy.instances.Requirements;
import org.ta.easy.instances.TaxiService;
import org.ta.easy.instances.TaxiServiceInfo;
import org.ta.easy.instances.TaxiServiceSettings;
import org.ta.easy.instances.TaxiServiceTariffs;
import org.ta.easy.queries.api.Authorization;
import org.ta.easy.queries.api.utils.ServerFails;
import org.ta.easy.utils.auth.FaceBookAuth;
import org.ta.easy.utils.auth.GoogleAuth;
import org.ta.easy.utils.auth.InstagramAuth;
import org.ta.easy.utils.auth.OnSocialAuthListener;
import org.ta.easy.utils.base.BaseHelper;

public abstract class BaseAuthorizationActivity extends BaseActivity {

    private GoogleAuth mAuthGoogle;
    private FaceBookAuth mAuthFB;
    private InstagramAuth mAuthInst;

    public abstract void baseAuthorized();

    protected void Authorization() {
        if (checkPlayServices()) {
            final Activity activity = BaseAuthorizationActivity.this;
            getGCMToken(new OnSuccessListener<InstanceIdResult>() {
                @Override
                public void onSuccess(InstanceIdResult instanceIdResult) {
                    String token = instanceIdResult.getToken();
                    // commit() writes synchronously, so the token is stored under "messages"
                    // before the server request that carries it starts.
                    getPreferences().edit().putString("messages", token).commit();
                    _Authorization(token, activity);
                }
            });
        } else {
            // Without Play services no token can be fetched, so the request is sent with an empty
            // id.
            _Authorization("", BaseAuthorizationActivity.this);
        }
    }

    private void _Authorization(String id, final Activity act) {
        new Authorization(getApplicationContext(), id, new Authorization.OnAuthorizeTaskListener() {

            @Override
            public void onError(ServerFails fail) {
                // Every failure goes through getWhichOne first. The listed server, parameter,
                // timeout and blocking failures stop there, and any other failure sends the user
                // to registration.
                fail.getWhichOne(getBaseContext());
                switch (fail) {
                    case HTTP_TIMEOUT:
                    case PARAMS_ERROR:
                    case SERVER_ERROR:
                    case COMMAND_UNKNOWN:
                    case BANNED:
                    case USER_BLOCKED:
                    case TEMPORARILY_BLOCKED:
                        break;
                    default:
                        baseRegistrationLoad();
                }
            }

            @Override
            public void onSuccess(Order order, boolean hasActiveOrder) {

                // baseAuthorized runs before navigation. hasActiveOrder picks the next screen:
                // false checks the location providers and opens the map or the GPS screen, true
                // opens the pending-order map after a delay.
                baseAuthorized();

                if (!hasActiveOrder) {
                    checkGpsOrOpenMap(getBaseContext());
                } else {
                    waitOrderLoad(getBaseContext(), order);
                }

                // Stored in "settingService", the same file getPreferences() reads, so other
                // screens can tell whether an order is active.
                getSharedPreferences("settingService", MODE_PRIVATE).edit().putBoolean("inorder", hasActiveOrder).apply();
            }

            @Override
            public void onProfileEmpty(Requirements requirements, Customer customer) {
                // NEW_TASK with CLEAR_TASK empties the back stack, so profile editing becomes the
                // only screen. The same flags are used for the payment, rating, pending-order and
                // pick-up map screens.
                Intent intent = new Intent(getBaseContext(), ProfileEdit.class)
                        .putExtra("USER_PROFILE_FIELDS", requirements)
                        .putExtra("USER_PROFILE_DATA", customer)
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }

            @Override
            public void onServiceTariffs(TaxiServiceTariffs tariffs) {
                TaxiService.getInstance().setTariffsList(tariffs);
                new BaseHelper(getApplicationContext()).addSettings(tariffs.getContentValues());
            }

            @Override
            public void onTopOrders(List<AddressPush> list, List<AddressPush> list2) {
                TaxiService.getInstance().setTopOrders(list);
                TaxiService.getInstance().setTopOrdersTo(list2);
            }

            @Override
            public void onServiceSettings(LatLng latlng, TaxiServiceSettings settings, double measure, String currency, boolean cashless_payment) {
                if (latlng != null) {
                    TaxiService.getInstance().setLatLng(latlng);
                }

                TaxiService.getInstance().setCurrency(currency);
                TaxiService.getInstance().setCashless(cashless_payment);
                // A measure strictly between 0.5 and 1.01 selects kilometres. For example, 1.0
                // gives km, while 1.609 gives miles, and so does exactly 0.5.
                TaxiService.getInstance().setMeasure((measure > 0.500 && measure < 1.010) ? R.string.measure_km : R.string.measure_mile);
                // act is the activity captured when Authorization() ran, passed along with the
                // settings.
                TaxiService.getInstance().setSettings(settings, act);
            }

            @Override
            public void onServiceInfo(TaxiServiceInfo info) {
                new BaseHelper(getApplicationContext()).addSettings(info.getContentValues());
            }

            @Override
            public void onUnPaid(Order order) { openPaymentActivity(order); }

            @Override
            public void onUnRated(int id) { openEvaluateActivity(id); }

            // The phone and code are ignored, and registration opens the same way as for an
            // unlisted failure.
            @Override
            public void onNotAuthorized(String phone, String code
            ) {
                baseRegistrationLoad();
            }

            @Override
            public void onComplete() {

            }
        });
    }

    public abstract void baseRegistrationLoad();


    private void openPaymentActivity(Order order)
    {
        Intent intent = new Intent(this, PaymentActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("ORDER_UNPAID", order);
        startActivity(intent);
    }

    private void openEvaluateActivity(int order)
    {
        Intent intent = new Intent(this, EvaluateActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("evaluate_order_id", order);
        startActivity(intent);
    }

    /**
     * The Handler binds to the calling thread's looper. After 3000 ms it starts MapPendingOrder
     * with the whole order and finishes this screen. If the screen is already gone by then, the
     * start still happens.
     */
    private void waitOrderLoad(final Context context, final Order order) {
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent pending = new Intent(context, MapPendingOrder.class);
                pending.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                pending.putExtra("THIS_IS_WHOLE_ORDER", order);
                startActivity(pending);
                finish();
            }
        }, 3000);
    }

    /**
     * Either the GPS or the network provider counts as enabled. If no LocationManager is returned,
     * location is treated as disabled and GPSControl opens.
     */
    private void checkGpsOrOpenMap(final Context context) {

        LocationManager manager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        boolean enabled = false;

        if (manager != null) {
            enabled = manager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                    manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        }

        if (!enabled) {
            Intent intent = new Intent(context, GPSControl.class);
            // Only NEW_TASK is set here, so the current task is kept, unlike the map branch, which
            // clears it.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else {
            Intent intent = new Intent(context, MapAddressPickUp.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }

        // This screen finishes on both branches once the next screen has been requested.
        finish();
    }

    /**
     * All three handlers share one listener. This must run before the get...SignIn methods or
     * onActivityResult can reach any handler.
     */
    protected void initSocialSignIn(OnSocialAuthListener listener) {
        mAuthGoogle = new GoogleAuth(this, listener);
        mAuthFB = new FaceBookAuth(this, listener);
        mAuthInst = new InstagramAuth(this, listener);
    }

    protected void getFaceBookSignIn() {
        if (mAuthFB != null) {
            mAuthFB.getSignIn(this);
        }
    }

    protected void getGoogleSignIn() {
        if (mAuthGoogle != null) {
            mAuthGoogle.getSignIn(this);
        }
    }

    protected void getInstagramSignIn() {
        if (mAuthInst != null) {
            mAuthInst.getSignIn(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results without data are dropped. Otherwise every created handler receives the same
        // request code, result code and data.
        if (data != null) {
            if (mAuthFB != null) {
                mAuthFB.onActivityResult(requestCode, resultCode, data);
            }

            if (mAuthGoogle != null) {
                mAuthGoogle.onActivityResult(requestCode, resultCode, data);
            }

            if (mAuthInst != null) {
                mAuthInst.onActivityResult(requestCode, resultCode, data);
            }
        }
    }
}
