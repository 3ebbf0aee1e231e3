/*
 * Keeps taxi-car markers and pickup-point markers on a GoogleMap or a Yandex MapKit view, with the
 * branch fixed by the map type read from TaxiService settings in the constructor. startTimer
 * schedules a java.util.Timer that fires every TimeANIMATE ms and posts each tick to the main
 * looper. On each tick, the host activity's simple class name decides whether cars come from
 * showCars or showCarsOrderActivity, and each of those fetches either the single driver of the
 * current order or the cars around a location. Every fetched list flows into getMoveCarMarker,
 * which diffs drivers against the stored markers by id, removes vanished ones, creates new ones
 * and animates moved ones over just under one tick. Point markers go through a similar diff in
 * getPlaceMarker, which also picks mPoint as the pickup candidate.
 */
package org.ta.easy.map;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.yandex.mapkit.geometry.Point;
import com.yandex.mapkit.map.IconStyle;
import com.yandex.mapkit.map.MapObject;
import com.yandex.mapkit.map.MapObjectTapListener;
import com.yandex.mapkit.map.PlacemarkMapObject;
import com.yandex.mapkit.map.RotationType;
import com.yandex.mapkit.mapview.MapView;
import com.yandex.runtime.image.ImageProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.ta.easy.R;
import org.ta.easy.activity.pending.clas.driverinfoloc.DriverInfoLocation;
import org.ta.easy.instances.Customer;
import org.ta.easy.instances.Driver;
import org.ta.easy.instances.ModelPoint;
import org.ta.easy.instances.Order;
import org.ta.easy.instances.TaxiService;
import org.ta.easy.queries.api.CheckStatusOrder;
import org.ta.easy.queries.api.InfoCars;
import org.ta.easy.queries.api.InfoPoint;
import org.ta.easy.queries.api.utils.Options;
import org.ta.easy.queries.api.utils.ServerFails;
import org.ta.easy.utils.BitmapUtil;
import org.ta.easy.utils.net.Get_Driver_Location;
import org.ta.easy.utils.net.OkAsyncQuery;
import org.ta.easy.view.DriverView;

/**
 * Instances come only from the public three-argument constructor; the two-argument one is private
 * and holds the shared setup.
 */
public final class MarkerDrawer {
    /**
     * Enum name of the configured map type, compared with "YANDEX" throughout to choose between
     * the Yandex placemark path and the GoogleMap marker path; it is read once, so a settings
     * change needs a new instance.
     */
    String Map_name;
    // Tag для логгера.
    private static final String TAG = "MarkerDrawer";

    /**
     * Static, so it is shared by every instance; it is assigned only when the map type is YANDEX,
     * and Yandex code paths read whatever view the latest such instance found.
     */
    static MapView mapview;

    public static final int REQUEST_CODE_OK = 999;
    /**
     * Counts passes through the Yandex branch of getMoveCarMarker, starting at -1 so the first
     * pass sees 0 and rebuilds all placemarks; the error handler there resets it to -1 so the next
     * pass rebuilds again.
     */
    int u = -1;
    /**
     * Last Driver received for each id on the Yandex map; it is the source of positions, statuses
     * and headings for placemark updates.
     */
    Map<Integer, Driver> oldMarkers_yandex = new HashMap<>();
    /**
     * Yandex placemark per driver id, kept in step with oldMarkers_yandex by the add and remove
     * steps of getMoveCarMarker.
     */
    Map<Integer, PlacemarkMapObject> listMarker_yandex = new HashMap<>();
    /**
     * Most recently decoded car icon per driver id, overwritten on every update pass.
     */
    Map<Integer, Bitmap> list_bitmap = new HashMap<>();
    /**
     * Heading last stored per driver id, handed to animateMarker as its old_vector argument.
     */
    Map<Integer, Double> list_vector = new HashMap<>();
    /**
     * Scratch slot holding the placemark just created; the value that lasts is the copy put into
     * listMarker_yandex.
     */
    PlacemarkMapObject markerr;
    Context context;
    Bitmap bm;
    int bm_int;
    List<Driver> drivers_save_to_error;
    /**
     * Timer period in milliseconds; each animation runs for TimeANIMATE - 10 = 4990 ms, so a move
     * ends just before the next poll delivers a new position.
     */
    static int TimeANIMATE = 5000;
    /**
     * Built only in the YANDEX branch of the constructor; showWarningAlert calls
     * setOnCancelListener on it, so that method depends on the Yandex setup having run.
     */
    AlertDialog.Builder mDialog;
    private Timer myTimer;
    // Обьект класса карты Гугл.
    private final GoogleMap mGoogleMap;

    // Обьект BitmapDescriptor свободной машины.
    private final BitmapDescriptor car_free;
    // Обьект BitmapDescriptor занятой машины.
    private final BitmapDescriptor car_work;
    // Обьект BitmapDescriptor машины на ТО.
    private final BitmapDescriptor car_rest;
    // Обьект BitmapDescriptor точки на карте.
    private final BitmapDescriptor map_point;
    // Список маркеров машин на карте.
    private final HashMap<Integer, Marker> mMarkers = new HashMap<>();
    // Список маркеров точек на карте.
    private final Map<Integer, Marker> mPoints = new HashMap<>();
    // Список маркеров Yandex точек на карте.
    private final Map<Integer, PlacemarkMapObject> list_PlaceMarker_yandex = new HashMap<>();
    // Список маркеров Yandex точек, передаваемый в TaxiService.
    Map<Integer, PlacemarkMapObject> listMarkerPlace_yandex = new HashMap<>();
    // Обьект ModelPoint.
    private ModelPoint mPoint = null;
    // Переменная флаг для отображения машин.
    private boolean isNeedCarShow = true;
    /**
     * Set true inside the first timer tick, not when the timer is scheduled, and set back to false
     * only when stopTimer finds a timer to cancel.
     */
    boolean isTimerStarted = false;
    /**
     * Remembered so the Yandex error handler in getMoveCarMarker can restart the timer in the same
     * mode.
     */
    public boolean showOnlyInOrder = false;
    /**
     * Flipped on every call of startTimer(boolean, listener), even when cars are hidden; the shown
     * code only logs it.
     */
    boolean startFunc = true;
    /**
     * Host activity; its simple class name selects the fetch path (OrderActivity) and the
     * tap-to-choose behaviour (ChoiceCar), and it receives results in showWarningAlert.
     */
    Activity act;
    // Параметры маркера.
    private MarkerOptions markerOptions = new MarkerOptions();
    // Переменная флаг для проверки выполнения анимации поворота маркеров.
    private boolean isMarkerRotating = false;

