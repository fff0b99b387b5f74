/*
 * Hosts a Unity player inside an Android activity and bridges it to the platform: lifecycle,
 * input, immersive mode, wake lock, runtime permissions, deep-link parameters and Google Play
 * Games sign-in and achievements. onCreate builds the layout, Unity view, helpers and GameHelper
 * in a fixed order that later callbacks depend on (config before the wake lock, gameHelper before
 * onStart). Results go back to Unity through UnitySendMessage to named objects such as
 * NativeReceiver and SoundManager. A SharedPreferences file shared with Unity's PlayerPrefs stores
 * deep-link values and the persistent sign-in-cancel flag. The BGM flag in AppHelper.soundResume
 * is set on pause and consumed on resume or unlock.
 */
package tw.ralvaza.wcp;

import static com.unity3d.player.UnityPlayer.UnitySendMessage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.Achievements;
import com.google.example.games.basegameutils.GameHelper;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import jp.valdefen.cup.core.OnActivityResultListener;
import tw.ralvaza.config.Config;
import tw.ralvaza.libs.NtcIntentService;
import tw.ralvaza.libs.fcm.ValdefenFCMHelper;
import tw.ralvaza.util.Util;

/**
 * Acts as the GameHelperListener for its own GameHelper, so sign-in outcomes arrive in
 * onSignInSucceeded and onSignInFailed.
 */
public class StartActivity extends Activity implements GameHelper.GameHelperListener {
	private final static String TAG = "wcpStartActivity";

	private final static String HOST   = "publisher.example";           // Affiliate Browser Page URL Host
	private final static String SCHEME = "examplewcp";                  // Affiliate Browser Page URL Scheme
	private final static String SCHEME_PLAYER_PREFS_KEY_FOR_KEY   = "k";  // player pref key param
	private final static String SCHEME_PLAYER_PREFS_KEY_FOR_VALUE = "v";  // player pref value param

	/**
	 * Request code for the achievements screen; onActivityResult pairs it with result code 10001
	 * to disconnect and record a sign-in cancel.
	 */
	private static final int SHOW_ACHIEVEMENTLIST_CODE = 1000;

	private static final int MENU_ID_APP_END = 1;

	public static final int REQUEST_SHOW_ITEM_LIST = 10;

	private Handler handler = new Handler();

	/**
	 * Request code for the affiliate browser; a RESULT_CANCELED answer to it ends the process and
	 * skips every other result handling.
	 */
	public static final int AFFILIATE_BROWSER_REQUEST_CODE = 1;

	public boolean isBootBrowserForAffiliate;

    public 	UnityPlayer 		mUnityPlayer = null;

	private enum MenuOption {
		QUIT
	};

	/**
	 * Maps each menu option to its menu item id, which onCreateOptionsMenu also uses as the index
	 * into the OptionsMenuLabels string array.
	 */
	private static final EnumMap<MenuOption, Integer>

	OPSIONS_MENU_ID = new EnumMap<MenuOption, Integer>(MenuOption.class);
	private static final EnumMap<MenuOption, Integer>

	OPSIONS_MENU_ICON = new EnumMap<MenuOption, Integer>(MenuOption.class);

	/**
	 * Reverse of OPSIONS_MENU_ID, so onOptionsItemSelected can turn a clicked item id back into
	 * its option.
	 */
	private static final HashMap<Integer, MenuOption>
	OPTIONS_MENU_VALUE = new HashMap<Integer, MenuOption>();

	static {    // 本メニューで使うIDとアイコンを設定
		// QUIT gets id 0, so its label is element 0 of OptionsMenuLabels.
		final MenuOption option = MenuOption.QUIT;

		final int menuId = 0;
		OPSIONS_MENU_ID.put(option, menuId);

		int menuIcon = android.R.drawable.ic_menu_close_clear_cancel;
		OPSIONS_MENU_ICON.put(option, menuIcon);
	}

	static {
		// OptionsMenuの値を設定
		for(MenuOption option : MenuOption.values()) {
			// This block runs after the one above, since Java static initializers run in source
			// order, so OPSIONS_MENU_ID is already filled; here that yields the single entry 0 ->
			// QUIT.
			OPTIONS_MENU_VALUE.put(OPSIONS_MENU_ID.get(option), option);
		}
	}

