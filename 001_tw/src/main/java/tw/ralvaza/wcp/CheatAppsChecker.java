package tw.ralvaza.wcp;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;

/**
 * Check known apps by package name to see cheater are present
 */
public class CheatAppsChecker {

    /**
     * Tool flags use the low bits and device flags the high bits, so checkRooted can OR them into
     * one int without overlap.
     */
    public final static int MASK_HAS_SUPERUSER = 1 << 0;
    public final static int MASK_HAS_DEVICEFAKER = 1 << 1;
    public final static int MASK_HAS_MEMSPECTOR = 1 << 2;
    public final static int MASK_HAS_GAMECIH = 1 << 3;

    public static final int MASK_ON_BLUESTACKS = 1 << 29;
    public static final int MASK_JAILBROKEN = 1 << 30;
    /**
     * Bit 31 is the sign bit, so any result with this flag set is a negative int; test flags with
     * a mask, never with result > 0.
     */
    public static final int MASK_ROOTED = 1 << 31;

    private static Context context;
    private static boolean isDebuggable = BuildConfig.DEBUG;
    private static String TAG = "AppsChecker";
    private  static String detectList = "";

    /**
     * Every hit appends its tag plus a trailing comma, and the list keeps growing until init
     * clears it; e.g. two hits give "build-tag,Memspector,".
     */
    private static void addList(String s){ detectList += s + ","; }
    public static String getDetectedList(){ return detectList; }

    /**
     * Until init is called, context stays null and both package scans are skipped, so only build
     * tags, file paths and kernel modules are checked.
     */
    public static void init(Context context) {
        CheatAppsChecker.context = context;
        detectList = "";
    }

    //Check running on rooted device, installed cheat tools and BlueStacks
    static public int checkRooted(){
        int result = 0;
        if (isDeviceRooted())
            result |= MASK_ROOTED;
        // Tool bits come from a full scan and can combine; two tools found give 2 | 4 = 6.
        result |= isInstalledTools();
        if (isRunningOnBlueStacks())
            result |= MASK_ON_BLUESTACKS;
        return result;
    }

    /**
     * Checks phone is rooted by looking for "build-tags". If phone is rooted, the "build-tags" contains test-keys usually.
     * If still not able to detect the result, try to find su.
     *
     * @return true if rooted
     */
    static public boolean isDeviceRooted() {
        // Checks run cheapest first and return on the first hit, so a rooted device logs only one
        // reason per call.
        String tag = Build.TAGS;
        // Build tags of test-keys usually indicate a rooted phone
        if (tag != null && tag.contains("test-keys")) {
            log("build-tag");
            return true;
        }
        // Still not able to detect? Try to find SuperSU app or Superuser app by looking for su.
        try {
            File sps = new File("/system/app/Superuser.apk");
            if (sps.exists()) {
                log("Superuser.apk");
                return true;
            }
            sps = new File("/system/app/SuperUser.apk");
            if (sps.exists()) {
                log("SuperUser.apk");
                return true;
            }
            String binsu = "/system/bin/su";
            sps = new File(binsu);
            if (sps.exists()) {
                log("bin/su");
                return true;
            }
            binsu = "/system/xbin/su";
            sps = new File(binsu);
            if (sps.exists()) {
                log("xbin/su");
                return true;
            }
        } catch (Exception ignored) { }
        if (context != null) {    // Still not able to detect? Look for installed SuperSU or Superuser apps, skipping system apps
            PackageManager pm = context.getPackageManager();
            List<ApplicationInfo> apps = pm.getInstalledApplications(PackageManager.GET_META_DATA);
            for (ApplicationInfo ai : apps) {
                // FLAG_SYSTEM is bit 0, so comparing with 1 skips exactly the preinstalled apps.
                if ((ai.flags & ApplicationInfo.FLAG_SYSTEM) == 1) continue;
                if (ai.packageName.startsWith("eu.chainfire.supersu")) {
                    log("SuperSU");
                    return true;
                }
                if (ai.packageName.startsWith("com.noshufou.android.su")) {
                    log("Superuser");
                    return true;
                }
            }
        }

        return false;
    }

    //Check is installed Memspector, GameCIH, DeviceFaker
    static public int isInstalledTools(){
        int result = 0;
        if (context == null) return result;
        PackageManager pm = context.getPackageManager();
        List<ApplicationInfo> apps = pm.getInstalledApplications(PackageManager.GET_META_DATA);
        for (ApplicationInfo ai : apps) {
            if ((ai.flags & ApplicationInfo.FLAG_SYSTEM) == 1) continue;
            if (ai.packageName.startsWith("com.hexview.android.memspector")) {
                log("Memspector");
                result |= MASK_HAS_MEMSPECTOR;
            }
            if (ai.packageName.startsWith("com.cih.game_cih")) {
                log("GameCIH");
                result |= MASK_HAS_GAMECIH;
            }
            if(ai.packageName.startsWith("jp.kbc.ma34.devicefaker")) {
                log("DeviceFaker");
                result |= MASK_HAS_DEVICEFAKER;
            }
        }
        return result;
    }

    // BlueStacks loads kernel modules whose names start with "bst"
    static public boolean isRunningOnBlueStacks(){
        boolean hasBStacks = false;
        try {
            BufferedReader br = new BufferedReader(new FileReader("/proc/modules"));
            try {
                String read;
                while ((read = br.readLine()) != null) {
                    // A /proc/modules line starts with the module name and a space; a line with no
                    // space never matches.
                    int space = read.indexOf(' ');
                    if (space != -1 && read.substring(0, space).startsWith("bst")) {
                        hasBStacks = true;
                        log("BlueStacks");
                        break;
                    }
                }
            } finally {
                br.close();
            }
        } catch (IOException ignore) { }
        return (hasBStacks);
    }

    private static void log(String msg){
        if(isDebuggable){ Log.i(TAG, msg); }
        addList(msg);
    }
}
