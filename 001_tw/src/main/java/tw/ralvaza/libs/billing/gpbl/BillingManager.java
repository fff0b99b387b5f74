package tw.ralvaza.libs.billing.gpbl;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Handles all the interactions with Play Store (via Billing library), maintains connection to
 * it through BillingClient and caches temporary states/data if needed
 */
public class BillingManager implements PurchasesUpdatedListener {

    /**
     * Pairs a billing result with the purchases it came with. The response code is read from the
     * result on every call. The list can be an empty list (subscriptions unsupported), but is
     * never replaced with null here.
     */
    public class ValdefenPurchaseResult {
        private BillingResult mBillingResult;
        private List<Purchase> mPurchaseList;

        ValdefenPurchaseResult(BillingResult billingResult,
                             List<Purchase> purchaseList) {
            mBillingResult = billingResult;
            mPurchaseList = purchaseList;
        }

        public int getResponseCode() {
            return mBillingResult.getResponseCode();
        }

        public List<Purchase> getPurchasesList() {
            return mPurchaseList;
        }
    }

    /**
     * Only code 0 counts as success, the same test startServiceConnection and
     * onQueryPurchasesFinished apply.
     */
    public static boolean isOkResponse(ValdefenPurchaseResult result) {
        return isOkResponse(result.getResponseCode());
    }
    public static boolean isOkResponse(int resultCode) {
        return resultCode == 0;
    }
    public static boolean isUserCancelled(int resultCode) {
        return resultCode == 1;
    }

    private static final String TAG = "BillingManager";
    /**
     * Static, so constructing a second manager overwrites the key for every instance.
     */
    private static String BASE_64_ENCODED_PUBLIC_KEY;

    // The Billing Client, used to access Google Play Billing
    private BillingClient mBillingClient;
    // Is Service Connected?
    private boolean mIsServiceConnected;
    // Handler to Activity
    private final Activity mActivity;
    // Handler to BillingUpdatesListener
    private final BillingUpdatesListener mBillingUpdatesListener;
    // Holds the list of cached purchases
    private final List<Purchase> mPurchases = new ArrayList<>();
    // Using a Set<String> to keep it unique.
    private Set<String> mTokensToBeConsumed;

    public interface BillingUpdatesListener {
        void onBillingClientSetupFinished();
        void onConsumeFinished(String token, int result, String option);
        void onPurchasesUpdated(int resultCode, List<Purchase> purchases);
    }

    /**
     * Constructor - Initializes the billing manager.
     *
     * @param activity           The current Activity.
     * @param updatesListener    The updates listener.
     * @param base_64_public_key Base64.encode result of your public key.
     */
    public BillingManager(Activity activity, final BillingUpdatesListener updatesListener, String base_64_public_key) {
        // Building the client does not connect it. Call init() before anything else, although
        // requests will also connect on demand.
        Log.d(TAG, "Creating Billing client.");
        BASE_64_ENCODED_PUBLIC_KEY = base_64_public_key;
        mActivity = activity;
        mBillingUpdatesListener = updatesListener;
        mBillingClient = BillingClient.newBuilder(mActivity).setListener(this).enablePendingPurchases().build();
    }

