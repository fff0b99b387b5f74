/*
 * Checks the small static helpers that act through the activity each test starts. They cover
 * unique-id derivation, store and URL intents, Unity message routing, the companion-app install
 * check, the root and tool scanner, product names and resident memory. Installed packages are
 * faked through ShadowPackageManager. Outgoing intents are taken one by one from the activity
 * shadow's started-activity queue, which returns null once nothing more was started.
 */
package tw.ralvaza.wcp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.provider.Settings;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import tw.ralvaza.util.Crypto;
import valdefen.cobbie.Cobbie;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
	private static StartActivity start() {
		return Robolectric.buildActivity(StartActivity.class).setup().get();
	}

	/**
	 * Registers a fake package whose flags decide whether it counts as a system app; the checks
	 * below treat FLAG_SYSTEM installs differently.
	 */
	private static void install(StartActivity activity, String packageName, int flags) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.applicationInfo.flags = flags;
		ShadowPackageManager pm = shadowOf(activity.getPackageManager());
		pm.installPackage(info);
	}

	/**
	 * Lowercase hex MD5 of the UTF-8 text, zero-padded to 32 digits because BigInteger drops
	 * leading zeros.
	 */
	private static String md5(String text) throws Exception {
		byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
		return String.format("%032x", new BigInteger(1, digest));
	}

	@Test
	public void kumaUniqueIdMarketUrlAndMessages() throws Exception {
		StartActivity activity = start();
		// The expected id is Crypto.encrypt of "5:" plus the MD5 of the ANDROID_ID joined with a
		// fixed suffix. The second call must return the same value.
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "abc123");
		String id = KumaApiHelper.getUniqueId();
		assertEquals(Crypto.encrypt("5:" + md5("abc123:xxxxx")), id);
		assertEquals(id, KumaApiHelper.getUniqueId());
		// A null ANDROID_ID does not fail; the id is derived from a fixed fallback string instead.
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, null);
		assertEquals(Crypto.encrypt("5:" + md5("ffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffff:xxxxx")),
				KumaApiHelper.getUniqueId());

		KumaApiHelper.GoGooglePlayMyself();
		assertEquals("market://details?id=tw.ralvaza.wcp", shadowOf(activity).getNextStartedActivity().getDataString());
		KumaApiHelper.OpenURL("https://publisher.example/news");
		Intent open = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("https://publisher.example/news", open.getDataString());
		// A null URL starts nothing and does not throw.
		KumaApiHelper.OpenURL(null);
		assertNull(shadowOf(activity).getNextStartedActivity());

		UnityLog.clear();
		// The message is routed to the Menu_Friend object with its argument unchanged.
		KumaApiHelper.UnitySendMessage("GetInvitationCode", "X1");
		assertEquals(Arrays.asList("Menu_Friend.GetInvitationCode(X1)"), UnityLog.messages());
	}

	@Test
	public void kumaHomeInstallCheckAndLaunch() {
		StartActivity activity = start();
		// The check is false before the package exists and stays false for a system install; only
		// a non-system install makes it true.
		assertFalse(KumaInstallChecker.checkInstallKumaHome());
		install(activity, "tw.ralvaza.ktbnews", ApplicationInfo.FLAG_SYSTEM);
		assertFalse(KumaInstallChecker.checkInstallKumaHome());
		install(activity, "tw.ralvaza.ktbnews", 0);
		assertTrue(KumaInstallChecker.checkInstallKumaHome());

		KumaInstallChecker.launchKumaHomeApp();
		assertEquals("tw.ralvaza.ktbnews.KtbNewsTabActivity", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		KumaInstallChecker.launchKumaHomeMarket();
		assertEquals("market://details?id=tw.ralvaza.ktbnews", shadowOf(activity).getNextStartedActivity().getDataString());

		// After Init(null) the check returns false, and both launch calls start nothing without
		// throwing.
		KumaInstallChecker.Init(null);
		assertFalse(KumaInstallChecker.checkInstallKumaHome());
		KumaInstallChecker.launchKumaHomeApp();
		KumaInstallChecker.launchKumaHomeMarket();
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void cheatCheckFlagsRootAndTools() {
		StartActivity activity = start();
		assertEquals(0, CheatAppsChecker.checkRooted());
		assertEquals("", CheatAppsChecker.getDetectedList());

		// Four packages are installed, one of them flagged as system. The mask and the list
		// include only the three non-system ones, each name followed by a comma.
		install(activity, "eu.chainfire.supersu", 0);
		install(activity, "com.hexview.android.memspector", 0);
		install(activity, "com.cih.game_cih", ApplicationInfo.FLAG_SYSTEM);
		install(activity, "jp.kbc.ma34.devicefaker", 0);
		assertEquals(CheatAppsChecker.MASK_ROOTED | CheatAppsChecker.MASK_HAS_MEMSPECTOR | CheatAppsChecker.MASK_HAS_DEVICEFAKER,
				CheatAppsChecker.checkRooted());
		assertEquals("SuperSU,Memspector,DeviceFaker,", CheatAppsChecker.getDetectedList());

		String tags = Build.TAGS;
		// A Build.TAGS value containing test-keys makes init report the device as rooted. The list
		// then holds only "build-tag,", so init starts a fresh list. The finally block restores
		// TAGS for the other tests that share this JVM.
		ReflectionHelpers.setStaticField(Build.class, "TAGS", "release-keys,test-keys");
		try {
			CheatAppsChecker.init(activity);
			assertTrue(CheatAppsChecker.isDeviceRooted());
			assertEquals("build-tag,", CheatAppsChecker.getDetectedList());
		} finally {
			ReflectionHelpers.setStaticField(Build.class, "TAGS", tags);
		}
	}

	@Test
	public void productNameById() {
		StartActivity activity = start();
		// Known ids map to their string resources. An id with no mapping returns "", and so does
		// the license key.
		assertEquals(activity.getString(R.string.item_name_crystal25), AppConsts.getProductNameById(AppConsts.ITEM_ID_CRYSTAL25, activity));
		assertEquals(activity.getString(R.string.item_name_d_crystal660), AppConsts.getProductNameById(AppConsts.ITEM_ID_D_CRYSTAL660, activity));
		assertEquals("", AppConsts.getProductNameById(AppConsts.ITEM_ID_PCRYSTAL5, activity));
		assertEquals("", AppConsts.getAppLicenseKey());
	}

	@Test
	public void residentBytesOfThisProcess() {
		start();
		// The check expects more than 1 MiB and a whole multiple of 1024, which fits a kilobyte
		// figure scaled to bytes.
		int bytes = Cobbie.GetResidentBytes();
		assertTrue(bytes > 1024 * 1024);
		assertEquals(0, bytes % 1024);
	}
}
