/*
 * Makes one Bonuses request in onCreate and fills three views from its callbacks: the balance
 * text, the limits text and the history list. Each callback writes only its own view, so they can
 * arrive in any order. Server failures are passed to ServerFails.getWhichOne with this screen.
 */
package org.ta.easy.activity.menu;

import android.os.Bundle;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import java.util.List;

import org.ta.easy.R;
import org.ta.easy.activity.BaseActivity;
import org.ta.easy.instances.Bonus;
import org.ta.easy.instances.Customer;
import org.ta.easy.instances.TaxiService;
import org.ta.easy.queries.api.Bonuses;
import org.ta.easy.queries.api.utils.Options;
import org.ta.easy.queries.api.utils.ServerFails;
import org.ta.easy.view.recycler.LinesAdapter;
import org.ta.easy.view.widget.StatefulRecyclerView;

// Menu screen opened from the drawer of MapAddressPickUp: bonus balance, the limits of their use and the history of operations
public class BonusActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bonus);
        setTitle(R.string.menu_bonuses);

        final TextView balance = findViewById(R.id.balance);
        final TextView limits = findViewById(R.id.limits);
        final StatefulRecyclerView list = findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(this));
        // Gives the list the view meant for when there is nothing to show.
        list.setEmptyView(findViewById(R.id.empty));

        new Bonuses(new Options(TaxiService.getInstance(), Customer.getInstance()), new Bonuses.OnBonusBalanceListener() {
            @Override
            public void onBalance(double bonus_balance) {
                balance.setText(getString(R.string.bonus_balance, String.valueOf(bonus_balance)));
            }

            @Override
            public void onSuccessHistory(List<Bonus> history) {
                LinesAdapter adapter = new LinesAdapter();
                for (Bonus bonus : history) {
                    // The operation type sets the sign: true gives "+", false gives "-". For
                    // example, a count of 50 on a false operation shows "-50", with its date and
                    // time as the second text.
                    adapter.add((bonus.getOperation_type() ? "+" : "-") + bonus.getCount(), bonus.getDataTime());
                }
                list.setAdapter(adapter);
            }

            @Override
            public void onLimits(double minSumm, double maxSumm, boolean isMaxSily) {
                // With isMaxSily the maximum is shown as a percentage, so 30.0 becomes "30.0%";
                // the minimum never gets a suffix.
                limits.setText(getString(R.string.bonus_limits, String.valueOf(minSumm),
                        String.valueOf(maxSumm) + (isMaxSily ? "%" : "")));
            }

            @Override
            public void onError(ServerFails failType) {
                failType.getWhichOne(BonusActivity.this);
            }
        });
    }

    @Override
    public boolean setDisplayHomeAsUpEnabled() {
        return true;
    }
}
