/*
 * Runs the app's Play Billing flows on top of BillingManager and reports each outcome through a
 * BillingResultListener. Init must run first, because it creates the manager that the query,
 * purchase and consume methods call. A busy flag, mBillingRunning, is set by checkInventory when
 * mained is false and cleared by finishBillingRunning, which also fires onFinished. The dialogs,
 * the manager callbacks and resetRunning all end the flow through that method. Product details are
 * cached in the static mSkuInfo by queryProductDetails, and startBilling and the purchase dialog
 * read them before a purchase flow is launched.
 */
package tw.ralvaza.libs.billing;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import tw.ralvaza.libs.billing.gpbl.BillingManager;
import tw.ralvaza.wcp.AppConsts;
import tw.ralvaza.wcp.R;

public class BillingController implements BillingManager.BillingUpdatesListener
{

    private static final String TAG = "BillingController";

    /**
     * Static, so every instance shares these details. Only a successful queryProductDetails response
     * with a non-null list replaces them, and startBilling reads them.
     */
    public static HashMap<String, ProductDetails> mSkuInfo = new HashMap<String, ProductDetails>();
    /**
     * Never null after construction, because the constructor throws otherwise. The package-private
     * restore dialog listeners call it directly.
     */
    BillingResultListener mBillingResultListener;
    /**
     * Created only in Init, so calling a billing method before Init throws a NullPointerException
     * on this field.
     */
    private BillingManager mBillingManager;
    /**
     * Package-private so InventoryFoundDialog can build its dialog on this activity and read its
     * strings.
     */
    Activity mActivity;
    // 支払いのダイアログ
    private AlertDialog mNewPurchaseAlertDialog = null;
    // リストア処理の実行のダイアログ
    AlertDialog mInventoryFoundAlertDialog = null;
    // 処理中フラグ （checkInventoryはmained=trueの場合は対象外）
    private boolean mBillingRunning;

    /**
     * Rejects a null listener up front because every path reports through it. The activity is kept
     * for strings, dialogs and UI-thread posts.
     */
    public BillingController(Activity activity, BillingResultListener listener) throws Exception
    {
        if (listener == null) {
            throw new Exception("listener must not be null.");
        }
        mActivity = activity;
        mBillingResultListener = listener;
        mBillingRunning = false;
    }

    /**
     * Passes this controller as the update listener, so BillingManager's setup, consume and
     * purchase callbacks arrive in the overrides below.
     */
    public void Init()
    {
        mBillingManager = new BillingManager(mActivity, this, null);
        mBillingManager.init();
    }

    /**
     * 処理が終了したことを通知する.
     */
    final void finishBillingRunning()
    {
        // Notifies before clearing the flag, so onFinished still sees mBillingRunning as true. A
        // listener that calls checkInventory from onFinished is therefore answered with
        // ALREADY_RUNNING.
        mBillingResultListener.onFinished();
        mBillingRunning = false;
    }

    /**
     * 購入済みアイテム一覧取得のリクエストを実行する.
     * @param mained trueの場合は処理中フラグを立てず、結果をそのままリスナーに通知する
     * @param restoreAt 復元前画面
     * @param restoreTo 復元先画面
     * @param restoreMode 復元モードで呼び出し中かフラグ
     */
    public void checkInventory(final boolean mained, final String restoreAt, final String restoreTo, final boolean restoreMode, boolean forceRequery)
    {
        // 処理中なら抜ける。
        if (mBillingRunning)
        {
            Log.d(TAG, "[IABV3] Billing Process is already running");
            // The caller still gets a reply: an empty list tagged ALREADY_RUNNING, with the flag
            // left untouched.
            mBillingResultListener.onInventoryChecked (new ArrayList<Purchase>(), ResultType.ALREADY_RUNNING, 4, mained, "", "");
            return;
        }

        // 支払い/Consumeの復元
        if (!mained) {
            // 再度支払いのダイアログが起動しないようにする
            mBillingRunning = true;
        }
        Log.d (TAG, "[IABV3] checkInventory start querying inventory");
        // forceRequery is passed straight to BillingManager. The callback can run later, so mained
        // and the restore arguments are captured as final locals.
        mBillingManager.queryPurchases(new BillingManager.QueryPurchasesResponseListener()
        {
            @Override
            public void onQueryPurchaseFinished(BillingManager.ValdefenPurchaseResult result)
            {
                // Is it a failure?
            	if (!BillingManager.isOkResponse(result)) {
                    Log.e (TAG, "[IABV3] onQueryPurchaseFinished problem : " + result.getResponseCode());
                	// On failure the listener gets an empty list and the BillingClient code. Only
                	// a call with mained false took the busy flag, so only that call releases it.
                	mBillingResultListener.onInventoryChecked(new ArrayList<Purchase>(), ResultType.API_ERROR, result.getResponseCode(), mained, "", "");
                    if (mained == false) {
                        // 支払い/Consumeの復元
                        finishBillingRunning();
                    }
                    return;
                }
                Log.d (TAG, "[IABV3] onQueryPurchaseFinished success");
                // On success, the filtering step decides whether to report, show the restore
                // prompt, or allow a new purchase.
                processCheckInventoryResult(result, mained, restoreAt, restoreTo, restoreMode);
            }

        }, forceRequery);
    }

