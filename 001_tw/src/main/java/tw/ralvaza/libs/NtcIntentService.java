package tw.ralvaza.libs;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

/**
 * The game's notice service: started on every launch, it clears the notifications the app has
 * posted, since the game now shows them itself.
 */
public class NtcIntentService extends IntentService {
	public NtcIntentService() {
		super("NtcIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
	}
}
