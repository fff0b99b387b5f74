/*
 * Runs BillingHelper's purchase, restore, promotion and pending flows end to end against a local
 * HTTP server standing in for the game server. setUp writes the server's address and a session id
 * into the same PlayerPrefs file Config reads, so NetworkHelper's URLs reach it, and answers can
 * queue the server's next replies. TestStore sets what the billing store returns and what the
 * account owns, UnityLog records what was sent to Unity, and requests records each path and form
 * body the server got. Each flow advances only when press finds the next dialog and clicks a
 * button, so the dialog titles asserted trace the path BillingHelper took.
 */
package tw.ralvaza.libs.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Looper;

import com.android.billingclient.api.TestStore;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import tw.ralvaza.wcp.AppConsts;
import tw.ralvaza.wcp.R;
import tw.ralvaza.wcp.StartActivity;
import tw.ralvaza.wcp.UnityLog;

@RunWith(RobolectricTestRunner.class)
public class BillingHelperTest {
	private static final String JEWEL = AppConsts.ITEM_ID_CRYSTAL25;

	/** The game server: answers every deposit with the next body queued (default code 100). */
	private HttpServer server;
	/**
	 * Copy-on-write, since the server thread adds to it while the test thread reads it.
	 */
	private final List<String> requests = new CopyOnWriteArrayList<String>();
	/**
	 * Replies for the server to send, taken front first; empty means {"code":100}.
	 */
	private final List<String> answers = new CopyOnWriteArrayList<String>();
	private StartActivity activity;

