/*
 * Lets the user rate the driver of a finished order and leave a comment. onCreate reads the order
 * id, shows the ride summary fetched through HistoryList, and sets up the send and skip buttons.
 * evaluateDriver checks the input and submits it through EvaluateDriver. Both a successful send
 * and skipping go through openMain, which clears the shared Order and returns to the address
 * pick-up map.
 */
package org.ta.easy.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.aurelhubert.simpleratingbar.SimpleRatingBar;

import es.dmoral.toasty.Toasty;

import java.util.List;

import org.ta.easy.R;
import org.ta.easy.activity.map_adress_pick_up.MapAddressPickUp;
import org.ta.easy.instances.Customer;
import org.ta.easy.instances.Driver;
import org.ta.easy.instances.History;
import org.ta.easy.instances.Order;
import org.ta.easy.instances.TaxiService;
import org.ta.easy.queries.api.EvaluateDriver;
import org.ta.easy.queries.api.HistoryList;
import org.ta.easy.queries.api.utils.Options;
import org.ta.easy.queries.api.utils.ServerFails;
import org.ta.easy.view.RideInfoInstanceView;

public class EvaluateActivity extends BaseActivity implements View.OnClickListener{


    public static final String BUNDLE_KEY_EVALUATE = "evaluate_order_id";
    /**
     * Holds the request payload for the order being rated; it is created only for a positive order
     * id.
     */
    private EvaluateDriver.Evaluate mEvaluate;

    private SimpleRatingBar mRatingBar;
    private EditText comment;
    private ProgressDialog mProgressDialog;


    @Override
    protected void onCreate(Bundle savedInstaceState){
        super.onCreate(savedInstaceState);
        setContentView(R.layout.activity_evaluate);

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // The value stays -1 when the extra is missing, so the check below sends the user straight
        // back to the map.
        int orderId = -1;
        if(extras != null && extras.containsKey(BUNDLE_KEY_EVALUATE)){
            orderId = extras.getInt(BUNDLE_KEY_EVALUATE);
        }

        if(orderId > 0){
            mEvaluate = new EvaluateDriver.Evaluate(orderId);
            initView();
            final RideInfoInstanceView mRideInfoInstance = new RideInfoInstanceView(this);
            showHeaderContent(false);
            // The header starts with the empty layout and switches to the ride layout only when
            // this order's history has at least one entry; the first entry fills it.
            new HistoryList(orderId, new HistoryList.OnHistoryListListener() {
                @Override
                public void onSuccess(List<History> historyList, List<Driver> driverList) {
                    if(historyList != null && historyList.size() > 0){
                        showHeaderContent(true);
                        mRideInfoInstance.updateInfo(historyList.get(0));
                    } else {
                        showHeaderContent(false);
                    }
                }

                @Override
                public void withoutHistory() {
                    showHeaderContent(false);
                }

                @Override
                public void onError(ServerFails mFails) {
                    mFails.getWhichOne(getBaseContext());
                    showHeaderContent(false);
                }
            });
        } else {
            openMain();
        }

        findViewById(R.id.btnAction).setOnClickListener(this);
        findViewById(R.id.btnSkip).setOnClickListener(this);
        set_buttons(findViewById(R.id.btnAction), TaxiService.getInstance().getBrandColor());
    }

    /**
     * Uses INVISIBLE, so the hidden layout keeps its space and the two layouts swap without the
     * screen reflowing.
     */
    private void showHeaderContent(boolean showRideContent){
        LinearLayout mRideLayout = findViewById(R.id.ride_content);
        LinearLayout mEmptyLayout = findViewById(R.id.empty_content);
        if(showRideContent){

            mRideLayout.setVisibility(View.VISIBLE);
            mEmptyLayout.setVisibility(View.INVISIBLE);
        } else {
            mEmptyLayout.setVisibility(View.VISIBLE);
            mRideLayout.setVisibility(View.INVISIBLE);
        }
    }
    public void initView(){
        comment = findViewById(R.id.comment);
        // The checkbox that sets istoblack starts hidden and is shown only while the rating is
        // below 3.
        checkBox2 = findViewById(R.id.checkBox2);
        checkBox2.setVisibility(View.GONE);

        // For that package only, the comment hint is replaced with English text.
        if(getApplicationContext().getPackageName().equals("taxi.recovery_truck_near_me")){
            comment.setHint("Comment");
        }

        mRatingBar = findViewById(R.id.evaluate);
        mRatingBar.setListener(new SimpleRatingBar.SimpleRatingBarListener() {
            @Override
            public void onValueChanged(int currentRatingValue) {
                if( currentRatingValue < 3 ){
                    checkBox2.setVisibility(View.VISIBLE);
                } else {
                    checkBox2.setVisibility(View.GONE);
                }
            }
        });
        mProgressDialog = new ProgressDialog(this,R.style.DialogStyle);
        // Touching outside the dialog does not close it; the code dismisses it after validation or
        // after a reply.
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setMessage(getResources().getString(R.string.send_evaluate));
    }

    boolean istoblack = false;
    private CheckBox checkBox2;

    public void evaluateDriver(){
        mProgressDialog.show();
        // The cast drops any fraction, so 3.5 becomes 3.
        final int rating = (int) mRatingBar.getRating();
        // Ratings below 4 need a comment. With rating 3 and an empty field, the user is prompted,
        // the field gets focus, the dialog closes and nothing is sent.
        if(rating < 4 && (comment.getText() == null || comment.getText().length() <= 0)){
            Toasty.info(this,R.string.leave_your_comment,Toast.LENGTH_LONG).show();
            comment.requestFocus();
            if(mProgressDialog != null && mProgressDialog.isShowing()){
                mProgressDialog.dismiss();
            }
            return;
        }
        mEvaluate.setComment(comment.getText().toString());
        mEvaluate.setRate(rating);

        // The checkbox counts only for ratings below 3; any higher rating sends false even if the
        // box was ticked earlier.
        if( rating < 3 ){
            istoblack = checkBox2.isChecked();
        }else{
            istoblack = false;
        }

        new EvaluateDriver(new Options(TaxiService.getInstance(),Customer.getInstance()), mEvaluate, new EvaluateDriver.OnEvaluateOrderListener() {
            @Override
            public void onSuccess(int rate, int driverId, String rate_message) {
                if(mProgressDialog.isShowing())mProgressDialog.dismiss();
                openMain();

            }

            @Override
            public void onError(ServerFails mFails) {
                // On failure the error is reported and the screen stays, so the user can send
                // again.
                mFails.getWhichOne(getBaseContext());
                if(mProgressDialog != null && mProgressDialog.isShowing()){
                    mProgressDialog.dismiss();
                }
            }
        },istoblack);
    }

    private void openMain(){
        // Resets the shared order, including its comment and extra tariff options, before leaving,
        // so the next order starts empty.
        TaxiService.getInstance().setUpdateMap(true);
        Order.getInstance().setComment("");
        Order.getInstance().getTariffAdditional().clear();
        Order.getInstance().cleanAll();
        Intent intent = new Intent(this, MapAddressPickUp.class);
        // CLEAR_TOP with SINGLE_TOP reuses an existing map activity and removes the activities
        // above it; finish then closes this one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }
    @Override
    public boolean setDisplayHomeAsUpEnabled() {
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btnAction:
                evaluateDriver();
                break;
            case R.id.btnSkip:
                // Skip leaves without sending a rating.
                openMain();
                break;
        }
    }
}
