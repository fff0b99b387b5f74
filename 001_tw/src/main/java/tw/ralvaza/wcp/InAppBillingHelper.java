/*
 * Connects an in-app billing helper to the Unity player. It queries the purchases the user owns
 * and posts each one whose SKU is in the promotion or point ID list to a main-server endpoint.
 * Purchases the server answers with code 100 or 101 are consumed together, and the result goes to
 * Unity's "ShopReceiver" object as JSON. The static fields are shared state: init must set mHelper
 * and activity first, requestCount tracks pending HTTP requests, and consumeList gathers purchases
 * until the last request ends. It also sends SKU price details to Unity and stores the product for
 * a purchase the activity starts.
 */
package tw.ralvaza.wcp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.ralvaza.iab.IabHelper;
import tw.ralvaza.iab.IabResult;
import tw.ralvaza.iab.Inventory;
import tw.ralvaza.iab.Purchase;
import tw.ralvaza.iab.SkuDetails;
import tw.ralvaza.network.HttpPostAsyncTask;
import tw.ralvaza.network.HttpRequestListener;
import tw.ralvaza.util.Util;

public class InAppBillingHelper {
	private static final String TAG = "InAppBillingHelper";

	/**
	 * Purchases the server accepted; consumed in one batch by ConsumePromotionItems and then
	 * emptied.
	 */
	static ArrayList<Purchase> consumeList = new ArrayList<Purchase>();
	/**
	 * Number of promotion/point HTTP requests still pending: raised by the task count before the
	 * tasks start, lowered once in each response or error callback.
	 */
	static int requestCount;

	private static ArrayList<Purchase> mPromotionPurchaseInfo = new ArrayList<Purchase>();

	private static List<String> skuList;
	private static JSONArray jArray;

	/**
	 * Runs after every HTTP callback, but only the one that brings requestCount to zero acts. For
	 * example, with 3 requests and 2 accepted, the third callback consumes those 2. If the server
	 * accepted none, the error dialog is shown instead.
	 */
	static void ConsumePromotionItems() {
		if (requestCount == 0) {
			final int count = consumeList.size();
			if (count > 0) {
				mHelper.consumeAsync(consumeList, new IabHelper.OnConsumeMultiFinishedListener() {

					@Override
					public void onConsumeMultiFinished(List<Purchase> purchases,
							List<IabResult> results) {
						int consumedCount = 0;
						// Results line up with purchases by index. Only successful consumes are
						// counted, so a partial failure still shows the success dialog with a
						// smaller count.
						for (int i = 0; i < purchases.size(); i++) {
							IabResult result = results.get(i);
							if (result.isSuccess()) {
								// Consume 成功
								InAppBillingHelper.mPromotionPurchaseInfo.remove(purchases.get(i));
								consumedCount++;
							}
						}
						// Emptied so the next check starts with no leftovers from this round.
						InAppBillingHelper.consumeList.clear();
						InAppBillingHelper.showSuccessAndNotifyToUnity(consumedCount);
					}
				});
			} else {
				showErrorAndNotifyToUnity();
			}
		}
	}

	private static Handler handler;

	public static String productName;
	private static String productId;

	public static IabHelper mHelper;
	public static StartActivity activity;


