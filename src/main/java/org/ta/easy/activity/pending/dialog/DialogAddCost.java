/*
 * Dialog for entering a non-negative sum for the pending order. It shows the service currency and
 * prefills the field from the order's current additional cost. On OK it parses the text, accepting
 * a comma as the decimal separator. Unparsable or negative input puts an error on the field and
 * keeps the dialog open; otherwise the sum goes to PutAddCost and the dialog closes.
 */
package org.ta.easy.activity.pending.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.ta.easy.R;
import org.ta.easy.activity.dialog.DialogA;
import org.ta.easy.activity.pending.clas.orderinfo.OrderInfo;
import org.ta.easy.instances.TaxiService;
import org.ta.easy.utils.UIUtil;

// The client types the additional cost of the pending order (starts from the current one)
public class DialogAddCost extends DialogA {
    private final DialogAddCost_Interface dialogAddCostInterface;
    /**
     * When null, the field starts with the layout's own text.
     */
    private final OrderInfo orderInfo;

    public DialogAddCost(Context context, DialogAddCost_Interface dialogAddCostInterface, OrderInfo orderInfo) {
        super(context);
        this.dialogAddCostInterface = dialogAddCostInterface;
        this.orderInfo = orderInfo;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_add_cost);
        onStartSize(90);

        ((TextView) findViewById(R.id.add_cost_currency)).setText(TaxiService.getInstance().getCurrency());
        final EditText value = findViewById(R.id.add_cost_value);
        // Only a non-null additional cost is shown; the 0.0 default from OrderInfo is prefilled
        // like any other value.
        if (orderInfo != null && orderInfo.getGetOrder().getData().getAdditionalCost() != null) {
            // Any '+' in NumParseString's output is removed before the text goes into the field.
            value.setText(UIUtil.NumParseString(orderInfo.getGetOrder().getData().getAdditionalCost()).replace("+", ""));
        }

        Button ok = findViewById(R.id.dialog_ok);
        set_buttons(ok, TaxiService.getInstance().getBrandColor());
        ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                double sum;
                try {
                    // "12,5" becomes 12.5. An empty field makes parseDouble throw
                    // NumberFormatException, which is reported like any other bad input.
                    sum = Double.parseDouble(value.getText().toString().trim().replace(",", "."));
                } catch (NumberFormatException e) {
                    value.setError(getContext().getString(R.string.add_cost_wrong));
                    return;
                }
                // Zero passes; only values below 0 are rejected, with the same message as
                // unparsable text.
                if (sum < 0) {
                    value.setError(getContext().getString(R.string.add_cost_wrong));
                    return;
                }
                dialogAddCostInterface.PutAddCost(sum);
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
