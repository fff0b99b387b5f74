/*
 * Makes process-memory queries in tests return this JVM's proportional set size in kilobytes, so
 * code that reads resident memory gets a real non-zero figure.
 */
package tw.ralvaza.wcp;

import android.app.ActivityManager;
import android.os.Debug;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

/**
 * Robolectric's ActivityManager reports no process memory; this answers getProcessMemoryInfo
 * with this JVM's own PSS, read from /proc/self/smaps_rollup (registered in robolectric.properties).
 */
@Implements(ActivityManager.class)
public class ProcessMemoryShadow extends ShadowActivityManager {
	@Implementation
	protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) throws IOException {
		int pssKb = 0;
		for (String line : Files.readAllLines(Paths.get("/proc/self/smaps_rollup"))) {
			if (line.startsWith("Pss:")) {
				// Keeping only the digits turns "Pss:   123456 kB" into 123456; if the file has
				// several Pss lines, the last one wins. /proc exists only on Linux, so elsewhere
				// readAllLines throws IOException.
				pssKb = Integer.parseInt(line.replaceAll("[^0-9]", ""));
			}
		}
		// Every requested pid gets the same value in otherPss, whatever process it names. An empty
		// pids array gives an empty result.
		Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
		for (int i = 0; i < pids.length; i++) {
			infos[i] = new Debug.MemoryInfo();
			infos[i].otherPss = pssKb;
		}
		return infos;
	}
}
