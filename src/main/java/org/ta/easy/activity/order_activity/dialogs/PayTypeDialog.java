/*
 * Builds a dialog where the rider picks how to pay for an order, whether to spend bonuses and
 * whether to ask for a report by mail. onCreate collects the payment options that the current
 * tariff and service settings allow, preselects the order's current type, and wires a list adapter
 * whose taps change the pending choice. The caller gets nothing until the confirm button passes
 * all three choices to PayTypeDialogInterface and closes the dialog; cancel only closes it.
 * Ticking the bonus box can open a chain of event alerts through CreateAlertBonus, and each alert
 * saves its acknowledgement to shared preferences before the next one opens.
 */
package org.ta.easy.activity.order_activity.dialogs;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.ta.easy.R;
import org.ta.easy.activity.dialog.DialogA;
import org.ta.easy.activity.order_activity.utilclass.TypePay;
import org.ta.easy.bd.EventNotification;
import org.ta.easy.bd.Event_AlertDialog;
import org.ta.easy.bd.Event_AlertDialog2;
import org.ta.easy.instances.Order;
import org.ta.easy.instances.PaymentType;
import org.ta.easy.instances.TaxiService;
import org.ta.easy.instances.TaxiServiceSettings;
import org.ta.easy.instances.TaxiServiceTariffs;
import org.ta.easy.queries.api.utils.Utility;
import org.ta.easy.utils.UIUtil;
import org.ta.easy.view.recycler.Adapter_dialog_type_list;

public class PayTypeDialog extends DialogA {
    private final PayTypeDialogInterface payTypeDialogInterface;
    Context ctx;
    ArrayList<TypePay> typePays = new ArrayList<>();
    /**
     * Send_mail_Ise_use starts from the constructor argument and then follows the send2 checkbox;
     * use_cashless_payment is filled in onCreate.
     */
    boolean use_cashless_payment, isUseBonuse, Send_mail_Ise_use;
    String pay_cash_string, pay_cashless_string, pay_card_string, Bonus_Text;
    TaxiServiceTariffs.Tariff curent_tariff;
    LinearLayoutManager llm;
    RecyclerView lil;
    Adapter_dialog_type_list adapter_dialog_type_list;
    Button cancel;
    CheckBox mBonus2;
    TaxiServiceSettings settings;
    /**
     * Pending selection: it starts as cash, onCreate replaces it with the order's type, each list
     * tap replaces it again, and it is reported only on confirm.
     */
    PaymentType currentPaymant = PaymentType.CASH;

    public PayTypeDialog(Context context, PayTypeDialogInterface payTypeDialogInterface, TaxiServiceSettings
            settings, String Bonus_Text, boolean isUseBonuse, TaxiServiceTariffs.Tariff curent_tariff, boolean
            Send_mail_Ise_use) {
        super(context);

        this.ctx = context;
        this.payTypeDialogInterface = payTypeDialogInterface;
        this.settings = settings;
        this.Bonus_Text = Bonus_Text;
        this.isUseBonuse = isUseBonuse;
        this.curent_tariff = curent_tariff;
        this.Send_mail_Ise_use = Send_mail_Ise_use;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_type_pay);
        onStartSize(90);

        // False when no TaxiService instance exists, so the cashless option is then left out.
        use_cashless_payment = TaxiService.getInstance() != null && TaxiService.getInstance().getCashless() == true;

        pay_cash_string = UIUtil.UpFirstSymbol(ctx.getString(R.string.cash_2));
        pay_cashless_string = UIUtil.UpFirstSymbol(ctx.getString(R.string.cashless_payment));
        pay_card_string = UIUtil.UpFirstSymbol(ctx.getString(R.string.debit_cards));
        // All three options are built up front, and each keeps its fixed index 0, 1 or 2 even when
        // others are left out; in case "2" the card option is first in the list but still carries
        // index 2.
        TypePay typePay1 = new TypePay();
        TypePay typePay2 = new TypePay();
        TypePay typePay3 = new TypePay();

