// Stand-in for Play services SafetyNet (com.google.android.gms.safetynet.SafetyNetClient): reCAPTCHA needs Google Play services, so it fails.
package com.google.android.gms.safetynet;

import com.google.android.gms.tasks.Task;

public class SafetyNetClient {
    SafetyNetClient() {
    }

    public Task<SafetyNetApi.RecaptchaTokenResponse> verifyWithRecaptcha(String siteKey) {
        return new Task<>(null, new IllegalStateException("reCAPTCHA needs Google Play services"));
    }
}
