// Stand-in for Play services SafetyNet (com.google.android.gms.safetynet.SafetyNet).
package com.google.android.gms.safetynet;

import android.app.Activity;

public class SafetyNet {
    public static SafetyNetClient getClient(Activity activity) {
        return new SafetyNetClient();
    }
}
