/*
 * Static bridge between a Unity game and Android. init keeps the launching StartActivity and an
 * endpoint URL in static fields, and every method here except UnitySendMessage reads that stored
 * activity, so init must run first. The helpers build two device identifiers: a random one kept in
 * default shared preferences, and one derived from ANDROID_ID through Crypto. Store and web pages
 * open through ACTION_VIEW intents, and messages go to the Unity object Menu_Friend.
 */
package tw.ralvaza.wcp;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.unity3d.player.UnityPlayer;

import java.util.UUID;

import tw.ralvaza.util.Crypto;
import tw.ralvaza.util.Util;

public class KumaApiHelper {

	public static final String TAG = "KumaApiHelper";
    
	public static final String UNITY_GAME_OBJECT = "Menu_Friend";
    public static final String UNITY_METHOD_INVITATION = "GetInvitationCode";
    private static String mInviteCode = null;
    
    public static final String SETTING_KEY_INVITE_CODE = "KUMA_API_INVITE_CODE";
    public static final String SETTING_KEY_INVITE_ALREADY = "KUMA_API_INVITED_ALREADY";
    public static final String SETTING_KEY_INVITE_COUNT = "KUMA_API_INVITE_COUNT";
    public static final String SETTING_KEY_INVITE_LIMIT = "KUMA_API_INVITE_LIMIT";
    public static final String SETTING_KEY_INVITE_USED = "KUMA_API_INVITE_USED";
    
    // App id, prefixed to the encrypted unique id.
    public static final String APP_ID = "5";
    
    private static String mEndpointURL; 
    
    public static final String URL_MAIN = "http://xxxxx/"; 
    
    private static StartActivity activity;
	
	public static void init(StartActivity activity){
		// set test flag
		boolean testHintFlag = ((activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
		
		String url = URL_MAIN;
		
		mEndpointURL = url;
		KumaApiHelper.activity = activity;
	}
	
	// Returns a stored random device id, creating and saving it on first use.
	private static  String getDeviceIdFromUUID() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
        String settingKey = "KUMA_API_DEVICE_ID_UUID";
        
		// An empty default means a missing key and an empty stored value both lead to generating a
		// new id.
		String android_id = prefs.getString(settingKey, "");
    	if (android_id.length() == 0)
    	{
    		String strGuess = Crypto.getGuestSeed();
    		android_id = UUID.randomUUID().toString() + strGuess;
    		// commit() writes synchronously, so the id is saved before it is returned and later
    		// calls read back the same value.
    		prefs.edit().putString(settingKey, android_id).commit();
    	}
    	Util.dLog(TAG, android_id);
    	return android_id;
	}
	
	public static String getUniqueId()
	{
		// unique id derived from the Android ID
		String android_id = Settings.Secure.getString(
				activity.getApplicationContext().getContentResolver(),
				Settings.Secure.ANDROID_ID);
		// Without an ANDROID_ID, a fixed run of f characters is used, so every such device gets
		// the same unique id.
		if( android_id == null )
			android_id = "ffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffff";
		
		String retUniqueID = "";
		// If either Crypto call throws, the trace is printed and the empty string is returned, so
		// callers must expect an empty id.
		try {
			String devicIdMD5 = Crypto.encryptMD5( android_id + ":xxxxx");
			// The encrypted input is APP_ID, a colon, then the MD5 step's output, for example "5:"
			// followed by that digest.
			retUniqueID = Crypto.encrypt(APP_ID + ":" + devicIdMD5);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Util.dLog(TAG, retUniqueID);
		return retUniqueID;
	}
	
	public static void GoGooglePlayMyself()
	{  
	    // The market: scheme is handled by a store app, and unlike OpenURL this call has no try
	    // block around startActivity.
	    Intent intent = new Intent(Intent.ACTION_VIEW,  
	            Uri.parse("market://details?id="+activity.getPackageName()));  
	    activity.startActivity(intent);  
	}
	public static void OpenURL(String url)
	{
		// Any exception, such as no installed app being able to view the URI, is swallowed, so the
		// call then does nothing.
		try{
			Uri uri = Uri.parse(url);
		    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		    activity.startActivity(intent);
		}catch(Exception e)
		{
			
		}
	}
	
	public static void UnitySendMessage(String strMethod, String message)
	{
		// Unity calls strMethod on the Menu_Friend object with message as its single string
		// argument; UNITY_METHOD_INVITATION names one such method.
		UnityPlayer.UnitySendMessage(UNITY_GAME_OBJECT, strMethod, message);
	}
}
