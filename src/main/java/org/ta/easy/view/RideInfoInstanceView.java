/*
 * Fills a ride-history screen from a History record. The screen's views are looked up once from
 * the Activity, and updateInfo pushes the text and images into them. The shown fields are the car
 * title and plate, the driver and car photos loaded with Glide, the date and time, the ride and
 * waiting durations, the distance, the route, and the price with its currency. A Timer flips the
 * photo view every 4500 ms on the main thread, and it is cancelled when that view leaves the
 * window.
 */
package org.ta.easy.view;

import android.app.Activity;
import android.content.ContextWrapper;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.wajahatkarim3.easyflipview.EasyFlipView;

import java.util.Timer;
import java.util.TimerTask;

import org.ta.easy.R;
import org.ta.easy.instances.AddressPush;
import org.ta.easy.instances.History;
import org.ta.easy.instances.TaxiService;
import org.ta.easy.utils.UIUtil;

public class RideInfoInstanceView extends ContextWrapper {

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private final ImageView mPhotoDriver;
    private final ImageView mPhotoCar;

    private final TextView mDriverTitle;

    private final TextView mHistoryDate;
    private final TextView mHistoryTime;

    private final TextView mAddressStart;
    private final TextView mAddressFinish;

    private final TextView mCost;
    private final TextView mCostCurrency;

    private final EasyFlipView mProfileImage;

    private final TextView mTimeRide;
    private final TextView mLength;
    private final TextView mTimeWait;

    private Timer mTimer;

