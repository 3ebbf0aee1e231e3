/*
 * Sends the typed promo code through BonusesByPromo and shows the server's answer in the result
 * text. The button is disabled while a request is running. The invite block is filled only when
 * the customer has an invite code; the share button then sends the link from
 * TaxiService.getPromoUri through the system chooser.
 */
package org.ta.easy.activity.menu;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.ta.easy.R;
import org.ta.easy.activity.BaseActivity;
import org.ta.easy.instances.Customer;
import org.ta.easy.instances.TaxiService;
import org.ta.easy.queries.api.BonusesByPromo;
import org.ta.easy.queries.api.utils.Options;
import org.ta.easy.queries.api.utils.ServerFails;

// Menu screen opened from the drawer of MapAddressPickUp: registers a promo code; shows the client's invite code and link to share
public class ActivityPromo extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promo);
        setTitle(R.string.menu_promo);

        final EditText promo = findViewById(R.id.promo);
        final TextView result = findViewById(R.id.result);
        final Button action = findViewById(R.id.btnAction);
        set_buttons(action, TaxiService.getInstance().getBrandColor());
        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stays disabled until onSuccess, onFailed or onError turns it back on, so a
                // second tap cannot send the code again mid-request; onKostyle does not re-enable
                // it.
                action.setEnabled(false);
                // The code is trimmed; an empty code is still sent.
                new BonusesByPromo(new Options(TaxiService.getInstance(), Customer.getInstance()), promo.getText().toString().trim(),
                        new BonusesByPromo.OnPromoTaskListener() {
                            @Override
                            public void onSuccess(String message) {
                                action.setEnabled(true);
                                // The field is cleared only on success, so a rejected code stays
                                // there to be corrected.
                                promo.setText("");
                                result.setText(message);
                            }

                            @Override
                            public void onFailed(String reason) {
                                action.setEnabled(true);
                                result.setText(reason);
                            }

                            @Override
                            public void onKostyle(String reason) {
                                // Appends this reason on a new line under the current result
                                // instead of replacing it.
                                result.append("\n" + reason);
                            }

                            @Override
                            public void onError(ServerFails failType) {
                                action.setEnabled(true);
                                // The failure type is given this screen so it can report the
                                // failure there.
                                failType.getWhichOne(ActivityPromo.this);
                            }
                        });
            }
        });

        String code = Customer.getInstance().getInviteCode();
        // A null or empty code hides the invite block and ends onCreate, so the share button is
        // never wired.
        if (code == null || code.isEmpty()) {
            findViewById(R.id.invite).setVisibility(View.GONE);
            return;
        }
        final String link = TaxiService.getInstance().getPromoUri(code);
        ((TextView) findViewById(R.id.invite_code)).setText(code);
        ((TextView) findViewById(R.id.invite_link)).setText(link);
        Button share = findViewById(R.id.share);
        set_buttons(share, TaxiService.getInstance().getBrandColor());
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, link);
                startActivity(Intent.createChooser(send, getString(R.string.invite_friend)));
            }
        });
    }

    @Override
    public boolean setDisplayHomeAsUpEnabled() {
        return true;
    }
}