    /**
     * The listener is told only when setup returns code 0. A failed setup produces no callback at
     * all.
     */
    public void init() {
        Log.d(TAG, "Starting setup.");
        startServiceConnection(new Runnable() {
            @Override
            public void run() {
                // Notify the listener that the setup is done.
                mBillingUpdatesListener.onBillingClientSetupFinished();
                Log.d(TAG, "Setup successful. Querying inventory.");
            }
        });
    }
    /**
     * Start a service connection to Google Play.
     *
     * @param executeOnSuccess Optional runnable to execute after service setup is done successfully.
     */
    public void startServiceConnection(final Runnable executeOnSuccess) {
        mBillingClient.startConnection(new BillingClientStateListener() {

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // The connected flag is set only on code 0. On any other code the flag keeps its
                // previous value and the queued runnable is dropped.
                int responseCode = billingResult.getResponseCode();
                Log.d(TAG, "Setup finished. Response code: " + responseCode);
                if (responseCode == 0) {
                    mIsServiceConnected = true;
                    if (executeOnSuccess != null) {
                        executeOnSuccess.run();
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Clearing the flag makes the next executeServiceRequest reconnect before running
                // its request.
                mIsServiceConnected = false;
            }
        });
    }

    /**
     * Clean-up
     */
    public void destroy() {
        Log.d(TAG, "Destroying the manager.");
        // The client is released and nulled only when this check passes. Once it is null,
        // onQueryPurchasesFinished treats the manager as disposed.
        if (mBillingClient != null && mBillingClient.isReady()) {
            mBillingClient.endConnection();
            mBillingClient = null;
        }
    }

    /**
     * Launch the purchase flow for the given product
     *
     * @param productDetails
     * @param obfuscatedAccountId
     */
    public void initiatePurchaseFlow(final ProductDetails productDetails, final String obfuscatedAccountId) {
        // One product per flow. The account id is passed through unchanged. The outcome of the
        // flow arrives later through onPurchasesUpdated, not from this call.
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "Launching in-app purchase flow. productId = " + productDetails.getProductId());
                BillingFlowParams.ProductDetailsParams productDetailsParamsList =
                        BillingFlowParams.ProductDetailsParams
                                .newBuilder()
                                .setProductDetails(productDetails).build();
                ArrayList<BillingFlowParams.ProductDetailsParams> productDetailsParamsArray =
                        new ArrayList<BillingFlowParams.ProductDetailsParams>() {};
                productDetailsParamsArray.add(productDetailsParamsList);
                BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(productDetailsParamsArray)
                        .setObfuscatedAccountId(obfuscatedAccountId)
                        .build();
                mBillingClient.launchBillingFlow(mActivity, flowParams);
            }
        });
    }

    /**
     * Handle a notification that we've finished the purchase
     *
     * @param purchase to be added
     */
    private void handlePurchase(Purchase purchase) {
        // The cache is cleared only after a successful purchases query. Until then, listeners
        // receive every purchase added since that query, not only the latest batch.
        mPurchases.add(purchase);
    }

    /**
     * Handle a callback that purchases were updated from the Billing library
     *
     * @param result
     * @param purchases
     */
    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        // The listener always gets a call. On failure it gets the original code with a null list,
        // and on an empty success it gets code 6 with a null list. Listeners must handle null.
        int responseCode = result.getResponseCode();
        if (responseCode == 0 && purchases != null) {
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
            if (mPurchases.size() > 0) {
                mBillingUpdatesListener.onPurchasesUpdated(responseCode, mPurchases);
            } else {
                // purchases запрос занял ОК, но результат пустой
                Log.e(TAG, "onPurchasesUpdated successful. But valid purchases were nothing.");
                mBillingUpdatesListener.onPurchasesUpdated(6, null);
            }
        } else {
            // извещаем, что запрос провалился
            mBillingUpdatesListener.onPurchasesUpdated(responseCode, null);
        }
    }

    /**
     * Get a list of product based on product ids
     *
     * @param productIds
     * @param onProductDetailsResponseListener
     */
    public void queryProductDetailsAsync(List<String> productIds, final ProductDetailsResponseListener onProductDetailsResponseListener) {
        // Query for product details by productIds
        ArrayList<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        // Every id is queried with type "inapp". Subscription products need the overload that
        // takes prepared entries.
        for (String productId : productIds) {
            productList.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(productId)
                    .setProductType("inapp")
                    .build());
        }
        queryProductDetailsAsync(productList, onProductDetailsResponseListener);
    }

    /**
     * List of queries to search product details.
     *
     * @param productList
     * @param onProductDetailsResponseListener
     */
    public void queryProductDetailsAsync(final ArrayList<QueryProductDetailsParams.Product> productList, final ProductDetailsResponseListener onProductDetailsResponseListener) {
        // Query for details of available products
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                QueryProductDetailsParams productDetailsParams =
                        QueryProductDetailsParams.newBuilder().setProductList(productList).build();
                // The response goes straight to the caller's listener and bypasses this manager's
                // state.
                mBillingClient.queryProductDetailsAsync(productDetailsParams, onProductDetailsResponseListener);
            }
        });
    }

    /**
     * Interface used for communication fetch purchase history
     */
    public interface QueryPurchasesResponseListener{
        /**
         * Called to notify that an asynchronous query operation of Purchases has finished.
         *
         * @param purchasesResult a ValdefenPurchaseResult from querying Purchases.
         */
        void onQueryPurchaseFinished(ValdefenPurchaseResult purchasesResult);
    }

    /**
     * Private function that finishes querying purchase
     *
     * @param result
     * @param listener
     */
    private void onQueryPurchasesFinished(ValdefenPurchaseResult result, QueryPurchasesResponseListener listener) {
        // Have we been disposed of in the meantime? If so, or bad result code, then quit
        if (mBillingClient == null || result.getResponseCode() != 0) {
            // The cache is reset only on success with a live client. The listener is still called
            // on failure or after destroy(), with the unmodified result, and a null listener is
            // allowed.
            Log.w(TAG, "Billing client was null or result code (" + result.getResponseCode()
                    + ") was bad - quitting");
        } else {
            Log.d(TAG, "Query inventory was successful.");
            // Reset the cached purchases
            mPurchases.clear();
        }

        if (listener != null) {
            listener.onQueryPurchaseFinished(result);
        }
    }

    public boolean areSubscriptionsSupported() {
        // Called from inside queryPurchases' request, so the connection has already been
        // attempted.
        int responseCode = mBillingClient.isFeatureSupported("subscriptions").getResponseCode();
        if (responseCode != 0) {
            Log.w(TAG, "areSubscriptionsSupported() got an error response: " + responseCode);
        }
        return responseCode == 0;
    }

    /**
     * Query purchases across various use cases and deliver the result in a formalized way through
     * a listener
     *
     * @param listener
     * @param forSubs
     */
    public void queryPurchases(final QueryPurchasesResponseListener listener, final boolean forSubs) {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                // Start time is kept only so the callback can log how long the query took.
                final long time = System.currentTimeMillis();
                QueryPurchasesParams params;
                if (forSubs) {
                    // Let's check if subscriptions are available in the device
                    if (areSubscriptionsSupported()) {
                        params = QueryPurchasesParams.newBuilder().setProductType("subs").build();
                        mBillingClient.queryPurchasesAsync(params, new PurchasesQueryCallback(time, listener));
                    } else {
                        Log.i(TAG, "Skipped subscription purchases query since they are not supported");
                        // Unsupported subscriptions are reported as code -2 with an empty list, so
                        // isOkResponse is false and the cache is left untouched.
                        onQueryPurchasesFinished(
                                new ValdefenPurchaseResult(BillingResult.newBuilder().setResponseCode(-2).build(), new ArrayList<Purchase>()),
                                listener);
                    }
                } else {
                    params = QueryPurchasesParams.newBuilder().setProductType("inapp").build();
                    mBillingClient.queryPurchasesAsync(params, new PurchasesQueryCallback(time, listener));
                }
            }
        });
    }

    /**
     * One callback per query, carrying that query's start time and listener. Error results are
     * passed on as well as successes.
     */
    private class PurchasesQueryCallback implements PurchasesResponseListener {
        private final long startTimeMillis;
        private final QueryPurchasesResponseListener listener;

        // Constructor
        PurchasesQueryCallback(long startTime, QueryPurchasesResponseListener listener) {
            startTimeMillis = startTime;
            this.listener = listener;
        }

        @Override
        public void onQueryPurchasesResponse(BillingResult result,
                                         List<Purchase> purchasesList) {
            Log.i(TAG, "Querying queryPurchases() result code: " + result.getResponseCode());
            Log.i(TAG, "Querying purchases elapsed time: " + (System.currentTimeMillis() - startTimeMillis)
                    + "ms");

            if (result.getResponseCode() != 0) {
                Log.e(TAG, "queryPurchases() got an error response code: " + result.getResponseCode());
            }
            onQueryPurchasesFinished(new ValdefenPurchaseResult(result, purchasesList), listener);

        }
    }

    /**
     * Handle consumable product
     *
     * @param purchaseToken
     * @param option
     */
    public void consumeAsync(final String purchaseToken, final String option) {
        if (mTokensToBeConsumed == null) {
            mTokensToBeConsumed = new HashSet<>();
        }
        mTokensToBeConsumed.add(purchaseToken);

        // Generating Consume Response listener
        final ConsumeResponseListener onConsumeListener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                // The option is echoed back unchanged so the caller can match this result to its
                // request. The token is the one the callback reports.
                mBillingUpdatesListener.onConsumeFinished(purchaseToken, billingResult.getResponseCode(), option);
            }
        };
        // Creating a runnable from the request to run it once the service is connected
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                ConsumeParams consumeParams =
                        ConsumeParams.newBuilder()
                                .setPurchaseToken(purchaseToken)
                                .build();
                mBillingClient.consumeAsync(consumeParams, onConsumeListener);
            }
        });
    }

    /**
     * Handles the response of Billing service
     *
     * @param runnable
     */
    private void executeServiceRequest(Runnable runnable) {
        // While disconnected, the request becomes the success action of a new connection attempt.
        // If that setup fails, the request never runs and nothing is reported. Each call made
        // while disconnected starts its own attempt.
        if (mIsServiceConnected) {
            runnable.run();
        } else {
            // If billing service was disconnected, try to reconnect
            startServiceConnection(runnable);
        }
    }
}