    /**
     * Shared setup: caches the map type, looks up the Yandex view when needed and pre-scales the
     * icons once, so marker updates reuse descriptors instead of decoding images on each tick.
     */
    private MarkerDrawer(Activity act, GoogleMap googleMap) {
        context = act.getBaseContext();
        // TaxiService settings must already be loaded, since getMapType() is dereferenced here
        // without a null check.
        Map_name = TaxiService.getInstance().getSettings().
                getMapType().name();
        this.act = act;
        if (Map_name.equals("YANDEX")) {
            this.act = act;
            // The lookup works only after the activity's layout holding R.id.mapview has been
            // inflated; otherwise the static mapview is null and later Yandex calls throw.
            mapview = act.findViewById(R.id.mapview);
            mDialog = new AlertDialog.Builder(this.act);
        }
        // Класс для работы с GoogleMap API.
        // Основная точка доступа для GoogleMap API.
        mGoogleMap = googleMap;
        // Утилита для масштабирования изображений маркеров.
        BitmapUtil bu = new BitmapUtil();
        // BitmapDescriptor для агента на карте.
        car_free = bu.bitmapSizeByScale(context, R.drawable.car_free, 0.5f);
        // BitmapDescriptor для агента на карте.
        car_work = bu.bitmapSizeByScale(context, R.drawable.car_work, 0.5f);
        // BitmapDescriptor для агента на карте.
        car_rest = bu.bitmapSizeByScale(context, R.drawable.car_rest, 0.5f);
        // BitmapDescriptor для точки на карте.
        int color = R.color.points_markers_tint_color;
        // The point icon is tinted with the points colour and scaled to 0.7, while the three car
        // icons are untinted and scaled to 0.5.
        map_point = bu.bitmapSizeByScale(context, R.drawable.ic_map_marker_grey600_48dp, color, 0.7f);
    }
    /**
     * With isNeedCarShow false, startTimer, stopTimer and showCarsInRadius do nothing, so the
     * instance only handles point markers.
     */
    public MarkerDrawer(Activity act, GoogleMap googleMap, boolean isNeedCarShow) {
        this(act, googleMap);
        this.isNeedCarShow = isNeedCarShow;
    }

    /**
     * Reports the flag set by the first tick, so it stays false between startTimer and that tick.
     */
    public boolean TimerStarted() {
        return isTimerStarted;
    }

    /**
     * Cancels the polling timer and removes every GoogleMap car marker; Yandex placemarks held in
     * listMarker_yandex are not touched here.
     */
    public void stopTimer() {
        // Проверка флага для отображения машин.
        if (isNeedCarShow) {
            try {
                // myTimer stays null until the first startTimer call, so stopping before starting
                // only clears markers.
                if (myTimer != null) {
                    // Отменяем таймер.
                    myTimer.cancel();
                    // The flag is reset only when a timer exists; with no timer it keeps its
                    // value.
                    isTimerStarted = false;
                }
                // Проверка есть ли список маркеров.
                if (mGoogleMap != null && !mMarkers.isEmpty()) {
                    // Подкласс потока для удаления маркеров
                    // с карты.
                    new Runnable() {
                        // run() is called directly on the anonymous Runnable, so the removal
                        // happens synchronously on the caller's thread before stopTimer returns.
                        public void run() {
                            Log.e(TAG, "remove++== " + mMarkers.size());
                            for (Marker marker : mMarkers.values()) {
                                marker.remove();
                            }
                            // Удалить всё из списка.
                            mMarkers.clear();
                            Log.e(TAG, "remove--== " + mMarkers.size());
                        }
                    }.run();
                }
            } catch (Exception e) {
                // DEBUG: выводим в логгер ошибку.
                Log.e(TAG, "StopTimer error: " + e.getMessage());
            }
        }
    }

    /**
     * Convenience entry that starts polling around the current camera target and stores the mode
     * in showOnlyInOrder for later restarts.
     */
    public void startTimer(final boolean showOnlyInOrder,
                           final CheckStatusOrder.OnStatusOrderListener onStatusOrderListener) {
        Log.i(TAG, "++"+ startFunc);

        // Проверка флага для отображения машин.
        if (isNeedCarShow) {this.showOnlyInOrder = showOnlyInOrder;
            // Получить цель (LatLng) для передачи в качестве
            // аргумента в метод запуска таймера.
            LatLng latLon = mGoogleMap.getCameraPosition().target;
            // Запускаем таймер.
            startTimer(latLon, showOnlyInOrder, onStatusOrderListener);
        }
        // Runs whatever isNeedCarShow is, so startFunc alternates on every call.
        startFunc = !startFunc;
    }