	/**
	 * Milliseconds between regaining focus and hiding the system bars.
	 */
	private final static int INITIAL_HIDE_DELAY = 300;


	private LinearLayout mSplashLayout;
	private ImageView mSplashView;

	private static Activity act;
	private PowerManager.WakeLock mWakeLock;
	private KeyguardManager keyGuardMng;

	private Config config;

	/**
	 * Time of the first menu key-down in the current press, or 0 when no press is under way;
	 * onKeyUp resets it.
	 */
	private static long timer = 0;

	/** メニュー表示ボタンの長押しで終了 判定時間(ms) */
	private static final long LONG_PRESS_TIME = 200;

	/** メニューID */
	private int menuID;
	/** ゲーム起動の時のみ */
	private static boolean isAlreadyInitialized = false;

	private TextView purchaseStatusText;

	private GameHelper gameHelper;

	private final String ALREADY_SIGNIN_CANCEL_KEY = "platformLoginCancel";

	/**
	 * In-memory copy of the persisted cancel flag, holding "true", "false" or "" when never
	 * stored; signin() reads it instead of the preferences file.
	 */
	private String signinCancel = "";

	/**
	 * ユニティをアタッチ
	 */
	private void createUnityPlayer() {
		// A near-black background behind the Unity view; the layout is filled edge to edge by the
		// view added below.
		FrameLayout layout = (FrameLayout)findViewById(R.id.UnityLayout);
		layout.setBackgroundColor(Color.rgb(1, 1, 1));

		mUnityPlayer = new UnityPlayer(this);
		if(mUnityPlayer.getSettings ().getBoolean ("hide_status_bar", true))
				getWindow ().setFlags (WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
		try{
			layout.addView(mUnityPlayer.getView(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));

			// Set only when the view was added without an exception.
			StartActivity.isAlreadyInitialized = true;
		}catch(Exception e) {
			Util.dLog(TAG, "onCreate");
			e.printStackTrace();
		}
		try{
			// Tells Unity it has focus right away rather than waiting for the first
			// onWindowFocusChanged.
			mUnityPlayer.windowFocusChanged(true);
		}catch(Exception e) {
			e.printStackTrace();
		}

		// 画面ロック解除時にBGMを復帰する
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Fires when the user dismisses the lock screen; the BGM is restored only if
				// onPause set soundResume to 1 and nothing cleared it since. The flag is reset so
				// a later unlock does not restore twice.
				if (intent.getAction().equals(Intent.ACTION_USER_PRESENT) && AppHelper.soundResume == 1) {
					UnitySendMessage("SoundManager", "RestoreBgmFromNative", "");
					AppHelper.soundResume = 0;
				}
			}
		};
	}

	private void delayedHide(int delayMillis) {
		// Cancels any pending hide first, so several focus gains in a row collapse into one hide
		// after the last delay.
		mHideHandler.removeMessages(0);
		mHideHandler.sendEmptyMessageDelayed(0, delayMillis);
	}

	private void hideSystemUI() {
		// Immersive sticky mode: the bars stay hidden and come back only briefly after an edge
		// swipe.
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
	}

	private void showSystemUI() {
		// Keeps the layout flags while dropping the hide flags, so the bars show but the content
		// keeps its full-screen size.
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
	}

	/**
	 * ハンドラーのインスタンス化
	 */
	private final Handler mHideHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			hideSystemUI();
		}
	};

	/**
	 * ゲームヘルパーの設定
	 */
	private void initGameHelper () {
		int clientToUse = GameHelper.CLIENT_GAMES;

		gameHelper = new GameHelper (this, clientToUse);

		gameHelper.enableDebugLog (true);
		// Sign-in does not start in onStart; it begins only when signin, signinForce or connect is
		// called.
		gameHelper.setConnectOnStart(false); // 即時ログイン設定
		gameHelper.setup(this);
	}

	/**
	 *
	 * PlayerPrefsから値を取り出す
	 *
	 */
	private String loadPlayerPrefs(String key){
		Context con = getApplicationContext();
		// Same file name as savePlayerPrefs; returns "" when the key is missing.
		SharedPreferences sp = con.getSharedPreferences(con.getPackageName() + ".v2.playerprefs", Context.MODE_PRIVATE);
		if (sp == null)
			return "";
		return sp.getString(key, "");
	}

	private BroadcastReceiver receiver;

	private void openSettings() {
		Intent intent = new Intent(
				Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		Uri uri = Uri.fromParts("package", getPackageName(), null);
		intent.setData(uri);
		// Opens the system details page of this app, where the user can grant permissions that
		// were denied permanently.
		startActivity(intent);
	}

	/**
	 *
	 * 再開処理
	 *
	 */
	private void resumeUnitySound(){
		// If no lock screen is showing, the pending BGM flag is dropped here; while locked it
		// stays 1 so the receiver restores the BGM once the user unlocks.
		if (!keyGuardMng.inKeyguardRestrictedInputMode() && AppHelper.soundResume == 1)
		{
			AppHelper.soundResume = 0;
		}

		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_USER_PRESENT);
		// Registered on each resume and unregistered in onPause, keeping the receiver active only
		// while the activity is in the foreground.
		registerReceiver(receiver, filter);
	}

	/**
	 *
	 * PlayerPrefsを保存
	 *
	 */
	private void savePlayerPrefs(String key, String value) {
		Util.dLog(TAG, "savePlayerPrefs Key:"+key+" Value:"+value);

		Context con = getApplicationContext();

		SharedPreferences sp = con.getSharedPreferences(con.getPackageName() + ".v2.playerprefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor e = sp.edit();

		e.putString(key, value); // データを書き込む
		// commit writes synchronously, so the value is on disk before the method returns.
		e.commit(); // データを確定する
	}

	/**
	 * Scheme付きでアプリ起動した場合、パラメーターをPlayerPrefsに保存
	 */
	private void setSchemeParameterToPlayerPrefs() {
		// Only deep links opened with ACTION_VIEW carry parameters; a normal launcher start
		// returns here.
		if (!Intent.ACTION_VIEW.equals(getIntent().getAction())) {
			return;
		}

		Uri url = getIntent().getData();
		if ( url == null) {
			return;
		}
		Util.dLog(TAG, "url=" + url.toString());

		String scheme = url.getScheme();
		String host   = url.getHost();
		if(SCHEME.equals(scheme) && host != null && (host.equals(HOST) || host.endsWith("." + HOST))) {
			String k = url.getQueryParameter(SCHEME_PLAYER_PREFS_KEY_FOR_KEY);
			String v = url.getQueryParameter(SCHEME_PLAYER_PREFS_KEY_FOR_VALUE);

			// Both parameters must be present and non-empty, otherwise nothing is stored.
			if (k==null || k.isEmpty()==true) {
				return;
			} else if (v==null || v.isEmpty()==true) {
				return;
			} else if (Arrays.asList(Config.KEY_HOST, Config.KEY_SID, Config.KEY_SCREEN_LOCK_MODE, ALREADY_SIGNIN_CANCEL_KEY).contains(k)) {
				return; // the keys this side reads are not a link's to set: any app can fire the scheme
			}
			savePlayerPrefs(k, v);
		}
	}

	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		// Before Jelly Bean, AsyncTask is loaded here on the main thread, and any failure is
		// ignored.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			try {
				// AsyncTaskを先に読み込んでおく
				Class.forName("android.os.AsyncTask");
			} catch (Throwable ignore) {
			}
		}
		act = this;
		// Must come before setContentView, since window features cannot be requested once content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		getWindow().takeSurface(null);
		// Drops the window's own surface and uses a 16-bit pixel format for the window that hosts
		// the Unity view.
		getWindow().setFormat(PixelFormat.RGB_565);
		setContentView(R.layout.main);
		mSplashLayout = (LinearLayout) findViewById(R.id.splashLayout);
		mSplashView = (ImageView) findViewById(R.id.splashView);

		config = new Config(getApplicationContext());
		mWakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, getClass().getName());
		// Not reference counted, so the acquire calls in both onStart and onResume are undone by a
		// single release.
		mWakeLock.setReferenceCounted(false);

		AppHelper.init(this);
		AppHelper.setConfig(config);
		AppConsts.appContext = getApplicationContext();

		// AppHelper and AppConsts are set up before the Unity player is created.
		createUnityPlayer();

		try {
			AppConsts.versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		KumaApiHelper.init(this);
		KumaInstallChecker.Init(this);
		NetworkHelper.init(this);

		// Runs before loadPlayerPrefs below; ALREADY_SIGNIN_CANCEL_KEY is on the blocked list
		// there, so a link cannot change the flag read next.
		setSchemeParameterToPlayerPrefs();

		// Loaded before initGameHelper so signin() has the persisted flag as soon as Unity can
		// call it.
		signinCancel = loadPlayerPrefs(ALREADY_SIGNIN_CANCEL_KEY);
		initGameHelper();

		purchaseStatusText = (TextView) findViewById(R.id.text_purchase_status);
		// The purchase status text starts hidden; nothing in this class shows it again.
		purchaseStatusText.setVisibility(View.GONE);

		keyGuardMng = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);

		ValdefenFCMHelper.init(this);
		CheatAppsChecker.init(this);

		startService(new Intent(this, NtcIntentService.class));

		// 通知チャンネルの作成
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Notification channels exist only from Android O; creating a channel with an existing
			// id again keeps the existing one.
			NotificationChannel channel = new NotificationChannel(getString(R.string.notification_channel_id),
					getString(R.string.notification_name), NotificationManager.IMPORTANCE_DEFAULT);
			channel.setShowBadge(true);
			((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
		}
	}

	  /**
	   *
	   * Splash画面を消す
	   *
	   */
		public void RemoveSplashView(){
			Util.dLog (TAG, "RemoveSplash");

			// Hides the splash image, then empties its container layout.
			mSplashView.setVisibility (View.INVISIBLE);
			mSplashLayout.removeView (mSplashView);
			mSplashLayout.removeAllViews ();
		}

		@Override
		public boolean onGenericMotionEvent (MotionEvent event){
		    // Non-touch motion events, such as joystick or mouse input, go straight to Unity.
		    return mUnityPlayer.injectEvent (event);
		}

		@Override
		public boolean onKeyUp (int keyCode, KeyEvent event){
			if (keyCode == KeyEvent.KEYCODE_MENU) {
				// Ends a menu key press, so the next key-down starts a new timing in onKeyDown.
				timer = 0;
			}

		    // Back key release goes to Unity, which decides what Back means; other keys take the
		    // default path.
		    if (keyCode == KeyEvent.KEYCODE_BACK && mUnityPlayer != null)
		      return mUnityPlayer.onKeyUp (keyCode, event);
		    return super.onKeyUp (keyCode, event);
		}

		/**
		 * フルスクリーン
		 */
		@Override
	    public void onWindowFocusChanged (boolean hasFocus)
	    {
			// Returns before the superclass call when the Unity player is missing.
			if( mUnityPlayer == null )
				return;
			super.onWindowFocusChanged (hasFocus);
			mUnityPlayer.windowFocusChanged (hasFocus);
	    	// KitKat未満は何もしない
	        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
	            return;
	        }
	    	Display mdisp = getWindowManager().getDefaultDisplay();
	        Point mdispSize = new Point();
	        mdisp.getSize(mdispSize);
	        // 縦横比が0.75未満の場合は何もしない
	        float aspect = (float)mdispSize.x / (float)mdispSize.y;
	        if( aspect < 0.75f ) {
	        	return;
	        }

	        if( hasFocus )
	        {
	            delayedHide(INITIAL_HIDE_DELAY);
	        }
	        else
	        {
	            // On focus loss, a hide still pending is cancelled so the bars are not hidden
	            // behind a dialog or another window.
	            mHideHandler.removeMessages(0);
	        }
	    }

		@Override
	    public boolean dispatchKeyEvent (KeyEvent event){
		    // ACTION_MULTIPLE events, such as repeated keys or text entered as one event, go to
		    // Unity instead of normal dispatch.
		    if (event.getAction () == KeyEvent.ACTION_MULTIPLE && mUnityPlayer!= null)
		      return mUnityPlayer.injectEvent (event);
		    return super.dispatchKeyEvent (event);
	    }

		@Override
		public boolean onKeyDown (int keyCode, KeyEvent event){
		    if (keyCode == KeyEvent.KEYCODE_BACK && mUnityPlayer != null)
		      return mUnityPlayer.onKeyDown (keyCode, event);
		   //メニューボタン長押し
		    if (keyCode == KeyEvent.KEYCODE_MENU){
		    	if(timer == 0){
		    		timer = System.currentTimeMillis();
		    		return false;
		    	}else{
		    		if (System.currentTimeMillis() - timer > LONG_PRESS_TIME) {
		    			return true;
		    		}else{
		    			timer = System.currentTimeMillis();
		    			return false;
		    		}
		    	}
		    }
		    return super.onKeyDown (keyCode, event);
		}

		@Override
		public boolean onTouchEvent (MotionEvent event){
		    return mUnityPlayer.injectEvent (event);
		}

		/**
		 * 各種指定のパーミッション権限取得のリクエスト結果を受け取り
		 */
		@SuppressLint("NewApi")
		@Override
		public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
			// REQUEST_PERMISSION handles a denial by showing the settings guide when no rationale
			// may be shown, or by asking again on Android M and later; nothing is reported to
			// Unity.
			if(requestCode==PermissionCheckerForUnity.REQUEST_PERMISSION){
				if (!PermissionCheckerForUnity.checkResponsePermissions(grantResults)) {
					Log.d(TAG, "onRequestPermissionsResult:DENYED");
					if (!PermissionCheckerForUnity.checkRationalePermissions()) {
						Log.d(TAG, "[show app settings guide]");

						// ガイドダイアログを表示する
						AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
						AlertDialog d = null;
						d = builder
								.setTitle(PermissionCheckerForUnity.PERMISSION_TITLE)
								.setMessage(PermissionCheckerForUnity.PERMISSION_DESCRIPTION)
								.setPositiveButton(android.R.string.ok,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog,
																int whichButton) {
												openSettings();
											}
										}).create();
						d.show();

					} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						// requestPermissions exists only from API 23, which explains the SDK
						// check.
						requestPermissions(PermissionCheckerForUnity.getNeedPermissionsList(), PermissionCheckerForUnity.REQUEST_PERMISSION);
					}
				}
			} else if (requestCode==PermissionCheckerForUnity.REQUEST_PERMISSION_UNITY) {
				if (!PermissionCheckerForUnity.checkResponsePermissions(grantResults)) {
					Log.d(TAG, "onRequestPermissionsResult:DENYED");
					if (!PermissionCheckerForUnity.checkRationalePermissions()) {
						Log.d(TAG, "[show app settings guide]");

						// ガイドダイアログを表示する
						AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
						AlertDialog d = null;
						d = builder
								.setTitle(PermissionCheckerForUnity.PERMISSION_TITLE)
								.setMessage(PermissionCheckerForUnity.PERMISSION_DESCRIPTION)
								.setPositiveButton(android.R.string.ok,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog,
																int whichButton) {
												openSettings();
											}
										}).create();
						d.show();
					}
					PermissionCheckerForUnity.CallbackPermissionForUnity("false");
				} else {
					Log.d(TAG, "onRequestPermissionsResult:GRANTED");
					PermissionCheckerForUnity.CallbackPermissionForUnity("true");
				}
			}
		}
		@Override
		protected void onPause()
		{
			// Pauses Unity, mutes the BGM and drops the unlock receiver registered in
			// resumeUnitySound.
			if(mUnityPlayer != null){
				mUnityPlayer.pause();
				UnitySendMessage("SoundManager", "PauseBgmFromNative", "false");
				unregisterReceiver(receiver);
			}

			// 必ず指定する
			AppHelper.soundResume = 1;

			ReleaseWakeLock();
			super.onPause();
		}

		@Override
		public void onConfigurationChanged(Configuration newConfig) {
		    super.onConfigurationChanged(newConfig);
		    // Passes configuration changes, such as orientation or keyboard changes, on to Unity
		    // when the player exists.
		    if (mUnityPlayer != null)
		    	mUnityPlayer.configurationChanged(newConfig);
		}

		@Override
		protected void onStop() {
			ReleaseWakeLock();
		    super.onStop();
		}

		@Override
		protected void onDestroy() {
			ReleaseWakeLock();
			super.onDestroy();
		}

		@Override
	    protected void onNewIntent(Intent intent) {
			super.onNewIntent(intent);
			// setSchemeParameterToPlayerPrefs reads getIntent(), so the new intent must replace
			// the old one before it runs.
			setIntent(intent);
			setSchemeParameterToPlayerPrefs();
	    }

		@Override
		public boolean onOptionsItemSelected( android.view.MenuItem item )
		{
			boolean ret = false;

			int itemID = item.getItemId();
			// Ids not in the table are left to the superclass.
			if(OPTIONS_MENU_VALUE.containsKey(itemID))
			{
				switch( OPTIONS_MENU_VALUE.get(itemID) )
				{
					case QUIT:
					{
						// In shop mode QUIT does nothing; either way the item counts as handled.
						if( AppHelper.getShopMode() == true )
						{
							// ショップモードの時は何もしない
						}else{
							AppHelper.PrepareKillProcess();
						}
						ret = true;
	                	break;
					}
				}
			}
			else
			{
				ret = super.onOptionsItemSelected( item );
			}
			return ret;
		}
		@Override
		public boolean onPrepareOptionsMenu( android.view.Menu menu )
		{

			// menuID holds the id set by the last loop pass of onCreateOptionsMenu, which with the
			// single QUIT option is 0.
			android.view.MenuItem menuItem = menu.findItem(menuID);

			if( AppHelper.getShopMode() == true )
			{
				// ショップモードの時は、購入履歴ボタンの表示になる
				menuItem.setTitle( getString( R.string.menu_purchased_history ) );
			}
			else
			{
				// 通常モードの場合は、アプリ終了ボタンの表示になる
				menuItem.setTitle(getString(R.string.menu_quit_app));
			}

			return true;
		}

		@Override
		public boolean onCreateOptionsMenu( android.view.Menu menu )
		{
			final String[] labels = getResources().getStringArray( R.array.OptionsMenuLabels );
			for(MenuOption option : MenuOption.values())
			{
				menuID = OPSIONS_MENU_ID.get(option);
				// Uses the id both as the item id and as the index into the labels array, so that
				// array needs an element at every id.
				MenuItem item = menu.add( Menu.NONE, menuID, 0, labels[menuID] );
				item.setIcon(OPSIONS_MENU_ICON.get(option));
			}
			return super.onCreateOptionsMenu( menu );
		}
		@Override
		protected void onResume()
		{
			super.onResume();
			try{
				if(mUnityPlayer != null){
					// resume is also called from onStart, so Unity gets it twice on a normal
					// start.
					mUnityPlayer.resume();
				}
			}catch(Exception e) {
				Util.dLog(TAG, "onCreate");
				e.printStackTrace();
			}
			resumeUnitySound();
			// Skipped when the config has screen lock mode on; also called in onStart.
			AcquireWakeLock();
		}

		@Override
		protected void onStart()
		{
			super.onStart();
			try{
				if(mUnityPlayer != null){
					mUnityPlayer.resume();
				}
			}catch(Exception e) {
				Util.dLog(TAG, "onStart");
				e.printStackTrace();
			}
			AcquireWakeLock();

			// gameHelper must already exist from onCreate; with connect-on-start off this starts
			// no sign-in.
			gameHelper.onStart(this);
		}

		/**
		 * Listeners keyed by a caller-chosen string; setting a key again replaces its listener,
		 * and HashMap gives no order for their calls.
		 */
		private HashMap<String, OnActivityResultListener> onActivityResultListenerMap
									= new HashMap<String, OnActivityResultListener>();

	    /**
		 * 各OnActivityResultListenerからそれぞれのonActivityResultを呼び出す。
		 */
	    @Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data)
	    {
	        // A canceled affiliate browser ends the process, and the return skips GameHelper and
	        // all listeners.
	        if (requestCode == AFFILIATE_BROWSER_REQUEST_CODE) {
				if (resultCode == RESULT_CANCELED) {
					Util.dLog(TAG, "Referrer browser result");
					AppHelper.ProcessKillCommit();
					return;
				}
			}

			super.onActivityResult(requestCode, resultCode, data);

		    // Result 10001 from the achievements screen disconnects the client and stores the same
		    // cancel flag as onSignInFailed, so later signin() calls stop short.
		    if (requestCode == SHOW_ACHIEVEMENTLIST_CODE && resultCode == 10001)
		    {
				gameHelper.getApiClient().disconnect();
				savePlayerPrefs("platformLoginCancel", "true");
				signinCancel = "true";
			}

			// Every result, whatever its request code, then reaches GameHelper and each listener.
			gameHelper.onActivityResult(requestCode, resultCode, data);

			for (OnActivityResultListener listener : onActivityResultListenerMap.values()) {
				listener.onActivityResult(requestCode, resultCode, data);
			}
		}

		/**
		 * onActivityResultの結果を受け取るOnActivityResultListenerの登録・解除
		 */
		public void removeOnActivityResultListener(String key){
			if (key!=null)
				onActivityResultListenerMap.remove(key);
		}

		public void setOnActivityResultListener(String key, OnActivityResultListener listener){
			if (key!=null && listener!=null)
				onActivityResultListenerMap.put(key, listener);
		}

	/**
	 * プログレスバーの表示・非表示の切り替え
	 * @param bVisible
	 * true = 表示 , false = 非表示
	 */
	  public void setProgressBar( final boolean bVisible )
	  {
		  // Posted to the handler created with the activity, so it can be called from any thread;
		  // a missing view is skipped.
		  handler.post(new Runnable() {
				public void run() {
					TextView tv = (TextView) StartActivity.this.findViewById (R.id.textView1);
					ProgressBar pb = (ProgressBar) StartActivity.this.findViewById (R.id.progressBar1);

					if( tv != null )
					{
					  if( bVisible == true )
					  {
						  tv.setVisibility( View.VISIBLE );
					  }
					  else
					  {
						  tv.setVisibility( View.GONE );
					  }
					}
					if( pb != null )
					{
						if( bVisible == true )
						{
							pb.setVisibility( View.VISIBLE );
						}
						else
						{
							pb.setVisibility( View.GONE );
						}
					}
				}
			});


	  }

	  public tw.ralvaza.config.Config getConfig () {
		 // Returns the Config held by the application object, not the config field built in
		 // onCreate.
		 return ((ValdefenApplication)getApplication()).getConfig();
	  }

	  public void AcquireWakeLock () {
		  // When screen lock mode is on, the screen may turn off normally, so no lock is taken.
		  if (config.getScreenLockMode()) {
			  return;
		  }

		  if (mWakeLock != null) {
			  mWakeLock.acquire();
		  }
	  }

	  public boolean ReleaseWakeLock () {
		  // Returns true only if a held lock was released; repeat calls from onPause, onStop and
		  // onDestroy return false.
		  if (mWakeLock != null && mWakeLock.isHeld()) {
			  mWakeLock.release();
			  return true;
		  }

		  return false;
	  }

	  // ======================================
	  // Functions
	  public boolean isConnected () {
		return gameHelper.getApiClient().isConnected();
	  }

	  public void connect(){
		// Connects only when Google Play services are available; otherwise the call does nothing
		// and nothing is reported.
		if ( GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS) {
			gameHelper.getApiClient().connect();
		}
	  }

	  public void signin () {
		  String signinCancelString = signinCancel;

		  // Once the cancel flag is "true", signin reports failure to Unity at once and does not
		  // start sign-in; only signinForce or a success later clears this.
		  if( signinCancelString != null && signinCancelString.equals("true")){
			  // ログインをキャンセルした時
			  // 以降自動ログインを行わないようにする
			  UnitySendMessage("NativeReceiver", "onSignInFailed", "");
		  }else{
			  signinProc();
		  }
	  }

	  public void signinForce () {
			  signinProc();
	  }

	  public void signinProc () {

	    try {
	      // A connected client with no player id has GameHelper rebuilt on the handler's thread
	      // before sign-in; otherwise sign-in begins on the calling thread.
	      if (isConnected()) {
	        String player = getCurrentPlayerId();
	        if (player == null || player.isEmpty()) {
	          handler.post(new Runnable() {
				public void run() {
	            initGameHelper();

	            gameHelper.beginUserInitiatedSignIn();

				}
			});
            } else {
				gameHelper.beginUserInitiatedSignIn();
			}
	      } else {
	        gameHelper.beginUserInitiatedSignIn();
	      }
	    } catch (Exception ex) {
	      ex.printStackTrace();
	    }
	  }

	  public void showAchievementsList() {
	    // The result comes back in onActivityResult under SHOW_ACHIEVEMENTLIST_CODE.
	    startActivityForResult(Games.Achievements.getAchievementsIntent (gameHelper.getApiClient()), SHOW_ACHIEVEMENTLIST_CODE);
	  }

	  public String getCurrentPlayerId() {
	    // Returns "" when not signed in or when the lookup throws.
	    String playerId = "";
	    try {
	      if (gameHelper.isSignedIn()) {
	        playerId = Games.Players.getCurrentPlayerId(gameHelper.getApiClient());
	      }
	    } catch (Exception ex) {
	      ex.printStackTrace();
	      playerId = "";
	    }
	    return playerId;
	  }

	  /**
	   * GameHelperListener
	   */
	  @Override
	  public void onSignInFailed() {
		  // Stores the cancel flag, so later signin() calls answer with failure right away.
		  savePlayerPrefs(ALREADY_SIGNIN_CANCEL_KEY, "true");
		  signinCancel = "true";

	      UnitySendMessage("NativeReceiver", "onSignInFailed", "");
	  }

	  /**
	   * GameHelperListener
	   */
	  @Override
	  public void onSignInSucceeded() {
		  // Clears the cancel flag, which makes signin() start sign-in again.
		  savePlayerPrefs(ALREADY_SIGNIN_CANCEL_KEY, "false");
		  signinCancel = "false";

	      UnitySendMessage("NativeReceiver", "onSignInSucceeded", "");
	  }


	  public void unlockAchievement(String achievementId) {
	    Games.Achievements.unlockImmediate(gameHelper.getApiClient(), achievementId)
	                      .setResultCallback(new ResultCallback<Achievements.UpdateAchievementResult>() {
	                        @Override
	                        public void onResult(Achievements.UpdateAchievementResult result) {
	                          JSONObject params = new JSONObject();
	                          try {
	                            params.put("achievementId", result.getAchievementId());
	                            params.put("statusCode", result.getStatus().getStatusCode());

	                          } catch (JSONException e) {
	                            e.printStackTrace();
	                          }
	                          UnitySendMessage("NativeReceiver", "onAchievementUpdated", params.toString());
	                    }
	                  });
	  }

	  /**
	   * サーバの実績状態と比べ、未解除の実績を解除する
	   *
	   * @param achievementIds 未同期実績IDリスト
	   */
	  public void syncUnlockedAchievements(final List<String> achievementIds) {
		  try{
			  // Both an empty list and a null list, whose NullPointerException is caught here,
			  // answer with "{}".
			  if(achievementIds.isEmpty()){
				  UnitySendMessage("NativeReceiver", "onAchievementSyncUnlocked", "{}");
				  return;
			  }
		  }catch(Exception e){
			  e.printStackTrace();
			  UnitySendMessage("NativeReceiver", "onAchievementSyncUnlocked", "{}");
			  return;
		  }


		  final GoogleApiClient apiClient = gameHelper.getApiClient();

		  // false asks for the achievement states without forcing a reload from the server.
		  PendingResult<Achievements.LoadAchievementsResult> pendingResult = Games.Achievements.load (apiClient, false);

		  pendingResult.setResultCallback (
			      new ResultCallback<Achievements.LoadAchievementsResult>()
			      {
			        public void onResult (Achievements.LoadAchievementsResult result)
			        {
			        	// A failed load also answers "{}", so Unity always gets a reply.
			        	if(!result.getStatus().isSuccess()){
			        		UnitySendMessage("NativeReceiver", "onAchievementSyncUnlocked", "{}");
							return;
						}

						List<String> unlockedList = new ArrayList<String>();
						AchievementBuffer achievementBuffer = result.getAchievements();
						int bufferSize = achievementBuffer.getCount ();

						for (int i = 0; i < bufferSize; i++) {
							Achievement achievement = achievementBuffer.get(i);
							String achievementId = achievement.getAchievementId();
							int achievementState = achievement.getState();

							// 解除済みの実績のみ集める
							if(achievementState == 0){
								unlockedList.add(achievementId);
							}
						}

						// The buffer is closed once the ids are copied out, since its entries
						// cannot be used after that.
						achievementBuffer.close();

						JSONArray unlockIdArray = new JSONArray();

						// For example, a list a, b, c with a already unlocked calls unlock for b
						// and c and reports {"achievementIds":["b","c"]}.
						for(String achievementId : achievementIds){
							if(unlockedList.contains(achievementId))
								continue; // 解除済みのものはスキップ

							// unlock returns without waiting for a result, so the ids reported are
							// those requested, not confirmed.
							Games.Achievements.unlock(apiClient, achievementId);
							unlockIdArray.put(achievementId);

						}

						JSONObject params = new JSONObject();
						try {
							params.put("achievementIds", unlockIdArray);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						UnitySendMessage("NativeReceiver", "onAchievementSyncUnlocked", params.toString());
			        }
			    }
			  );
	  }
	}
