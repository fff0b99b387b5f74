/*
 * Bridges a Unity shop to Google Play billing and to a deposit server. Unity calls the static
 * entry points, which set the mode flags isRestore, isPromoAndPoint and isShowNoRestoredDialog and
 * then ask the BillingController to check inventory, start a purchase or check pending state. The
 * controller answers through the listener built in Init; each purchase it reports is posted to the
 * server, and an accepted server code shows a completion dialog and consumes the purchase. Dialogs
 * are built in Runnables posted to the handler from Init, and their OK or cancel paths end in a
 * message to ShopReceiver whose method is chosen by the mode flags. Init must run first, because
 * the calls that reach the controller, activity or handler rely on what it sets.
 */
package tw.ralvaza.libs.billing;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import tw.ralvaza.network.HttpPostAsyncTask;
import tw.ralvaza.network.HttpRequestListener;
import tw.ralvaza.wcp.AppConsts;
import tw.ralvaza.wcp.NetworkHelper;
import tw.ralvaza.wcp.R;
import tw.ralvaza.wcp.StartActivity;

/**
 * Holds only static state, so there is one billing session per process, and a later Init replaces
 * the controller, activity and handler used by every callback.
 */
public class BillingHelper {

    private static final String TAG = "BillingHelper";

    // BillingHelper result type.
    private static final int RESULT_TYPE_ANOTHER_ERROR = -8;
    private static final int RESULT_TYPE_NO_PERMITTED = -7;
    private static final int RESULT_TYPE_NW_NOT_REACHABLE = -6;
    private static final int RESULT_TYPE_ITEM_NOT_FOUND = -5;
    private static final int RESULT_TYPE_ALREADY_RUNNING = -4;
    private static final int RESULT_TYPE_API_ERROR = -3;
    /**
     * Grouped with ALREADY_RUNNING and ANOTHER_ERROR in GetErrorMessage, so it shows the generic
     * error text with the result type number instead of the API response code.
     */
    private static final int RESULT_TYPE_CALL_QUERY_PRODUCT_DETAILS = -2;
    private static final int RESULT_TYPE_USER_CANCELLED = -1;
    private static final int RESULT_TYPE_OK = 0;
    private static final int RESULT_TYPE_NEW_PURCHASE = 1;
    private static final int RESULT_TYPE_RESTORE = 2;
    /**
     * Reported by the controller through onInventoryChecked; the listener then either starts the
     * purchase or shows the no-restored dialog, depending on whether product and owner IDs were
     * given.
     */
    private static final int RESULT_TYPE_CAN_START_BILLING = 3;

    // Deposit result response code.
    private static final int DEPOSIT_RESPONSE_CODE_OK = 100;
    /**
     * Counts as a successful deposit in both response handlers, but because it differs from
     * DEPOSIT_RESPONSE_CODE_OK the completion dialog shows the already-deposited text and Unity
     * receives an empty ID.
     */
    private static final int DEPOSIT_RESPONSE_CODE_ALREADY_COMPLETED = 101;

    // Billing response codes
    private static final int RESPONSE_CODE_SERVICE_DISCONNECTED = -1;
    /**
     * Compared with the consume result in onConsumeFinished; any other value shows an error
     * dialog.
     */
    private static final int RESPONSE_CODE_OK = 0;
    private static final int RESPONSE_CODE_USER_CANCELED = 1;
    private static final int RESPONSE_CODE_SERVICE_UNAVAILABLE = 2;
    private static final int RESPONSE_CODE_BILLING_UNAVAILABLE = 3;
    private static final int RESPONSE_CODE_ITEM_UNAVAILABLE = 4;
    private static final int RESPONSE_CODE_DEVELOPER_ERROR = 5;
    private static final int RESPONSE_CODE_ERROR = 6;
    private static final int RESPONSE_CODE_ITEM_ALREADY_OWNED = 7;
    private static final int RESPONSE_CODE_ITEM_NOT_OWNED = 8;
    private static final int RESPONSE_CODE_FEATURE_NOT_SUPPORTED = -2;
    private static final int RESPONSE_CODE_SERVICE_TIMEOUT = -3;

    /**
     * Key of the stored signature in each depohelper entry; getPurchaseFromJsonString needs this
     * key and PURCHASE_JSON_KEY_ORGJSON to rebuild a Purchase.
     */
    private static final String PURCHASE_JSON_KEY_SIGNATURE = "signature";
    private static final String PURCHASE_JSON_KEY_ORGJSON = "orgjson";

    // SharedPreferences pref name
    private static final String DEPO_PREF_NAME = "depohelper";

    /**
     * Created in Init; until then the public entry points that use it without a null check would
     * throw a NullPointerException.
     */
    private static BillingController billingController;

