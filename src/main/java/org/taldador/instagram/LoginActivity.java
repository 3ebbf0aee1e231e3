package org.taldador.instagram;

import android.app.Activity;

// Instagram web log-in; only InstagramApp.getOpenWebAuth names it, and nothing constructs InstagramApp.
public class LoginActivity extends Activity {
}
