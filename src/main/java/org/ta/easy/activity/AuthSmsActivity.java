/*
 * Runs the screen where the user enters the verification code sent to their phone and is logged
 * in. onCreate reads the phone, an optional ready code and the profile requirements from the
 * intent extras. A code can arrive by extra, by the Done key, by the action button, or from a
 * requested phone call, and each path leads to doAction, which sends the code for checking. On
 * success the returned customer replaces the shared Customer, the service settings are stored, and
 * nextActivity picks the next screen. One Handler and a CountDownTimer drive the timed parts of
 * the screen, and onDestroy stops both.
 */
package org.ta.easy.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import es.dmoral.toasty.Toasty;

import java.util.concurrent.TimeUnit;

import org.ta.easy.R;
import org.ta.easy.instances.Customer;
import org.ta.easy.instances.Requirements;
import org.ta.easy.instances.TaxiService;
import org.ta.easy.queries.api.CheckCode;
import org.ta.easy.queries.api.CodeAuthorization;
import org.ta.easy.queries.api.PrivacyPolicyAgree;
import org.ta.easy.queries.api.utils.Options;
import org.ta.easy.queries.api.utils.ServerFails;
import org.ta.easy.utils.KeyboardUtils;
import org.ta.easy.utils.base.BaseHelper;
import org.ta.easy.view.ProgressActionButton;

/**
 * Активити окна ввода кода из СМС
 */
public class AuthSmsActivity extends BaseAuthorizationActivity {

    /**
     * Intent extra keys; a code passed under BUNDLE_CODE_KEY goes through setSmsField and is
     * submitted at once.
     */
    public static final String BUNDLE_CODE_KEY = "AUTH_SMS";
    public static final String BUNDLE_PHONE_KEY = "PHONE_NUMBER";
    public static final String BUNDLE_PROFILE_FIELDS = "REQUIRED_PROFILE_FIELDS";
    private String mPhone;
    private EditText smsField;
    /**
     * Falls back to an empty Requirements when the extra is missing, so the delayed visibility
     * check in onCreate can read it without a null check.
     */
    private Requirements mRequirements;

