/*
 * Shows an alert saying how a purchase or restore ended, then passes the product id and code back
 * to BillingHelper when the user presses OK or cancels. The text comes from string resources,
 * chosen by BillingHelper's shared isRestore flag, so its activity must be set before run is
 * called.
 */
package tw.ralvaza.libs.billing;

import androidx.appcompat.app.AlertDialog;

import tw.ralvaza.wcp.R;

final class CompleteDialog implements Runnable {

    final String productId;
    final int code;

    CompleteDialog(String productId, int code) {
        this.productId = productId;
        this.code = code;
    }

    @Override
    public void run() {

        String title;
        String message;

        // In restore mode the code is ignored: a product id containing the promo tag text gets the
        // promotion message, and any other id gets the already-deposited message.
        if (BillingHelper.isRestore) {
            String promoTag = BillingHelper.mActivity.getString(R.string.promo_tag);
            if (productId.contains(promoTag)) {
                title = BillingHelper.mActivity.getString(R.string.notification_promotion_title);
                message = BillingHelper.mActivity.getString(R.string.notification_promotion_message);
            } else {
                title = BillingHelper.mActivity.getString(R.string.payment_no_purchased_item_title);
                message = BillingHelper.mActivity.getString(R.string.notification_already_deposited);
            }
        } else {
            // Outside restore mode, only code 100 is treated as a new purchase; any other code,
            // such as 0, shows the already-deposited text.
            if(code != 100) {

                title = BillingHelper.mActivity.getString(R.string.payment_no_purchased_item_title);
                message = BillingHelper.mActivity.getString(R.string.notification_already_deposited);

            } else {

                // ToDo:String.format を使う
                String name = BillingHelper.GetProductNameById(productId);
                title = BillingHelper.mActivity.getString(R.string.payment_purchased_item_title);
                // An empty name from the lookup falls back to the default text; otherwise every %s
                // in the template is replaced by the name.
                if(name.isEmpty()) {
                    message = BillingHelper.mActivity.getString(R.string.notification_purchase_item_default);
                } else {
                    message = BillingHelper.mActivity.getString(R.string.notification_purchase_item).replace("%s", name);
                }
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(BillingHelper.mActivity);

        builder.k(title);
        builder.f(message);
        builder.i(R.string.dialog_button_ok, new CompleteClickListener(this));
        // Cancelling reaches the same BillingHelper callback as OK, so the flow completes
        // whichever way the user closes the dialog.
        builder.setOnCancelListener(new CompleteCancelListener(this));

        AlertDialog dialog = builder.a();
        dialog.show();
    }
}
