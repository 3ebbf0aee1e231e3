/*
 * Dialog that shows the service's additional options as a check list and returns the chosen ids.
 * It copies the caller's selection and checks each Additional of the tariffs whose id is in that
 * copy. Every check change updates the copy, and on OK the copy goes to DialogAddOpt_Interface.
 * Cancel leaves the caller's list as it was, because only the copy changed.
 */
package org.ta.easy.activity.pending.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.ta.easy.R;
import org.ta.easy.activity.dialog.DialogA;
import org.ta.easy.instances.TaxiService;
import org.ta.easy.instances.TaxiServiceTariffs;
import org.ta.easy.view.recycler.OnRecyclerViewCheckListener;
import org.ta.easy.view.recycler.RecyclerAdditionalListAdapter;

// Check list of the service's additional options for a pending order
public class Dialog_Add_Options extends DialogA {
    private final DialogAddOpt_Interface dialogAddOptInterface;
    private final TaxiServiceTariffs tariffs;
    /**
     * Working set of option ids, and also the exact list object handed to the listener on OK.
     */
    private final List<Integer> selected = new ArrayList<>();

    public Dialog_Add_Options(Context context, DialogAddOpt_Interface dialogAddOptInterface, TaxiServiceTariffs tariffs, List<Integer> selected) {
        super(context);
        this.dialogAddOptInterface = dialogAddOptInterface;
        this.tariffs = tariffs;
        // a copy: the caller's list is the live list of the order
        if (selected != null) this.selected.addAll(selected);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_add_options);
        onStartSize(90);
        ((TextView) findViewById(R.id.add_options_title)).setText(R.string.ch_ext_options);

        // LinkedHashMap keeps the options in the order of getAdditionalList, each mapped to
        // whether its id is already selected.
        LinkedHashMap<TaxiServiceTariffs.Additional, Boolean> additionals = new LinkedHashMap<>();
        for (TaxiServiceTariffs.Additional add : tariffs.getAdditionalList()) {
            additionals.put(add, selected.contains(add.getId()));
        }
        RecyclerAdditionalListAdapter adapter = new RecyclerAdditionalListAdapter(getContext());
        adapter.setCurrencyName(TaxiService.getInstance().getCurrency());
        adapter.setDataChanged(additionals);
        adapter.setOnRecyclerViewCheckListener(new OnRecyclerViewCheckListener() {
            @Override
            public void onCheck(View v, int position, boolean isChecked) {
                // id is a boxed Integer, so remove(Object) deletes that id value and not the
                // element at that index. Removing first and re-adding only when checked keeps each
                // id at most once: checking id 7 twice leaves a single 7.
                Integer id = tariffs.getAdditional(position).getId();
                selected.remove(id);
                if (isChecked) selected.add(id);
            }
        });
        RecyclerView list = findViewById(R.id.add_options_list);
        list.setLayoutManager(adapter.getLayoutManager());
        list.setAdapter(adapter);

        Button ok = findViewById(R.id.dialog_ok);
        set_buttons(ok, TaxiService.getInstance().getBrandColor());
        ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The listener gets this dialog's own list, not a new copy.
                dialogAddOptInterface.updListAddOpt(selected);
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