        typePay1.setName(pay_cash_string);
        typePay1.setI(0);
        typePay1.setPaymentType(PaymentType.CASH);
        typePay2.setName(pay_cashless_string);
        typePay2.setI(1);
        typePay2.setPaymentType(PaymentType.CASHLESS);
        typePay3.setName(pay_card_string);
        typePay3.setI(2);
        typePay3.setPaymentType(PaymentType.PAY_CARD);

         // The tariff's order type decides the options: "0" gives cash, plus cashless and card
         // when each is enabled; "1" gives cash and optional cashless; "2" gives card only. Any
         // other value leaves typePays empty, and the list then shows nothing.
         switch (curent_tariff.getOrder_type_in_app()) {
            case "0":
                typePay1.setVisible(true);
                typePays.add(typePay1);
                if (use_cashless_payment) {
                    typePay2.setVisible(true);
                    typePays.add(typePay2);
                }
                // Card is offered only when both the settings flag and the service flag are set.
                if (settings.isCardPayEnable() && TaxiService.getInstance().get_isCardpayEnable()) {
                    typePay3.setVisible(true);
                    typePays.add(typePay3);
                }
                break;

            case "1":
                typePay1.setVisible(true);
                typePays.add(typePay1);
                if (use_cashless_payment) {
                    typePay2.setVisible(true);
                    typePays.add(typePay2);
                }
                break;

            case "2":
                typePay3.setVisible(true);
                typePays.add(typePay3);
                break;
        }



        // The order's stored type is the starting point. For example, an order set to cash under a
        // tariff of type "2" falls back to card, the only entry; with an empty list the stored
        // type is kept unchanged.
        currentPaymant = Order.getInstance().getPaymentType();
        boolean offered = false; // a type the tariff does not offer gives way to its first one
        for (TypePay typePay : typePays) offered |= typePay.getPaymentType() == currentPaymant;
        if (!offered && !typePays.isEmpty()) currentPaymant = typePays.get(0).getPaymentType();
        llm = new LinearLayoutManager(ctx);
        lil = findViewById(R.id.list_pay_type);
        lil.setLayoutManager(llm);
        adapter_dialog_type_list = new Adapter_dialog_type_list(typePays, ctx);
        lil.setAdapter(adapter_dialog_type_list);

        // The adapter reports the tapped type, and the tap changes only the pending field.
        adapter_dialog_type_list.setOnItemClickListener(new Adapter_dialog_type_list.OnItemClickListener() {
            @Override
            public void onItemClick(PaymentType paymentType) {
                currentPaymant = paymentType;
            }
        });

