/*
 * Shows the weekly, monthly and yearly subscription plans and handles buying them. onCreate builds
 * the BillingClient and starts the connection. When setup succeeds, queryPlans fetches the product
 * details, and planView adds one tappable row per plan. A tap starts the billing flow, whose
 * result comes back to the purchases listener. That listener hands each purchased item to
 * acknowledge, which sets Utils.isPremium. The client is created in onCreate and ended in
 * onDestroy.
 */
package com.pelvenor.sdhandsome.subs;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.pelvenor.sdhandsome.R;
import com.pelvenor.sdhandsome.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The Pro plans (weekly, monthly, yearly subscriptions) from the billing service. A tap on a plan
 * launches the billing flow; an acknowledged purchase makes the user premium. When the billing
 * service can't be reached, billingTitle shows why and nothing is listed.
 */
public class SubscriptionActivity extends AppCompatActivity {

    /**
     * These product IDs are both the query keys in queryPlans and the values planView compares to
     * choose a label.
     */
    static final String WEEKLY = "sdhandsome_weekly";
    static final String MONTHLY = "sdhandsome_monthly";
    static final String YEARLY = "sdhandsome_yearly";

    private BillingClient billingClient;
    private TextView billingTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase);
        billingTitle = findViewById(R.id.billingTitle);

        // This listener receives the result of every billing flow launched from planView. Only
        // purchases in the PURCHASED state are acknowledged, so pending ones are skipped here.
        billingClient = BillingClient.newBuilder(this)
                .setListener((billingResult, purchases) -> {
                    if (Utils.DBG) Log.d("sdhandsome", "[Subs] onPurchasesUpdated " + billingResult);
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
                        for (Purchase purchase : purchases) {
                            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) acknowledge(purchase);
                        }
                    }
                })
                .enablePendingPurchases()
                .build();
        // The connection is asynchronous, and nothing is queried until onBillingSetupFinished
        // reports OK.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {
                if (Utils.DBG) Log.d("sdhandsome", "[Subs] onBillingServiceDisconnected");
            }

            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                if (Utils.DBG) Log.d("sdhandsome", "[Subs] onBillingSetupFinished " + billingResult);
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    queryPlans();
                } else {
                    // The callback may not run on the main thread, so the view is updated through
                    // runOnUiThread.
                    runOnUiThread(() -> billingTitle.setText(billingResult.getDebugMessage()));
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The connection is ended before the activity is destroyed, so the client does not outlive
        // the screen.
        billingClient.endConnection();
        super.onDestroy();
    }

    private void queryPlans() {
        List<QueryProductDetailsParams.Product> products = new ArrayList<>();
        // All three IDs are queried as SUBS products in a single request.
        for (String productId : new String[]{WEEKLY, MONTHLY, YEARLY}) {
            products.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(productId)
                    .setProductType(BillingClient.ProductType.SUBS)
                    .build());
        }
        billingClient.queryProductDetailsAsync(
                QueryProductDetailsParams.newBuilder().setProductList(products).build(),
                (billingResult, productDetailsList) -> runOnUiThread(() -> {
                    if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                        billingTitle.setText(billingResult.getDebugMessage());
                        return;
                    }
                    LinearLayout priceItems = findViewById(R.id.priceItems);
                    // Rows are added in the order the billing service returns the details, and a
                    // product it does not return gets no row.
                    for (ProductDetails productDetails : productDetailsList) {
                        priceItems.addView(planView(priceItems, productDetails));
                    }
                }));
    }

    /** One priceitemlist row: the plan's name and the price of its first offer. */
    private View planView(LinearLayout parent, ProductDetails productDetails) {
        View row = getLayoutInflater().inflate(R.layout.priceitemlist, parent, false);
        String productId = productDetails.getProductId();
        TextView plan = row.findViewById(R.id.tvSubPlan);
        // A known ID shows its localized string resource. Any other ID falls back to the name the
        // billing service gives.
        if (productId.equals(WEEKLY)) {
            plan.setText(R.string.weekly);
        } else if (productId.equals(MONTHLY)) {
            plan.setText(R.string.monthly);
        } else if (productId.equals(YEARLY)) {
            plan.setText(R.string.yearly);
        } else {
            plan.setText(productDetails.getName());
        }
        // Only the first offer is used, for both the shown price and the offer token sent on
        // purchase. The price shown is that offer's first pricing phase.
        ProductDetails.SubscriptionOfferDetails offer = productDetails.getSubscriptionOfferDetails().get(0);
        TextView price = row.findViewById(R.id.tvPlanPrice);
        price.setText(offer.getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice());
        // The lambda captures productDetails and offer, so a tap buys exactly the plan and offer
        // this row shows.
        row.setOnClickListener(v -> {
            BillingFlowParams.ProductDetailsParams params = BillingFlowParams.ProductDetailsParams.newBuilder()
                    .setProductDetails(productDetails)
                    .setOfferToken(offer.getOfferToken())
                    .build();
            billingClient.launchBillingFlow(this, BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(Collections.singletonList(params))
                    .build());
        });
        return row;
    }

    /** A purchase counts once the billing service has acknowledged it. */
    private void acknowledge(Purchase purchase) {
        // An already-acknowledged purchase makes the user premium at once, without another call to
        // the service.
        if (purchase.isAcknowledged()) {
            Utils.isPremium = true;
            return;
        }
        // Acknowledgement is asynchronous, and isPremium is set only when the result is OK. Any
        // other response leaves the flag unchanged.
        billingClient.acknowledgePurchase(
                AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(),
                billingResult -> {
                    if (Utils.DBG) Log.d("sdhandsome", "[Subs] acknowledgePurchase " + billingResult);
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        Utils.isPremium = true;
                    }
                });
    }
}