    /**
     * The Activity's content view must already hold all these ids, because the fields are resolved
     * here once. The listener stops the flip timer when the profile view detaches, so the timer
     * does not keep posting to views that are gone.
     */
    public RideInfoInstanceView(Activity activity) {
        super(activity.getBaseContext());
        mPhotoDriver = activity.findViewById(R.id.photo_driver);
        mPhotoCar = activity.findViewById(R.id.photo_car);
        mDriverTitle = activity.findViewById(R.id.driver_title);
        mHistoryDate = activity.findViewById(R.id.history_date);
        mHistoryTime = activity.findViewById(R.id.history_time);
        mAddressStart = activity.findViewById(R.id.history_address_start);
        mAddressFinish = activity.findViewById(R.id.history_address_finish);
        mCost = activity.findViewById(R.id.history_address_cost);
        mCostCurrency = activity.findViewById(R.id.history_address_cost_currency);
        mProfileImage = activity.findViewById(R.id.profile_image);
        mTimeRide = activity.findViewById(R.id.ride_value);
        mLength = activity.findViewById(R.id.order_lenght);
        mTimeWait = activity.findViewById(R.id.waiting_value);
        mProfileImage.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) { // the screen is gone
                if (mTimer != null) mTimer.cancel();
            }
        });
    }

    /**
     * Expects the driver URL first and the car URL second. Each image is loaded at 200x200 with a
     * fallback drawable used both while loading and on error. When both URLs are null, the flip
     * view is hidden.
     */
    private void setDriverAvatar(String... val) {

        if (val.length > 0 && (val[0] != null || val[1] != null)) {

            Glide
                    .with(getApplicationContext())
                    .load(val[0])
                    .apply(new RequestOptions()
                            .override(200, 200)
                            .centerInside()
                            .error(R.drawable.ic_user)
                            .placeholder(R.drawable.ic_user))
                    .into(mPhotoDriver);

            Glide
                    .with(getApplicationContext())
                    .load(val[1])
                    .apply(new RequestOptions()
                            .override(200, 200)
                            .centerInside()
                            .error(R.drawable.title_car_taxi_list)
                            .placeholder(R.drawable.title_car_taxi_list))
                    .into(mPhotoCar);
        } else {
            mProfileImage.setVisibility(View.GONE);
        }
    }

    private void setDriverTitle(String carTitle, String carNumber) {

        // A null, empty, or literal "null" value becomes the not_found text. For example, a null
        // title with plate "AB1" shows as "<not_found>, AB1".
        carTitle = (carTitle == null || carTitle.isEmpty() || carTitle.equals("null")) ?
                getString(R.string.not_found) :
                carTitle;
        carNumber = (carNumber == null || carNumber.isEmpty() || carNumber.equals("null")) ?
                getString(R.string.not_found) :
                carNumber;
        mDriverTitle.setText(
                String.format("%s, %s", carTitle, carNumber)
        );
    }

    /**
     * Flips take 140 ms each. Any earlier timer is cancelled first, so repeated updates never
     * leave two timers flipping the view.
     */
    private void setFlippeble() {
        mProfileImage.setFlipDuration(140);

        if (mTimer != null) mTimer.cancel(); // one flipping timer, however often the info is updated
        mTimer = new Timer();
        mTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mProfileImage.flipTheView(true);
                    }
                });
            }
        }, 0, 4500);
    }

    public void updateInfo(History history) {

        setDriverTitle(history.getAuto(), history.getGosNumber());
        setDriverAvatar(
                TaxiService.getInstance().getUrlString(history.getImgDriver()),
                TaxiService.getInstance().getUrlString(history.getImgAuto()));
        setFlippeble();

        // The date is split on hyphens, and its second and third parts become "month/day", so
        // "YYYY-MM-DD" shows as "MM/DD". A date with fewer than three parts throws here.
        String month = history
                .getDate()
                .split("-")[1];

        String day = history
                .getDate()
                .split("-")[2];

        mHistoryDate.setText(
                String.format("%s/%s", month, day)
        );

        // Only the text before the first hyphen is shown. A time with no hyphen is shown whole.
        mHistoryTime.setText(
                history
                        .getTime()
                        .split("-")[0]
        );

        mTimeRide.setText(
                UIUtil.getFormattedTimeHTML(
                        getBaseContext(),
                        history.getGeneralTime()),
                TextView.BufferType.SPANNABLE);

        mTimeWait.setText(
                UIUtil.getFormattedTimeHTML(
                        getBaseContext(),
                        history.getWaitingTime()),
                TextView.BufferType.SPANNABLE);

        mLength.setText(
                String.format("%s%s",
                        history.getDistance(),
                        TaxiService.getInstance().getMeasure(getBaseContext()))
        );
        mLength.setText(
                UIUtil.getFormattedDistanceMeasureHTML(
                        getBaseContext(),
                        history.getDistance(),
                        TaxiService.getInstance().getMeasure(getBaseContext())
                )
        );

        // The first and last roads are compared with AddressPush.equals. With a single road the
        // two are the same entry, so only the start address is shown and the finish line is
        // cleared.
        if (history.getRoads() != null && history.getRoads().size() > 0) {

            AddressPush startPos = history
                    .getRoads()
                    .get(0);

            AddressPush endPos = null;
            if (history.getRoads().size() - 1 >= 0) {
                endPos = history
                        .getRoads()
                        .get(history.getRoads().size() - 1);
            }

            // When the route ends at a different address, both lines are written with a trailing "
            // -". The street name is lower-cased.
            if (endPos != null && !endPos.equals(startPos)) {

                // from => to
                mAddressStart.setText(
                        String.format("%s %s %s -",
                                startPos.getStreet().toLowerCase(),
                                startPos.getHouse(),
                                startPos.getEntrance()));

                mAddressFinish.setText(
                        String.format("%s %s %s -",
                                endPos.getStreet().toLowerCase(),
                                endPos.getHouse(),
                                endPos.getEntrance()));
            } else {
                // start address only
                mAddressStart.setText(
                        String.format("%s %s %s",
                                startPos.getStreet().toLowerCase(),
                                startPos.getHouse(),
                                startPos.getEntrance()));
                mAddressFinish.setText("");
            }

        }

        // The price is written through String.valueOf. The currency comes from TaxiService rather
        // than from the History record.
        mCost.setText(String.valueOf(history.getPrice()));
        mCostCurrency.setText(TaxiService.getInstance().getCurrency());

    }
}
