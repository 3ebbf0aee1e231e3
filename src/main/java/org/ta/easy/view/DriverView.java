/*
 * Shows a driver's name, car model, colour, plate number and callsign inside the
 * dialog_car_confirm layout. Callers load the driver and car photos themselves through the exposed
 * image views. A Timer flips flip_view every 4500 ms, and each flip is posted to the main looper
 * because views must not be touched from the timer thread. The timer is cancelled when the view
 * leaves the window.
 */
package org.ta.easy.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wajahatkarim3.easyflipview.EasyFlipView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Timer;
import java.util.TimerTask;

import org.ta.easy.R;
import org.ta.easy.instances.Driver;
import org.ta.easy.view.widget.AutoScrollableTextView;

public class DriverView extends LinearLayout {

    public DriverView(Context context) {
        this(context, null);
    }

    public DriverView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(getContext(), R.layout.dialog_car_confirm, this);
    }

    /**
     * Each call restarts the flip timer. The first flip happens at once because the delay is 0.
     */
    public void setDriverInfo(Driver d) {
        ((AutoScrollableTextView) findViewById(R.id.driver)).setText(d.getDriverName());
        ((TextView) findViewById(R.id.model)).setText(d.getModelCar());
        ((TextView) findViewById(R.id.color)).setText(d.getColor());
        ((TextView) findViewById(R.id.number)).setText(d.getNumber());
        ((TextView) findViewById(R.id.call_number)).setText(d.getCallsign());
        setAutoFlip(findViewById(R.id.flip_view));
    }

    public CircleImageView viewDriverPhoto() {
        return findViewById(R.id.photo_driver);
    }

    public CircleImageView viewCarPhoto() {
        return findViewById(R.id.photo_car);
    }

    private Timer mTimer;

    private void setAutoFlip(final EasyFlipView view) {
        if (mTimer != null) mTimer.cancel(); // one flipping timer for the view, whatever the driver shown
        mTimer = new Timer();
        mTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on a background thread, so flipTheView is posted to the main
                // thread.
                Handler mHandler = new Handler(Looper.getMainLooper());
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        view.flipTheView(true);
                    }
                });
            }
        }, 0, 4500);
    }

    @Override
    protected void onDetachedFromWindow() { // its dialog is gone
        super.onDetachedFromWindow();
        if (mTimer != null) mTimer.cancel();
    }
}
