package org.ta.easy.activity;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.github.pwittchen.reactivenetwork.library.rx2.Connectivity;
import com.github.pwittchen.reactivenetwork.library.rx2.ReactiveNetwork;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.appbar.AppBarLayout;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.Locale;

import org.ta.easy.PermissionApplication;
import org.ta.easy.R;
import org.ta.easy.activity.dialog.PushMessage;
import org.ta.easy.activity.map_adress_pick_up.MapAddressPickUp;
import org.ta.easy.activity.pending.MapPendingOrder;
import org.ta.easy.bd.EventNotification;
import org.ta.easy.bd.Event_AlertDialog;
import org.ta.easy.instances.Message;
import org.ta.easy.instances.TaxiService;
import org.ta.easy.instances.TaxiServiceInfo;
import org.ta.easy.instances.TaxiServiceSettings;
import org.ta.easy.instances.TaxiServiceTariffs;
import org.ta.easy.queries.api.utils.Utility;
import org.ta.easy.utils.UIUtil;
import org.ta.easy.utils.base.BaseHelper;
import org.ta.easy.view.AppBarStateChangeListener;

/**
 * Клас-посередник, который содержит минимальное количество методов, всегда нужных
 * и применяемых для каждого класса окна в приложении <br/>
 * Класс-предок для всех <code>android.app.Activity</code>
 *
 * @see androidx.appcompat.app.AppCompatActivity
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Ключ для анализа, будет ли отображаться стрелка <code>ActionBar</code>
     */
    public static final String SHOW_BACK_ARROW_KEY = "initialize_toolbar_back_arrow";

    /**
     * Тег/имя окна для логирования и <code>Анализа</code>
     */
    protected String TAG;
    /**
     * Идентификатор макета для вывода
     *
     * @see #setContentView(int)
     */
    private int mLayoutRes;
    /**
     * Ключ настроек, под которым хранится имя текущего окна
     */
    private final String CURRENT_ACTIVITY = "activity";
    /**
     * Класс-оболочка для хранения и работы с Push-message сообщениями
     *
     * @see #removeActivityForCallInPush()
     */
    private CatchNotificationMessage mCatchNotificationMessage;
    /**
     * Переменная для хранения Appbar состояния
     *
     * @see AppBarLayout.OnOffsetChangedListener
     */
    private AppBarLayout mAppBarLayout;
    /**
     * Экземпляр класса <code>org.ta.easy.PermissionApplication</code> для работы с
     * пользовательскими разрешениями
     *
     * @see #onRequestPermissionsResult(int, String[], int[])
     */
    private PermissionApplication mPermission;
    /**
     * Панель инструментов заголовка <code>androidx.appcompat.widget.Toolbar</code>
     */
    private Toolbar mToolbar;
    private Disposable mConnectivity; // the network watch of the no-internet notice, while the screen is in front

    /**
     * Слушатель Appbar и его события
     *
     * @see AppBarLayout.OnOffsetChangedListener
     */
    private final AppBarStateChangeListener listener = new AppBarStateChangeListener() {
        @Override
        public void onStateExpanded(AppBarLayout appBarLayout) { }

        @Override
        public void onStateCollapsed(AppBarLayout appBarLayout) { }

        @Override
        public void onState(AppBarLayout appBarLayout, int percentage) {
            // Looked up on every offset change. Layouts without content_image are skipped.
            ImageView image = findViewById(R.id.content_image);
            if (image != null) {
                image.setAlpha(getAlpha(percentage));
            }
        }
    };


    /**
     * Установить макет для текущего окна
     *
     * @param layoutResID соответствующий макет XML, созданный для текущего окна
     * @see #mLayoutRes
     * @see #mAppBarLayout
     * @see #mToolbar
     */
    @Override
    public void setContentView(int layoutResID) {

        // The chosen language is kept under "lang_app" in the "prefs" file. "_" means no choice
        // was made, and then the device language is used.
        String m_Language = getSharedPreferences("prefs", MODE_PRIVATE).
                getString("lang_app", "_");

        if (m_Language.equals("_")) {
            m_Language = Locale.getDefault().getLanguage();
        }

        changeLocale(this, m_Language);

        final Resources resources = getResources();
        final DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        final Configuration configuration = resources.getConfiguration();
        configuration.setLocale(new Locale(m_Language));
        resources.updateConfiguration(configuration, displayMetrics);

        // The locale is also pushed into the JVM default and the application context resources.
        // Code that formats text or reads strings through getApplicationContext() then uses the
        // same language as this screen.
        Locale locale = new Locale(m_Language);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getApplicationContext().getResources().updateConfiguration(config,
                getApplicationContext().getResources().getDisplayMetrics());

        // The locale must be switched before super.setContentView, so the layout inflates with
        // strings in the chosen language.
        super.setContentView(layoutResID);

        mLayoutRes = layoutResID;

        mAppBarLayout = findViewById(R.id.appbar);
        mToolbar = findViewById(R.id.toolbar);

        if (mToolbar != null)
        {
            setSupportActionBar(mToolbar);
            if (getSupportActionBar() != null)
            {
                getSupportActionBar().setDisplayHomeAsUpEnabled(setDisplayHomeAsUpEnabled());
                getSupportActionBar().setDisplayShowTitleEnabled(setDisplayShowTitleEnabled());
            }

            // The navigation icon can be null when the up arrow is off. It is tinted only when the
            // layout also has the app bar.
            if (mAppBarLayout != null && mToolbar.getNavigationIcon() != null)
            {
                mToolbar.getNavigationIcon().setColorFilter(getResources().
                        getColor(R.color.colorTextPrimary), PorterDuff.Mode.SRC_IN);
            }

            // Same fixed colour as the status bar set in onCreate.
            mToolbar.setBackgroundColor(Color.parseColor("#F9F9F9"));


            // The toolbar arrow behaves exactly like the system back button.
            mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
    }

    /**
     * Changes the configuration object held by the resources in place and writes it back. The new
     * language applies to strings read after this call.
     */
    public static void changeLocale(Context context, String language) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        Locale locale = new Locale(language);
        configuration.locale = locale;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

            // A status bar colour needs API 21. The light status bar flag, which gives dark icons
            // on the light bar, needs API 23.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                getWindow().setStatusBarColor(Color.parseColor("#F9F9F9"));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                {
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                }
            }
            MapsInitializer.initialize(getApplicationContext());
            // TAG is null until onCreate runs.
            TAG = getClass().getSimpleName();
            // Creating the helper may already open a stored push. The screen is then recorded as
            // current for push routing.
            mCatchNotificationMessage = new CatchNotificationMessage(this);
            mCatchNotificationMessage.addSettingsPush(this);
        }


    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The keys must match those written in onSaveInstanceState. A missing key puts null into
        // the TaxiService singleton.
        TaxiService.getInstance().setIp(savedInstanceState.getString("ip1"));
        TaxiService.getInstance().setIp2(savedInstanceState.getString("ip2"));
        TaxiService.getInstance().setApi(savedInstanceState.getString("api"));
    }

    /**
     * Сохранение состояния <code>Activity</code>
     *
     * @param outState примет все пары <i>ключ-значение</i>, которые нужно сохранить
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mCatchNotificationMessage.removeSettingsPush();
        // Once state is saved, the push routing record no longer names this screen and points at
        // the Loader class instead. onStart writes this screen back when it becomes visible again.
        getPreferences().edit().putString(CURRENT_ACTIVITY, "org.ta.easy.activity.Loader").apply();
        outState.putString("ip1", TaxiService.getInstance().getIp());
        outState.putString("ip2", TaxiService.getInstance().getIp2());
        outState.putString("api", TaxiService.getInstance().getApiString());
    }

    /**
     * Shows the alerts one after another, starting at index. listAlert and list must have the same
     * order and length. Each first button closes its alert, stores the event's reusable flag under
     * "event_"+id and its update date under "event_data"+id, then opens the next alert. With 3
     * alerts starting at 0, the chain shows 0, 1 and 2 and stops because 2 < 2 is false.
     */
    public void CreateAlert1(final List<Event_AlertDialog> listAlert,
                             final int index,
                             final List<EventNotification> list){
        final Event_AlertDialog alert = listAlert.get(index);
        alert.create();
        listAlert.get(index).getBut1().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listAlert.get(index).close();
                    final String NAME_KEY = "event_"+list.get(index).getId();
                    SharedPreferences sp = getSharedPreferences("PERSISTANT_STORAGE_NAME", MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putBoolean(NAME_KEY, list.get(index).getReusable());
                    editor.apply();

                    //записываем дату
                    final String DATE_KEY = "event_data"+list.get(index).getId();
                    editor.putLong(DATE_KEY, Utility.getDate(list.get(index).getUpdatedAt()));
                    editor.apply();

                    if(index < listAlert.size()-1){
                        CreateAlert1(listAlert, index+1, list);
                    }

                }
            });


    }

    @Override
    protected void onStart() {
        super.onStart();
        // Writes this class back as the current screen, replacing the Loader entry that
        // onSaveInstanceState may have left.
        mCatchNotificationMessage.addSettingsPush(this);
        if (mAppBarLayout != null)
        {
            mAppBarLayout.addOnOffsetChangedListener(listener);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (mAppBarLayout != null)
        {
            mAppBarLayout.removeOnOffsetChangedListener(listener);
        }
        // The network watch only lives while the screen is in front; onResume subscribes again.
        if (mConnectivity != null) mConnectivity.dispose();

        // "_" is the marker for no current order data. It is set again in onDestroy.
        TaxiService.getInstance().setCurrent_data_order("_");
    }

    @Override
    protected void onDestroy() {
        // The listener is removed before super.onDestroy, while the app bar is still available.
        if (mAppBarLayout != null)
        {
            mAppBarLayout.removeOnOffsetChangedListener(listener);
        }
        super.onDestroy();

        TaxiService.getInstance().setCurrent_data_order("_");

    }

    /**
     * Получить результаты от <code>Activity</code> с которого были затребованы <code>Permission</code>
     * пользовательские <code>Permission</code>
     *
     * @param requestCode  код запроса, с которым были запрошены <i>разрешения</i>
     * @param permissions  требуемые <i>разрешения</i>
     * @param grantResults разрешения, указанные либо отклоненные
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results reach only the PermissionApplication from the latest getQueryPermission call.
        // Nothing is forwarded before that call.
        if (mPermission != null) {

            mPermission.getRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /*=-===============Helper functions and Classes===========================*/

    /**
     * Требуется ли отображать или прятать кнопку <code>ActionBar</code>
     *
     * @return включить или выключить отображение кнопки <code>ActionBar</code>
     * @see #setContentView(int)
     */


    public abstract boolean setDisplayHomeAsUpEnabled();

    /**
     * Требуется ли отображать или прятать имя окна
     *
     * @return включить или выключить отображение имени окна
     * @see #setContentView(int)
     */
    public boolean setDisplayShowTitleEnabled() {
        return true;
    }

    /**
     * Создание объекта пользовательских разрешений
     *
     * @param permissions список требуемых разрешений <code>new String[] {<permission>}</code>
     * @return <code>org.ta.easy.PermissionApplication</code>
     */
    public final PermissionApplication getQueryPermission(String[] permissions) {
        // Each call replaces the previous object, so earlier requests no longer receive results.
        mPermission = new PermissionApplication(permissions);
        return mPermission;
    }

    /**
     * Получить разрешения на вызов от пользователя
     */
    public static final String[] PERMISSION_PHONE_CALL = {android.Manifest.permission.CALL_PHONE};

    /**
     * Получить разрешения на сохранение файла от пользователя
     */
    public static final String[] PERMISSION_EXTERNAL_STORAGE = {android.Manifest.permission.WRITE_EXTERNAL_STORAGE};

    public Toolbar getToolbar() {
        return mToolbar;
    }

    /**
     * Проверка на наличие служб GooglePlay
     *
     * @return включить или выключить службы <i>GooglePlay</i>
     * @see GoogleApiAvailability#getInstance()
     */
    protected boolean checkPlayServices() {
        GoogleApiAvailability api = GoogleApiAvailability.getInstance();
        int result = api.isGooglePlayServicesAvailable(this);
        // Any result other than SUCCESS, including one that needs an update, counts as
        // unavailable.
        return result == ConnectionResult.SUCCESS;
    }

    /**
     * Получить настройки, сохраненные в <code>SharedPreferences</code>
     *
     * @return <code>SharedPreferences</code>
     * @see android.content.SharedPreferences
     */
    public SharedPreferences getPreferences() {
        // Same "settingService" file that holds "pushid", "id", "inorder" and the current screen
        // name.
        return getSharedPreferences("settingService", MODE_PRIVATE);
    }

    /**
     * Получить идентификатор текущей службы такси
     *
     * @return идентификатор службы или 0, если он не сохранен
     */
    public int getCurrentIdTaxi() {
        return getPreferences().getInt("id", 0);
    }

    /**
     * Получить настройки сервиса
     *
     * @return тип ответа сервиса {@link org.ta.easy.instances.TaxiServiceSettings}
     */
    public TaxiServiceSettings getCurrentSettings() {
        return new BaseHelper(getApplicationContext()).getSettings();
    }

    /**
     * Получить данные организации
     *
     * @return тип ответа сервиса {@link org.ta.easy.instances.TaxiServiceInfo}
     */
    public TaxiServiceInfo getCurrentInfo() {
        return new BaseHelper(getApplicationContext()).getInfo();
    }

    /**
     * Получить данные тарифов организации
     *
     * @return тип ответа сервиса {@link org.ta.easy.instances.TaxiServiceTariffs}
     */
    protected TaxiServiceTariffs getCurrentTariffs() {
        return new BaseHelper(getApplicationContext()).getTariffs();
    }

    /*===============Объект для реализации Google/Firebase GCM===================================*/

    /**
     * Получить текущий <code>Token</code> для Push-сообщений
     *
     * @param callBack возвращает обратный вызов с данными объекта
     * @see com.google.firebase.iid.FirebaseInstanceId
     */
    public void getGCMToken(OnSuccessListener<InstanceIdResult> callBack) {
        // The listener is tied to this activity and is dropped when the activity stops.
        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(this, callBack);
    }

    /*===============Объект для работы с Push-сообщениями===============================*/

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only intents with the "ACTION_PUSH_NOTIFICATION" action open the stored push. Any
        // failure is printed and does not reach the caller.
        if (intent.getAction() != null && intent.getAction().equals("ACTION_PUSH_NOTIFICATION")) {
            try {
                mCatchNotificationMessage.openLastPush(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    protected void removeActivityForCallInPush() {
        mCatchNotificationMessage.removeSettingsPush();
    }

    /**
     * Показывать или прятать надпись об отсутствии интернета при изменении состояния сети
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mAppBarLayout != null)
        {
            mAppBarLayout.addOnOffsetChangedListener(listener); // taken off in onPause (a listener already there is not added twice)
        }
        try {
            // Network changes are watched on the io scheduler and the label is changed on the main
            // thread. Every state other than DISCONNECTED hides the label. INVISIBLE keeps its
            // space in the layout. The subscription is disposed in onPause.
            mConnectivity = ReactiveNetwork.observeNetworkConnectivity(getApplicationContext())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe((Connectivity connectivity) -> {
                        TextView text = findViewById(R.id.textInternet);
                        if (connectivity.state().name().equals("DISCONNECTED")) {
                            text.setVisibility(View.VISIBLE);
                        } else {
                            text.setVisibility(View.INVISIBLE);
                        }
                    });
        } catch (Exception e) { }
    }

    /**
     * Класс-оболочка для работы с Push сообщениями
     */
    private class CatchNotificationMessage extends ContextWrapper {
        /**
         * Wraps the application context, so this helper holds no reference to the activity. On the
         * two map screens, a waiting push opens as soon as the screen is created.
         */
        public CatchNotificationMessage(Activity activity) {
            super(activity.getApplicationContext());

            if (activity instanceof MapAddressPickUp || activity instanceof MapPendingOrder) {
                openLastPush(activity);
            }
        }

        /**
         * Получить Push сообщение, если оно существует, Push сообщение хранится в локальном
         * хранилище <code>SharedPreferences</code> и представлено через поле <i>Id</i> сообщения
         * от сервиса
         *
         * @return <i>Id</i> сообщения от сервиса
         * @see SharedPreferences
         * @see #getPreferences()
         */
        private long getPush() {
            // Reading consumes the id: it is removed at once, so a stored push is opened at most
            // once. -1 means no push is waiting.
            SharedPreferences sp = getPreferences();
            long pushId = sp.getLong("pushid", -1);
            sp.edit().remove("pushid").apply();
            return pushId;
        }

        /**
         * Добавление слушателя для <i>Push сообщений</i>
         *
         * @param activity <code>Activity</code> на котором были получены Push
         * @see #onStart()
         * @see #CURRENT_ACTIVITY
         */
        protected void addSettingsPush(Activity activity) {
            Class<?> current_activity_class = activity.getClass();
            getPreferences().edit().putString(CURRENT_ACTIVITY, current_activity_class.getName()).apply();
        }

        /**
         * Удаление слушателя для <i>Push сообщений</i>
         *
         * @see #onSaveInstanceState(Bundle)
         * @see #removeActivityForCallInPush()
         */
        protected void removeSettingsPush() {
            getPreferences().edit().remove(CURRENT_ACTIVITY).apply();
        }

        /**
         * Открыть и показать последнее известное Push сообщение
         */
        public void openLastPush(Activity activity)
        {
            long id = getPush();

            // Ids of zero or below count as "no push".
            if (id > 0)
            {
                Message message = new BaseHelper(getApplicationContext())
                        .getMessage(id);

                // NEW_TASK is needed because the start comes from the application context and not
                // from an activity. SINGLE_TOP|CLEAR_TOP reuse a PushMessage screen already on the
                // stack instead of stacking another.
                Intent pushIntent = new Intent(getApplicationContext(), PushMessage.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        .putExtra("MESSAGE_KEY", message);
                startActivity(pushIntent);
            }
        }
    }

    /*=======================Вспомогательные инструменты===================================*/

    /**
     * Получить величину для подсвечивания панели
     *
     * @param percentage 0 - 100 прозрачность <code>android.widget.ImageView</code>
     * @return прозрачность от 0 до 1
     */
    private float getAlpha(int percentage) {
        // Example: 50 gives 0.5 and 0 gives fully transparent.
        return (float) percentage / 100.0f;
    }




    public static final String CURRENT_LATLNG_KEY = "GoogleMapLatLngCoordinates";

    public void set_buttons(Button t, int color){


        GradientDrawable gd = new GradientDrawable();

        // ColorStateList picks the first entry whose states match. The empty state set matches
        // everything, so it must stay last to act as the default. Pressed, focused and activated
        // all get the colour from UIUtil.manipulateColor.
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

        // The radius is in pixels, not dp.
        gd.setCornerRadius(10);
        t.setBackground(gd);

    }

}
