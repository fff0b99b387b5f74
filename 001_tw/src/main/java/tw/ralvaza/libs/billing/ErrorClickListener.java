/*
 * Reports an OK press on the error dialog to BillingHelper, passing the dialog's two flags
 * unchanged.
 */
package tw.ralvaza.libs.billing;

import android.content.DialogInterface;

class ErrorClickListener implements DialogInterface.OnClickListener {
    final Runnable dialog;
    ErrorClickListener(Runnable dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface,  int which) {
        // The which index is ignored.
        BillingHelper.OnCompleteErrorDialog(((ErrorDialog)dialog).resetRunning, ((ErrorDialog)dialog).notifyToUnity);
    }
}