    /**
     * Set by onSetupFinished after the product details query is sent; CheckAndGivePromotionItems
     * answers Unity with an empty ID while it is still false.
     */
    private static boolean isSetupFinished;


    /**
     * Selects the Unity callback in NotifyToUnity and the dialog text in CompleteDialogTask, so it
     * must be set before any deposit for the current flow finishes.
     */
    private static boolean isRestore;

    /**
     * Checked before isRestore in NotifyToUnity, and it also decides which purchases
     * getRestorePurchases keeps.
     */
    private static boolean isPromoAndPoint;

    // Notify to Unity
    private static void NotifyToUnity(String id) {
        // Promotion mode wins over restore mode, so CheckAndGivePromotionItems, which sets both
        // flags, reports through OnCompleteGooglePromoAndPoint; an empty id tells Unity that
        // nothing was granted.
        if (isPromoAndPoint) {
            UnityPlayer.UnitySendMessage("ShopReceiver", "OnCompleteGooglePromoAndPoint", id);
        } else if (isRestore) {
            UnityPlayer.UnitySendMessage("ShopReceiver", "OnRestoreGoogleItem", id);
        } else {
            UnityPlayer.UnitySendMessage("ShopReceiver", "buyItem", id);
        }
        // Every Unity notification ends the running state, so onPurchasesUpdated treats later
        // store updates as unsolicited until StartBilling runs again.
        isBillingRunning = false;
    }

    /**
     * Sends "true" or "false" when the pending check succeeded, and an empty string when it did
     * not, so Unity can tell a failed check from a negative result.
     */
    private static void NotifyPendingToUnity(boolean pending, boolean isValid) {

        if (isValid) {
            UnityPlayer.UnitySendMessage("ShopReceiver", "HasGooglePendingItem", pending ? "true" : "false");
        } else {
            UnityPlayer.UnitySendMessage("ShopReceiver", "HasGooglePendingItem", "");
        }
        isBillingRunning = false;
    }

    /**
     * Used for store updates that arrive while no purchase started here is running; Unity receives
     * only the event, without purchase data.
     */
    private static void NotifyPurchasesUpdatedToUnity() {
        UnityPlayer.UnitySendMessage("ShopReceiver", "OnGooglePurchasesUpdated", "");
        isBillingRunning = false;
    }

    /**
     * Title and text for the error dialog; a null ErrorMessage makes ErrorDialogTask fall back to
     * the server error strings.
     */
    static class ErrorMessage {
        String title;
        String message;

        ErrorMessage(String title, String message) {
            this.title = title;
            this.message = message;
        }
    }

    // In case of some event, error message must be set explicitly.
    // Return ErrorMessage object in that case
    // In other case, do not set message, return null ErrorMessage
    // (Normal error message will be set upstairs)
    private static ErrorMessage GetErrorMessage(int resultType, int responseCode) {
        String title = "エラー";
        String message = null;

        // Only a user cancel leaves message null; for example API_ERROR with response code 6 goes
        // to the default branch and yields the generic title with "(api:6)" appended.
        switch (resultType) {
            case RESULT_TYPE_USER_CANCELLED:

                break;

            case RESULT_TYPE_ANOTHER_ERROR:
            case RESULT_TYPE_ALREADY_RUNNING:
            case RESULT_TYPE_CALL_QUERY_PRODUCT_DETAILS:

                message = "エラーが発生しました(" + resultType + ")";
                break;

            case RESULT_TYPE_ITEM_NOT_FOUND:
                title = "アイテムを購入できません";
                message = "選択されたアイテムは無効です。\n別の種類のアイテムを選択してください。";
                break;

            default:
                message = "エラーが発生しました(api:" + responseCode + ")";
                break;
        }

        // Returning null for a user cancel means callers that still show a dialog get the server
        // error text, though the listener paths send a cancel straight to Unity without one.
        if (message != null) return new ErrorMessage(title, message);

        return null;

    }

    private static void OnCompleteCompleteDialog(String productId, int responseCode) {
        // Only code 100 passes the product ID on; the other accepted codes (101, 300, 203, 401)
        // finish with an empty ID, so Unity grants nothing for them.
        if (responseCode == DEPOSIT_RESPONSE_CODE_OK) {
            NotifyToUnity(productId);
        } else {
            NotifyToUnity("");
        }
    }

    private static void OnCompleteErrorDialog(boolean resetRunning, boolean notify) {
        // Resetting the controller clears its running state so a new purchase can start; it is
        // skipped for failures where the flow is left open, such as a failed pending check.
        if (resetRunning) {
            BillingHelper.resetRunning();
        }

        // Without notify the Unity side gets no answer and isBillingRunning stays unchanged, since
        // only the notify helpers clear it.
        if (notify) {
            NotifyToUnity("");
        }
    }

