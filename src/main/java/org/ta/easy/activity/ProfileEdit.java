/*
 * Edits the signed-in client's first, last and middle name and email. The Requirements extra
 * decides which fields are visible and which are required. If it is missing, an empty Requirements
 * is used. Fields are prefilled from the Customer extra, or from the Customer singleton when there
 * is none. save first checks required fields and the email, then disables the button and sends the
 * profile with the client's phone and code. On success it updates the singleton and the local user
 * row and calls Authorization(). On error it shows the failure and enables the button again.
 */
package org.ta.easy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import org.ta.easy.R;
import org.ta.easy.instances.Customer;
import org.ta.easy.instances.Requirements;
import org.ta.easy.instances.TaxiService;
import org.ta.easy.queries.api.PersonalInfo;
import org.ta.easy.queries.api.utils.ServerFails;
import org.ta.easy.utils.UIUtil;
import org.ta.easy.utils.base.BaseHelper;

public class ProfileEdit extends BaseAuthorizationActivity {
    private Requirements mRequirements;
    private EditText mName, mLastName, mMiddleName, mEmail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_edit);

        mRequirements = getIntent().getParcelableExtra("USER_PROFILE_FIELDS");
        if (mRequirements == null) {
            mRequirements = new Requirements(null);
        }
        Customer customer = getIntent().getParcelableExtra("USER_PROFILE_DATA");
        if (customer == null) {
            customer = Customer.getInstance();
        }

        mName = initField(R.id.first_name, mRequirements.isFirstNameVisible(), customer.getName());
        mLastName = initField(R.id.last_name, mRequirements.isLastNameVisible(), customer.getLastName());
        mMiddleName = initField(R.id.middle_name, mRequirements.isMiddleNameVisible(), customer.getMiddleName());
        mEmail = initField(R.id.email, mRequirements.isEmailVisible(), customer.getEmail());

        findViewById(R.id.btnAction).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        set_buttons(findViewById(R.id.btnAction), TaxiService.getInstance().getBrandColor());
    }

    /**
     * visibility is a View constant (VISIBLE, GONE, ...) taken straight from Requirements, so
     * hidden fields still exist and still get their text set.
     */
    private EditText initField(int id, int visibility, String value) {
        EditText field = findViewById(id);
        field.setVisibility(visibility);
        field.setText(value);
        return field;
    }

    // A visible required field must be filled (ProfileSettings keeps the same rule)
    public static boolean isMissing(Requirements r, EditText name, EditText lastName, EditText middleName, EditText email) {
        // The non-short-circuit | makes every field run its check, so all empty required fields
        // show their error at once, not just the first one.
        return isMissing(name, r.isFirstNameRequired()) | isMissing(lastName, r.isLastNameRequired())
                | isMissing(middleName, r.isMiddleNameRequired()) | isMissing(email, r.isEmailRequired());
    }

    private static boolean isMissing(EditText field, boolean required) {
        // A hidden field never counts as missing. Text made only of spaces counts as empty.
        if (required && field.getVisibility() == View.VISIBLE && field.getText().toString().trim().isEmpty()) {
            field.setError(field.getContext().getString(R.string.required_field));
            return true;
        }
        return false;
    }

    private void save() {
        if (isMissing(mRequirements, mName, mLastName, mMiddleName, mEmail)) {
            return;
        }
        String email = mEmail.getText().toString().trim();
        // Email is optional here. An empty one passes, because a required empty email was already
        // rejected above. Any non-empty text must pass UIUtil.isValidEmail.
        if (!email.isEmpty() && !UIUtil.isValidEmail(email)) {
            mEmail.setError(getString(R.string.invalid_email));
            return;
        }
        final View action = findViewById(R.id.btnAction);
        // Disabled to stop a second submit. Only onError turns it back on; after success the
        // screen moves on through Authorization().
        action.setEnabled(false);
        final String name = mName.getText().toString().trim(), middle = mMiddleName.getText().toString().trim(),
                last = mLastName.getText().toString().trim();
        // Phone and code of the signed-in client are the credentials
        new PersonalInfo(new PersonalInfo.Profile(TaxiService.getInstance(),
                Customer.getInstance().getPhone(), Customer.getInstance().getCode(), name, middle, last, email),
                new PersonalInfo.OnUpdatePersonalInfoListener() {
                    @Override
                    public void onSuccess() {
                        // the client row the drawer of MapAddressPickUp reads, as ProfileSettings keeps it
                        Customer.getInstance().setProfile(name, last, middle, email);
                        // Stores the updated client under the current taxi service's id.
                        new BaseHelper(getApplicationContext()).addUser(getCurrentIdTaxi(), Customer.getInstance());
                        Authorization();
                    }

                    @Override
                    public void onError(ServerFails error) {
                        error.getWhichOne(getBaseContext());
                        action.setEnabled(true);
                    }
                });
    }

    @Override
    public void baseAuthorized() {
    }

    @Override
    public void baseRegistrationLoad() {
        Intent intent = new Intent(this, AuthPhoneActivity.class);
        // The whole TaxiService instance goes along under "NUMBER_PARAMS". CLEAR_TOP removes
        // screens above an existing AuthPhoneActivity.
        intent.putExtra("NUMBER_PARAMS", TaxiService.getInstance());
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    public boolean setDisplayHomeAsUpEnabled() {
        return false;
    }
}
