/*
 * Reports an OK press on the purchase-complete dialog to BillingHelper with that dialog's product
 * id and code.
 */
package tw.ralvaza.libs.billing;

import android.content.DialogInterface;

class CompleteClickListener implements DialogInterface.OnClickListener {
    final Runnable dialog;
    CompleteClickListener(Runnable dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface,  int which) {
        // The cast requires a CompleteDialog, and the button index is ignored.
        BillingHelper.OnCompleteCompleteDialog(((CompleteDialog)dialog).productId, ((CompleteDialog)dialog).code);
    }
}
