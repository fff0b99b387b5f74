/*
 * Runs when the restore prompt is cancelled, for example with the back key. It forgets the dialog,
 * reports USER_CANCELLED with the purchased items and the query's response code, then ends the
 * controller's busy sequence.
 */
package tw.ralvaza.libs.billing;

import android.content.DialogInterface;

/**
 * 復元ダイアログのキャンセル時の処理.
 */
class InventoryFoundCancelListener
    implements DialogInterface.OnCancelListener
{

    InventoryFoundCancelListener(InventoryFoundDialog inventoryfounddialog1)
    {
        owner = inventoryfounddialog1;
    }

    @Override
    public void onCancel(DialogInterface dialoginterface)
    {
        owner.controller.mInventoryFoundAlertDialog = null;
        owner.controller.mBillingResultListener.onInventoryChecked(owner.items, BillingController.ResultType.USER_CANCELLED,
                owner.result.getResponseCode(), false, "", "");
        owner.controller.finishBillingRunning();
    }

    final InventoryFoundDialog owner;
}