    /**
     * 購入済みアイテム一覧取得のリクエストの結果を処理する.
     * @param result -
     * @param restoreMode 復元モードで呼び出し中かフラグ
     * @param restoreAt 復元前画面
     * @param restoreTo 復元先画面
     */
	private void processCheckInventoryResult (BillingManager.ValdefenPurchaseResult result, boolean mained, String restoreAt, String restoreTo, boolean restoreMode)
	{
    	// *- 購入済み一覧のうち対象となるものだけで再度一覧を作る
        final ArrayList<Purchase> items = new ArrayList<Purchase>();
        // Keeps only purchases in the PURCHASED state (1 in Play Billing's
        // Purchase.PurchaseState). Others, such as pending (2), are logged and dropped. A null
        // list yields an empty items list.
        if (result.getPurchasesList() != null) {
            Log.d(TAG, "[IABV3] processCheckInventoryResult " + result.getPurchasesList().size());
            if (result.getPurchasesList() != null) {
                if (result.getPurchasesList().size() > 0) {
                    for (Purchase p : result.getPurchasesList()) {
                        if (p.getPurchaseState() == 1) {
                            items.add(p);
                        } else {
                            Log.d (TAG, "[IABV3] skip purchase Purchase = " + p);
                        }
                    }
                }
            }
        }

        // A call with mained true never took the busy flag, so it returns here without
        // finishBillingRunning and leaves the next step to the listener.
        if (mained) /* mainedがtrueの場合、購入済みアイテムをリスナーに通知し、対処はリスナーに任せる */{
            mBillingResultListener.onInventoryChecked(items, ResultType.OK, result.getResponseCode(), true, "", "");
            return;
        }

    	// *- restoreが追加復元かどうかで追加チェックをするか
    	final ArrayList<Purchase> rejustItems = new ArrayList<Purchase>();
        // Any product ID that contains either resource tag counts as a promo or point item.
        final String promoTag = mActivity.getString(R.string.promo_tag);
        final String pointTag = mActivity.getString(R.string.point_tag);

        // Outside restore mode, only IDs containing neither tag are kept. In restore mode, only
        // tagged IDs that also appear in AppConsts.promoItemId or pointItemId are kept. For
        // example, with restoreMode true, an untagged ID is dropped, and so is a tagged ID missing
        // from both arrays.
        for (Purchase p : items) {
            ArrayList<String> skuList = p.getSkus();
            String itemId = skuList.get(0);

            boolean pass = false;

            // *- point 、promoを含むか
            if ((itemId.contains(promoTag)) || (itemId.contains(pointTag))) {
                if (restoreMode) {
                    for (String tmp : AppConsts.promoItemId) {
                        if (itemId.equals(tmp)) {
                            rejustItems.add(p);
                            pass = true;
                        }
                    }
                    if (!pass) {
                        for (String tmp : AppConsts.pointItemId) {
                            if (itemId.equals(tmp)) {
                                rejustItems.add(p);
                                break;
                            }
                        }
                    }
                }
            } else if (!restoreMode) {
                rejustItems.add(p);
            }
        }
        // With nothing to restore, the listener gets CAN_START_BILLING with the full items list
        // and the caller's restoreAt and restoreTo. The busy flag is left set here; startBilling
        // and its dialog are the paths that clear it later.
        if (rejustItems.size() == 0) {
            // 復元対象が無いので新規支払い可能とする
            mBillingResultListener.onInventoryChecked(items, ResultType.CAN_START_BILLING, result.getResponseCode(), false, restoreAt, restoreTo);
            return;
        }

        // Otherwise the restore prompt is shown on the UI thread. It receives items, not
        // rejustItems, and its confirm or cancel listener reports the result and clears the busy
        // flag.
        mActivity.runOnUiThread(new InventoryFoundDialog (this, items, result));
    }