        Button button = findViewById(R.id.button3);
        set_buttons(button, TaxiService.getInstance().getBrandColor());
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // mBonus2 is assigned later in onCreate, but before any click on this button can
                // run.
                payTypeDialogInterface.returb_type_dialog(currentPaymant, mBonus2.isChecked(), Send_mail_Ise_use);
                dismiss();
            }
        });

        // Cancel closes without calling back, so a changed selection, mail flag or bonus tick is
        // dropped.
        cancel = findViewById(R.id.button2);
        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dismiss();
            }
        });

        AppCompatCheckBox send2 = findViewById(R.id.send2);
        send2.setChecked(Send_mail_Ise_use);

        send2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only the field changes here; the caller sees the value on confirm.
                Send_mail_Ise_use = isChecked;
            }
        });

        LinearLayout invoice = findViewById(R.id.invoice);
        // The invoice row is hidden unless the service settings ask for it.
        invoice.setVisibility(settings.isShowRequestInvoice() ? View.VISIBLE : View.GONE);

        mBonus2 = findViewById(R.id.pay_bonuses);
        // The bonus box starts from the order's flag and is hidden when the text passed in equals
        // the no_bonuses string.
        mBonus2.setChecked(Order.getInstance().isUseBonus());
        mBonus2.setText(Html.fromHtml(Bonus_Text));
        mBonus2.setVisibility(View.VISIBLE);

        if (ctx.getString(R.string.no_bonuses).equals(Bonus_Text)) {
            mBonus2.setVisibility(View.GONE);
        }

        // The checkbox has already toggled when this runs, so isChecked() is the new state. Alerts
        // appear only when the box was just ticked, its text is not the no_bonuses string and
        // getES(9, ctx) returns at least one event; one Event_AlertDialog is built per event, and
        // the chain starts at index 0.
        mBonus2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (!mBonus2.getText().toString().equals(ctx.getString(R.string.no_bonuses))
                        &&
                        TaxiService.getInstance().getES(9, ctx).size() != 0) {
                    if (mBonus2.isChecked()) {
                        List<EventNotification> es = TaxiService.getInstance().getES(9, ctx);
                        List<Event_AlertDialog> listAlert = new ArrayList<>();
                        for (int i = 0; i < es.size(); i++) {
                            EventNotification eventNotification = es.get(i);
                            listAlert.add(new Event_AlertDialog(ctx, eventNotification));
                        }
                        CreateAlertBonus(listAlert, 0, es);//Показываем оповещения по очереди
                    }
                }
            }
        });
    }

    /**
     * Shows the alert for list[index], picking the dialog class from the event's type id; on
     * acknowledgement it opens index + 1, so the events appear one after another. index must be
     * below list.size(), and listAlert.size() sets where the chain stops.
     */
    public void CreateAlertBonus(List<Event_AlertDialog> listAlert, int index, List<EventNotification> list) {
        if (list.get(index).getTypeId() == 1) {
            Event_AlertDialog event_alertDialogg = new Event_AlertDialog(ctx, list.get(index));
            event_alertDialogg.create();
            event_alertDialogg.getBut1().setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {//Нажатие на ок
                    // Acknowledging stores event_<id> as the event's reusable flag and
                    // event_data<id> as the time parsed from its updatedAt, both in the private
                    // PERSISTANT_STORAGE_NAME preferences.
                    String s = "event_" + list.get(index).getId();
                    SharedPreferences prefs = ctx.getSharedPreferences("PERSISTANT_STORAGE_NAME", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean(s, list.get(index).getReusable());
                    editor.apply();
                    // The editor is applied a second time so that the long written after the first
                    // apply is saved too.
                    editor.putLong("event_data" + list.get(index).getId(), Utility.getDate(list.get(index).getUpdatedAt())).apply();

                    // The next alert opens before this one closes; after the last index the chain
                    // ends.
                    if (index < listAlert.size() - 1) {
                        CreateAlertBonus(listAlert, index + 1, list);
                    }
                    event_alertDialogg.close();
                }
            });
        } else {
            Event_AlertDialog2 event_alertDialogg = new Event_AlertDialog2(ctx, list.get(index));
            event_alertDialogg.create();
            event_alertDialogg.getBut1().setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {//Нажатие на ок
                    // This variant ignores OK until ifCheck() returns true, and then saves and
                    // moves on like the type-1 branch.
                    if (event_alertDialogg.ifCheck()) {
                        String s = "event_" + list.get(index).getId();
                        SharedPreferences prefs = ctx.getSharedPreferences("PERSISTANT_STORAGE_NAME", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putBoolean(s, list.get(index).getReusable());
                        editor.apply();
                        editor.putLong("event_data" + list.get(index).getId(), Utility.getDate(list.get(index).getUpdatedAt())).apply();
                        if (index < listAlert.size() - 1) {
                            CreateAlertBonus(listAlert, index + 1, list);
                        }
                        event_alertDialogg.close();
                    }
                }
            });
            // The second button declines the alert: it unticks the bonus box and closes, and the
            // remaining alerts are not shown.
            event_alertDialogg.getBut2().setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    mBonus2.setChecked(false);
                    event_alertDialogg.close();
                }
            });
        }
    }
}
