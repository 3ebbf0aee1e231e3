/*
 * The activity collects a phone number, asks the server to send a login code by SMS, and then
 * opens AuthSmsActivity. onCreate reads an optional service object and a preset phone number from
 * the intent, then requests service info. Its callbacks set up the privacy consent, the
 * requirements, the reCAPTCHA JSON, the social buttons and the phone format, and both onError and
 * onComplete call initView. initView derives the format flags, wires the live hint preview and
 * attaches the submit handler, which may run a SafetyNet reCAPTCHA check before After_sign_in
 * normalises the number, checks its length and calls sendRequestOnSms. The fields recaptcha,
 * mRequirements, the format flags and mProgressDialog are shared across these callbacks, so the
 * submit path only works after initView has run.
 */
package org.ta.easy.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.safetynet.SafetyNet;
import com.hbb20.CountryCodePicker;

import es.dmoral.toasty.Toasty;

import java.util.concurrent.Executor;

import org.json.JSONException;
import org.json.JSONObject;
import org.ta.easy.R;
import org.ta.easy.instances.Customer;
import org.ta.easy.instances.Requirements;
import org.ta.easy.instances.TaxiService;
import org.ta.easy.instances.TaxiServiceInfo;
import org.ta.easy.queries.api.CodeAuthorization;
import org.ta.easy.queries.api.ServiceInfo;
import org.ta.easy.queries.api.utils.ServerFails;
import org.ta.easy.utils.auth.OnSocialAuthListener;
import org.ta.easy.utils.auth.Social;

/**
 * Implementing Executor lets the activity itself be passed as the executor for the reCAPTCHA
 * failure listener in initView.
 */
public class AuthPhoneActivity extends BaseAuthorizationActivity implements OnSocialAuthListener, Executor {

    /**
     * Extra key for a parcelable TaxiService that replaces the default instance built in onCreate.
     */
    public static final String BUNDLE_KEY = "NUMBER_PARAMS";
    /**
     * Extra key for a preset phone number; when it is present, initView fills and locks the field,
     * and After_sign_in sends that number without reparsing it.
     */
    public static final String BUNDLE_ERROR_PHONE_KEY = "ERROR_PHONE";

    EditText numberField;
    CountryCodePicker ccp;

    private ProgressDialog mProgressDialog;
    /**
     * Stays null until service info succeeds; when set, it supplies the length bounds used in
     * After_sign_in, the social-login switches, and the REQUIRED_PROFILE_FIELDS extra.
     */
    private Requirements mRequirements;

    /**
     * Raw reCAPTCHA config JSON from service info; the single-space start value marks that none
     * was received, and every submit reparses it for require, token and domain.
     */
    String recaptcha = " ";
    String domain;
    /**
     * Token returned by SafetyNet; After_sign_in copies it onto the TaxiService singleton, and it
     * keeps its single-space value when no check ran.
     */
    String userResponseToken = " ";

    String TAG = AuthPhoneActivity.class.getSimpleName();
    /**
     * Kept as a field so that After_sign_in, which runs later from a click, can tell whether a
     * preset number overrides the field.
     */
    String finalBundlePhone;