    /**
     * 保留中復元対象の存在の有無のチェックリクエストが終了したことを処理する.
     */
	BillingManager.QueryPurchasesResponseListener mGotCheckPendingInventoryListener = new BillingManager.QueryPurchasesResponseListener() {
		// Every exit ends with finishBillingRunning, although checkPending itself never sets the
		// busy flag.
		@Override
		public void onQueryPurchaseFinished(BillingManager.ValdefenPurchaseResult result)
		{
			// Is it a failure?
        	if (!BillingManager.isOkResponse(result)) {
        		Log.e (TAG, "[IABV3] onQueryPurchaseFinished (checkPending) problem : " + result.getResponseCode());
        		// A failure reports (false, false): nothing found, and the query did not succeed.
        		mBillingResultListener.onCheckedPending(false, false);
		        finishBillingRunning();
		        return;
			}

			Log.d (TAG, "[IABV3] onQueryPurchaseFinished (checkPending) success ");

			// Set when any returned purchase is in the PENDING state (2); other purchases are only
			// logged. A null or empty list leaves it false, which is reported as (false, true).
			boolean isSomethingToConsume = false;
			// *- 保留中の購入があるかを調べる
			if (result.getPurchasesList() != null) {
				if (result.getPurchasesList() != null) {
					if (result.getPurchasesList().size() > 0) {
						for (Purchase p : result.getPurchasesList()) {
							if (p.getPurchaseState() == 2) {
								isSomethingToConsume = true;
							}
							else {
								Log.e (TAG, "(checkPending) Skip Purchase p = " + p);
							}
						}
					}
				}
			}

			if ( mBillingResultListener != null )
				mBillingResultListener.onCheckedPending(isSomethingToConsume, true);
			finishBillingRunning();
		}
	};

    /**
     * 保留中復元対象の存在の有無をチェックするリクエストを実行する.
     */
    public void checkPending ()
    {
        // 支払い/Consumeの復元
        // 処理中なら抜ける。
        if (mBillingRunning)
        {
            Log.d(TAG, "[IABV3] Billing Process is already running");
            // When busy, it reports (false, false) and calls finishBillingRunning, which clears
            // the flag held by the flow that is already running.
            mBillingResultListener.onCheckedPending(false, false);
            finishBillingRunning();
            return;
        }

        Log.d (TAG, "[IABV3] checkPending start querying inventory");
        // Never forces a requery. The result goes to the shared listener field above.
        mBillingManager.queryPurchases(mGotCheckPendingInventoryListener, false);
    }

    /**
     * Reads the shared static cache. Returns null until queryProductDetails has succeeded for that
     * ID.
     */
    public ProductDetails getProductDetails (String item)
    {
        return mSkuInfo.get(item);
    }

