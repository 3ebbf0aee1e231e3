package org.ta.easy.utils.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.ta.easy.R;
import org.ta.easy.Screens;
import org.ta.easy.activity.AuthPhoneActivity;
import org.ta.easy.instances.TaxiService;
import org.ta.easy.stubs.TaxiServer;
import org.taldador.instagram.LoginActivity;

@RunWith(RobolectricTestRunner.class)
public class SocialSignInTest {
    @Test
    public void thePhoneScreenOffersSocialSignInAndOpensEachNetworksLogIn() throws Exception {
        TaxiServer.start();
        TaxiService chisinau = new TaxiService();
        chisinau.setId(2);
        chisinau.setProtocol("https://");
        chisinau.setIp("chisinau.taxi.example:443");
        TaxiService.getInstance().changeTaxi(chisinau);
        Activity phone = Screens.open(new Intent(Screens.app(), AuthPhoneActivity.class).putExtra("NUMBER_PARAMS", TaxiService.getInstance()));
        assertTrue(Screens.await(() -> phone.findViewById(R.id.auth_google).getVisibility() == View.VISIBLE, 10000));
        assertEquals(View.VISIBLE, phone.findViewById(R.id.auth_fb).getVisibility());

        phone.findViewById(R.id.auth_google).performClick();
        ShadowActivity.IntentForResult google = shadowOf(phone).getNextStartedActivityForResult();
        assertEquals(GoogleSignInClient.ACTION, google.intent.getAction());
        shadowOf(phone).receiveResult(google.intent, Activity.RESULT_OK, new Intent().putExtra("id", "g-1").putExtra("email", "ion@example.com"));
        Screens.idle(100);

        phone.findViewById(R.id.auth_fb).performClick();
        ShadowActivity.IntentForResult facebook = shadowOf(phone).getNextStartedActivityForResult();
        assertEquals(LoginManager.ACTION, facebook.intent.getAction());
        assertEquals(LoginManager.REQUEST_CODE, facebook.requestCode);
        shadowOf(phone).receiveResult(facebook.intent, Activity.RESULT_OK, new Intent().putExtra("user_id", "f-1").putExtra("token", "t"));

        // Instagram's web log-in answers the code that its redirect carries
        phone.findViewById(R.id.auth_inst).performClick();
        Intent instagram = shadowOf(phone).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), instagram.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, instagram).setup().get();
        WebView web = login.findViewById(org.taldador.instagram.R.id.login);
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://api.instagram.com/oauth/authorize/?client_id="));
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://brand.example/instagram?code=c-42");
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("c-42", shadowOf(login).getResultIntent().getStringExtra("UserCode"));
        assertTrue(login.isFinishing());
    }
}
