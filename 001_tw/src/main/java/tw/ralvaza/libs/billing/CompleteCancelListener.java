/*
 * Reports a cancelled purchase-complete dialog to BillingHelper, just as the OK button does.
 */
package tw.ralvaza.libs.billing;

import android.content.DialogInterface;

class CompleteCancelListener implements DialogInterface.OnCancelListener {
    final Runnable dialog;
    CompleteCancelListener(Runnable dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        // The stored Runnable must be a CompleteDialog; any other type makes this cast throw.
        BillingHelper.OnCompleteCompleteDialog(((CompleteDialog)dialog).productId, ((CompleteDialog)dialog).code);
    }
}
