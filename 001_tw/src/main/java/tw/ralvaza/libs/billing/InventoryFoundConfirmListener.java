/*
 * Runs when the restore prompt's positive button is pressed. It forgets the dialog, reports
 * RESTORE with the purchased items and the query's response code for the listener to act on, then
 * ends the controller's busy sequence.
 */
package tw.ralvaza.libs.billing;

import android.content.DialogInterface;

/**
 * 復元ダイアログの実行ボタン押下時の処理.
 */
class InventoryFoundConfirmListener
    implements DialogInterface.OnClickListener
{

    InventoryFoundConfirmListener(InventoryFoundDialog inventoryfounddialog)
    {
        owner = inventoryfounddialog;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i)
    {
        owner.controller.mInventoryFoundAlertDialog = null;
        owner.controller.mBillingResultListener.onInventoryChecked(owner.items, BillingController.ResultType.RESTORE,
                owner.result.getResponseCode(), false, "", "");
        owner.controller.finishBillingRunning();
    }

    final InventoryFoundDialog owner;
}