	/**
	 * Asks for the full inventory, then sends one server request per matching purchase. Consuming
	 * happens only after all the requests have answered.
	 */
	private static void checkAndGivePromotionItemsImpl(final String[] promotionIds, final String[] pointIds){
		mHelper.queryInventoryAsync(
				true,
				new IabHelper.QueryInventoryFinishedListener() {
					@Override
					public void onQueryInventoryFinished(IabResult result,
							Inventory inv) {
						if (result.isFailure()) {
							Log.e(TAG, "onQueryInventoryFinished result.isFailure");	
							notifyToUnity(false, 0);
							return;
						}

						// The purchases come from the same query that just succeeded, so none of
						// them has been consumed yet.
						List<Purchase> purchaseList = inv.getAllPurchases();

						// 購入履歴が一件も存在しない場合はコールバックを返す
						if (purchaseList == null) {
							notifyToUnity(true, 0);
							return;
						}

						// 購入履歴から商品IDを取得し、メインサーバー側のAPIを呼び出す

						if(NetworkHelper.getHost() == ""){
							Log.e(TAG, "Host is null!!!");
							notifyToUnity(false, 0);
							return;
						}
						List<HttpPostAsyncTask> tasks = new ArrayList<HttpPostAsyncTask>();
						for (final Purchase p : purchaseList) {
							// Holds the endpoint path. The promotion list is checked first and the
							// point list only when nothing matched, so a SKU in both lists goes to
							// promotion. A SKU in neither list gets no request.
							String host = "";
							for(String promoId : promotionIds)
							{
								if (p.getSku().equals(promoId)){
									host = "/ajax/payments/inappbilling/promotion";
									break;
								}
							}
							if(host.equals(""))
							{
								for(String pointId : pointIds)
								{
									if (p.getSku().equals(pointId)){
										host = "/ajax/payments/inappbilling/point";
										break;
									}
								}
							}
							// サーバーと通信
							if(!host.equals("")){
								host = NetworkHelper.getHost() + host;
								Map<String, String> params = new HashMap<String, String>();
								// Sends the session id plus the purchase's original JSON and
								// signature, so the server gets the signed purchase data with its
								// signature.
								params
										.put("mainToken", activity.getConfig().getSession().getSid());
								params.put("signedData", p.getOriginalJson());
								params.put("signature", p.getSignature());
								params.put("iabver", "3");
								params.put("apv", "" + activity.getConfig().getVersionCode());

								HttpPostAsyncTask httpRequest = new HttpPostAsyncTask(
										activity, host, params);
								
								httpRequest
										.setListener(new HttpRequestListener() {
											@Override
											public void onReceiveResponse(
													HttpPostAsyncTask httpTask,
													String result) {
												// サーバーから結果を受け取る
												requestCount--;
												try {
													JSONObject json = new JSONObject(
															result);
													Util.dLog(null,
															"json string: "
																	+ json.toString());
													final int resultCode = json
															.getInt("code");
													// Only codes 100 and 101 mark the purchase for
													// consuming. Any other code leaves it owned, so it
													// shows up again on the next check.
													if (resultCode == 100 || resultCode == 101) {
														consumeList.add(p);
													}
												} catch (JSONException e) {
													Util.dLog(null,
															"[IABV3] onReceiveResponse json recieve error! "
																	+ e.getMessage());
													e.printStackTrace();
												}
												ConsumePromotionItems();
											}

											@Override
											public void onReceiveError(
													HttpPostAsyncTask httpTask,
													Exception e) {
												// リクエスト失敗時の処理
												requestCount--;
												Log.e(TAG,
														"[PromoCode] Http request error : "
																+ e.getMessage());
												ConsumePromotionItems();
											}
										});
								tasks.add(httpRequest);
							}
						}
						// No owned purchase matched either list: report success with zero straight
						// away, with no dialog.
						if (tasks.size() == 0) {
							notifyToUnity(true, 0);
							return;
						}
						// The full count is added before any task starts. This stops an early
						// response from seeing zero and consuming while other requests are still
						// pending.
						requestCount += tasks.size();
						for (HttpPostAsyncTask task : tasks) {
							task.execute();
						}
					}
				});
	}
	
	/**
	 * An IllegalStateException while starting the query is reported to Unity as success with
	 * nothing consumed.
	 */
	public static void checkAndGivePromotionitems() {
		try {			
			checkAndGivePromotionItemsImpl(AppConsts.promoItemId, AppConsts.pointItemId);
		} catch (IllegalStateException ex) {
			notifyToUnity(true, 0);
		}
	}

	public static void restorePurchasedItem(boolean inBackground) {
		activity.restoreInventory(inBackground);
	}

	/**
	 * _productName is only logged. The stored name is looked up from the product id, and the id,
	 * URL and hash are saved before the activity starts the purchase flow.
	 */
	public static void requestMarket(String _productName, String _productId,
			String _currentUrl, String _userIdHash){
		Util.dLog("InAppBillingHelper", "productName:" + _productName + ", productId: " + _productId + ", currentUrl: " + _currentUrl);

		productName = AppConsts.getProductNameById(_productId, activity);
		setProductId(_productId);
		currentUrl = _currentUrl;
		userIdHash = _userIdHash;

		// アイテムを購入
		activity.inappbillingStart(productId);
	}

