// Stand-in for Play services SafetyNet (com.google.android.gms.safetynet.SafetyNetApi).
package com.google.android.gms.safetynet;

public interface SafetyNetApi {
    interface RecaptchaTokenResponse {
        String getTokenResult();
    }
}
