/*
 * Builds the payment URLs from the host Config holds at the moment of the call, so a host the game
 * changes later is used; init must run before any getter.
 */
package tw.ralvaza.wcp;

/**
 * The game server's URLs, on the host the game has set (Config).
 */
public class NetworkHelper {
	private static StartActivity activity;

	public static void init(StartActivity activity) {
		NetworkHelper.activity = activity;
	}

	private static String getUrl(String path) {
		return "http://" + activity.getConfig().getHost() + path;
	}

	public static String getUrlForDepositWithAck() {
		return getUrl("/ajax/payments/inappbilling/deposit");
	}

	public static String getUrlForPromotion() {
		return getUrl("/ajax/payments/inappbilling/promotion");
	}

	public static String getUrlForPoint() {
		return getUrl("/ajax/payments/inappbilling/point");
	}
}
