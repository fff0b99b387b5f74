package tw.ralvaza.wcp;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

/**
 * The runtime permissions that the manifest declares, and the answer to Unity's request for them.
 */
public class PermissionCheckerForUnity {
	public static final int REQUEST_PERMISSION = 100;
	public static final int REQUEST_PERMISSION_UNITY = 101;

	public static final String PERMISSION_TITLE = "Permission required";
	public static final String PERMISSION_DESCRIPTION = "Please allow the permission in the app's settings.";

	/** True when every permission asked for was granted. */
	public static boolean checkResponsePermissions(int[] grantResults) {
		for (int result : grantResults) {
			if (result != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}

	/** True when a rationale is to be shown for one of the permissions still needed. */
	public static boolean checkRationalePermissions() {
		Activity activity = UnityPlayer.currentActivity;
		for (String permission : getNeedPermissionsList()) {
			if (activity.shouldShowRequestPermissionRationale(permission)) {
				return true;
			}
		}
		return false;
	}

	/** The permissions the manifest declares that are not granted yet (install-time ones always are). */
	public static String[] getNeedPermissionsList() {
		Activity activity = UnityPlayer.currentActivity;
		PackageManager pm = activity.getPackageManager();
		List<String> need = new ArrayList<String>();
		try {
			PackageInfo info = pm.getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS);
			if (info.requestedPermissions != null) {
				for (String permission : info.requestedPermissions) {
					if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
						need.add(permission);
					}
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return need.toArray(new String[0]);
	}

	public static void CallbackPermissionForUnity(String result) {
		UnityPlayer.UnitySendMessage("NativeReceiver", "OnRequestPermissionsResult", result);
	}
}
