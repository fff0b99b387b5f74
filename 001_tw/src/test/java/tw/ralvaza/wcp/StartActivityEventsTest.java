/*
 * Covers StartActivity's event handlers: options menu, keys, focus, pause and resume, wake lock,
 * permission and activity results, and the splash and progress views. Handlers are called directly
 * or through an ActivityController, and effects are read from UnityLog, shadows and views.
 * AppHelper keeps static shop-mode and soundResume state that outlives each activity, so setUp
 * resets it before every test. Work the activity posts runs only when the main looper is idled,
 * which is why many steps idle before asserting.
 */
package tw.ralvaza.wcp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.valdefen.cup.core.OnActivityResultListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class StartActivityEventsTest {
	/**
	 * Both flags must be set for the UI to count as hidden. Tests mask the visibility with this
	 * value so other bits are ignored.
	 */
	private static final int UI_HIDDEN = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;

	@Before
	public void setUp() {
		AppHelper.setShopMode(false);
		AppHelper.soundResume = 0;
	}

	private static StartActivity start() {
		return Robolectric.buildActivity(StartActivity.class).setup().get();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void optionsMenuQuitsOutsideShopModeOnly() {
		StartActivity activity = start();
		Menu menu = new RoboMenu(activity);
		// The item at id 0 changes its title at prepare time, so onPrepareOptionsMenu has to run
		// after each shop-mode switch before the item is selected.
		activity.onCreateOptionsMenu(menu);

		AppHelper.setShopMode(true);
		activity.onPrepareOptionsMenu(menu);
		assertEquals(activity.getString(R.string.menu_purchased_history), menu.findItem(0).getTitle());
		// In shop mode the item shows purchase history, and selecting it leaves the activity
		// running.
		assertTrue(activity.onOptionsItemSelected(menu.findItem(0)));
		idle();
		assertFalse(activity.isFinishing());

		AppHelper.setShopMode(false);
		activity.onPrepareOptionsMenu(menu);
		assertEquals(activity.getString(R.string.menu_quit_app), menu.findItem(0).getTitle());
		// Outside shop mode the same item finishes the activity and kills the process once the
		// posted work runs.
		assertTrue(activity.onOptionsItemSelected(menu.findItem(0)));
		idle();
		assertTrue(activity.isFinishing());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void backKeyGoesToUnityAndFocusHidesSystemUiOnWideScreens() {
		StartActivity narrow = start();
		UnityLog.clear();
		// The back key is consumed on both down and up, and each is forwarded to Unity with
		// keycode 4.
		assertTrue(narrow.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(narrow.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
		assertEquals(Arrays.asList("onKeyDown(4)", "onKeyUp(4)"), UnityLog.messages());

		// In the default portrait setup, gaining focus leaves the system UI visible even after 400
		// ms.
		narrow.onWindowFocusChanged(true);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		assertEquals(0, narrow.getWindow().getDecorView().getSystemUiVisibility() & UI_HIDDEN);

		// In landscape the hide is delayed: the UI is still visible at 200 ms and hidden by 400
		// ms.
		RuntimeEnvironment.setQualifiers("+land");
		StartActivity wide = start();
		wide.onWindowFocusChanged(true);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals(0, wide.getWindow().getDecorView().getSystemUiVisibility() & UI_HIDDEN);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals(UI_HIDDEN, wide.getWindow().getDecorView().getSystemUiVisibility() & UI_HIDDEN);
	}

	@Test
	public void pauseStopsBgmAndUnlockRestoresItOnce() {
		ActivityController<StartActivity> controller = Robolectric.buildActivity(StartActivity.class).setup();
		StartActivity activity = controller.get();
		KeyguardManager keyguard = activity.getSystemService(KeyguardManager.class);
		UnityLog.clear();

		// Pausing tells Unity to pause the BGM and sets soundResume to 1, marking a restore as
		// pending.
		controller.pause();
		assertTrue(UnityLog.messages().contains("SoundManager.PauseBgmFromNative(false)"));
		assertEquals(1, AppHelper.soundResume);

		// While the keyguard is in restricted input mode, resume keeps the mark. The first
		// USER_PRESENT restores the BGM once and clears the mark, so the second broadcast sends
		// nothing.
		shadowOf(keyguard).setinRestrictedInputMode(true);
		controller.resume();
		assertEquals(1, AppHelper.soundResume);
		UnityLog.clear();
		activity.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		activity.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		idle();
		assertEquals(Arrays.asList("SoundManager.RestoreBgmFromNative()"), UnityLog.messages());
		assertEquals(0, AppHelper.soundResume);

		controller.pause();
		// With the keyguard unlocked, resume clears the mark itself, so a later USER_PRESENT sends
		// nothing.
		shadowOf(keyguard).setinRestrictedInputMode(false);
		controller.resume();
		assertEquals(0, AppHelper.soundResume);
		UnityLog.clear();
		activity.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		idle();
		assertTrue(UnityLog.messages().isEmpty());
	}

	@Test
	public void wakeLockHeldWhileResumedUnlessScreenLockMode() {
		ActivityController<StartActivity> controller = Robolectric.buildActivity(StartActivity.class).setup();
		// The wake lock is taken during setup and held only while the activity is resumed; pause
		// and stop both leave it released.
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(lock.isHeld());
		controller.pause();
		assertFalse(lock.isHeld());
		controller.resume();
		assertTrue(lock.isHeld());
		controller.pause().stop();
		assertFalse(lock.isHeld());
		controller.destroy();

		Context context = RuntimeEnvironment.getApplication();
		// With screenLockMode set to "1" in PlayerPrefs, a newly started activity does not hold
		// its wake lock.
		context.getSharedPreferences(context.getPackageName() + ".v2.playerprefs", Context.MODE_PRIVATE)
				.edit().putString("screenLockMode", "1").commit();
		Robolectric.buildActivity(StartActivity.class).setup();
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	public void permissionResultsAnswerUnityAndGuideToSettings() {
		StartActivity activity = start();
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.WAKE_LOCK);
		String[] permissions = {Manifest.permission.POST_NOTIFICATIONS};
		int[] granted = {PackageManager.PERMISSION_GRANTED};
		int[] denied = {PackageManager.PERMISSION_DENIED};
		UnityLog.clear();

		// For the Unity request code, each result is reported to Unity as true or false. A grant
		// shows no dialog; a denial shows the guidance dialog.
		activity.onRequestPermissionsResult(PermissionCheckerForUnity.REQUEST_PERMISSION_UNITY, permissions, granted);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		activity.onRequestPermissionsResult(PermissionCheckerForUnity.REQUEST_PERMISSION_UNITY, permissions, denied);
		assertEquals(Arrays.asList("NativeReceiver.OnRequestPermissionsResult(true)",
				"NativeReceiver.OnRequestPermissionsResult(false)"), UnityLog.messages());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(PermissionCheckerForUnity.PERMISSION_TITLE, shadowOf(dialog).getTitle());
		// The positive button opens the app-details settings page for this package.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Intent settings = shadowOf(activity).getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
		assertEquals("package:" + activity.getPackageName(), settings.getDataString());

		ShadowAlertDialog.reset();
		// For the other request code, when a rationale should be shown a denial asks again for the
		// same permissions instead of showing a dialog.
		shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(permissions[0], true);
		activity.onRequestPermissionsResult(PermissionCheckerForUnity.REQUEST_PERMISSION, permissions, denied);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(PermissionCheckerForUnity.REQUEST_PERMISSION, shadowOf(activity).getLastRequestedPermission().requestCode);
		assertEquals(Arrays.asList(permissions), Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
	}

	@Test
	public void activityResultsReachListenersAndClosedAffiliateBrowserEndsGame() {
		StartActivity activity = start();
		final List<Integer> codes = new ArrayList<Integer>();
		// Listeners are keyed by name. After "a" is removed, the result for 56 is not delivered,
		// so only 55 is recorded.
		activity.setOnActivityResultListener("a", new OnActivityResultListener() {
			@Override
			public void onActivityResult(int requestCode, int resultCode, Intent data) {
				codes.add(requestCode);
			}
		});
		Intent request = new Intent("any");
		activity.startActivityForResult(request, 55);
		shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null);
		activity.removeOnActivityResultListener("a");
		activity.startActivityForResult(request, 56);
		shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null);
		assertEquals(Arrays.asList(55), codes);

		// A result for the affiliate browser request code finishes the activity, here with
		// RESULT_CANCELED.
		activity.startActivityForResult(request, StartActivity.AFFILIATE_BROWSER_REQUEST_CODE);
		shadowOf(activity).receiveResult(request, Activity.RESULT_CANCELED, null);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void splashIsRemovedAndProgressBarShown() {
		StartActivity activity = start();
		LinearLayout splash = activity.findViewById(R.id.splashLayout);
		ImageView image = activity.findViewById(R.id.splashView);
		// Removing the splash empties its layout and makes the image INVISIBLE rather than GONE.
		activity.RemoveSplashView();
		assertEquals(0, splash.getChildCount());
		assertEquals(View.INVISIBLE, image.getVisibility());

		// setProgressBar posts its change, so the looper is idled before checking. true shows both
		// the text and the bar; false sets both GONE.
		activity.setProgressBar(true);
		idle();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.textView1).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.progressBar1).getVisibility());
		activity.setProgressBar(false);
		idle();
		assertEquals(View.GONE, activity.findViewById(R.id.textView1).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.progressBar1).getVisibility());
	}
}
