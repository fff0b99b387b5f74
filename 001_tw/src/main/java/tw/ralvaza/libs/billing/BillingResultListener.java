/*
 * Callbacks through which BillingController reports setup, product details, inventory and pending
 * checks, purchases and consumes. When a result is sent on a path that ends the busy sequence,
 * onFinished follows that result callback.
 */
package tw.ralvaza.libs.billing;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.ProductDetails;

import java.util.List;

public interface BillingResultListener {
	void onSetupFinished();
	void onPurchasesUpdated(List<Purchase> items, @BillingController.ResultType int result, int responseCode);
	void onConsumeFinished (String token, String atObj, int responseCode);
	void onFinished();	// called when a sequence of this class's processing is over
	void onProductDataReceived (List<ProductDetails> list, int responseCode);
	/**
	 * restoreAt and restoreTo carry the caller's values only with CAN_START_BILLING; every other
	 * report passes empty strings.
	 */
	void onInventoryChecked (List<Purchase> items, @BillingController.ResultType int result, int responseCode, boolean mained, String restoreAt, String restoreTo);
	void onCheckedPending (boolean isSomethingToConsume, boolean success);
}
