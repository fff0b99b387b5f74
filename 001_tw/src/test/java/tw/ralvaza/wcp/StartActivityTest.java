/*
 * Checks StartActivity's startup wiring and its deep-link handling, plus the notice service. Deep
 * links are handled both on create and through onNewIntent. An accepted link stores parameter v
 * under the key named by k in Unity's PlayerPrefs, and a rejected one writes nothing.
 */
package tw.ralvaza.wcp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import tw.ralvaza.libs.NtcIntentService;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
	private static SharedPreferences playerPrefs() {
		Context context = RuntimeEnvironment.getApplication();
		return context.getSharedPreferences(context.getPackageName() + ".v2.playerprefs", Context.MODE_PRIVATE);
	}

	private static Intent view(String uri) {
		return new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
	}

	@Test
	public void startAttachesUnityCreatesChannelAndStartsNoticeService() {
		StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();

		FrameLayout layout = activity.findViewById(R.id.UnityLayout);
		// After setup the UnityPlayer is the layout's first child, the channel named by
		// notification_channel_id exists, and the first service started is NtcIntentService.
		assertSame(activity.mUnityPlayer, layout.getChildAt(0));
		NotificationManager nm = activity.getSystemService(NotificationManager.class);
		assertNotNull(nm.getNotificationChannel(activity.getString(R.string.notification_channel_id)));
		Intent service = shadowOf(activity).getNextStartedService();
		assertEquals(NtcIntentService.class.getName(), service.getComponent().getClassName());
	}

	@Test
	public void deepLinkSavesPairOnCreateAndOnNewIntent() {
		// These links are accepted: the examplewcp scheme with publisher.example or one of its
		// subdomains as host.
		ActivityController<StartActivity> controller = Robolectric.buildActivity(StartActivity.class,
				view("examplewcp://publisher.example/?k=a&v=b")).setup();
		assertEquals("b", playerPrefs().getString("a", null));

		controller.newIntent(view("examplewcp://sub.publisher.example/?k=c&v=d"));
		assertEquals("d", playerPrefs().getString("c", null));

		// Each of these links is rejected: a different scheme, a host that merely begins with the
		// allowed domain, an empty key, an empty or missing value, and a key named host. None of
		// them writes the keys checked below.
		controller.newIntent(view("https://publisher.example/?k=e&v=1"));
		controller.newIntent(view("examplewcp://publisher.example.evil/?k=e&v=2"));
		controller.newIntent(view("examplewcp://publisher.example/?k=&v=3"));
		controller.newIntent(view("examplewcp://publisher.example/?k=e&v="));
		controller.newIntent(view("examplewcp://publisher.example/?k=e"));
		controller.newIntent(view("examplewcp://publisher.example/?k=host&v=other.example"));
		assertFalse(playerPrefs().contains("host"));
		assertFalse(playerPrefs().contains("e"));
		assertFalse(playerPrefs().contains(""));
	}

	@Test
	public void noticeServiceClearsPostedNotifications() {
		Context context = RuntimeEnvironment.getApplication();
		NotificationManager nm = context.getSystemService(NotificationManager.class);
		// Posts one notification on channel "c" and runs the service for a single intent. The
		// manager must be empty afterwards.
		nm.notify(7, new Notification.Builder(context, "c").setSmallIcon(R.drawable.push_icon).build());

		Robolectric.buildIntentService(NtcIntentService.class, new Intent()).create().handleIntent();

		assertEquals(0, shadowOf(nm).size());
	}
}
