/*
 * Reloads the client's cards with QueryCards in every onResume and keeps the default card number
 * in TaxiService in step with the list. Tapping a card makes it the default. Removing goes through
 * a confirmation from CustomViewHelper and reloads when it is done. Adding opens the service's
 * payment page in Cr_WebActivity; coming back from it triggers onResume and so another reload.
 */
package org.ta.easy.activity.menu;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import es.dmoral.toasty.Toasty;

import java.util.List;

import org.ta.easy.R;
import org.ta.easy.activity.BaseActivity;
import org.ta.easy.activity.Cr_WebActivity;
import org.ta.easy.instances.Cards;
import org.ta.easy.instances.Customer;
import org.ta.easy.instances.TaxiService;
import org.ta.easy.queries.api.utils.Options;
import org.ta.easy.queries.payment.wayforpay.QueryCards;
import org.ta.easy.view.CustomViewHelper;
import org.ta.easy.view.recycler.OnRecyclerViewClickListener;
import org.ta.easy.view.recycler.RecyclerCardsListAdapter;

// Menu screen opened from the drawer of MapAddressPickUp (when the service allows card payment): the client's cards,
// the default one (TaxiService.setCard_default), removing it and adding a card on the payment page.
public class PaymentCards extends BaseActivity {
    private RecyclerCardsListAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_cards);
        // The adapter is kept in a field because the click listener and loadCards both use it.
        mAdapter = new RecyclerCardsListAdapter(this, true);
        RecyclerView list = findViewById(R.id.cards);
        list.setLayoutManager(mAdapter.getLayoutManager());
        list.setAdapter(mAdapter);
        mAdapter.setOnRecyclerViewClickListener(new OnRecyclerViewClickListener() {
            @Override
            public void onClick(View v, int position) {
                // Only the stored number changes here; notifyDataSetChanged then redraws every row
                // for the new default.
                TaxiService.getInstance().setCard_default(mAdapter.getItem(position).getCardNumber());
                mAdapter.notifyDataSetChanged();
            }
        });
        findViewById(R.id.remove_card).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new CustomViewHelper(PaymentCards.this).showMessageBeforeRemoveCard(PaymentCards.this, new Runnable() {
                    @Override
                    public void run() {
                        // Runs after the confirmed removal, so the list shows what the server now
                        // holds.
                        loadCards();
                    }
                });
            }
        });
        findViewById(R.id.add_card).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPaymentPage();
            }
        });
    }

    // on opening and back from the payment page
    @Override
    protected void onResume() {
        super.onResume();
        loadCards();
    }

    private void loadCards() {
        new QueryCards(new Options(TaxiService.getInstance(), Customer.getInstance()), new QueryCards.OnWfpCardsListener() {
            @Override
            public void onSuccess(List<Cards> cards) {
                boolean known = false;
                // known becomes true if any card's number equals the stored default.
                for (Cards card : cards) known |= card.getCardNumber().equals(TaxiService.getInstance().getCard_default());
                // The stored default is replaced only when it is not among the cards. For example,
                // if the stored number is missing and card B is flagged as default, B's number is
                // stored. If several cards are flagged the last wins; if none is flagged the
                // stored value stays.
                for (Cards card : cards)
                    if (!known && card.isDefault()) TaxiService.getInstance().setCard_default(card.getCardNumber());
                mAdapter.putCards(cards);
                // An empty list shows the hint and disables removal.
                findViewById(R.id.empty_cards).setVisibility(cards.isEmpty() ? View.VISIBLE : View.GONE);
                findViewById(R.id.remove_card).setEnabled(!cards.isEmpty());
            }

            @Override
            public void onError(Exception e) {
                // String.valueOf keeps a null message from failing; the toast then reads "null".
                Toasty.error(getApplicationContext(), String.valueOf(e.getMessage())).show();
            }
        });
    }

    // the card payment page of the service for this client; a card paid with there is kept
    private void openPaymentPage() {
        // Unlike the order payment, this page is keyed by the service id and the client's phone,
        // not by an order id.
        String url = TaxiService.getInstance().getServiceUri("/taxi/client_app/pay_card.php")
                .appendQueryParameter("id_taxi", String.valueOf(TaxiService.getInstance().getId()))
                .appendQueryParameter("phone", Customer.getInstance().getPhone())
                .build().toString();
        Intent intent = new Intent(this, Cr_WebActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("method", "GET");
        intent.putExtra("body", "");
        startActivity(intent);
    }

    @Override
    public boolean setDisplayHomeAsUpEnabled() {
        return true;
    }
}
