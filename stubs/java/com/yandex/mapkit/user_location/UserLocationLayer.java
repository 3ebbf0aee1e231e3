// Stand-in for Yandex MapKit (com.yandex.mapkit.user_location.UserLocationLayer): nothing is drawn.
package com.yandex.mapkit.user_location;

public class UserLocationLayer {
    private boolean visible, headingEnabled;

    public void setVisible(boolean on) {
        visible = on;
    }

    public void setHeadingEnabled(boolean on) {
        headingEnabled = on;
    }
}