    /**
     * Each call assigns a fresh Timer to myTimer, so stopTimer can cancel only the one created
     * last.
     */
    public void startTimer(final LatLng latLng, final boolean showOnlyOrder,
                           final CheckStatusOrder.OnStatusOrderListener
                                   onStatusOrderListener) {
        // Таймер.
        myTimer = new Timer();
        Log.i("infoCars", "startTimer " + showOnlyOrder);
        // Delay 0 makes the first fetch run immediately, then it repeats every TimeANIMATE ms at a
        // fixed rate.
        myTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // Timer tasks run on the timer's own background thread; posting to the main looper
                // keeps the map and view calls that follow on the UI thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        isTimerStarted = true;
                        // The simple name is the last dot-separated segment of the class name,
                        // e.g. "a.b.OrderActivity" splits into ["a", "b", "OrderActivity"] and
                        // yields "OrderActivity".
                        String currentActivity = act.getClass().getName();
                        String[] splitter = currentActivity.split("\\.");
                        if(!splitter[splitter.length-1].equals("OrderActivity")) {
                            // latLng is captured once at scheduling; the radius query in showCars
                            // ignores it and reads the camera target again on every tick, so that
                            // search follows the user's panning.
                            showCars(latLng, showOnlyOrder, onStatusOrderListener);
                            Log.i("infoGooCars", "++ showCars " + splitter[splitter.length-1]);
                        }
                        else {
                            // In OrderActivity, the radius search is centred on the order's first
                            // route point instead of the camera.
                            showCarsOrderActivity(latLng, showOnlyOrder, onStatusOrderListener);
                            Log.i("infoGooCars", "++ showCarsOrderActivity "
                                    + splitter[splitter.length-1]);
                        }
                    }
                });
            }
        }, 0, TimeANIMATE); // получение данных каждую n cекунд
    }

    /**
     * Feeds a driver list obtained elsewhere straight into the marker diff; a null or empty list,
     * or a hidden-cars instance, leaves the markers unchanged.
     */
    public void showCarsInRadius(List<Driver> model) {
        // Проверка передан ли список моделей Driver.
        if (model != null &&
                // Проверка флага для отображения машин.
                isNeedCarShow) {
            // Проверка размера списка Driver.
            if (!model.isEmpty()) {
                // Добавить маркеры машин на карту и анимировать их.
                getMoveCarMarker(model, null);
                // Stored only after a non-empty list has been drawn.
                drivers_save_to_error = model;
            }
        }
    }

    /**
     * Removes every GoogleMap car marker without touching the timer, so the next tick draws them
     * again.
     */
    public void clearCarsInRadius() {
        // Проверить если объект класса карты Гугл определён.
        if (mGoogleMap != null) {
            // Перебираем маркеры машин на карте.
            for (Marker marker : mMarkers.values()) {
                // Удаляем маркер.
                marker.remove();
            }
            // Удалить всё из списка.
            mMarkers.clear();
        }
    }
    // Получить все точки на карте в определённо радиусе.
    public void showMapPointsInRadius(final boolean isNeedPointShow,
                                      OkAsyncQuery.OnFinallyQuery onFinallyQuery) {
        // Установка null для обьекта ModelPoint.
        mPoint = null;
        // Получить все точки в радиусе карты.
        new InfoPoint(
                new Options(
                        TaxiService.getInstance(), Customer.getInstance()),
                // Получить цель (LatLng/центральную точку) экрана
                // (окна) карты.
                mGoogleMap.getCameraPosition().target, new InfoPoint.OnPointMapListener() {
            // Points are drawn only at zoom 14 or closer; at wider zoom any earlier point markers
            // are removed even when the server returned points.
            @Override
            public void onPointsFound(List<ModelPoint> points) {
                // Проверяем приближение карты.
                if (mGoogleMap.getCameraPosition().zoom >= 14F) {
                    // Проверка размера полученного списка обьектов класса ModelPoint.
                    if (points != null && points.size() > 0) {
                        // Функция обработки точек для отображения.
                        getPlaceMarker(points, isNeedPointShow);
                    }
                }
                // При малом приближении скрываем ранее отображённые точки.
                else {
                    // Удалить старые маркеры с карты.
                    clearMapPointsInRadius();
                }
            }
            // Список полученных объектов класса ModelPoint пуст.
            @Override
            public void onPointsEmpty() {
                // Опускаем флаг Pickup.
                mPoint = null;
            }
            // Обработчик ошибки запроса.
            @Override
            public void onError(ServerFails serverFails) {

            }
        }, onFinallyQuery);
    }

    /**
     * Returns the pickup candidate chosen by getPlaceMarker, or null when none lies within 20 m or
     * when point markers were cleared.
     */
    public ModelPoint getPoint() {
        return mPoint;
    }

    // Проверка была ли найдена точка на карте.
    public boolean hasPoint() {
        // Проверка на пустой обьект ModelPoint.
        return mPoint != null && !mPoint.isEmpty();
    }

    // Удалить старые маркеры точек с карты.
    public void clearMapPointsInRadius() {
        // Проверка заполненности списка маркеров точек.
        if (mPoints != null && !mPoints.isEmpty()) {
            // Создание временной копии списка маркеров.
            Map<Integer, Marker> currentPointsClone = new HashMap<>(mPoints);

            // Итерация ключей по временному списку.
            for (int id : currentPointsClone.keySet()) {
                // Маркер.
                Marker markerPoint = mPoints.get(id);
                // Удалить точку с карты.
                markerPoint.remove();
                // Удалить точку.
                mPoints.remove(id);
                // Опустить флаг Pickup.
                mPoint = null;
            }

            // Yandex point placemarks are removed only inside the block guarded by a non-empty
            // mPoints, and a failing removal for one id is swallowed so the loop goes on to the
            // rest.
            for (int id : list_PlaceMarker_yandex.keySet()) {
                try {
                    PlacemarkMapObject markerPoint = list_PlaceMarker_yandex.get(id);
                    mapview.getMap().getMapObjects().remove(markerPoint);
                } catch (Exception ignore) {
                }
            }
            // The Yandex map is cleared after the loop, because removing entries while iterating
            // its keySet would throw ConcurrentModificationException.
            list_PlaceMarker_yandex.clear();
            // Очищаем список клонированных маркеров.
            currentPointsClone.clear();
        }
    }

    /**
     * Chooses between tracking the one driver assigned to the current order and showing every car
     * around the camera centre, then hands the result to getMoveCarMarker.
     */
    private void showCars(final LatLng latLng, final boolean showOnlyOrder,
                          final CheckStatusOrder.OnStatusOrderListener onStatusOrderListener) {

        // Options bundles the TaxiService and Customer singletons, whose service URI, id, phone
        // and code identify the request.
        Options mOptions = new Options(TaxiService.getInstance(), Customer.getInstance());
        // Получить машины в радиусе.
        // Если флаг true.
        if (showOnlyOrder) {
            // Built from the service address, service id, client phone and code plus the current
            // order id, so Order must already hold the active order.
            Get_Driver_Location get_driver_location = new Get_Driver_Location(
                    String.valueOf(mOptions.getService().getServiceUri()),
                    mOptions.getService().getId(),
                    mOptions.getClient().getPhone(),
                    mOptions.getClient().getCode(),
                    Order.getInstance().getIdOrder()
            );
            get_driver_location.getDriver(new Get_Driver_Location.CustomCallback() {
                @Override
                public void onSucess(final String value) {
                    // The callback thread is not fixed by this code, so the parsing and marker
                    // work is moved onto the activity's UI thread.
                    act.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Any exception, such as malformed JSON or a missing nested field,
                                // is swallowed, so that tick draws nothing and the listener is not
                                // called.
                                DriverInfoLocation driverInfoLocation = new Gson().fromJson(value, DriverInfoLocation.class);
                                Driver driver = new Driver();
                                // Null data means the server has no location for the order's
                                // driver yet; nothing is drawn and the previous marker state
                                // stays.
                                if (driverInfoLocation.getGetDriverLocationByOrder().getData() != null) {
                                    driver.setLng(driverInfoLocation.getGetDriverLocationByOrder().getData().getLocation().getLng());
                                    driver.setLat(driverInfoLocation.getGetDriverLocationByOrder().getData().getLocation().getLat());
                                    // The bearing is truncated to an int, e.g. 123.9 becomes 123,
                                    // before it is used as the marker rotation.
                                    driver.setVector(driverInfoLocation.getGetDriverLocationByOrder().getData().getLocation()
                                            .getBearing().intValue());

                                    // The fixed id -1 makes every tick update the same marker key,
                                    // so the driver is animated instead of recreated, and any
                                    // other car markers are removed by the diff.
                                    driver.setId(-1);
                                    // Status 2 selects the car_work icon in both
                                    // getCarImageByStatus and the Yandex icon switch.
                                    driver.setStatus(2);
                                    List<Driver> driverList = new ArrayList<>();
                                    driverList.add(driver);

                                    // Here the listener gets the raw location before the marker
                                    // moves; showCarsOrderActivity notifies it after the move.
                                    if (onStatusOrderListener != null)
                                        onStatusOrderListener.DriverInfoRoad(driverInfoLocation);

                                    getMoveCarMarker(driverList, onStatusOrderListener);
                                }

                            } catch (Exception e) {

                            }
                        }
                    });
                }

                @Override
                public void onFailure(String ErrorValue) {
                }
            });

        } else {
            // Получить машины в радиусе.
            new InfoCars(new Options(TaxiService.getInstance(), Customer.getInstance()),
                    // Получить цель (LatLng/центральную точку) экрана
                    // (окна) карты.
                    mGoogleMap.getCameraPosition().target, new InfoCars.OnCarPositionListener() {
                // The full list replaces the previous one: ids missing from it lose their markers
                // in getMoveCarMarker.
                @Override
                public void onSuccess(final List<Driver> drivers) {
                    // Добавить маркеры машин на карту и анимировать их.
                    getMoveCarMarker(drivers, onStatusOrderListener);
                }
                // Обработчик ошибки запроса.
                @Override
                public void onError(ServerFails serverFails) {
                }
            });
        }
    }

    /**
     * Same as showCars, but used while OrderActivity is the host, and its radius search is centred
     * on the order's first route point.
     */
    private void showCarsOrderActivity(final LatLng latLng, final boolean showOnlyOrder,
                          final CheckStatusOrder.OnStatusOrderListener onStatusOrderListener) {
        Options mOptions = new Options(TaxiService.getInstance(), Customer.getInstance());
        // Получить машины в радиусе.
        Log.i("driverinfo", "- "+new Gson().toJson(showOnlyOrder));
        // Если флаг true.
        if (showOnlyOrder) {
            Get_Driver_Location get_driver_location = new Get_Driver_Location(
                    String.valueOf(mOptions.getService().getServiceUri()),
                    mOptions.getService().getId(),
                    mOptions.getClient().getPhone(),
                    mOptions.getClient().getCode(),
                    Order.getInstance().getIdOrder()
            );
            get_driver_location.getDriver(new Get_Driver_Location.CustomCallback() {
                @Override
                public void onSucess(final String value) {
                    Log.i("driverinfo", "1= " + value);

                    act.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Parsing here has no surrounding try, unlike showCars, so an
                            // exception thrown by fromJson or the getters is not caught in this
                            // method.
                            DriverInfoLocation driverInfoLocation = new Gson().fromJson(value, DriverInfoLocation.class);
                            // Returns before any marker work when the server has no location yet.
                            if (driverInfoLocation.getGetDriverLocationByOrder().getData() == null) return;
                            Driver driver = new Driver();
                            driver.setLng(driverInfoLocation.getGetDriverLocationByOrder().getData().getLocation().getLng());
                            driver.setLat(driverInfoLocation.getGetDriverLocationByOrder().getData().getLocation().getLat());
                            driver.setVector(driverInfoLocation.getGetDriverLocationByOrder().getData().getLocation()
                                    .getBearing().intValue());

                            driver.setStatus(2);
                            Log.e("driverinfo", Order.getInstance().getIdCar() + " |");

                            // Sharing id -1 with showCars keeps one order-driver marker across
                            // both fetch paths.
                            driver.setId(-1);
                            List<Driver> driverList = new ArrayList<>();
                            driverList.add(driver);

                            getMoveCarMarker(driverList, onStatusOrderListener);
                            if (onStatusOrderListener != null)
                                onStatusOrderListener.DriverInfoRoad(driverInfoLocation);
                        }
                    });
                }

                @Override
                public void onFailure(String ErrorValue) {
                    // A failed location request only logs; the markers keep their last state until
                    // the next tick.
                    Log.i("infostatus", ErrorValue);
                }
            });

        } else {
            // Получить машины в радиусе первой точки маршрута заказа.
            new InfoCars(mOptions,
                    new LatLng(Order.getInstance().getRoad(0).getLatitude(),
                            Order.getInstance().getRoad(0).getLongitude()), new InfoCars.OnCarPositionListener() {
                // The search centre comes from Order.getRoad(0), evaluated when this branch is
                // built, so the order needs at least one route point whenever OrderActivity polls
                // in this mode.
                @Override
                public void onSuccess(final List<Driver> drivers) {
                    // Добавить маркеры машин на карту и анимировать их.
                    Log.i("driverinfo", "2= " + new Gson().toJson(drivers));
                    getMoveCarMarker(drivers, onStatusOrderListener);
                }
                // Обработчик ошибки запроса.
                @Override
                public void onError(ServerFails serverFails) {
                }
            });
        }
    }
    // Добавление точек на карту.
    private void getPlaceMarker(final List<ModelPoint> arrayListForDraw, final boolean isNeedPointShow) {
        // Any exception ends the update silently, leaving the point markers as far as they had
        // been processed.
        try {
            // Получение клона списка маркеров на карте.
            Map<Integer, Marker> currentPointsClone = new HashMap<>(mPoints);
            // Перебираем идентификаторы точек на карте.
            for (int pointId : currentPointsClone.keySet()) {
                // Флаг существования маркера в списке ранее отображённых точек.
                boolean isNotExist = true;
                // Перебираем все точки в новом списке.
                for (ModelPoint point : arrayListForDraw) {
                    // Проверяем присутствие маркера в списке.
                    if (pointId == point.getId()) {
                        // Сбросим флаг не существования для текущей точки.
                        isNotExist = false;
                        // Выходим из цикла.
                        break;
                    }
                }
                // Если маркер отсутствует в списке.
                if (isNotExist) {
                    // удалить старую точку с карты
                    mPoints.get(pointId).remove();
                    // удалить старую точку
                    mPoints.remove(pointId);
                    // Опустить флаг Pickup.
                    mPoint = null;
                }
            }
            // Очищаем список клонированных маркеров.
            currentPointsClone.clear();

            // Итерация нового списка.
            for (ModelPoint point : arrayListForDraw) {
                // Инициализация маркера с существующим или новым обьектом точки.
                Marker marker = mPoints.get(point.getId());

                // Only missing or hidden point markers are created; a visible marker with the same
                // id is left where it is and not moved to the new coordinates.
                if (marker == null || !marker.isVisible()) {
                    // Установка типа обьекта BitmapDescriptor Маркера точки.
                    markerOptions = new MarkerOptions();
                    // 0.8 alpha, a bottom-centre anchor and zIndex 50 keep the pin tip on the
                    // coordinate and draw points above car markers, whose zIndex is the car id.
                    markerOptions.icon(map_point);
                    markerOptions.alpha(0.8F);
                    // Установка позиции маркера.
                    markerOptions.position(point.getLatLng());
                    // Установка false для флага перетаскивания маркера.
                    // Этот параметр является необязательным и по умолчанию
                    // устанавливается на «false». Если установлено значение true,
                    // метка может быть перетащена.
                    markerOptions.draggable(false);
                    // Установка нижней точки маркьера в центре значка.
                    markerOptions.anchor(0.5F, 1.0F);
                    // Установка порядка маркера.
                    markerOptions.zIndex(50F);

                    // With isNeedPointShow false, no marker is created or stored, yet the
                    // stale-marker removal above and the pickup choice below still run.
                    if (isNeedPointShow) {
                        marker = mGoogleMap.addMarker(markerOptions);
                        // A flat marker lies on the map surface and turns with the map instead of
                        // facing the screen.
                        marker.setFlat(true);

                        // Добавляем маркер в список.
                        mPoints.put(point.getId(), marker);
                        // In Yandex mode a placemark is drawn alongside the GoogleMap marker, and
                        // TaxiService is given the point as well.
                        if (Map_name.equals("YANDEX")) {
                            TaxiService.getInstance().addElementlistPlace_yandex(point);

                            // Keyed by point id, so a repeated id moves the existing placemark
                            // instead of adding a second one.
                            if (!list_PlaceMarker_yandex.containsKey(point.getId())) {
                                // \n creating marker
                                list_PlaceMarker_yandex
                                        .put(point.getId(), mapview.getMap().getMapObjects()
                                                .addPlacemark(new Point(point.getLatLng().latitude, point.getLatLng().longitude),
                                                        ImageProvider.fromResource(context, R.drawable.ic_map_marker_grey600_48dp_red),
                                                        new IconStyle().setAnchor(new PointF(0.5f, 0.9f))
                                                                .setScale(1.2f)));

                            } else {
                                // \n updating marker
                                list_PlaceMarker_yandex.get(point.getId()).setGeometry(new Point(
                                        point.getLatLng().latitude, point.getLatLng().longitude));
                            }
                        }
                    }
                }
            }
            // After this, only the first list element is considered: it becomes mPoint when it is
            // non-empty and getDistanceInMeter() is below 20, e.g. 12 m qualifies and 20 m does
            // not; otherwise mPoint keeps its earlier value, which may already be null from the
            // removal loop or from showMapPointsInRadius.
            TaxiService.getInstance().setListMarkerPlace_yandex(listMarkerPlace_yandex);
            // Получаем самую ближнию к центру точку для выставления пикапа.
            ModelPoint point = arrayListForDraw.get(0);
            // Проверка на пустой список.
            if (point != null && !point.isEmpty()) {
                // Если точка находится на расстоянии ~20 метров.
                if (point.getDistanceInMeter() < 20) {
                    // Присваиваем обьект класса ModelPoint переменной.
                    mPoint = point;
                }
            }
        } catch (Exception e) {

        }
    }
    // Добавить маркеры машин на карту и анимировать их.
    private void getMoveCarMarker(final List<Driver> arrayListForDraw, final CheckStatusOrder.OnStatusOrderListener onStatusOrderListener) {
        // GoogleMap path: the diff against mMarkers runs first and the draw-or-animate step
        // second, so a marker removed here is never animated in the same call.
        if (!Map_name.equals("YANDEX")) {
            // Получение клона списка маркеров машин.
            HashMap<Integer, Marker> currentCarsClone = new HashMap<>(mMarkers);
            // Перебираем идентификаторы машин на карте.
            for (int carId : currentCarsClone.keySet()) {
                // Флаг существования маркера на карте.
                boolean isNotExist = true;
                // Перебираем новый список машин.
                for (Driver car : arrayListForDraw) {
                    // Проверяем присутствие маркера на карте.
                    if (carId == car.getId()) {
                        // Сбрасываем флаг существования машины в списке.
                        isNotExist = false;
                    }
                }
                // Удаляем маркер с карты машин на карте.
                if (isNotExist) {
                    // Removing through the clone's keys is what allows mMarkers to shrink during
                    // the loop without a ConcurrentModificationException.
                    Log.e(TAG, "remove+ " + mMarkers.size());
                    // Удалить старую машину с карты.
                    mMarkers.get(carId).remove();
                    // Удалить старую машину.
                    mMarkers.remove(carId);
                    Log.e(TAG, "remove- " + mMarkers.size());
                }
            }
            // Удалить всё из списка.
            currentCarsClone.clear();

            // Итерация нового списка машин для анимации на карте.
            for (Driver car : arrayListForDraw) {
                // Получить сохранённый данный ранее маркер.
                Marker carMarker = mMarkers.get(car.getId());
                // Получение BitmapDescriptor для маркера машины на карте.
                BitmapDescriptor carImage = getCarImageByStatus(car.getStatus());
                // Проверка существования обьекта машины в списке.
                if (carMarker == null || !carMarker.isVisible()) {
                    // Установка типа обьекта BitmapDescriptor Маркера машины.
                    markerOptions = new MarkerOptions();
                    // The icon follows the current status, the rotation starts at the reported
                    // heading, the anchor is the icon centre and the zIndex equals the car id, so
                    // the order driver with id -1 sits below the point pins at 50.
                    markerOptions.icon(carImage);
                    markerOptions.rotation(car.getVector());
                    // Установка позиции маркера.
                    markerOptions.position(car.getLatLng());
                    // Установка указателя координат.
                    markerOptions.anchor(0.5F, 0.5F);
                    // Установка порядка слоев маркера.
                    markerOptions.zIndex(car.getId());

                    // Добавляем созданный маркер на ранее полученный объект Google Map.
                    carMarker = mGoogleMap.addMarker(markerOptions);
                    // Flat markers turn with the map, so the rotation acts as a compass heading.
                    carMarker.setFlat(true);

                    // The tag holds the Driver object as it was at creation; later updates change
                    // the position and icon but do not replace the tag.
                    carMarker.setTag(car);
                    Log.e(TAG, "add++ " + mMarkers.size());
                    // Добавляем в список.
                    mMarkers.put(car.getId(), carMarker);
                    Log.e(TAG, "add-- " + mMarkers.size());
                } else {
                    // Обновить изображение существующего маркера машины.
                    try {
                        // The icon is refreshed every tick so a status change shows on an existing
                        // marker; a failure here is ignored and the move still runs.
                        carMarker.setIcon(carImage);
                    } catch (Exception ignored) {

                    }
                    // Transfer cars get a heading computed from their path, while other cars turn
                    // toward the heading reported by the server.
                    if (car.isTransfer()) {
                        // Анимировать маркер до указанной точки.
                        animateByBearing(carMarker, car.getId(), car.getLatLng(), false);
                    } else {
                        animateByVector(carMarker, car.getId(), car.getLatLng(), car.getVector(), false);
                    }
                }
            }
        }
        else {
            // Incremented before anything else, so the first Yandex pass after construction or
            // after an error reset sees u == 0.
            u++;
            try {
                // Placemarks are handled only while the Yandex map object collection has a parent.
                if (mapview.getMap().getMapObjects().getParent() != null) {
                    // On the first pass, outside ChoiceCar, all placemarks and stored drivers are
                    // dropped so the loop below rebuilds them from this list.
                    if (u == 0) {
                        String currentActivity = act.getClass().getName();
                        String[] splitter = currentActivity.split("\\.");
                        if (!splitter[splitter.length - 1].equals("ChoiceCar")) {
                            oldMarkers_yandex.clear();
                            for (int id : listMarker_yandex.keySet()) {
                                PlacemarkMapObject markerPoint = listMarker_yandex.get(id);
                                mapview.getMap().getMapObjects().getParent().remove(markerPoint);
                            }
                            listMarker_yandex.clear();
                        }
                    }

                }
                //\n delete missing markers
                for (int driver_id : new ArrayList<>(oldMarkers_yandex.keySet())) {
                    // \n searching for missing driver_id in new list of drivers
                    boolean isNotExist = false;
                    // A stored driver counts as present only when its toString() equals that of a
                    // driver in the new list, not by id alone; despite its name, isNotExist turns
                    // true on a match, so the removal below runs for unmatched entries.
                    for (Driver element : arrayListForDraw) {
                        // \n if driver found in new list of drivers
                        if (oldMarkers_yandex.get(driver_id).toString().equals(element.toString())) {
                            isNotExist = true;
                        }
                    }

                    if (!isNotExist) {
                        // \n remove missing markers from Yandex map
                        // \n delete map marker
                        String currentActivity = act.getClass().getName();
                        String[] splitter = currentActivity.split("\\.");
                        // On the ChoiceCar screen nothing is removed, so drivers that disappear
                        // keep their placemarks.
                        if (!splitter[splitter.length - 1].equals("ChoiceCar")) {
                            oldMarkers_yandex.remove(driver_id);
                            // The placemark is removed before its entry is dropped from the maps,
                            // since the lookup needs the id still present.
                            mapview.getMap().getMapObjects().getParent().remove(listMarker_yandex.get(driver_id));
                            listMarker_yandex.remove(driver_id);
                            list_vector.remove(driver_id);
                        }
                    }
                }

                // \n for every driver in new list of drivers
                for (Driver driver : arrayListForDraw) {
                    // \n add driver's object to map of drivers
                    oldMarkers_yandex.put(driver.getId(), driver);
                }
                // \n set markers to new positions
                for (int drv_int : oldMarkers_yandex.keySet()) {
                    // \n on the first call create markers for all drivers
                    if (u < 1) {
                        // Only on the first pass (u is 0 here) a placemark is created for each
                        // stored driver without checking for an existing one.
                        bm_int = 1;
                        // Status to icon: 1 is car_free, 2 is car_work, 3 is car_rest, and any
                        // other value falls back to car_work.
                        switch ((oldMarkers_yandex.get(drv_int)).getStatus()) {
                            case 1:
                                bm_int = R.drawable.car_free;
                                break;
                            case 2:
                                bm_int = R.drawable.car_work;
                                break;
                            case 3:
                                bm_int = R.drawable.car_rest;
                                break;
                            default:
                                bm_int = R.drawable.car_work;
                                break;
                        }
                        // The icon is decoded again for every placemark created, and the bitmap is
                        // kept in list_bitmap under the driver id.
                        bm = BitmapFactory.decodeResource(context.getResources(), bm_int);
                        list_bitmap.put(drv_int, bm);
                        // Centre anchor, 0.45 scale and RotationType.ROTATE make the placemark
                        // turn about its centre when setDirection is called.
                        markerr = mapview.getMap().getMapObjects().addPlacemark(new Point(oldMarkers_yandex.get(drv_int).getLatLng().latitude, oldMarkers_yandex.get(drv_int).getLatLng().longitude),
                                ImageProvider.fromBitmap(list_bitmap.get(drv_int)),
                                new IconStyle().setAnchor(new PointF(0.5f, 0.5f)).setScale(0.45f).setRotationType(RotationType.ROTATE));

                        // The starting direction is random in [-180, 180), e.g. Math.random() of
                        // 0.25 gives -90, so the first heading animation starts from an arbitrary
                        // angle.
                        markerr.setDirection((int) (Math.random() * 360.0 - 180.0));
                        // \n save Yandex marker
                        listMarker_yandex.put(drv_int, markerr);
                        // Seeds the stored heading from the driver's reported vector.
                        list_vector.put(drv_int, (double) oldMarkers_yandex.get(drv_int).getVector());
                    } else {
                        if (Map_name.equals("YANDEX")) {
                            // Drivers that appear after the first pass get a placemark here, built
                            // the same way as on the first pass.
                            if (!listMarker_yandex.containsKey(drv_int)) {
                                // \n creating marker
                                bm_int = 1;
                                switch ((oldMarkers_yandex.get(drv_int)).getStatus()) {
                                    case 1:
                                        bm_int = R.drawable.car_free;
                                        break;
                                    case 2:
                                        bm_int = R.drawable.car_work;
                                        break;
                                    case 3:
                                        bm_int = R.drawable.car_rest;
                                        break;
                                    default:
                                        bm_int = R.drawable.car_work;
                                        break;
                                }
                                bm = BitmapFactory.decodeResource(context.getResources(), bm_int);
                                list_bitmap.put(drv_int, bm);
                                markerr = mapview.getMap().getMapObjects().addPlacemark(new Point(oldMarkers_yandex.get(drv_int).getLatLng().latitude, oldMarkers_yandex.get(drv_int).getLatLng().longitude),
                                        ImageProvider.fromBitmap(list_bitmap.get(drv_int)),
                                        new IconStyle().setAnchor(new PointF(0.5f, 0.5f)).setScale(0.45f).setRotationType(RotationType.ROTATE));

                                markerr.setDirection((int) (Math.random() * 360.0 - 180.0));
                                // \n save Yandex marker
                                listMarker_yandex.put(drv_int, markerr);
                                list_vector.put(drv_int, (double) oldMarkers_yandex.get(drv_int).getVector());
                            }

                        }
                        // Existing placemarks get their icon, tap handling and position refreshed;
                        // because run() is called directly, this finishes before the loop moves to
                        // the next driver.
                        if (listMarker_yandex.get(drv_int) != null) {
                            // \n updating marker (runs synchronously on the current thread)
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // The status switch is repeated so the icon follows status
                                    // changes from the latest list.
                                    bm_int = 1;
                                    switch ((oldMarkers_yandex.get(drv_int)).getStatus()) {
                                        case 1:
                                            bm_int = R.drawable.car_free;
                                            break;
                                        case 2:
                                            bm_int = R.drawable.car_work;
                                            break;
                                        case 3:
                                            bm_int = R.drawable.car_rest;
                                            break;
                                        default:
                                            bm_int = R.drawable.car_work;
                                            break;
                                    }
                                    bm = BitmapFactory.decodeResource(context.getResources(), bm_int);
                                    list_bitmap.put(drv_int, bm);
                                    listMarker_yandex.get(drv_int).setIcon(
                                            ImageProvider.fromBitmap(list_bitmap.get(drv_int)),
                                            new IconStyle().setAnchor(new PointF(0.5f, 0.5f)).setScale(0.45f).setRotationType(RotationType.ROTATE));
                                    String currentActivity = act.getClass().getName();
                                    String[] splitter = currentActivity.split("\\.");
                                    // On the ChoiceCar screen a tap listener is added on each
                                    // update pass; a tap opens the driver card for the Driver
                                    // stored under that id at tap time.
                                    if (splitter[splitter.length - 1].equals("ChoiceCar")) {
                                        listMarker_yandex.get(drv_int).addTapListener(new MapObjectTapListener() {
                                            @Override
                                            public boolean onMapObjectTap(MapObject mapObject, Point point) {
                                                showWarningAlert(act, oldMarkers_yandex.get(drv_int));

                                                return true; // Возвращаем true, чтобы указать, что событие обработано
                                            }
                                        });
                                    }
                                    // The placemark is animated only when latitude or longitude
                                    // differs by more than 0.00001 degrees, roughly 1.1 m in
                                    // latitude; smaller drifts leave it in place.
                                    if ((Math.abs(listMarker_yandex.get(drv_int).
                                            getGeometry().getLatitude() -
                                            oldMarkers_yandex.get(drv_int).getLatLng().latitude) > 0.00001) ||
                                            (Math.abs(listMarker_yandex.get(drv_int).
                                                    getGeometry().getLongitude() -
                                                    oldMarkers_yandex.get(drv_int).getLatLng().longitude) > 0.00001)) {
                                        // The stored heading is updated before the call, so
                                        // old_vector and new_vector carry the same value; the turn
                                        // itself comes from the placemark's current direction
                                        // inside animateMarker.
                                        list_vector.put(drv_int, (double) oldMarkers_yandex.get(drv_int).getVector());
                                        animateMarker(new LatLng(oldMarkers_yandex.get(drv_int).getLatLng().latitude,
                                                oldMarkers_yandex.get(drv_int).getLatLng().longitude), listMarker_yandex.get(drv_int), list_vector.get(drv_int), oldMarkers_yandex.get(drv_int).getVector());

                                    }

                                }
                            }).run();
                        }


                    }
                }
            } catch (Exception e) {
                // Any exception resets u so the next pass rebuilds every placemark, then polling
                // restarts at the camera target in the remembered mode; the order status listener
                // is not passed to the new timer.
                u = -1;
                stopTimer();
                startTimer(mGoogleMap.getCameraPosition().target, showOnlyInOrder, null);
            }

        }
    }
    // Получение BitmapDescriptor для маркера машины на карте.
    private BitmapDescriptor getCarImageByStatus(int id) {
        // Logs every status lookup at error level, once per car per tick.
        Log.e(TAG, "!666    " + id);
        // Same mapping as the Yandex icon switch: 1 free, 2 work, 3 rest, anything else work.
        switch (id) {
            case 1:
                return car_free;
            case 2:
                return car_work;
            case 3:
                return car_rest;
            default:
                return car_work;
        }
    }
    // Анимировать маркер до указанной позиции с заданным углом поворота.
    private void animateByBearing(final Marker marker, final int carIntId,
                                  final LatLng endPosition, final boolean isMarkerHide) {
        // new Handler() binds to the calling thread's Looper, so this must run on a thread that
        // has one, as the main-thread timer ticks do.
        final Handler handler = new Handler();
        final long start = SystemClock.uptimeMillis();

        Projection proj = mGoogleMap.getProjection();
        // The start point passes through screen pixels and back, so it is rounded to the nearest
        // pixel at the current zoom.
        android.graphics.Point startPoint = proj.toScreenLocation(marker.getPosition());
        final LatLng startLatLng = proj.fromScreenLocation(startPoint);
        // 4990 ms makes each move end just before the next 5000 ms poll.
        final long duration = TimeANIMATE-10;

        final Interpolator interpolator = new LinearInterpolator();

        handler.post(new Runnable() {
            @Override
            public void run() {
                // When the marker moved less than 0.00003 degrees in both latitude and longitude,
                // about 3.3 m in latitude, no animation runs and the marker stays at its old
                // position.
                if (Math.abs(startLatLng.latitude - endPosition.latitude) < 0.00003 &&
                        Math.abs(startLatLng.longitude - endPosition.longitude) < 0.00003) {
                    return;
                } else {
                    long elapsed = SystemClock.uptimeMillis() - start;
                    // With a linear interpolator t is the elapsed fraction, e.g. 2495 ms of 4990
                    // gives 0.5.
                    float t = interpolator.getInterpolation((float) elapsed / duration);
                    // Linear blend: with t = 0.25, a start longitude of 30.000 and an end of
                    // 30.004 give 30.001.
                    double lng = t * endPosition.longitude + (1 - t) * startLatLng.longitude;
                    double lat = t * endPosition.latitude + (1 - t) * startLatLng.latitude;
                    LatLng intermediatePosition = new LatLng(lat, lng);

                    marker.setPosition(intermediatePosition);
                    // The heading is recomputed each frame from the fixed start to the current
                    // point, so it follows the straight segment of this move.
                    marker.setRotation(UtilPosition.calculateBearing(startLatLng, intermediatePosition));

                    if (t < 1.0) {
                        // About 16 ms between frames gives roughly 60 updates per second until t
                        // reaches 1.
                        handler.postDelayed(this, 16);
                        // The marker is re-stored under its id only when mMarkers still holds it,
                        // so a marker removed by the diff mid-animation is not added back.
                        if (mMarkers.containsValue(marker)) mMarkers.put(carIntId, marker);
                    } else {
                        // Visibility is set only when the move finishes; both callers pass false,
                        // so the marker ends visible.
                        if (isMarkerHide)
                            marker.setVisible(false);
                        else
                            marker.setVisible(true);
                    }
                }
            }
        });
    }
    /**
     * Same frame loop as animateByBearing, but instead of using the path direction it turns the
     * marker toward the reported heading through rotateMarker.
     */
    private void animateByVector(final Marker marker, final int carIntId, final LatLng endPosition,
                                  final float  vector, final boolean isMarkerHide) {
        // Получить объект обработчика.
        final Handler handler = new Handler();
        // Установить время начала.
        long start = SystemClock.uptimeMillis();
        // Проекция карты.
        final  Projection proj = mGoogleMap.getProjection();
        // Экранная позиция маркера в начале анимации.
        android.graphics.Point startPoint = proj.toScreenLocation(marker.getPosition());
        // Позиция маркера в начале анимации.
        final LatLng startLatLng = proj.fromScreenLocation(startPoint);
        // Длительность анимации.
        final long duration = TimeANIMATE-10;
        // Получить Interpolator.
        final Interpolator interpolator = new LinearInterpolator();

        // Обработчик потока.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (Math.abs(startLatLng.latitude - endPosition.latitude) < 0.00003 &&
                        Math.abs(startLatLng.longitude - endPosition.longitude) < 0.00003) {
                    return;
                }
                else {
                    long elapsed = SystemClock.uptimeMillis() - start;
                    float t = interpolator.getInterpolation((float) elapsed / duration);

                    double lng = t * endPosition.longitude + (1 - t) * startLatLng.longitude;
                    double lat = t * endPosition.latitude + (1 - t) * startLatLng.latitude;
                    LatLng intermediatePosition = new LatLng(lat, lng);
                    marker.setPosition(intermediatePosition);

                    if (t < 1.0) {
                        // Called every frame, but rotateMarker does nothing while isMarkerRotating
                        // is set, so once a turn has started the later calls are skipped.
                        rotateMarker(marker, carIntId, vector);
                        handler.postDelayed(this, 16);
                    }
                    else {
                        if (isMarkerHide)
                            marker.setVisible(false);
                        else
                            marker.setVisible(true);
                    }
                }
            }
        });
    }
    // Функция поворота маркера с заданным углом поворота.
    private void rotateMarker(final Marker marker, final int carIntId, final float toRotation) {
        // Проверка флага для проверки выполнения анимации поворота маркеров.
        if(!isMarkerRotating) {
            // Получить обьект обработчика.
            final Handler handler = new Handler();
            // Установить время начала.
            final long start = SystemClock.uptimeMillis();
            // Получить значение вращения маркера.
            final float startRotation = marker.getRotation();
            // Длительность анимации.
            final long duration = TimeANIMATE-10;
            // Получить Interpolator.
            final Interpolator interpolator = new LinearInterpolator();

            // Обработчик потока.
            handler.post(new Runnable() {
                // rot blends linearly from startRotation to toRotation; when -rot exceeds 180,
                // e.g. rot = -200, the marker is set to rot / 2, that is -100, otherwise to rot
                // itself.
                @Override
                public void run() {
                    // Изменение состояния флага для проверки выполнения анимации поворота маркеров.
                    isMarkerRotating = true;

                    // Время перемешения маркера.
                    long elapsed = SystemClock.uptimeMillis() - start;
                    // Доля прошедшего времени анимации.
                    float t = interpolator.getInterpolation((float) elapsed / duration);
                    // Текущее значение вращения.
                    float rot = t * toRotation + (1 - t) * startRotation;
                    // 1-й случай. Если значение вращения больше 180 градусов,
                    // то вычисляим этот переход правильно другим путём.
                    // 2-й случай. В конце анимации.
                    marker.setRotation(-rot > 180 ? rot / 2 : rot);

                    // Продолжаем поворот до конца анимации.
                    if (t < 1.0) {
                        // Rotation frames are posted every 10 ms, faster than the 16 ms movement
                        // frames.
                        handler.postDelayed(this, 10);
                        if (mMarkers.containsValue(marker)) mMarkers.put(carIntId, marker);
                    }
                    // Снятие флага выполнения анимации поворота маркера.
                    else {
                        // The flag is a single field for all markers, so while one turn runs,
                        // rotation requests for every marker are ignored until about 4990 ms have
                        // passed.
                        isMarkerRotating = false;
                    }
                }
            });
        }
    }

    /**
     * Shows a card with the chosen driver's details and photos; its Continue button completes the
     * car choice and closes the host activity.
     */
    private void showWarningAlert(Context mContext, Driver driver) {
        // Класс AlertDialog и его диалог.
        AlertDialog dialog = new AlertDialog.Builder(mContext).create();
        // Переменная основного обьекта View окна.
        DriverView v = new DriverView(mContext);

        // Установка информации о водителе
        v.setDriverInfo(driver);
        // A photo is loaded only when the string is non-empty, not the literal "null" and not
        // whitespace-only; getImageCar() must not return null, since isEmpty() is called on it
        // first.
        if (!driver.getImageCar().isEmpty() &&
                !driver.getImageCar().equals("null") &&
                !driver.getImageCar().trim().equals("")) {

            // Glide resolves the path through TaxiService.getUrlString and shows the car
            // placeholder until the image arrives.
            Glide
                    .with(mContext)
                    .load(TaxiService.getInstance().getUrlString(driver.getImageCar()))
                    .apply(
                            new RequestOptions()
                                    .placeholder(R.drawable.title_car_taxi_list)
                    )
                    .into(v
                            .viewCarPhoto()
                    );
        }
        if (!driver.getImageDriver().isEmpty() &&
                !driver.getImageDriver().equals("null") &&
                !driver.getImageDriver().trim().equals("")) {

            // The driver photo follows the same checks and uses a user-icon placeholder.
            Glide
                    .with(mContext)
                    .load(TaxiService.getInstance().getUrlString(driver.getImageDriver()))
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.ic_user))
                    .into(v.viewDriverPhoto());
        }
        // The custom view replaces the dialog's content before it is shown, so the button lookup
        // below works on the attached view.
        dialog.setView(v);
        dialog.show();
        // mDialog is non-null only when the constructor ran its YANDEX branch; it is a separate
        // builder from the dialog shown above.
        mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface arg0) {
                Log.i(TAG, "this is canceled");
            }
        });


        // Continue writes the driver id into the Order singleton, returns it with RESULT_OK under
        // the extra "ChoiceCarActivityResult" and finishes the host activity.
        v.findViewById(R.id.btnContinue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Order order = Order.getInstance();
                order.setIdCar(driver.getId());
                act.setResult(Activity.RESULT_OK, new Intent().putExtra("ChoiceCarActivityResult", order));
                // The dialog is dismissed before finish() so it does not outlive the activity's
                // window.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                act.finish();
            }
        });
    }

    /**
     * Moves a Yandex placemark from its current geometry to destination over 4990 ms with a linear
     * ValueAnimator running from 0 to 1, turning it on each frame; a null marker does nothing.
     */
    public static void animateMarker(LatLng destination, final PlacemarkMapObject marker, final Double old_vector, float new_vector) {
        if (marker != null) {
            // The start is the placemark's geometry when the call is made, so a move that has not
            // finished continues from wherever the marker is at that moment.
            final LatLng startPosition = new LatLng(marker.getGeometry().getLatitude(), marker.getGeometry().getLongitude());
            final LatLng endPosition = new LatLng(destination.latitude, destination.longitude);

            final LatLngInterpolator latLngInterpolator = new LatLngInterpolator.LinearFixed();
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
            valueAnimator.setDuration(TimeANIMATE - 10);
            valueAnimator.setInterpolator(new LinearInterpolator());
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Exceptions in a frame are swallowed, so one failed update does not stop the
                    // remaining frames.
                    try {
                        float v = animation.getAnimatedFraction();
                        LatLng newPosition = latLngInterpolator.interpolate(v, startPosition, endPosition);
                        LatLng newVector = latLngInterpolator.interpolate(v, new LatLng(old_vector, 0),
                                new LatLng(new_vector, 0));
                        // The position comes from LatLngInterpolator.LinearFixed at fraction v
                        // between the fixed start and end points.
                        marker.setGeometry(new Point(newPosition.latitude, newPosition.longitude));
                        // \n rotating the marker direction
                        marker.setDirection(computeRotation(v, marker.getDirection(), new_vector));

                    } catch (Exception ignored) {

                    }

                }
            });
            // Starting the animator schedules its frame callbacks on the calling thread's Looper.
            valueAnimator.start();
        }
    }

    /**
     * Counts GoogleMap car markers only; Yandex placemarks are kept in listMarker_yandex and are
     * not counted.
     */
    public int getDriverSize()
    {return mMarkers.size();}

    // \n rotate the marker direction
    private static float computeRotation(float fraction, float start, float end) {
        // Shortest turn: start 350, end 10 gives normalizeEnd -340, which becomes 20 after +360
        // and % 360, so it turns 20 degrees clockwise; start 10, end 350 gives 340, more than 180,
        // so the turn becomes -20.
        float normalizeEnd = end - start; // rotate start to 0
        // Adding 360 keeps Java's remainder non-negative as long as normalizeEnd is at least -360.
        float normalizedEndAbs = (normalizeEnd + 360) % 360;

        float direction = (normalizedEndAbs > 180) ? -1 : 1; // -1 = anticlockwise, 1 = clockwise
        float rotation;
        if (direction > 0) {
            rotation = normalizedEndAbs;
        } else {
            rotation = normalizedEndAbs - 360;
        }

        // Because animateMarker passes the placemark's current direction as start, each frame adds
        // fraction of the remaining turn: with start 0, end 90 and v = 0.1 the result is 9, then v
        // = 0.2 from 9 gives 9 + 0.2 × 81 = 25.2.
        float result = fraction * rotation + start;
        // Wraps into [0, 360) for results of -360 or more, e.g. 370 becomes 10 and -10 becomes
        // 350.
        return (result + 360) % 360;
    }

}