	@Before
	public void setUp() throws Exception {
		TestStore.reset();
		// Port 0 lets the system pick a free port, which is read back when the host is written to
		// PlayerPrefs.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			InputStream in = exchange.getRequestBody();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			in.transferTo(body);
			// Records e.g. "/ajax/payments/inappbilling/deposit?signedData=...&mainToken=S1",
			// which form() later parses.
			requests.add(exchange.getRequestURI().getPath() + "?" + body.toString("UTF-8"));
			String answer = answers.isEmpty() ? "{\"code\":100}" : answers.remove(0);
			// A queued "HTTP 500" is sent with status 500 and that text as its body; anything else
			// goes with 200.
			int status = answer.startsWith("HTTP ") ? Integer.parseInt(answer.substring(5)) : 200;
			byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(status, bytes.length);
			OutputStream out = exchange.getResponseBody();
			out.write(bytes);
			out.close();
		});
		server.start();
		activity = Robolectric.buildActivity(StartActivity.class).setup().get();
		// commit() writes synchronously, so the host and the session id "S1" are in place before
		// Init reads them.
		activity.getSharedPreferences(activity.getPackageName() + ".v2.playerprefs", Context.MODE_PRIVATE).edit()
				.putString("host", "127.0.0.1:" + server.getAddress().getPort()).putString("sid", "S1").commit();
		BillingHelper.Init(activity);
		// Lets Init's work on the main looper finish, then clears its log lines and dialogs so
		// each test sees only its own.
		idle();
		UnityLog.clear();
		ShadowAlertDialog.reset();
	}

	@After
	public void tearDown() {
		server.stop(0);
		TestStore.reset();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for the next dialog, checks its title (unless null) and presses its button. */
	private static AlertDialog press(String title, int button) throws InterruptedException {
		AlertDialog dialog = null;
		// Polls up to 500 times, 10 ms apart, running the main looper each time so a dialog posted
		// from a callback gets shown.
		for (int i = 0; i < 500 && dialog == null; i++) {
			idle();
			for (Dialog shown : ShadowDialog.getShownDialogs()) {
				// Later entries replace earlier ones, so when several dialogs are showing, the
				// last one listed is pressed.
				if (shown.isShowing()) dialog = (AlertDialog) shown;
			}
			Thread.sleep(dialog == null ? 10 : 0);
		}
		assertNotNull("no dialog " + title, dialog);
		if (title != null) assertEquals(title, shadowOf(dialog).getTitle().toString());
		dialog.getButton(button).performClick();
		// Runs the looper after the click so the step the button starts has begun before the
		// caller continues.
		idle();
		return dialog;
	}

	private String text(int id) {
		return activity.getString(id);
	}

	private static Uri.Builder form(String request) {
		// Parses the recorded form body as an encoded query so getQueryParameter returns decoded
		// field values.
		return new Uri.Builder().encodedQuery(request.substring(request.indexOf('?') + 1));
	}

	@Test
	public void purchaseWithTermsDepositCompleteAndConsume() throws Exception {
		assertEquals(JEWEL, BillingHelper.GetProductNameById(JEWEL));
		assertEquals("android", BillingHelper.GetPurchaseType());

		BillingHelper.StartBilling(JEWEL, "owner1");
		// On the terms dialog the negative button stops the purchase, the neutral one opens
		// url_terms, and only the positive one goes on to the store.
		press(text(R.string.dialog_title_terms_conditions), DialogInterface.BUTTON_NEGATIVE);
		BillingHelper.StartBilling(JEWEL, "owner1");
		press(text(R.string.dialog_title_terms_conditions), DialogInterface.BUTTON_NEUTRAL);
		assertEquals(text(R.string.url_terms), shadowOf(activity).getNextStartedActivity().getDataString());
		BillingHelper.StartBilling(JEWEL, "owner1");
		press(text(R.string.dialog_title_terms_conditions), DialogInterface.BUTTON_POSITIVE);
		// The store is not set to paid, so the purchase flow ends as cancelled: a cancel dialog
		// appears and no request reaches the server.
		AlertDialog cancelled = press(text(android.R.string.cancel), DialogInterface.BUTTON_POSITIVE);
		assertEquals(text(R.string.payment_user_cancelled), shadowOf(cancelled).getMessage().toString());
		// Each StartBilling that does not deliver an item sends buyItem with an empty argument.
		assertEquals(Arrays.asList("ShopReceiver.buyItem()", "ShopReceiver.buyItem()", "ShopReceiver.buyItem()"), UnityLog.messages());
		assertTrue(requests.isEmpty());

		UnityLog.clear();
		// With paid set, the purchase is deposited and acknowledged with code 100, Unity gets the
		// item id, and the purchase is consumed, leaving none owned.
		TestStore.setPaid(true);
		BillingHelper.StartBilling(JEWEL, "owner1");
		press(text(R.string.dialog_title_terms_conditions), DialogInterface.BUTTON_POSITIVE);
		AlertDialog complete = press(text(R.string.payment_purchased_item_title), DialogInterface.BUTTON_POSITIVE);
		assertEquals(text(R.string.notification_purchase_item).replace("%s", JEWEL), shadowOf(complete).getMessage().toString());
		assertEquals(Collections.singletonList("ShopReceiver.buyItem(" + JEWEL + ")"), UnityLog.messages());
		assertEquals(0, TestStore.owned());

		String request = requests.get(0);
		assertTrue(request, request.startsWith("/ajax/payments/inappbilling/deposit?"));
		Uri posted = form(request).build();
		// signedData is the purchase's JSON, carrying the product and the owner passed to
		// StartBilling.
		assertEquals(JEWEL, new JSONObject(posted.getQueryParameter("signedData")).getJSONArray("productIds").getString(0));
		assertEquals("owner1", new JSONObject(posted.getQueryParameter("signedData")).getString("obfuscatedAccountId"));
		assertEquals("S1", posted.getQueryParameter("mainToken"));
		assertEquals("3", posted.getQueryParameter("iabver"));
		assertEquals("281", posted.getQueryParameter("apv"));
	}

	@Test
	public void depositAnswersAndBillingErrors() throws Exception {
		TestStore.setPaid(true);
		// The first three deposits get code 101, then 500, then a body that is not JSON.
		answers.addAll(Arrays.asList("{\"code\":101}", "{\"code\":500}", "not json"));
		BillingHelper.StartBilling(JEWEL, "owner1");
		press(text(R.string.dialog_title_terms_conditions), DialogInterface.BUTTON_POSITIVE);
		// Code 101 gives the already-deposited message.
		AlertDialog already = press(text(R.string.payment_no_purchased_item_title), DialogInterface.BUTTON_POSITIVE);
		assertEquals(text(R.string.notification_already_deposited), shadowOf(already).getMessage().toString());
		BillingHelper.StartBilling(JEWEL, "owner1");
		press(text(R.string.dialog_title_terms_conditions), DialogInterface.BUTTON_POSITIVE);
		press(text(R.string.payment_server_error_title), DialogInterface.BUTTON_POSITIVE);
		// After the server error the purchase stays owned, so the next StartBilling shows the
		// recovery terms rather than the purchase terms.
		assertEquals(1, TestStore.owned());
		// The first pass meets the non-JSON body and the second a stopped server; both end in the
		// server-error dialog and the purchase is still kept.
		for (int i = 0; i < 2; i++) {
			BillingHelper.StartBilling(JEWEL, "owner1");
			press(text(R.string.dialog_title_terms_recovery), DialogInterface.BUTTON_POSITIVE);
			press(text(R.string.payment_server_error_title), DialogInterface.BUTTON_POSITIVE);
			server.stop(0);
		}
		assertEquals(Arrays.asList("ShopReceiver.buyItem()", "ShopReceiver.buyItem()",
				"ShopReceiver.OnRestoreGoogleItem()", "ShopReceiver.OnRestoreGoogleItem()"), UnityLog.messages());
		assertEquals(1, TestStore.owned());

		TestStore.reset();
		UnityLog.clear();
		BillingHelper.StartBilling("tw.ralvaza.wcp.unknown", "owner1");
		// A product id the store does not know gets this cannot-buy dialog title without reaching
		// the server.
		press("アイテムを購入できません", DialogInterface.BUTTON_POSITIVE);
		// With the product details emptied, even a known id fails, with an error dialog whose
		// message carries -2.
		BillingController.mSkuInfo.clear();
		BillingHelper.StartBilling(JEWEL, "owner1");
		AlertDialog noData = press("エラー", DialogInterface.BUTTON_POSITIVE);
		assertEquals("エラーが発生しました(-2)", shadowOf(noData).getMessage().toString());
		assertEquals(Arrays.asList("ShopReceiver.buyItem()", "ShopReceiver.buyItem()"), UnityLog.messages());
	}

	@Test
	public void restoreOwnedAndStoredPurchases() throws Exception {
		// With nothing owned, the automatic check shows no dialog, while the manual one shows the
		// no-purchased-item dialog; both report an empty OnRestoreGoogleItem.
		BillingHelper.CheckInventoryAuto();
		idle();
		assertTrue(ShadowDialog.getShownDialogs().isEmpty());
		BillingHelper.CheckInventory(false);
		press(text(R.string.payment_no_purchased_item_title), DialogInterface.BUTTON_POSITIVE);
		assertEquals(Arrays.asList("ShopReceiver.OnRestoreGoogleItem()", "ShopReceiver.OnRestoreGoogleItem()"), UnityLog.messages());

		UnityLog.clear();
		// An owned purchase (state 0) goes through the recovery terms, is deposited, reported to
		// Unity with its id and consumed.
		TestStore.own(JEWEL, 0);
		BillingHelper.CheckInventory(false);
		press(text(R.string.dialog_title_terms_recovery), DialogInterface.BUTTON_POSITIVE);
		press(text(R.string.payment_no_purchased_item_title), DialogInterface.BUTTON_POSITIVE);
		assertEquals(Collections.singletonList("ShopReceiver.OnRestoreGoogleItem(" + JEWEL + ")"), UnityLog.messages());
		assertEquals(0, TestStore.owned());

		UnityLog.clear();
		// Mimics a deposit saved under its orderId in the "depohelper" store, holding the
		// signature and the original purchase JSON, plus an entry that is only {}.
		String orgjson = new JSONObject().put("orderId", "GPA.old").put("productId", AppConsts.ITEM_ID_CRYSTAL50)
				.put("purchaseState", 0).put("purchaseToken", "t-old").toString();
		activity.getSharedPreferences("depohelper", Context.MODE_PRIVATE).edit()
				.putString("GPA.old", new JSONObject().put("signature", "sig").put("orgjson", orgjson).toString())
				.putString("GPA.bad", "{}").commit();
		requests.clear();
		BillingHelper.CheckInventory(false);
		press(text(R.string.dialog_title_terms_recovery), DialogInterface.BUTTON_POSITIVE);
		press(text(R.string.payment_no_purchased_item_title), DialogInterface.BUTTON_POSITIVE);
		assertEquals(Collections.singletonList("ShopReceiver.OnRestoreGoogleItem(" + AppConsts.ITEM_ID_CRYSTAL50 + ")"), UnityLog.messages());
		// The stored orgjson is posted unchanged as signedData, and after the restore the store is
		// empty, the {} entry included.
		assertEquals(orgjson, form(requests.get(0)).build().getQueryParameter("signedData"));
		assertTrue(activity.getSharedPreferences("depohelper", Context.MODE_PRIVATE).getAll().isEmpty());
	}

	@Test
	public void promotionAndPointItemsAndPendingCheck() throws Exception {
		// Owns a promotion item, a point item, one more id and a regular item; only the first two
		// lead to the promotion and point requests and Unity calls checked below.
		TestStore.own(AppConsts.ITEM_ID_FCRYSTAL_GC3000, 0);
		TestStore.own(AppConsts.ITEM_ID_PCRYSTAL5, 0);
		TestStore.own("REMOVED_APPID.fcrystal_gc1", 0);
		TestStore.own(JEWEL, 0);
		BillingHelper.CheckAndGivePromotionItems();
		List<String> titles = new ArrayList<String>();
		// The two dialogs may come in either order, so their titles are collected and checked by
		// membership.
		for (int i = 0; i < 2; i++) {
			titles.add(shadowOf(press(null, DialogInterface.BUTTON_POSITIVE)).getTitle().toString());
		}
		assertTrue(titles.contains(text(R.string.notification_promotion_title)));
		assertTrue(titles.contains(text(R.string.payment_no_purchased_item_title)));
		List<String> paths = new ArrayList<String>();
		for (String request : requests) paths.add(request.substring(0, request.indexOf('?')));
		// The two requests can arrive in either order, so their paths are sorted before comparing.
		Collections.sort(paths);
		assertEquals(Arrays.asList("/ajax/payments/inappbilling/point", "/ajax/payments/inappbilling/promotion"), paths);
		List<String> unity = new ArrayList<String>(UnityLog.messages());
		Collections.sort(unity);
		assertEquals(Arrays.asList("ShopReceiver.OnCompleteGooglePromoAndPoint(" + AppConsts.ITEM_ID_FCRYSTAL_GC3000 + ")",
				"ShopReceiver.OnCompleteGooglePromoAndPoint(" + AppConsts.ITEM_ID_PCRYSTAL5 + ")"), unity);

		UnityLog.clear();
		BillingHelper.CheckPending();
		// Purchase state 4 makes this purchase pending, so the second check reports true where the
		// first reported false.
		TestStore.own(JEWEL, 4);
		BillingHelper.CheckPending();
		assertEquals(Arrays.asList("ShopReceiver.HasGooglePendingItem(false)", "ShopReceiver.HasGooglePendingItem(true)"), UnityLog.messages());
		// Clears BillingHelper's running state and releases it so later tests start anew.
		BillingHelper.resetRunning();
		BillingHelper.destroy();
	}
}
