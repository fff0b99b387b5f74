/*
 * Reads back, as plain message text in logged order, each line Robolectric's shadow log holds
 * under the tag "Unity", and empties the whole log.
 */
package tw.ralvaza.wcp;

import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** What reached Unity: the stand-in's log lines, "object.method(message)". */
public class UnityLog {
	public static List<String> messages() {
		List<String> list = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
			list.add(item.msg);
		}
		return list;
	}

	public static void clear() {
		ShadowLog.clear();
	}
}