    /**
     * Seconds (30, turned into 30000 ms through TimeUnit) before the call option appears and
     * before the call button works again; the same number is shown in the explanation text.
     */
    private final int DELAY_TIME = 30;
    private final Handler mHandler = new Handler(); // its delayed tasks and the countdown go with the screen
    /**
     * Rebuilt on each call request; only the latest one is kept for onDestroy to cancel.
     */
    private CountDownTimer mTimer;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sms_activity);
        smsField = findViewById(R.id.smsField);

        findViewById(R.id.btnAction).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doAction();
            }
        });


        Button btnAction = findViewById(R.id.btnAction);
        String packageName = getApplicationContext().getPackageName();
        TaxiService taxiService = TaxiService.getInstance();
        int brandColor = taxiService.getBrandColor();
        set_buttons(btnAction, brandColor);
        TextView info_call_auth = findViewById(R.id.explanation);
        info_call_auth.setHint(getString(R.string.call_from_operator_explanation, String.valueOf(DELAY_TIME)));

        // FLAG_LAYOUT_NO_LIMITS lets the window lay out past the screen bounds, under the system
        // bars.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        //Для работы кнопки Done на клаве
        smsField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action is consumed by returning true; any other action returns
                // false so the editor handles it as usual.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    doAction();
                    return true;
                }
                return false;
            }
        });


        // Extras may be null, so each key is checked on its own; mPhone stays null if no phone was
        // passed.
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.containsKey(BUNDLE_PHONE_KEY)) {
            mPhone = extras.getString(BUNDLE_PHONE_KEY);
        }
        if (extras != null && extras.containsKey(BUNDLE_CODE_KEY)) {
            // Runs doAction while onCreate is still going, so a passed-in code is checked without
            // user input.
            setSmsField(extras.getString(BUNDLE_CODE_KEY));
        }
        if (extras != null && extras.containsKey(BUNDLE_PROFILE_FIELDS)) {
            mRequirements = extras.getParcelable(BUNDLE_PROFILE_FIELDS);
        } else {
            mRequirements = new Requirements(null);
        }
        TextView tHelper = findViewById(R.id.helper);
        tHelper.setHint(String.format("%s %s", getString(R.string.wait_for_sms), mPhone));
        // After DELAY_TIME seconds the call option is shown only if the requirements allow call
        // authorization; INVISIBLE keeps its space in the layout.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.web_request).setVisibility(mRequirements.isAuthCallAvailable() ? View.VISIBLE : View.INVISIBLE);
            }
        }, TimeUnit.SECONDS.toMillis(DELAY_TIME));
        final ProgressActionButton progressActionButton = findViewById(R.id.fab);
        progressActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks the service to reach the phone by call; a non-empty code in the answer
                // fills the field and submits it, and the button is hidden so no second call is
                // requested.
                new CodeAuthorization(
                        new CodeAuthorization.Message(TaxiService.getInstance(), mPhone, true),
                        new CodeAuthorization.OnGetSMSTaskListener() {
                            @Override
                            public void onSuccess(String phone, String callCode){
                                if (callCode!= null && !callCode.isEmpty()){
                                    setSmsField(callCode);
                                    progressActionButton.setVisibility(View.INVISIBLE);
                                }
                            }

                            @Override
                            public void onServerException(String message) {
                                if (message != null && !message.isEmpty()) {
                                    Toasty.warning(getBaseContext(), message, Toast.LENGTH_LONG).show();
                                }
                                // The button is enabled again after any failure so the user can
                                // retry at once.
                                progressActionButton.setEnabled(true);
                            }

                            @Override
                            public void onError(ServerFails fail) {
                                fail.getWhichOne(getBaseContext());
                                Toasty.info(getBaseContext(), R.string.try_again, Toast.LENGTH_LONG).show();
                                progressActionButton.setEnabled(true);
                            }
                        }
                );
                // Runs as soon as the request is created, not when it answers, so the button locks
                // and the countdown starts immediately.
                enableCallToService(progressActionButton, DELAY_TIME);
                TextView vHelper = findViewById(R.id.helper);
                vHelper.setHint(String.format("%s %s", getString(R.string.wait_for_call), mPhone));

            }
        });

    }

    @Override
    public void baseAuthorized() {

    }

    @Override
    public void baseRegistrationLoad() {

    }

    /**
     * Disables the call button for delay seconds and shows a counter updated once a second. Each
     * tick shows the remaining milliseconds cut to whole seconds, so 29999 ms shows 29. When it
     * ends, the link text is replaced and the counter hidden.
     */
    private void enableCallToService(final ProgressActionButton view, final int delay) {
        view.setEnabled(false);
        findViewById(R.id.counter).setVisibility(View.VISIBLE);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setEnabled(true);
            }
        }, TimeUnit.SECONDS.toMillis(delay));
        mTimer = new CountDownTimer(TimeUnit.SECONDS.toMillis(delay), 1000) {
            @Override
            public void onTick(long milliseconds) {
                TextView c = findViewById(R.id.counter);
                c.setText(String.valueOf(TimeUnit.MILLISECONDS.toSeconds(milliseconds)));
            }

            @Override
            public void onFinish() {
                TextView c = findViewById(R.id.link);
                c.setText(R.string.call_from_operator);
                findViewById(R.id.counter).setVisibility(View.INVISIBLE);
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        // A null token removes every pending runnable on this Handler, so neither the call-option
        // reveal nor the button re-enable touches views after the screen is gone.
        mHandler.removeCallbacksAndMessages(null);
        if (mTimer != null) mTimer.cancel();
        super.onDestroy();
    }

    private void setSmsField(final String sms_code) {
        // A code must be longer than one character, so "" and "5" are ignored. The length is
        // checked before trimming, so " 5" passes and sets "5".
        if (sms_code != null && !sms_code.isEmpty() && sms_code.length() > 1) {
            smsField.setText(sms_code.trim());
            doAction();
        }
    }

    @Override
    public boolean setDisplayHomeAsUpEnabled() {
        return true;
    }

    /**
     * Shows a modal progress dialog and locks the action button while the field text is checked
     * against the current service and customer. Every callback dismisses the dialog, and both
     * error paths unlock the button.
     */
    public void doAction(){
        final ProgressDialog progressDialog = new ProgressDialog(this, R.style.DialogStyle);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage(getString(R.string.verifying_code));
        progressDialog.show();
        findViewById(R.id.btnAction).setEnabled(false);
        new CheckCode(
                new Options(TaxiService.getInstance(), Customer.getInstance()),
                smsField.getText().toString(),
                new CheckCode.OnCheckCodeTaskListener() {
                    @Override
                    public void onSuccess(Customer model) {
                        // a name and e-mail from a social log-in (AuthPhoneActivity) where the server knows none
                        if (model.getName().isEmpty())
                            model.setProfile(Customer.getInstance().getName(), model.getLastName(), model.getMiddleName(), Customer.getInstance().getEmail());
                        // The shared Customer is replaced before the settings are saved and before
                        // nextActivity reads the code from model.
                        Customer.getInstance().changeClient(model);
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        saveTaxiServicesConfigToPreferences(TaxiService.getInstance(), model);
                        nextActivity(model);
                    }

                    @Override
                    public void onServerError(int errorCode) {
                        findViewById(R.id.btnAction).setEnabled(true);
                        // The server error code is turned into a message here; network failures at
                        // onError use the fail object instead.
                        ServerFails.getWhichOne(getBaseContext(), errorCode);
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }

                    @Override
                    public void onError(ServerFails fail) {
                        findViewById(R.id.btnAction).setEnabled(true);
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        fail.getWhichOne(getBaseContext());
                    }
                }
        );

    }

    /**
     * When the service form hides personal info, the entered text must match the returned code
     * (case ignored). A match accepts the privacy policy and opens ProfileEdit. A mismatch shows
     * an error and unlocks the button. Otherwise the base Authorization flow runs.
     */
    private void nextActivity(final Customer model) {
        if (TaxiService.getInstance().getForm().isPersonalInfoHidden()) {
            if (smsField.getText().toString().equalsIgnoreCase(model.getCode())) {
                KeyboardUtils.hideKeyboard(this);
                new PrivacyPolicyAgree(new Options(TaxiService.getInstance(), model), true, null);
                Intent intent = new Intent(getBaseContext(), ProfileEdit.class);
                intent.putExtra("USER_PROFILE_DATA", model);
                if (null != mRequirements) {
                    intent.putExtra("USER_PROFILE_FIELDS", mRequirements);
                }
                // NEW_TASK with CLEAR_TASK leaves ProfileEdit as the only activity, so Back does
                // not return to code entry.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            } else {
                findViewById(R.id.btnAction).setEnabled(true);
                Toasty.error(getBaseContext(), R.string.code_is_not_correct, Toast.LENGTH_LONG).show();
            }

        } else {
            Authorization();
        }
    }

    /**
     * Stores the service connection settings and form string in preferences, resetting infoShow to
     * false. apply writes them in the background. The customer is then added to the local database
     * under the service id.
     */
    private void saveTaxiServicesConfigToPreferences(TaxiService config, Customer customer) {
        // Сохраняем настройки
        SharedPreferences.Editor ed = getPreferences().edit();
        ed.putInt("id", config.getId());
        ed.putString("protocol", config.getProtocol());
        ed.putString("ip", config.getIp());
        ed.putString("phoneFormat", config.getPhoneFormat());
        ed.putString("info_user", config.getForm().getStr());
        ed.putBoolean("infoShow", false);
        ed.apply();

        BaseHelper mBaseHelper= new BaseHelper(getApplicationContext());

        mBaseHelper.addUser(config.getId(), customer);

    }

}
