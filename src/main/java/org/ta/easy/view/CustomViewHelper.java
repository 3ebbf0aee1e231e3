/*
 * Builds and shows the app's modal dialogs from a wrapped context. The privacy policy opens in a
 * WebView with buttons to agree or decline. Confirmations come before account data deletion and
 * before card removal, and a phone chooser lets the user call a dispatcher or driver. There is
 * also a welcome screen. Server-side steps go through PrivacyPolicyAgree and CardRemove, built
 * from the TaxiService and Customer singletons. The exit paths end the whole process, so nothing
 * after them runs. Most dialogs use this wrapper as their context, but the privacy dialog uses the
 * passed Activity.
 */
package org.ta.easy.view;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import es.dmoral.toasty.Toasty;

import java.util.List;

import org.ta.easy.R;
import org.ta.easy.instances.Customer;
import org.ta.easy.instances.TaxiService;
import org.ta.easy.instances.TaxiServiceInfo;
import org.ta.easy.queries.api.PrivacyPolicyAgree;
import org.ta.easy.queries.api.utils.Options;
import org.ta.easy.queries.api.utils.ServerFails;
import org.ta.easy.queries.payment.CardRemove;
import org.ta.easy.utils.UIUtil;

public final class CustomViewHelper extends ContextWrapper {

    public CustomViewHelper(Context base) {
        super(base);
    }