    public void queryProductDetails (List<String> items)
    {
        // On response code 0 with a non-null list, the cache is cleared and rebuilt, keyed by
        // product ID, so products missing from this query drop out. On an error or a null list,
        // the old cache stays. In every case the listener receives the raw list and code.
        mBillingManager.queryProductDetailsAsync(items, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult result, List<ProductDetails> skuDetailsList) {
                final int finalResult = result.getResponseCode();
                if( finalResult != 0 )
                {
                    Log.e (TAG, "Unsuccessful query. Error code: " + finalResult);
                }
                else
                {
                    if( skuDetailsList == null ){
                        Log.e (TAG, "ProductDetails is null");
                    }
                    else
                    {
                        mSkuInfo.clear();
                        StringBuilder strbld = new StringBuilder();
                        for ( ProductDetails skuDetails : skuDetailsList )
                        {
                            mSkuInfo.put(skuDetails.getProductId(), skuDetails);
                            strbld.append( skuDetails.toString() ).append(", ");
                        }

                        Log.e(TAG, "GetProductDetails result=" + strbld);
                    }
                }
                mBillingResultListener.onProductDataReceived( skuDetailsList, finalResult );
            }
        });
    }

    /**
     * An annotation type used as a namespace for int result codes and as a marker on int
     * parameters. Negative values mean failure or cancellation; non-negative values are outcomes
     * to act on.
     */
    public @interface ResultType
    {
        int USER_CANCELLED = -1; // 支払いダイアログでキャンセル
        int OK = 0;              // 復元処理必要無し (一連の処理を終えた)
        int NEW_PURCHASE = 1;    // 新規購入
        int RESTORE = 2;         // 復元可能（復元処理の呼び出しを依頼した場合のみ）
        int CAN_START_BILLING = 3;    // 新規支払い可能
        int CALL_QUERY_SKU_DETAILS = -2;// SKU情報未受信ということでquerySkuDetailsから処理が必要
        int API_ERROR = -3;      // BillingClient APIの呼び出しでエラー
        int ALREADY_RUNNING = -4;// 処理中に他の処理の要求が来た
        int ITEM_NOT_FOUND = -5;// 指定した商品IDが見つからない
        int NW_NOT_REACHABLE = -6;
        int NO_PERMITTED = -7;
        int ANOTHER_ERROR = -8;   // 他のエラー
    }

    public void startBilling(String item, String atObj)
    {
        // SkuDetailのリスト取得していチェックする
        String sku = item;
        final ProductDetails skuObj = mSkuInfo.get(sku);
        // An unknown item ends the flow at once. The result is CALL_QUERY_SKU_DETAILS when the
        // cache is empty and ITEM_NOT_FOUND when other products are cached. For example, with
        // cache {a, b}, item c gives ITEM_NOT_FOUND.
        if (skuObj == null)
        {
            mBillingResultListener.onPurchasesUpdated(new ArrayList<Purchase>(),
                mSkuInfo.size() == 0 ? ResultType.CALL_QUERY_SKU_DETAILS: ResultType.ITEM_NOT_FOUND, 4);
            finishBillingRunning();
            return;
        }

        // 支払いを開始する
        showPurchaseDialog(item, atObj);
    }

	/**
	 *
	 * 支払いダイアログを表示する.
	 * @param sku -
	 */
	private void showPurchaseDialog(final String sku, final String atObj)
	{
		// Posted to the UI thread, where the dialog is created and shown. The dialog is kept in
		// mNewPurchaseAlertDialog so resetRunning can dismiss it.
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run()
			{
				// Cancel, the terms button and a back-key cancel each report USER_CANCELLED with
				// code 0 and end the flow. Only the positive button leaves the flag set, for
				// onPurchasesUpdated to clear.
				AlertDialog.Builder builder = new AlertDialog.Builder(mActivity).setTitle(R.string.dialog_title_terms_conditions).
						setMessage(R.string.dialog_message_terms_conditions2).
						// 利用規約の確認
						setNegativeButton(R.string.dialog_button_cancel, new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
                                // キャンセル
								mBillingResultListener.onPurchasesUpdated(new ArrayList<Purchase>(), ResultType.USER_CANCELLED, 0);
                                mNewPurchaseAlertDialog = null;
                                finishBillingRunning();
							}
						}).
                        setNeutralButton(R.string.dialog_button_terms_conditions_check_contract, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                // キャンセルさせる。
                                mBillingResultListener.onPurchasesUpdated(new ArrayList<Purchase>(), ResultType.USER_CANCELLED, 0);
                                finishBillingRunning();
                                mNewPurchaseAlertDialog = null;

                                // 別ブラウザで与えられたURLを表示する。
                                Uri webpage = Uri.parse(mActivity.getString(R.string.url_terms));
                                // The terms page opens after the flow has ended, in whichever app
                                // handles ACTION_VIEW for that URL.
                                Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
                                mActivity.startActivity(intent);

                            }
                        }).
						// 利用規約の確認 ここまで
						setPositiveButton(R.string.dialog_button_terms_conditions_continue, new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								// *- 支払い処理に進む。
								new Handler().post(new Runnable() {
									// Posting through a Handler defers the launch until the click
									// handler has returned.
									@Override
									public void run()
									{
                                        mNewPurchaseAlertDialog = null;
										// The product is looked up in mSkuInfo again at launch
										// time, so a queryProductDetails that rebuilt the cache in
										// the meantime can change or remove the entry.
										mBillingManager.initiatePurchaseFlow(mSkuInfo.get(sku), atObj);
									}
								});
							}
						}).setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
                                mNewPurchaseAlertDialog = null;
								mBillingResultListener.onPurchasesUpdated(new ArrayList<Purchase>(), ResultType.USER_CANCELLED, 0);
								finishBillingRunning();
							}
						});
				mNewPurchaseAlertDialog = builder.create();
				mNewPurchaseAlertDialog.show();
			}
		});
	}

	/**
	 * Only forwards the request. The result returns through onConsumeFinished with the same token
	 * and atObj.
	 */
	public void consumePurchase (String token, String atObj)
    {
        mBillingManager.consumeAsync(token, atObj);
    }

	/**
	 * A one-off notice. Its button has no listener, so it only closes the dialog, and the dialog
	 * is not tracked for resetRunning.
	 */
	private void showSimpleDialog (int titleResId, String message, int buttonResId)
    {
		new AlertDialog.Builder (mActivity).
                setTitle(titleResId).
			setMessage(message).
			setPositiveButton(buttonResId, null).
			create().
			show();
	}

    /**
     * Destroy the billing manager.
     */
    public void destroy()
    {
        Log.e (TAG, "destroy");
        // Needs Init to have run, since mBillingManager is only created there. Cached product
        // details and the busy flag are left as they are.
        mBillingManager.destroy();
    }


    /**
     * セットアップ完了をリスナーに通知する.
     */
    @Override
    public void onBillingClientSetupFinished() {
        // 各ハンドラーを呼び出し
        mBillingResultListener.onSetupFinished();
    }

    /**
     * @param status 消費結果のレスポンスコード
     */
    @Override
    public void onConsumeFinished(String token, int status, String atObj) {
        // 各ハンドラーを呼び出し
        mBillingResultListener.onConsumeFinished(token, atObj, status);
    }

    /**
     * 支払い成功、失敗、キャンセルのコールバック
     * @param responseCode 結果
     * @param purchaseObjlist 支払い結果のオブジェクト
     */
    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchaseObjlist) {
        Log.d (TAG, "[IABV3] onPurchasesUpdated: " + responseCode + ", purchase: " + purchaseObjlist);

        // 成功といくつかのエラーはここで処理結果を返す。
        if(!BillingManager.isOkResponse(responseCode))
        {
            Log.e (TAG, "[IABV3] onPurchasesUpdated : " + responseCode);
            // A failure shows a dialog and ends the flow. A user cancel gives the cancel title and
            // USER_CANCELLED; any other code gives a network-error message with the code formatted
            // in, plus API_ERROR. The purchase list is passed on unfiltered.
            int msgId = BillingManager.isUserCancelled(responseCode) ? android.R.string.cancel : R.string.network_error;
            String msg = BillingManager.isUserCancelled(responseCode) ?
                    mActivity.getString(R.string.payment_user_cancelled) :
                    String.format(mActivity.getString(R.string.network_purchase_error), responseCode);
            showSimpleDialog(msgId, msg, R.string.dialog_button_ok);
            mBillingResultListener.onPurchasesUpdated(purchaseObjlist, BillingManager.isUserCancelled(responseCode) ?
                    ResultType.USER_CANCELLED : ResultType.API_ERROR, responseCode);
            finishBillingRunning();
            return;
        }

    	// *- 購入済み一覧のうち対象となるものだけで再度一覧を作る
        final ArrayList<Purchase> items = new ArrayList<Purchase>();

        // As in the inventory check, only PURCHASED (state 1) entries are forwarded. A success
        // with no such purchase still reports NEW_PURCHASE, with an empty list.
        if (purchaseObjlist != null) {
            if (purchaseObjlist.size() > 0) {
                for (Purchase p : purchaseObjlist) {
                    if (p.getPurchaseState() == 1) {
                        items.add(p);
                    } else {
                        Log.d (TAG, "[IABV3] onPurchasesUpdated skip purchase Purchase = " + p);
                    }
                }
            }
        }

        // 支払い済み復元ではない
        Log.d (TAG, "[IABV3] onPurchasesUpdated successful. Start deposit.");
        // 各ハンドラーを呼び出し
        mBillingResultListener.onPurchasesUpdated(items, ResultType.NEW_PURCHASE, responseCode);
        finishBillingRunning();
    }

    /**
     * 全ての処理をリセットする
     */
    public void resetRunning()
    {
        // Does nothing unless the flag is set. dismiss does not run the dialogs' cancel listeners,
        // so no USER_CANCELLED is sent, only onFinished.
        if (mBillingRunning)
        {
            Log.e(TAG, "resetRunning");

            if (mNewPurchaseAlertDialog != null) {
                mNewPurchaseAlertDialog.dismiss();
                mNewPurchaseAlertDialog = null;
            }

            if (mInventoryFoundAlertDialog != null) {
                mInventoryFoundAlertDialog.dismiss();
                mInventoryFoundAlertDialog = null;
            }

            // Cleared before finishBillingRunning, so onFinished on this path already sees the
            // flag as false, unlike on the other exits.
            mBillingRunning = false;
            finishBillingRunning();
        }
    }
}
