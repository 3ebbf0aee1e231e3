/*
 * Loads the client's profile with PersonalInfo, hides the fields the Requirements callback marks,
 * and saves edits back through PersonalInfo. After a successful save, the shared Customer and the
 * local database record are updated too. The photo is picked with ACTION_GET_CONTENT, copied into
 * the app's files directory, shown and uploaded with PhotoUpload. The privacy policy and data
 * deletion are dialogs from CustomViewHelper.
 */
package org.ta.easy.activity.menu;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.ta.easy.R;
import org.ta.easy.activity.BaseActivity;
import org.ta.easy.activity.ProfileEdit;
import org.ta.easy.instances.Customer;
import org.ta.easy.instances.Requirements;
import org.ta.easy.instances.TaxiService;
import org.ta.easy.queries.api.PersonalInfo;
import org.ta.easy.queries.api.PhotoUpload;
import org.ta.easy.queries.api.utils.Options;
import org.ta.easy.queries.api.utils.ServerFails;
import org.ta.easy.utils.base.BaseHelper;
import org.ta.easy.view.CustomViewHelper;

import es.dmoral.toasty.Toasty;

// Menu screen opened from the drawer of MapAddressPickUp: the client's data read and saved, the photo, the privacy policy
public class ProfileSettings extends BaseActivity {
    /**
     * Request code that routes the image picker's answer to onActivityResult.
     */
    private static final int REQUEST_PHOTO = 41;

    private EditText mName, mLastName, mMiddleName, mEmail;
    private ImageView mPhoto;
    /**
     * Null until onRequired arrives; until then save skips the required-field check.
     */
    private Requirements mRequirements;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_settings);
        setTitle(R.string.menu_profile);

        mName = findViewById(R.id.first_name);
        mLastName = findViewById(R.id.last_name);
        mMiddleName = findViewById(R.id.middle_name);
        mEmail = findViewById(R.id.email);
        mPhoto = findViewById(R.id.profile_image);
        showPhoto();

        new PersonalInfo(new PersonalInfo.Profile(TaxiService.getInstance(), Customer.getInstance()),
                new PersonalInfo.OnRequestPersonalInfoListener() {
                    @Override
                    public void onSuccess(Customer client) {
                        mName.setText(client.getName());
                        mLastName.setText(client.getLastName());
                        mMiddleName.setText(client.getMiddleName());
                        mEmail.setText(client.getEmail());
                    }

                    @Override
                    public void onError(ServerFails error) {
                        error.getWhichOne(ProfileSettings.this);
                    }

                    @Override
                    public void onOldApi() {
                    }

                    @Override
                    public void onRequired(Requirements requirements) {
                        mRequirements = requirements;
                        // The values go straight to setVisibility, so each requirement returns a
                        // View visibility constant, not a boolean.
                        mName.setVisibility(requirements.isFirstNameVisible());
                        mLastName.setVisibility(requirements.isLastNameVisible());
                        mMiddleName.setVisibility(requirements.isMiddleNameVisible());
                        mEmail.setVisibility(requirements.isEmailVisible());
                    }
                });

        Button save = findViewById(R.id.btnAction);
        set_buttons(save, TaxiService.getInstance().getBrandColor());
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        mPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any image type can be picked; the answer comes back under REQUEST_PHOTO.
                startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_PHOTO);
            }
        });
        findViewById(R.id.privacy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog gets the policy text from the current info and an editor for this
                // activity's preferences.
                new CustomViewHelper(ProfileSettings.this).showOurPrivacy(ProfileSettings.this,
                        getCurrentInfo().getPrivacyPolicy(), getPreferences().edit());
            }
        });
        findViewById(R.id.delete_data).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new CustomViewHelper(ProfileSettings.this).showMessageBeforeDelete(ProfileSettings.this);
            }
        });
    }

    private void save() {
        // All four values are read and trimmed before the check, and are final so the success
        // callback can store them.
        final String name = mName.getText().toString().trim(), last = mLastName.getText().toString().trim(),
                middle = mMiddleName.getText().toString().trim(), email = mEmail.getText().toString().trim();
        // When ProfileEdit.isMissing reports a required field missing, save stops without a
        // request. Before the requirements arrive, no check is made.
        if (mRequirements != null && ProfileEdit.isMissing(mRequirements, mName, mLastName, mMiddleName, mEmail)) return;
        final Customer client = Customer.getInstance();
        // Phone and code come from the shared Customer. Note the argument order here is name,
        // middle, last, email, while setProfile below takes name, last, middle, email.
        new PersonalInfo(new PersonalInfo.Profile(TaxiService.getInstance(), client.getPhone(), client.getCode(), name, middle, last, email),
                new PersonalInfo.OnUpdatePersonalInfoListener() {
                    @Override
                    public void onSuccess() {
                        // The local copy changes only after the server confirms; addUser then
                        // stores the client under the current taxi id.
                        client.setProfile(name, last, middle, email);
                        new BaseHelper(getApplicationContext()).addUser(getCurrentIdTaxi(), client);
                        Toasty.info(ProfileSettings.this, R.string.profile_saved).show();
                    }

                    @Override
                    public void onError(ServerFails error) {
                        error.getWhichOne(ProfileSettings.this);
                    }
                });
    }

    // the photo is kept where the drawer of MapAddressPickUp reads it
    private File photoFile() {
        // A fixed file name in the internal files directory, so each new pick overwrites the last
        // photo.
        return new File(getFilesDir(), "taxiadmin");
    }

    private void showPhoto() {
        // A missing file, or data decodeFile cannot read (it returns null), falls back to the
        // default icon.
        Bitmap photo = photoFile().exists() ? BitmapFactory.decodeFile(photoFile().getPath()) : null;
        if (photo != null) {
            mPhoto.setImageBitmap(photo);
        } else {
            mPhoto.setImageResource(R.drawable.ic_user);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A different request, a cancel, or an answer with no URI does nothing.
        if (requestCode != REQUEST_PHOTO || resultCode != RESULT_OK || data == null || data.getData() == null) return;
        // Both streams close when the block ends; a null stream from openInputStream fails at read
        // and is caught as NullPointerException.
        try (InputStream in = getContentResolver().openInputStream(data.getData());
             OutputStream out = new FileOutputStream(photoFile())) {
            byte[] buffer = new byte[8192];
            // Copies in 8 KB chunks until read returns 0 or -1.
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        } catch (IOException | NullPointerException e) {
            // On a failed copy only the toast is shown: the photo is not redisplayed or uploaded.
            Toasty.error(this, R.string.try_again, android.widget.Toast.LENGTH_SHORT).show();
            return;
        }
        showPhoto();
        // The upload starts only after a successful copy and gets no listener, so its result is
        // not handled here.
        new PhotoUpload(new Options(TaxiService.getInstance(), Customer.getInstance()), photoFile());
    }

    @Override
    public boolean setDisplayHomeAsUpEnabled() {
        return true;
    }
}
