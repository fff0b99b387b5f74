/*
 * Builds and shows the restore prompt after the inventory check finds purchases to restore;
 * BillingController posts it to the UI thread with the items and the query result. The dialog has
 * only a positive button and a cancel listener, so it ends in either RESTORE or USER_CANCELLED.
 * Both listeners read items and result back from this object. The created dialog is stored on the
 * controller so resetRunning can dismiss it while it is open.
 */
package tw.ralvaza.libs.billing;

import android.app.AlertDialog;

import com.android.billingclient.api.Purchase;

import java.util.ArrayList;

import tw.ralvaza.libs.billing.gpbl.BillingManager;
import tw.ralvaza.wcp.R;

/**
 * 復元対象が見つかった場合のダイアログを表示する.
 */
class InventoryFoundDialog
    implements Runnable
{

    InventoryFoundDialog(BillingController billingcontroller, ArrayList<Purchase> arraylist, BillingManager.ValdefenPurchaseResult purchaseResult)
    {
        controller = billingcontroller;
        items = arraylist;
        result = purchaseResult;
    }

    @Override
    public void run()
    {
        String message = controller.mActivity.getString (R.string.dialog_message_terms_recovery2);
        controller.mInventoryFoundAlertDialog = (new AlertDialog.Builder(controller.mActivity)).
                setTitle(R.string.dialog_title_terms_recovery).
                setMessage(message).setPositiveButton(R.string.dialog_button_terms_conditions_exec, new InventoryFoundConfirmListener(this)).
                setOnCancelListener(new InventoryFoundCancelListener(this)).create();
        // Stored before show, so a resetRunning issued while the prompt is open can dismiss it.
        controller.mInventoryFoundAlertDialog.show();
    }

    final BillingController controller;
    /**
     * Holds the full list of PURCHASED items, not the filtered restore list; both listeners pass
     * it on unchanged.
     */
    final ArrayList<Purchase> items;
    final BillingManager.ValdefenPurchaseResult result;
}
