/*
 * Detects, launches or opens the store page of the companion app tw.ralvaza.ktbnews. Init must
 * store a Context first; until then checkInstallKumaHome returns false and both launch methods
 * return without doing anything.
 */
package tw.ralvaza.wcp;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.util.Log;

import java.util.List;

public class KumaInstallChecker {

	private static final String ktbPackageName = "tw.ralvaza.ktbnews";
	private static final String ktbActivityName = "tw.ralvaza.ktbnews.KtbNewsTabActivity";
	
	private static Context context;
	
	public static void Init(Context _context)
	{
		context = _context;
	}
	public static boolean checkInstallKumaHome() 
	{
		if( context == null )
			return false;
		
		boolean hasKtbApp = false;
		List<ApplicationInfo> packages = context.getPackageManager().getInstalledApplications(0x00000080);
		for (ApplicationInfo packageInfo : packages)
		{
		    // FLAG_SYSTEM is bit value 1, so the masked result is 0 or 1 and only non-system apps
		    // are compared; a preinstalled copy is not found.
		    if ((packageInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 1)
		    {
		        if (ktbPackageName.equals(packageInfo.packageName))
		        {
		        	hasKtbApp = true;
		        	break;		        	
		        }
		    }
		}
		
		// The result is logged at error level whether or not the app is present.
		Log.e("KumaInstallChecker", "Has KtBHome App = " + hasKtbApp);
		return hasKtbApp;
	}
	
	public static void launchKumaHomeApp()
	{
		if( context == null )
			return;
		
		Intent intent = new Intent();
        // An explicit component starts exactly that activity, and startActivity throws if the
        // package is absent, so check with checkInstallKumaHome first.
        intent.setClassName(ktbPackageName, ktbActivityName);
        context.startActivity(intent);
	}

	public static void launchKumaHomeMarket()
	{
		if( context == null )
			return;
		
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+ktbPackageName));
		context.startActivity(intent);
	}
}
