/*
 * Reports this process's memory use in bytes to Unity code, by reading its proportional set size
 * through the activity manager.
 */
package valdefen.cobbie;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;

import com.unity3d.player.UnityPlayer;

public class Cobbie {

    public static int GetResidentBytes() {
        Context context = UnityPlayer.currentActivity.getApplication().getApplicationContext();
        ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only this process's pid is queried, so the loop sums a single entry.
        int[] myMempid = new int[] { android.os.Process.myPid() };
        int total = 0;
        for (Debug.MemoryInfo memoryInfo : am.getProcessMemoryInfo(myMempid)) {
            total += memoryInfo.getTotalPss();
        }
        // PSS is reported in kilobytes
        return total * 1024;
    }
}