    /**
     * initView sets these three flags from the service phone format, and both parsePhoneNumber and
     * the text watcher read them.
     */
    boolean isLocal;
    boolean isGlobal;
    boolean isOperator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_numer_login);

        getToolbar().setVisibility(View.INVISIBLE);

        findViewById(R.id.brand_name).setVisibility(View.VISIBLE);

        // Branding is adjusted for two specific application package names; every other package
        // keeps the visible default brand label.
        String mPackage = getApplicationContext().getPackageName();
        if (mPackage.equals("taxi.tranzitmk")) {
            findViewById(R.id.brand_name).setVisibility(View.INVISIBLE);
        }

        if (mPackage.equals("vaven.taxi")) {
            ((TextView) findViewById(R.id.brand_name)).setText("Remises");
        }

        // FLAG_LAYOUT_NO_LIMITS lets the window layout extend past the screen edges, under the
        // system bars.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        // A final copy is needed so the anonymous ServiceInfo listener can capture it, because
        // service may still be reassigned from the extras below.
        final TaxiService mTaxiService;

        TaxiService service = new TaxiService();

        Bundle bundle = getIntent().getExtras();
        String bundlePhone = null;
        if (bundle != null && bundle.containsKey(BUNDLE_KEY)) {
            // The parcelable replaces the default instance; the null checks in onSuccess and
            // initView cover the case where this yields null.
            service = bundle.getParcelable(BUNDLE_KEY);
        }

        if (bundle != null && bundle.containsKey(BUNDLE_ERROR_PHONE_KEY)) {
            bundlePhone = bundle.getString(BUNDLE_ERROR_PHONE_KEY);
        }

        mTaxiService = service;
        finalBundlePhone = bundlePhone;

        // The consent block and the social block stay hidden until the service info callbacks
        // decide what to show.
        findViewById(R.id.container02).setVisibility(View.INVISIBLE);
        findViewById(R.id.social_auth).setVisibility(View.INVISIBLE);

        initSocialSignIn(this);

        findViewById(R.id.auth_google).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getGoogleSignIn();
            }
        });

        findViewById(R.id.auth_fb).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFaceBookSignIn();
            }
        });

        findViewById(R.id.auth_inst).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getInstagramSignIn();
            }
        });

        // A permitAll thread policy switches off StrictMode detection for this thread, so disk and
        // network work on the main thread is no longer flagged.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        try {
            // Everything else in setup waits on this request: onSuccess configures the screen, and
            // onError or onComplete then builds the input view.
            new ServiceInfo(this, service, new ServiceInfo.OnServiceInfoListener() {
                @Override
                public void onSuccess(TaxiServiceInfo info, boolean privacyUnavailable) {

                    // When no privacy policy is available, submit is enabled at once; otherwise it
                    // stays disabled until the agree checkbox wired in initView is ticked.
                    if (privacyUnavailable) {
                        findViewById(R.id.action).setEnabled(true);
                        findViewById(R.id.container02).setVisibility(View.INVISIBLE);
                    } else {
                        findViewById(R.id.action).setEnabled(false);
                        findViewById(R.id.container02).setVisibility(View.VISIBLE);
                        TextView mTextView = findViewById(R.id.privacy);
                        mTextView.setMovementMethod(LinkMovementMethod.getInstance());
                        // The policy link is inserted into a string resource and rendered as HTML;
                        // LinkMovementMethod makes that link clickable.
                        mTextView.setText(Html.fromHtml(getString(R.string.agree_with_privacy_policy,
                                info.getPrivacyPolicy())), TextView.BufferType.SPANNABLE);
                    }
                    set_buttons(findViewById(R.id.action),
                            TaxiService.getInstance().getBrandColor());

                    mRequirements = info.getRequirements();
                    // A null reCAPTCHA value leaves the single-space marker, so submit skips the
                    // check.
                    if (info.getReCaptcha() != null) {
                        recaptcha = info.getReCaptcha();
                    }

                    // The social container appears only when requirements allow it, and each
                    // provider button is then shown separately by its own switch.
                    if (mRequirements != null && mRequirements.isSocialAuthAvailable()) {
                        findViewById(R.id.social_auth).setVisibility(View.VISIBLE);
                        if (mRequirements.isAuthFacebookAvailable()) {
                            findViewById(R.id.auth_fb).setVisibility(View.VISIBLE);
                        }
                        if (mRequirements.isAuthGoogleAvailable()) {
                            findViewById(R.id.auth_google).setVisibility(View.VISIBLE);
                        }
                    }
                    // The country-code prefix info becomes the phone format that initView reads to
                    // set isLocal, isGlobal and isOperator.
                    if (mTaxiService != null)
                        mTaxiService.setPhoneFormat(info.getPhoneCountryCodePrefixInfo());
                }

                @Override
                public void onError(ServerFails fail) {
                    // If service info fails, submit is enabled without consent and the view is
                    // built anyway, so the user can still enter a number.
                    findViewById(R.id.action).setEnabled(true);
                    findViewById(R.id.container02).setVisibility(View.INVISIBLE);
                    initView(mTaxiService, finalBundlePhone);
                }

                @Override
                public void onComplete() {
                    initView(mTaxiService, finalBundlePhone);
                }
            });
        } catch (Exception e) {
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The progress dialog is dismissed on pause so it is not left on screen while
        // AuthSmsActivity starts or the app goes to the background.
        if (mProgressDialog != null && mProgressDialog.isShowing()) mProgressDialog.dismiss();
    }

    /**
     * Binds the number input and picker, creates the progress dialog, derives the format flags,
     * and attaches the listeners; After_sign_in relies on every field set here.
     */
    private void initView(TaxiService taxiService, String bundlePhone) {
        numberField = findViewById(R.id.numberField);
        ccp = findViewById(R.id.ccp);

        // After_sign_in shows this dialog; each SMS callback and onPause dismiss it.
        mProgressDialog = new ProgressDialog(this, R.style.DialogStyle);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setMessage(getResources().getString(R.string.getting_code));

        ((CheckBox) findViewById(R.id.agree)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                findViewById(R.id.action).setEnabled(isChecked);
            }
        });

        // With a preset number the country block is hidden, the field is locked, and the helper
        // text confirms that number.
        if (bundlePhone != null && !bundlePhone.isEmpty()) {
            findViewById(R.id.container01).setVisibility(View.INVISIBLE);
            numberField.setText(bundlePhone);
            numberField.setEnabled(false);
            ((TextView) findViewById(R.id.helper))
                    .setText(String.format(getString(R.string.phone_confirmation), bundlePhone));
        }

        // isBackEnd is true when there is no service or its format is empty, and then all three
        // flags end up false.
        boolean isBackEnd = taxiService == null || taxiService.getPhoneFormat().isEmpty();
        String format = "";
        if (!isBackEnd) {
            format = taxiService.getPhoneFormat();
        }

        // Worked cases: format "+38" gives isLocal only; "00" gives isGlobal only, since its
        // length of 2 rules out isOperator; "0" gives isOperator only; "" leaves all three false.
        isLocal = !isBackEnd && format.length() > 0 && format.contains("+");
        isGlobal = !isBackEnd && format.length() >= 2 && format.substring(0, 2).equalsIgnoreCase("00");
        isOperator = !isBackEnd && !isLocal &&
                format.length() == 1 && format.substring(0, 1).equalsIgnoreCase("0");

        // Changing the country rebuilds the hint preview with the new code, and an empty field
        // clears the hint.
        ccp.setOnCountryChangeListener(new CountryCodePicker.OnCountryChangeListener() {
            @Override
            public void onCountrySelected() {
                ((TextView) findViewById(R.id.helper)).setHint(String.format(
                        getString(R.string.phone_confirmation), parsePhoneNumber(ccp,
                                numberField.getText().toString(),
                                // если локальный то будет с +
                                isLocal, isGlobal, isOperator)));
                if (numberField.getText().toString().isEmpty()) {
                    ((TextView) findViewById(R.id.helper)).setHint("");
                }
            }
        });

        // The watcher copies the flags at this moment and updates the preview while the user
        // types.
        numberField.addTextChangedListener(new PhoneTextWatcher(ccp, isLocal, isGlobal, isOperator));

        findViewById(R.id.action).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String reCaptureEnable = "false";

                String reCaptureKey = "";

                // The config is parsed again on each click; a missing key throws at that point and
                // skips the rest, so any values already read are kept.
                if (recaptcha != null && recaptcha != " ") {
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(recaptcha);
                        reCaptureEnable = jsonObject.getString("require");

                        reCaptureKey = jsonObject.getString("token");

                        domain = jsonObject.getString("domain");

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // parseBoolean returns true only for "true", ignoring case, so any other require
                // value sends the number without a check.
                if (Boolean.parseBoolean(reCaptureEnable)) {
                    // The token from the config is used as the site key, and After_sign_in runs
                    // only after a successful check that returns a non-empty token.
                    SafetyNet.getClient(AuthPhoneActivity.this).verifyWithRecaptcha(reCaptureKey)
                            .addOnCanceledListener(() -> {

                            }).addOnSuccessListener((Activity) AuthPhoneActivity.this,
                            response -> {
                                userResponseToken = response.getTokenResult();

                                if (!userResponseToken.isEmpty()) {
                                    After_sign_in();
                                }
                            }).addOnFailureListener((Executor) AuthPhoneActivity.this, e -> {
                    });
                } else {
                    After_sign_in();
                }
            }
        });
    }

    /**
     * Requests an SMS code for the already normalised number, using the TaxiService singleton.
     */
    private void sendRequestOnSms(final String number) {
        new CodeAuthorization(new CodeAuthorization.Message(TaxiService.getInstance(), number, false),
                new CodeAuthorization.OnGetSMSTaskListener() {

                    @Override
                    public void onSuccess(String phone, String code) {
                        // The returned phone and code go to the Customer singleton as well as to
                        // the intent extras for the next screen.
                        Customer.getInstance().setPhone(phone);
                        Customer.getInstance().setCode(code);

                        if (mProgressDialog != null && mProgressDialog.isShowing())
                            mProgressDialog.dismiss();

                        Intent intent = new Intent(getBaseContext(), AuthSmsActivity.class);
                        intent.putExtra("PHONE_NUMBER", phone);
                        intent.putExtra("AUTH_SMS", code);
                        if (mRequirements != null) {
                            intent.putExtra("REQUIRED_PROFILE_FIELDS", mRequirements);
                        }

                        // With CLEAR_TOP, if an AuthSmsActivity is already in the task, the
                        // activities above it are closed and it receives this intent.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);

                    }

                    @Override
                    public void onServerException(String message) {
                        if (mProgressDialog != null && mProgressDialog.isShowing())
                            mProgressDialog.dismiss();

                        // The server message is shown only when it is non-empty; in every case the
                        // dialog is closed first.
                        if (message != null && !message.isEmpty())
                            Toasty.warning(getBaseContext(), message, Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onError(ServerFails fail) {
                        if (mProgressDialog != null && mProgressDialog.isShowing())
                            mProgressDialog.dismiss();

                        fail.getWhichOne(getBaseContext());

                        Toasty.info(getBaseContext(), R.string.try_again, Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * Builds the dialled form of a number for the chosen format; formats must hold at least three
     * booleans, ordered local, global, operator.
     */
    private String parsePhoneNumber(final CountryCodePicker ccp, String phoneNumber,
                                    boolean... formats) {

        if (phoneNumber == null || phoneNumber.isEmpty()) return "";

        boolean isLocal = formats[0]; // есть коды стран в международном формате;
        boolean isGlobal = formats[1];// есть вообще все международный
        boolean isOperator = formats[2]; // есть только номера операторов mobile

        String countryCodeWithPlus = ccp.getSelectedCountryCodeWithPlus();
        String countryCode = ccp.getSelectedCountryCode();

        // One leading zero is dropped before any prefix is applied, so "0501234567" becomes
        // "501234567".
        String findZero = phoneNumber.substring(0, 1);
        if (findZero.equalsIgnoreCase("0")) phoneNumber = phoneNumber.substring(1);

        // Checks run in order global, local, operator, then the default. With code "38": global
        // turns "380501234567" into "00380501234567"; local turns "501234567" into "+38501234567"
        // and keeps "+38501234567" unchanged; operator turns "+38501234567" or "38501234567" into
        // "0501234567"; the default turns "0501234567" into "38501234567".
        return (isGlobal) ?
                // true only when client is global
                // international phone format always with code of country
                (phoneNumber.length() >= 3 && phoneNumber.substring(0, countryCode.length())
                        .equalsIgnoreCase(countryCode)) ?
                        String.format("00%s", phoneNumber) :
                        String.format("00%s", phoneNumber) :
                (isLocal) ?
                        //true client - which international has country codes
                        //international phone format always with code like +38;+40
                        (phoneNumber.length() > 3 &&
                                phoneNumber.substring(0, countryCodeWithPlus.length())
                                        .equalsIgnoreCase(countryCodeWithPlus)) ?
                                String.format("%s", phoneNumber) :
                                String.format("%s%s", countryCodeWithPlus, phoneNumber) :
                        //false only mobile phone format operator code
                        (isOperator) ?
                                //isOperator mobile format number only from code operator
                                //if number contains international code format
                                (phoneNumber.length() > 3 &&
                                        phoneNumber.substring(0, countryCodeWithPlus.length())
                                                .equalsIgnoreCase(countryCodeWithPlus)) ?
                                        String.format("0%s",
                                                phoneNumber.substring(countryCodeWithPlus.length())) :
                                        (phoneNumber.length() >= 3 &&
                                                phoneNumber.substring(0, countryCode.length())
                                                        .equalsIgnoreCase(countryCode)) ?
                                                String.format("0%s", phoneNumber.substring(countryCode.length())) :
                                                String.format("0%s", phoneNumber) :
                                String.format("%s%s", countryCode, phoneNumber);

    }

    /**
     * Same mapping as parsePhoneNumber, but it first removes non-digits itself and drops a leading
     * zero only when there is no plus sign.
     */
    private String thisIsNormalPhoneParseCodeWithPlus(final CountryCodePicker ccp, String phoneNumber, boolean... formats) {

        if (phoneNumber == null || phoneNumber.isEmpty()) return "";

        boolean isLocal = formats[0]; // есть коды стран в международном формате;
        boolean isGlobal = formats[1];// есть вообще все международный
        boolean isOperator = formats[2]; // есть только номера операторов mobile

        String countryCodeWithPlus = ccp.getSelectedCountryCodeWithPlus();
        String countryCode = ccp.getSelectedCountryCode();

        // only the local format keeps the plus sign
        if (isLocal)
            phoneNumber = phoneNumber.replaceAll("[^+0-9]", "");
        else
            phoneNumber = phoneNumber.replaceAll("[^0-9]", "");

        // hasPlus can only be true when isLocal is set, because otherwise the plus was removed
        // above; so the plus branches under isGlobal apply only when both flags hold.
        boolean hasPlus = phoneNumber.length() >= 1 && phoneNumber.substring(0, 1).equalsIgnoreCase("+");

        if (!hasPlus && phoneNumber.length() >= 1 && phoneNumber.substring(0, 1).equalsIgnoreCase("0"))
            phoneNumber = phoneNumber.substring(1);

        // With code "38" and both local and global set, "+38501234567" becomes "0038501234567".
        // With operator set, "38501234567" becomes "0501234567". With no flags, "501234567"
        // becomes "38501234567".
        return (isGlobal) ?
                // true only when client is global
                // international phone format always with code of country
                (hasPlus) ?
                        //check is number has in country code with plus prefix
                        (phoneNumber.length() > 3 &&
                                phoneNumber.substring(0, countryCodeWithPlus.length())
                                        .equalsIgnoreCase(countryCodeWithPlus)) ?
                                String.format("00%s", phoneNumber.substring(1)) :
                                String.format("00%s", phoneNumber) :
                        (phoneNumber.length() >= 3 &&
                                phoneNumber.substring(0, countryCode.length())
                                        .equalsIgnoreCase(countryCode)) ?
                                String.format("00%s", phoneNumber) :
                                String.format("00%s", phoneNumber) :
                (isLocal) ?
                        //true client - which international has country codes
                        //international phone format always with code like +38;+40

                        //check whether number has already in have formatted fullNumber
                        (hasPlus) ?
                                (phoneNumber.length() > 3 &&
                                        phoneNumber.substring(0, countryCodeWithPlus.length())
                                                .equalsIgnoreCase(countryCodeWithPlus)) ?
                                        String.format("%s", phoneNumber) :
                                        String.format("%s%s", countryCodeWithPlus, phoneNumber) :
                                (phoneNumber.length() >= 3 &&
                                        phoneNumber.substring(0, countryCode.length())
                                                .equalsIgnoreCase(countryCode)) ?
                                        String.format("%s", phoneNumber) :
                                        String.format("%s%s", countryCode, phoneNumber) :
                        //false only mobile phone format operator code
                        (isOperator) ?
                                //isOperator mobile format number only from code operator
                                //if number contains international code format
                                (hasPlus) ?
                                        (phoneNumber.length() > 3 &&
                                                phoneNumber.substring(0, countryCodeWithPlus.length())
                                                        .equalsIgnoreCase(countryCodeWithPlus)) ?
                                                String.format("0%s",
                                                        phoneNumber.substring(countryCodeWithPlus.length())) :
                                                String.format("0%s", phoneNumber) :
                                        (phoneNumber.length() >= 3 &&
                                                phoneNumber.substring(0, countryCode.length())
                                                        .equalsIgnoreCase(countryCode)) ?
                                                String.format("0%s", phoneNumber.substring(countryCode.length())) :
                                                String.format("0%s", phoneNumber) :
                                (hasPlus) ?
                                        String.format("%s%s", countryCode, phoneNumber) :
                                        String.format("%s%s", countryCode, phoneNumber);

    }

    /**
     * Lets the platform watcher format the field, then previews the parsed number in the helper
     * hint.
     */
    private class PhoneTextWatcher extends PhoneNumberFormattingTextWatcher {
        private final CountryCodePicker mCcp;

        private final boolean isLocal; // есть коды стран в международном формате;
        private final boolean isGlobal;// есть вообще все международный
        private final boolean isOperator; // есть только номера операторов mobile

        /**
         * we need monitoring the user input
         **/

        PhoneTextWatcher(final CountryCodePicker ccp, boolean... formats) {
            super();
            mCcp = ccp;
            isLocal = formats[0]; // есть коды стран в международном формате;
            isGlobal = formats[1];// есть вообще все международный
            isOperator = formats[2]; // есть только номера операторов mobile
        }

        @Override
        public synchronized void afterTextChanged(Editable s) {
            super.afterTextChanged(s);
            ((TextView) findViewById(R.id.helper)).setHint(String.format(
                    getString(R.string.phone_confirmation), parsePhoneNumber(mCcp,
                            s.toString(),
                            // если локальный то будет с +
                            isLocal, isGlobal, isOperator)));

            if (s.toString().isEmpty()) {
                ((TextView) findViewById(R.id.helper)).setHint("");
            }
        }
    }

    /**
     * Picks the number to send, validates it, stores the reCAPTCHA token and starts the SMS
     * request; initView must already have run, because mProgressDialog is used here.
     */
    public void After_sign_in() {

        String mNumber;

        // запишем что из бэкэнда
        if (finalBundlePhone != null && !finalBundlePhone.isEmpty()) {
            // A preset number is sent exactly as it arrived in the intent.
            mNumber = finalBundlePhone;
        } else {
            // without the spaces and dashes the field's formatting puts in (only the local format keeps the plus sign)
            mNumber = parsePhoneNumber(ccp, numberField.getText().toString().replaceAll(isLocal ? "[^+0-9]" : "[^0-9]", ""),
                    isLocal, isGlobal, isOperator);
        }

        // An empty field parses to "", and the request stops here with a warning.
        if (mNumber.isEmpty()) {
            Toasty.warning(getBaseContext(), R.string.phone_empty).show();
            return;
        }

        if (mRequirements != null) {

            // Both bounds are inclusive; with min 10 and max 13, "+38501234567" has length 12 and
            // passes. When mRequirements is null, no length check is done.
            int phoneLenght = mNumber.length();
            if (phoneLenght > mRequirements.getPhoneMaxLength() ||
                    phoneLenght < mRequirements.getPhoneMinLength()) {
                String phoneValidError = getString(R.string.phone_valid_error);
                Toasty.warning(getBaseContext(), String.format(phoneValidError, mNumber), Toast.LENGTH_LONG).show();
                return;
            }
        }

        // The token is placed on the TaxiService singleton before the request, so it holds the
        // latest check result or the single-space value.
        TaxiService.getInstance().set_UserResponseToken(userResponseToken);

        mProgressDialog.show();

        sendRequestOnSms(mNumber);
    }

    @Override
    public void baseAuthorized() {

    }

    @Override
    public void baseRegistrationLoad() {

    }

    @Override
    public boolean setDisplayHomeAsUpEnabled() {
        // Returning false keeps the toolbar home-as-up button off on this screen.
        return false;
    }

    @Override
    public void execute(Runnable command) {

    }

    /**
     * The social profile name and email are stored on Customer, with empty strings for the two
     * middle fields; no code request is started here.
     */
    @Override
    public void onSuccess(String social, Social.User user) {
        // kept for the client: the profile form shows them once the phone is confirmed (AuthSmsActivity)
        Customer.getInstance().setProfile(user.getName(), "", "", user.getEmail());
    }

    @Override
    public void onError(Exception e) {
        // Social sign-in failures only show the exception message.
        Toasty.error(getBaseContext(), e.getMessage(), Toast.LENGTH_LONG).show();
    }
}