	/**
	 * Reloads the id from shared storage and overwrites the in-memory field, so the value saved by
	 * setProductId is the one returned.
	 */
	public static String getProductId() {
		productId = NetworkHelper.getSharedString("productId");
		return productId;
	}

	public static void setProductId(String _productId) {
		productId = _productId;
		NetworkHelper.setSharedString("productId", productId);
	}

	/**
	 * Unity is told only when the user taps OK, so the callback waits for the dialog to be closed.
	 */
	static void showSuccessAndNotifyToUnity(final int consumedCount) {
		new AlertDialog.Builder(activity, R.style.AlertDialogStyle)
				.setTitle(R.string.notification_promotion_title).setMessage(
						R.string.notification_promotion_message).setPositiveButton(
						R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								notifyToUnity(true, consumedCount);
							}
						}).create().show();
	}

	static void showErrorAndNotifyToUnity() {
		new AlertDialog.Builder(activity, R.style.AlertDialogStyle)
				.setTitle(R.string.notification_promotion_error_title)
				.setMessage(R.string.notification_promotion_error_message)
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								notifyToUnity(false, 0);
							}
						}).create().show();
	}

	/**
	 * Sends {"success":…,"consumedCount":…} to ShopReceiver.consumePromotionFinished. This is the
	 * one completion message for every outcome of a promotion check.
	 */
	static void notifyToUnity(boolean success, int consumedItemsCount) {
		final JSONObject json = new JSONObject();

		try {
			json.put("success", success);
			json.put("consumedCount", consumedItemsCount);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		UnityPlayer.UnitySendMessage("ShopReceiver",
				"consumePromotionFinished", json.toString());
	}

	public static void init(IabHelper helper, StartActivity ac) {
		mHelper = helper;
		activity = ac;
		Util.dLog(TAG, "  " + (activity == null));
	}

	/**
	 * A failed query returns silently, so Unity gets no price message at all. There is one entry
	 * per itemCodeId in the same order, and a SKU without details becomes an empty object so
	 * positions still line up.
	 */
	public static void getSkuDetails() {
		skuList = new ArrayList<String>(Arrays.asList(AppConsts.itemCodeId));
		jArray = new JSONArray();
		// 内部で価格情報の取得
		mHelper.queryInventoryAsync(true, skuList,
				new IabHelper.QueryInventoryFinishedListener() {
					@Override
					public void onQueryInventoryFinished(IabResult result,
							Inventory inv) {
						if (result.isFailure()) {
							return;
						}
						JSONArray array = new JSONArray();
						for (int i = 0; i < AppConsts.itemCodeId.length; ++i) {
							String key = AppConsts.itemCodeId[i];
							SkuDetails details;
							details = inv.getSkuDetails(key);
							JSONObject obj = new JSONObject();
							if (details != null) {
								try {
									obj.put("sku", details.getSku());
									obj.put("price", details.getPrice());
									obj.put("title", details.getTitle());
									obj.put("description", details.getDescription());
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							array.put(obj);
						}
						JSONObject retObj = new JSONObject();
						try {
							retObj.put("ItemList", array);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Unity側へ送信
						UnityPlayer.UnitySendMessage("ShopReceiver",
								"ReceiveItemPriceData", retObj.toString());
					}
				});
	}

	/**
	 * Builds the same ItemList JSON as getSkuDetails, but from an inventory the caller already
	 * queried.
	 */
	public static void sendInventoryToUnity(Inventory inv) {
		JSONArray array = new JSONArray();
		for (int i = 0; i < AppConsts.itemCodeId.length; ++i) {
			String key = AppConsts.itemCodeId[i];
			SkuDetails details;
			details = inv.getSkuDetails(key);
			JSONObject obj = new JSONObject();
			if (details != null) {
				try {
					obj.put("sku", details.getSku());
					obj.put("price", details.getPrice());
					obj.put("title", details.getTitle());
					obj.put("description", details.getDescription());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			array.put(obj);
		}
		JSONObject retObj = new JSONObject();
		try {
			retObj.put("ItemList", array);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Unity側へ送信
		UnityPlayer.UnitySendMessage("ShopReceiver", "ReceiveItemPriceData",
				retObj.toString());
	}

	public static String paymentReturnUrl;
	public static String currentUrl;
	public static String userIdHash;
}