    /**
     * Ends an inventory check that found nothing: the controller is reset and Unity receives an
     * empty ID through the callback picked by the mode flags.
     */
    private static void OnCompleteNoRestoredDialog() {
        BillingHelper.resetRunning();
        NotifyToUnity("");
    }

    // Listen dialog click event
    static class CompleteClickListener implements DialogInterface.OnClickListener {
        final CompleteDialogTask task;

        CompleteClickListener(CompleteDialogTask task) {
            this.task = task;
        }

        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            // OK and cancel lead to the same result, so closing the dialog with back still reports
            // the deposit outcome to Unity.
            BillingHelper.completeDialogResult(task.productId, task.responseCode);
        }
    }

    // Listen dialog cancel event
    static class CompleteCancelListener implements DialogInterface.OnCancelListener {
        final CompleteDialogTask task;

        CompleteCancelListener(CompleteDialogTask task) {
            this.task = task;
        }

        @Override
        public void onCancel(DialogInterface dialogInterface) {
            BillingHelper.completeDialogResult(task.productId, task.responseCode);
        }
    }

    /**
     * Built by showCompleteDialog and run on the UI handler; it keeps the product and server code
     * so the listeners can report them once the dialog is closed.
     */
    static class CompleteDialogTask implements Runnable {

        final String productId;
        final int responseCode;

        CompleteDialogTask(String productId, int responseCode) {
            this.productId = productId;
            this.responseCode = responseCode;
        }

        @Override
        public void run() {
            String title;
            String message;
            // In restore mode the server code is ignored for the text: a product whose ID contains
            // the promo tag gets the promotion message, any other the already-deposited message.
            if (BillingHelper.isRestore()) {
                String promoId = BillingHelper.getActivity().getString(R.string.promo_tag);

                // Promotion かどうかで Restore のメッセージ表示を分ける
                if (productId.contains(promoId)) {
                    title = BillingHelper.getActivity().getString(R.string.notification_promotion_title);
                    message = BillingHelper.getActivity().getString(R.string.notification_promotion_message);
                } else {
                    title = BillingHelper.getActivity().getString(R.string.payment_no_purchased_item_title);
                    message = BillingHelper.getActivity().getString(R.string.notification_already_deposited);
                }
            } else {

                // For a new purchase, any accepted code other than 100 means the server had
                // already handled it, so the already-deposited text is shown instead of a purchase
                // confirmation.
                if (responseCode != DEPOSIT_RESPONSE_CODE_OK) {
                    title = BillingHelper.getActivity().getString(R.string.payment_no_purchased_item_title);
                    message = BillingHelper.getActivity().getString(R.string.notification_already_deposited);
                } else {
                    // The name comes from product details cached by the controller; it is empty
                    // when they were not loaded, and the default message without a name is used.
                    String name = BillingHelper.GetProductNameById(productId);

                    title = BillingHelper.getActivity().getString(R.string.payment_purchased_item_title);
                    if (name.isEmpty()) {
                        message = BillingHelper.getActivity().getString(R.string.notification_purchase_item_default);
                    } else {
                        // The placeholder is swapped by plain text replacement, so the resource
                        // string must contain "%s" literally and no other format specifiers are
                        // filled.
                        message = BillingHelper.getActivity().getString(R.string.notification_purchase_item).replace("%s", name);
                    }
                }
            }

            // Show complete dialog to user
            AlertDialog.Builder builder = new AlertDialog.Builder(BillingHelper.getActivity())
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(R.string.dialog_button_ok, new CompleteClickListener(this))
                    .setOnCancelListener(new CompleteCancelListener(this));
            builder.create().show();
        }
    }

    // Listen dialog click event
    static class ErrorClickListener implements DialogInterface.OnClickListener {
        final ErrorDialogTask task;

        ErrorClickListener(ErrorDialogTask task) {
            this.task = task;
        }

        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            BillingHelper.errorDialogResult(task.resetRunning, task.notifyToUnity);
        }
    }

    // Listen dialog cancel event
    static class ErrorCancelListener implements DialogInterface.OnCancelListener {
        final ErrorDialogTask task;

        ErrorCancelListener(ErrorDialogTask task) {
            this.task = task;
        }

        @Override
        public void onCancel(DialogInterface dialogInterface) {
            BillingHelper.errorDialogResult(task.resetRunning, task.notifyToUnity);
        }
    }

    /**
     * Built by showErrorDialog and run on the UI handler; resetRunning and notifyToUnity are
     * handed to OnCompleteErrorDialog when the user closes the dialog.
     */
    static class ErrorDialogTask implements Runnable {

        final ErrorMessage errorMessage;
        final boolean resetRunning;
        final boolean notifyToUnity;

        ErrorDialogTask(ErrorMessage errorMessage, boolean resetRunning, boolean notifyToUnity) {
            this.errorMessage = errorMessage;
            this.resetRunning = resetRunning;
            this.notifyToUnity = notifyToUnity;
        }

        @Override
        public void run() {
            String title;
            String message;
            // A null message, from GetErrorMessage or from callers passing null, falls back to the
            // server error resources.
            if (errorMessage != null) {
                title = errorMessage.title;
                message = errorMessage.message;
            } else {

                title = BillingHelper.getActivity().getString(R.string.payment_server_error_title);
                message = BillingHelper.getActivity().getString(R.string.payment_server_error_message);
            }
            // Show error dialog to user
            AlertDialog.Builder builder = new AlertDialog.Builder(BillingHelper.getActivity())
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(R.string.dialog_button_ok, new ErrorClickListener(this))
                    .setOnCancelListener(new ErrorCancelListener(this));
            builder.create().show();
        }
    }

    /**
     * Set to true only by StartBilling and cleared by each Unity notify helper; onPurchasesUpdated
     * uses it to tell a purchase started here from an update with no request behind it.
     */
    private static boolean isBillingRunning;
    /**
     * Source of SharedPreferences, string resources and the dialog context; it is cast to
     * StartActivity before deposits, so Init must receive that activity type.
     */
    private static Activity mActivity;
    /**
     * Created in Init with the looper of the calling thread; every dialog is posted to it so it is
     * built and shown on that thread, whatever thread the billing callback ran on.
     */
    private static Handler mUiHandler;

    /**
     * True for CheckInventory and StartBilling, false for the automatic and promotion checks; when
     * false, an empty inventory ends silently through OnCompleteNoRestoredDialog.
     */
    private static boolean isShowNoRestoredDialog;

    private static final boolean isShowNativeCompleteDialog = true;
    private static final boolean isShowNativeErrorDialog = true;

    private static ArrayList<Purchase> getUnDepositedPurchase() {

        // Each entry of the depohelper preferences maps an order ID to a JSON string holding the
        // purchase JSON and its signature.
        Map<String, ?> purchaseJsonMap = mActivity.getSharedPreferences(DEPO_PREF_NAME, Context.MODE_PRIVATE).getAll();

        ArrayList<Purchase> purchases = new ArrayList<Purchase>();

        for (Map.Entry<String, ?> entry : purchaseJsonMap.entrySet()) {

            String json = (String) entry.getValue();

            Purchase p = getPurchaseFromJsonString(json);

            if (p != null) {
                purchases.add(p);
            } else {
                // An entry that cannot be turned back into a Purchase is removed by its key, so it
                // is not offered for recovery again.
                removeUnDepositedPurchaseByOrderId(entry.getKey());
            }
        }

        return purchases;
    }

    private static Purchase getPurchaseFromJsonString(String json) {

        Purchase p = null;

        try {
            // The constructor of Purchase also parses orgjson and throws JSONException when it is
            // malformed, so a bad inner JSON lands in the same catch and yields null.
            JSONObject jo = new JSONObject(json);
            String signature = jo.getString(PURCHASE_JSON_KEY_SIGNATURE);
            String orgjson = jo.getString(PURCHASE_JSON_KEY_ORGJSON);

            p = new Purchase(orgjson, signature);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return p;
    }

    private static boolean removeUnDepositedPurchase(Purchase purchase) {

        // Returns false for a null purchase or an empty order ID, which the restore flow treats as
        // a failed deposit and answers with an error dialog.
        if (purchase == null) return false;

        String orderId = purchase.getOrderId();

        if (orderId.isEmpty()) return false;


        SharedPreferences pref = mActivity.getSharedPreferences(DEPO_PREF_NAME, Context.MODE_PRIVATE);

        return removeUnDepositedPurchaseByOrderId(orderId);
    }

    private static boolean removeUnDepositedPurchaseByOrderId(String orderId) {

        if (orderId == null || orderId.isEmpty()) return false;

        SharedPreferences pref = mActivity.getSharedPreferences(DEPO_PREF_NAME, Context.MODE_PRIVATE);

        // commit writes synchronously and returns whether the write succeeded; the restore flow
        // shows its success dialog only when this is true.
        return pref.edit().remove(orderId).commit();

    }

    /**
     * Must be called once from the thread that should show the dialogs, before any other entry
     * point; it wires every controller callback to the dialog and Unity notify paths.
     */
    public static void Init(Activity activity) throws Exception {
        Log.d(TAG, "init start.");

        mActivity = activity;
        mUiHandler = new Handler();

        // The listener's onFinished and onProductDataReceived only log; results flow through
        // onInventoryChecked, onPurchasesUpdated, onCheckedPending, onConsumeFinished and
        // onSetupFinished.
        billingController = new BillingController(activity, new BillingResultListener() {
            @Override
            public void onFinished() {
                Log.d(TAG, "on Finished.");
            }

            @Override
            public void onProductDataReceived(List<ProductDetails> productDatas, int responseCode) {
                Log.d(TAG, "on Product Data Received.");
            }

            @Override
            public void onInventoryChecked(List<Purchase> purchases, int resultType, int responseCode, boolean clearInventory, String productID, String ownerID) {

                Log.d(TAG, "on Inventory Checked.");

                if (resultType == RESULT_TYPE_CAN_START_BILLING) {

                    // The CheckInventory calls pass empty product and owner IDs, while
                    // StartBilling passes real ones, so empty IDs here mean a restore found
                    // nothing and a purchase should not start.
                    if (productID.isEmpty() && ownerID.isEmpty()) {
                        showNoRestoredDialogFor();
                    } else {
                        billingController.startBilling(productID, ownerID);
                    }

                } else {

                    // Deposits are made for a restore without clearInventory, or for a successful
                    // promotion check with clearInventory; setRestore(true) makes the dialog text
                    // and Unity callback follow restore mode.
                    if ((resultType == RESULT_TYPE_RESTORE && !clearInventory)
                            || (resultType == RESULT_TYPE_OK && clearInventory && isPromoAndPoint())
                            ) {

                        setRestore(true);

                        // Filtered by the current promotion mode; for example, in promotion mode
                        // an ordinary consumable is dropped and only IDs listed in AppConsts
                        // remain.
                        ArrayList<Purchase> deposits = restorePurchases(purchases);

                        // When the filter leaves nothing, Unity is told first and the controller
                        // is reset, since no deposit will close the flow.
                        if (deposits.isEmpty()) {
                            notifyUnity("");
                            BillingHelper.resetRunning();
                            return;
                        }

                        for (Purchase purchase : deposits) {
                            // Each purchase is posted on its own, so several accepted deposits
                            // show several completion dialogs and several Unity notifications.
                            depositPurchase((StartActivity) activity, purchase);
                        }
                    } else if (resultType == RESULT_TYPE_USER_CANCELLED) {

                        notifyUnity("");

                    } else if (resultType != RESULT_TYPE_OK) {

                        // Any other failure shows an error dialog that resets the controller and
                        // sends Unity an empty ID on close.
                        ErrorMessage msg = resolveErrorMessage(resultType, responseCode);
                        showErrorDialogFor(msg, true, true);

                    } else {

                        notifyUnity("");
                    }
                }

            }

            @Override
            public void onPurchasesUpdated(List<Purchase> purchases, int resultType, int responseCode) {

                // A store update with no purchase started through StartBilling is only signaled to
                // Unity, and none of its purchases is deposited here.
                if (!isBillingRunning()) {
                    Log.d(TAG, "on Purchases Updated. (not Billing Running)");
                    notifyPurchasesDone();
                    return;
                }

                Log.d(TAG, "on Purchases Updated.");

                if (resultType == RESULT_TYPE_USER_CANCELLED) {
                    notifyUnity("");
                } else {
                    // A new purchase and a restored purchase are deposited the same way; an empty
                    // list still answers Unity so the shop does not wait.
                    if (resultType == RESULT_TYPE_NEW_PURCHASE || resultType == RESULT_TYPE_RESTORE) {
                        if (purchases == null || purchases.isEmpty()) {
                            notifyUnity("");
                        } else {
                            for (Purchase purchase : purchases) {
                                depositPurchase((StartActivity) activity, purchase);
                            }
                        }
                    } else {
                        Log.e(TAG, "OnPurchasesUpdated GetErrorMessage: type{" + resultType + "}, responseCode={" + responseCode + "}");
                        ErrorMessage msg = resolveErrorMessage(resultType, responseCode);
                        showErrorDialogFor(msg, true, true);
                    }
                }
            }

            @Override
            public void onCheckedPending(boolean pending, boolean isValid) {
                // An invalid pending check shows the server error dialog without resetting or
                // notifying, while Unity still receives an empty pending state on the next line.
                if (!isValid) {
                    showErrorDialogFor(null, false, false);
                }
                notifyPendingState(pending, isValid);
            }

            @Override
            public void onConsumeFinished(String token, String productId, int resultCode) {
                Log.d(TAG, "on Consume Finished.");

                // A failed consume resets the controller but does not notify Unity, whose answer
                // for that purchase comes from the completion dialog.
                if (resultCode != RESPONSE_CODE_OK) {
                    showErrorDialogFor(null, true, false);
                }

            }

            @Override
            public void onSetupFinished() {

                Log.d(TAG, "on Setup Finished.");

                // Product details for the item codes are requested first, so GetProductNameById
                // can return names once the controller has stored them.
                BillingHelper.getBillingController().queryProductDetails(Arrays.asList(AppConsts.itemCodeId));
                BillingHelper.setSetupFinished(true);
            }

        });

        // Starts the controller's setup; onSetupFinished runs later, and until then
        // isSetupFinished stays false.
        billingController.Init();
    }

    public static void destroy() {
        // Safe to call before Init; the controller is released but the static reference remains.
        if (BillingHelper.billingController != null) {
            BillingHelper.billingController.destroy();
        }
    }

    public static void resetRunning() {
        // Clears the controller's running state without notifying Unity or touching
        // isBillingRunning.
        if (BillingHelper.billingController != null) {
            BillingHelper.billingController.resetRunning();
        }
    }


    /**
     * Manual restore: stored undeposited purchases are offered through the recovery dialog first,
     * and only when none are stored is the store inventory checked.
     */
    public static void CheckInventory(boolean clearInventory) {
        Log.d(TAG, "CheckInventory");
        isPromoAndPoint = false;

        isRestore = true;
        isShowNoRestoredDialog = true;

        List<Purchase> purchases = getUnDepositedPurchase();

        if (purchases.isEmpty()) {
            // Empty product and owner IDs make a CAN_START_BILLING result show the no-restored
            // dialog instead of starting a purchase.
            billingController.checkInventory(false, "", "", isPromoAndPoint, clearInventory);
        } else {
            restoreUnDepositPurchase(purchases);
        }
    }

    /**
     * Automatic restore with no dialog when nothing is found; stored undeposited purchases are not
     * checked on this path.
     */
    public static void CheckInventoryAuto() {
        Log.d(TAG, "CheckInventoryAuto");
        isPromoAndPoint = false;

        isRestore = true;
        isShowNoRestoredDialog = false;

        billingController.checkInventory(false, "", "", false, false);
    }

    public static void CheckAndGivePromotionItems() {
        Log.d(TAG, "CheckAndGivePromotionItems");
        isPromoAndPoint = true;

        isRestore = true;
        isShowNoRestoredDialog = false;

        // Before setup finishes no product details exist, so Unity gets an empty ID through the
        // promotion callback instead of an inventory check.
        if (!isSetupFinished) {
            NotifyToUnity("");
            return;
        }

        billingController.checkInventory(true, "", "", true, false);
    }


    /**
     * Unity entry for a purchase: it marks billing as running so onPurchasesUpdated deposits the
     * result, and clears the restore and promotion flags for this flow.
     */
    public static void StartBilling(String productID, String ownerID) {
        Log.d(TAG, "StartBilling productId: " + productID);

        BillingHelper.isBillingRunning = true;
        isRestore = false;

        isPromoAndPoint = false;
        isShowNoRestoredDialog = true;


        List<Purchase> purchases = getUnDepositedPurchase();

        // Stored undeposited purchases take priority: the flow switches to restore mode and the
        // requested product is not bought in this call.
        if (purchases.isEmpty()) {
            billingController.checkInventory(false, productID, ownerID, isPromoAndPoint, false);
        } else {
            // Do restore
            isRestore = true;
            restoreUnDepositPurchase(purchases);
        }

    }

    // Check pending transaction
    public static void CheckPending() {
        // The controller answers through onCheckedPending, which reports the state to Unity.
        billingController.checkPending();
    }


    /**
     * Returns the cached product name, or an empty string when details for that ID were not
     * loaded.
     */
    public static String GetProductNameById(String productId) {

        ProductDetails data = billingController.getProductDetails(productId);

        if (data != null) {
            return data.getName();
        }

        return "";
    }

    public static String GetPurchaseType() {
        String type = "android";
        Log.d(TAG, "GetPurchaseType : type = " + type);
        return type;
    }

    private static void ConsumePurchase(String purchaseToken, String productId) {
        billingController.consumePurchase(purchaseToken, productId);
    }


    private static void depositRequest(StartActivity activity, Purchase purchase) {


        PostRequest(activity, purchase, new DepositListener(purchase));
    }


    /**
     * Only the first SKU of the purchase selects the URL: the promo tag overrides the deposit URL
     * and the point tag is checked afterwards, so an ID holding both tags goes to the point URL.
     */
    private static void PostRequest(StartActivity activity, Purchase purchase, HttpRequestListener listener) {

        final String promo = activity.getString(R.string.promo_tag);
        final String point = activity.getString(R.string.point_tag);

        String productId = purchase.getSkus().get(0);

        String url = NetworkHelper.getUrlForDepositWithAck();

        if (productId.contains(promo)) {
            url = NetworkHelper.getUrlForPromotion();
        }

        if (productId.contains(point)) {
            url = NetworkHelper.getUrlForPoint();
        }

        HashMap<String, String> param = new HashMap<String, String>();
        // The server gets the original purchase JSON and signature together with the session ID
        // and app version code from the activity config.
        param.put("signedData", purchase.getOriginalJson());
        param.put("signature", purchase.getSignature());
        param.put("mainToken", activity.getConfig().getSession().getSid());
        param.put("iabver", "3");
        param.put("apv", String.valueOf(activity.getConfig().getVersionCode()));

        HttpPostAsyncTask asyncTask = new HttpPostAsyncTask(activity, url, param);
        asyncTask.setListener(listener);
        asyncTask.execute();

    }

    /**
     * Handles the server answer for a purchase reported by the controller; unlike the recovery
     * listener, it has no stored entry to remove.
     */
    private static class DepositListener implements HttpRequestListener {

        private Purchase purchase;

        DepositListener(Purchase purchase) {
            this.purchase = purchase;
        }

        @Override
        public void onReceiveError(HttpPostAsyncTask task, Exception ex) {
            // A network failure shows an error dialog that resets the controller and notifies
            // Unity, and the purchase is not consumed.
            Log.e(TAG, "[IABV3] postDepositAsync.onReceiveError : " + ex.getMessage());
            showErrorDialogFor(null, true, true);
        }

        @Override
        public void onReceiveResponse(HttpPostAsyncTask task, String response) {
            try {
                JSONObject json = new JSONObject(response);
                int code = json.getInt("code");

                // Check success conditions
                if (code != DEPOSIT_RESPONSE_CODE_OK &&
                        code != 300 &&
                        code != 203 &&
                        code != 401 &&
                        code != DEPOSIT_RESPONSE_CODE_ALREADY_COMPLETED
                        ) {
                    // If no success, notify error to user
                    showErrorDialogFor(null, true, true);
                    return;
                }

                // Consume purchase
                String productId = purchase.getSkus().get(0);
                // The dialog is only posted to the UI handler, so the consume call below starts
                // before the user closes the dialog.
                showCompleteDialogFor(productId, code);
                billingController.consumePurchase(purchase.getPurchaseToken(), productId);

            } catch (JSONException e) {
                e.printStackTrace();
                // An unparsable response or one without a code gets the same error path as a
                // rejected code.
                showErrorDialogFor(null, true, true);
            }
        }
    }

    // Restore undeposited purchases
    private static void restoreUnDepositPurchase(final List<Purchase> purchases) {

        // 「購入した」もアイテムがあるのにもかかわらず「保持」していない旨のメッセージ

        new AlertDialog.Builder(mActivity).setTitle(R.string.dialog_title_terms_recovery)
                .setMessage(mActivity.getString(R.string.dialog_message_terms_recovery2))
                .setPositiveButton(R.string.dialog_button_terms_conditions_exec, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        for (final Purchase purchase : purchases) {

                            // Each stored purchase is posted with its own listener; the purchase
                            // is not consumed on this path.
                            postRequest((StartActivity) getActivity(), purchase, new HttpRequestListener() {

                                @Override
                                public void onReceiveError(HttpPostAsyncTask task, Exception ex) {
                                    // Recovery errors notify Unity but leave the controller's
                                    // running state untouched.
                                    showErrorDialogFor(null, false, true);
                                }

                                @Override
                                public void onReceiveResponse(HttpPostAsyncTask task, String response) {
                                    try {
                                        JSONObject json = new JSONObject(response);

                                        int code = json.getInt("code");

                                        if (code == DEPOSIT_RESPONSE_CODE_OK
                                                || code == 300
                                                || code == 203
                                                || code == 401
                                                || code == DEPOSIT_RESPONSE_CODE_ALREADY_COMPLETED
                                                ) {
                                            // Success needs an accepted code and the removal of
                                            // the stored entry; if removal fails, the error dialog
                                            // below is shown so the purchase can be offered again.
                                            if (removeDeposited(purchase)) {
                                                // Show success dialog
                                                showCompleteDialogFor(purchase.getSkus().get(0), code);
                                                return;
                                            }
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    showErrorDialogFor(null, false, true);
                                }
                            });
                        }
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface arg0) {
                        // Closing the dialog with back or a touch outside is the only way to
                        // decline.
                        notifyUnity("");
                    }
                }).create().show();

    }


	/* --------- */

    // Accessors used from the listener and dialog classes.
    static boolean isBillingRunning() {
        return isBillingRunning;
    }

    static boolean isPromoAndPoint() {
        return isPromoAndPoint;
    }

    static boolean isRestore() {
        return isRestore;
    }

    static Activity getActivity() {
        return mActivity;
    }

    static BillingController getBillingController() {
        return billingController;
    }


    static void setRestore(boolean r) {
        BillingHelper.isRestore = r;
    }

    static void setSetupFinished(boolean v) {
        BillingHelper.isSetupFinished = v;
    }

    static ErrorMessage resolveErrorMessage(int resultType, int responseCode) {
        return GetErrorMessage(resultType, responseCode);
    }

    static void notifyPendingState(boolean pending, boolean isValid) {
        NotifyPendingToUnity(pending, isValid);
    }

    static void notifyPurchasesDone() {
        NotifyPurchasesUpdatedToUnity();
    }

    /**
     * Notify helpers go through NotifyToUnity, so the Unity method is chosen from the flags at
     * call time, not when the flow started.
     */
    static void notifyUnity(String id) {
        NotifyToUnity(id);
    }

    static void completeDialogResult(String productId, int responseCode) {
        OnCompleteCompleteDialog(productId, responseCode);
    }

    static void errorDialogResult(boolean reset, boolean notify) {
        OnCompleteErrorDialog(reset, notify);
    }

    static void noRestoredDialogResult() {
        OnCompleteNoRestoredDialog();
    }

    static void postRequest(StartActivity activity, Purchase purchase, HttpRequestListener listener) {
        PostRequest(activity, purchase, listener);
    }

    /**
     * Used by the listener callbacks; it casts nothing itself, so callers pass the activity given
     * to Init as a StartActivity.
     */
    static void depositPurchase(StartActivity activity, Purchase purchase) {
        depositRequest(activity, purchase);
    }

    static ArrayList<Purchase> restorePurchases(List<Purchase> purchases) {
        return getRestorePurchases(purchases);
    }

    static boolean removeDeposited(Purchase purchase) {
        return removeUnDepositedPurchase(purchase);
    }


    static void showCompleteDialogFor(String productId, int responseCode) {
        showCompleteDialog(productId, responseCode);
    }

    static void showErrorDialogFor(ErrorMessage msg, boolean reset, boolean notify) {
        showErrorDialog(msg, reset, notify);
    }

    static void showNoRestoredDialogFor() {
        showNoRestoredDialog();
    }

	/* --------- */

    private static ArrayList<Purchase> getRestorePurchases(List<Purchase> purchases) {

        // Keeps purchases that fit the current mode: outside promotion mode, every product without
        // the promo or point tag; in promotion mode, only tagged products whose ID exactly matches
        // AppConsts.promoItemId or AppConsts.pointItemId.
        ArrayList<Purchase> deposits = new ArrayList<Purchase>();

        Purchase purchase;

        // If PromotionItem or PointItem, add current items to deposits
        final String promo = mActivity.getString(R.string.promo_tag);
        final String point = mActivity.getString(R.string.point_tag);

        for (int i = 0; i < purchases.size(); i++) {
            purchase = purchases.get(i);
            List<String> skus = purchase.getSkus();

            // Only the first SKU is examined, so a purchase of several products is classified by
            // its first one.
            String productId = skus.get(0);

            if (productId.contains(promo) || productId.contains(point)) {

                if (isPromoAndPoint) {

                    boolean isChecked = false;

                    for (String promoId : AppConsts.promoItemId) {
                        if (productId.equals(promoId)) {
                            deposits.add(purchase);
                            isChecked = true;
                        }
                    }

                    // isChecked stops the point ID list from being searched once a promo ID
                    // matched.
                    if (!isChecked) {
                        for (String pointId : AppConsts.pointItemId) {
                            if (productId.equals(pointId)) {
                                deposits.add(purchase);
                                isChecked = true;
                                break;
                            }
                        }
                    }
                }

            } else if (!isPromoAndPoint) {
                deposits.add(purchase);
            }
        }

        return deposits;
    }


    // ------------ Dialog Controlling methods

    private static void showErrorDialog(final ErrorMessage errorMsg, final boolean resetRunning, final boolean sendToUnity) {

        // Posting the task lets callers on any thread request the dialog; it appears once the
        // handler's looper runs the task.
        mUiHandler.post(new ErrorDialogTask(errorMsg, resetRunning, sendToUnity));

    }

    private static void showCompleteDialog(final String productId, final int responseCode) {

        // The product ID and server code travel with the task so the completion result is reported
        // only after the user closes the dialog.
        mUiHandler.post(new CompleteDialogTask(productId, responseCode));

    }

    private static void showNoRestoredDialog() {

        // When no dialog is wanted, the flow ends at once on the calling thread, with the same
        // reset and empty Unity notification as closing the dialog.
        if (isShowNoRestoredDialog) {
            mUiHandler.post(new Runnable() {
                @Override
                public void run() {

                    String title = mActivity.getString(R.string.payment_no_purchased_item_title);
                    String message = mActivity.getString(R.string.payment_no_purchased_item_message);

                    AlertDialog.Builder builder = new AlertDialog.Builder(mActivity)
                            .setTitle(title)
                            .setMessage(message)
                            .setPositiveButton(R.string.dialog_button_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    BillingHelper.noRestoredDialogResult();
                                }
                            })
                            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialogInterface) {
                                    BillingHelper.noRestoredDialogResult();
                                }
                            });
                    builder.create().show();
                }
            });
        } else {
            OnCompleteNoRestoredDialog();
        }
    }
}
