/*
 * Dialog that edits the building, entrance and apartment of the address held as Order's temp.
 * onCreate hides any of the three fields that the TaxiService settings disallow and fills them
 * from that address. On OK it writes the trimmed values back into the address and also hands them,
 * with the title, to the AdressInfoInterface listener before closing. Cancel closes without
 * touching the address or calling the listener.
 */
package org.ta.easy.activity.order_activity.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.ta.easy.R;
import org.ta.easy.activity.dialog.DialogA;
import org.ta.easy.instances.AddressPush;
import org.ta.easy.instances.Order;
import org.ta.easy.instances.TaxiService;
import org.ta.easy.instances.TaxiServiceSettings;

// Building / entrance / apartment of the pickup address; the fields the service doesn't allow are hidden
public class AdressInfoDialog extends DialogA {
    /**
     * Receives the four values when OK is pressed; it is never called on Cancel.
     */
    private final AdressInfoInterface adressInfoInterface;
    /**
     * Shown at the top of the dialog and passed back unchanged as the first argument of
     * setContata.
     */
    private final String title;

    public AdressInfoDialog(Context context, AdressInfoInterface adressInfoInterface, String title) {
        super(context);
        this.adressInfoInterface = adressInfoInterface;
        this.title = title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_address_info);
        onStartSize(90);

        ((TextView) findViewById(R.id.address_info_title)).setText(title);
        final EditText housing = findViewById(R.id.address_info_housing);
        final EditText entrance = findViewById(R.id.address_info_entrance);
        final EditText room = findViewById(R.id.address_info_room);
        TaxiServiceSettings settings = TaxiService.getInstance().getSettings();
        // Without settings, all three fields keep the visibility given by the layout.
        if (settings != null) {
            housing.setVisibility(settings.isallow_input_building() ? View.VISIBLE : View.GONE);
            entrance.setVisibility(settings.isallow_input_entrance() ? View.VISIBLE : View.GONE);
            room.setVisibility(settings.isallow_input_apartment() ? View.VISIBLE : View.GONE);
        }

        Button ok = findViewById(R.id.dialog_ok);
        // The OK button gets the service's brand color through DialogA's set_buttons.
        set_buttons(ok, TaxiService.getInstance().getBrandColor());
        // the address being confirmed (Order's temp, the pickup) carries them on to the order
        final AddressPush address = Order.getInstance().getTemp();
        // With no temp address the fields start as in the layout, and OK only reports the typed
        // values to the listener.
        if (address != null) {
            housing.setText(address.getHousing());
            entrance.setText(address.getEntrance());
            room.setText(address.getRoom());
        }
        // Hidden fields are still read and written back, so a field the service disallows keeps
        // passing on whatever the address already held.
        ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (address != null) {
                    address.setHousing(housing.getText().toString().trim());
                    address.setEntrance(entrance.getText().toString().trim());
                    address.setRoom(room.getText().toString().trim());
                }
                // The fields are read and trimmed again here, giving the listener the same strings
                // that were just stored in the address.
                adressInfoInterface.setContata(title, housing.getText().toString().trim(),
                        entrance.getText().toString().trim(), room.getText().toString().trim());
                dismiss();
            }
        });
        findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dismiss();
            }
        });
    }
}
