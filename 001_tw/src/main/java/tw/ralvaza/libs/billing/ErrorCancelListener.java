/*
 * Reports a cancelled error dialog to BillingHelper with its resetRunning and notifyToUnity flags.
 */
package tw.ralvaza.libs.billing;

import android.content.DialogInterface;

class ErrorCancelListener implements DialogInterface.OnCancelListener {
    final Runnable dialog;
    ErrorCancelListener(Runnable dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        // This listener requires an ErrorDialog, or the cast throws.
        BillingHelper.OnCompleteErrorDialog(((ErrorDialog)dialog).resetRunning, ((ErrorDialog)dialog).notifyToUnity);
    }
}