    public void showOurPrivacy(final Activity activity, String value, final SharedPreferences.Editor editor) {
        if (value != null && !value.isEmpty()) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
            dialog.setTitle(R.string.privacy_policy);
            dialog.setCancelable(false);

            value = UIUtil.isValidURL(value) ? value : "http://" + value;
            WebView webView = new WebView(this);
            webView.loadUrl(value);
            // Links opened inside the policy page load in this same WebView instead of going to
            // another app. Returning true tells the WebView that the URL was handled here.
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    view.loadUrl(url);
                    return true;
                }
            });
            dialog.setView(webView);

            dialog.setPositiveButton(R.string.agree, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int id) {
                    // Agreement is sent as true with a null listener, so the dialog closes without
                    // waiting for or reporting the server's answer.
                    new PrivacyPolicyAgree(new Options(TaxiService.getInstance(), Customer.getInstance()), true, null);
                    dialog.dismiss();

                }
            });
            // The two-argument overload passes null here, which leaves the user only the agree
            // button.
            if (editor != null) {
                dialog.setNeutralButton(R.string.denied, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {
                        // Declining sends false to the server. Only a successful reply leads to
                        // the farewell dialog, which terminates the app. An error reply leaves the
                        // app running.
                        new PrivacyPolicyAgree(new Options(TaxiService.getInstance(), Customer.getInstance()), false, new PrivacyPolicyAgree.OnPolicyAgreeListener() {
                            @Override
                            public void onComplete() {
                                showByeByeMessage(activity);
                            }

                            @Override
                            public void onError(ServerFails faild) {
                            }
                        });
                        // The preferences are wiped synchronously as soon as the request is
                        // started, before any server reply arrives.
                        editor.clear().commit();
                        dialog.dismiss();
                    }
                });
            }
            dialog.show();
        }
    }

    public void showOurPrivacy(final Activity activity, String value) {
        showOurPrivacy(activity, value, null);
    }

    /**
     * The dialog cannot be cancelled, and its single button finishes every activity in the task's
     * affinity before calling System.exit(0). Nothing after the tap runs.
     */
    private void showByeByeMessage(final Activity activity) {

        AlertDialog.Builder dialog_privacy = new AlertDialog.Builder(this);
        dialog_privacy.setTitle(R.string.privacy_policy);
        dialog_privacy.setMessage(R.string.account_deleted);
        dialog_privacy.setCancelable(false);
        dialog_privacy.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int id) {
                ActivityCompat.finishAffinity(activity);
                System.exit(0);
            }
        });
        dialog_privacy.show();
    }

    /**
     * Asks before deleting the user's data. On confirmation, the server is told the policy is
     * declined. Only on success are the "settingService" preferences cleared, and then the app
     * exits. Cancel just closes the dialog.
     */
    public void showMessageBeforeDelete(final Activity activity) {

        AlertDialog.Builder dialog_privacy = new AlertDialog.Builder(this);
        dialog_privacy.setTitle(R.string.privacy_policy);
        dialog_privacy.setMessage(R.string.data_will_be_deleted);
        dialog_privacy.setCancelable(false);
        dialog_privacy.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                new PrivacyPolicyAgree(new Options(TaxiService.getInstance(), Customer.getInstance()), false, new PrivacyPolicyAgree.OnPolicyAgreeListener() {
                    @Override
                    public void onComplete() {
                        getSharedPreferences("settingService", MODE_PRIVATE)
                                .edit()
                                .clear()
                                .commit();
                        ActivityCompat.finishAffinity(activity);
                        System.exit(0);
                    }

                    @Override
                    public void onError(ServerFails faild) {

                    }
                });
            }
        });
        dialog_privacy.setNegativeButton(R.string.cancel, null);
        dialog_privacy.show();
    }

    /**
     * On confirmation, a CardRemove request is started. On success, a toast is shown and then
     * onRemoved runs, so onRemoved must be non-null. On failure, ServerFails.getWhichOne receives
     * the activity's base context.
     */
    public void showMessageBeforeRemoveCard(final Activity activity, final Runnable onRemoved) {

        AlertDialog.Builder dialog_card = new AlertDialog.Builder(this);
        dialog_card.setTitle(R.string.pay_card);
        dialog_card.setMessage(R.string.remove_card_confirm);
        dialog_card.setCancelable(false);
        dialog_card.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                new CardRemove(new CardRemove.OnCardRemoveListener() {
                    @Override
                    public void onSuccess() {
                        Toasty
                                .info(activity.getBaseContext(), R.string.card_removed_success)
                                .show();
                        onRemoved.run();
                    }

                    @Override
                    public void onError(ServerFails faild) {
                        faild.getWhichOne(activity.getBaseContext());
                    }
                });
            }
        });
        dialog_card.setNegativeButton(R.string.cancel, null);
        dialog_card.show();
    }

    /**
     * Lists only the given numbers, each marked as a dispatcher.
     */
    public void getCallTo(List<String> disps) {

        final PhoneNumbersAdapter adapter = new PhoneNumbersAdapter(getBaseContext());
        adapter.setDataChanged(disps);
        showPhones(adapter).create().show();
    }

    /**
     * If driver is non-empty, its number is placed first and marked as the driver's, ahead of the
     * dispatcher numbers.
     */
    public void getCallTo(List<String> disps, String driver) {

        final PhoneNumbersAdapter adapter = new PhoneNumbersAdapter(getBaseContext());
        adapter.setDataChanged(disps, driver);
        showPhones(adapter).create().show();
    }

    /**
     * Returns the builder so each caller can create and show it. A tap on an empty or null number
     * is ignored.
     */
    private AlertDialog.Builder showPhones(final PhoneNumbersAdapter adapter) {
        return new AlertDialog.Builder(getBaseContext())
                .setTitle(R.string.call_to_taxi)
                .setCancelable(true)
                .setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        String number = adapter.getItem(item).getPhone();

                        if (number == null || number.isEmpty()) {
                            return;
                        }

                        final Uri phoneUri = Uri.parse("tel:" + number);

                        // With CALL_PHONE granted, ACTION_CALL places the call at once. Otherwise
                        // ACTION_DIAL opens the dialer with the number filled in, which needs no
                        // permission.
                        if (ActivityCompat.checkSelfPermission(getBaseContext(), Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                            startActivity(new Intent(Intent.ACTION_CALL).setData(phoneUri));
                        } else {
                            startActivity(new Intent(Intent.ACTION_DIAL).setData(phoneUri));
                        }
                    }
                });
    }

    /**
     * Both branches show the view from servInfo.getHelloView with a continue button. When the
     * package name matches the literal, the title is a fixed Spanish string instead of the
     * localized welcome resource.
     */
    public void showWelcomeMessage(final TaxiServiceInfo servInfo) {

        if (getApplicationContext().getPackageName().equals("vaven.taxi")) {
            AlertDialog.Builder welcomeDialog = new AlertDialog.Builder(getBaseContext())
                    .setTitle("Bienvenido")
                    .setView(servInfo.getHelloView(getBaseContext()))
                    .setCancelable(true)
                    .setPositiveButton(R.string.do_continue, null);
            welcomeDialog.create().show();
        } else {
            AlertDialog.Builder welcomeDialog = new AlertDialog.Builder(getBaseContext())
                    .setTitle(R.string.welcome)
                    .setView(servInfo.getHelloView(getBaseContext()))
                    .setCancelable(true)
                    .setPositiveButton(R.string.do_continue, null);
            welcomeDialog.create().show();
        }
    }
}
