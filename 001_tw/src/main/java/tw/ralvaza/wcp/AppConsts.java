/*
 * Holds the app's purchasable item identifiers, the arrays that group them, and two status codes
 * and a count. It also holds two mutable static fields and a native license-key accessor backed by
 * a library loaded when the class initialises. Item ids are built by joining a leading string to a
 * short code, then collected into itemCodeId, promoItemId and pointItemId. getProductNameById
 * walks itemCodeId. On a match it uses the same index into itemNameId to fetch a string resource
 * through the caller's Activity, so those two arrays are tied purely by position.
 */
package tw.ralvaza.wcp;

import android.app.Activity;
import android.content.Context;

import tw.ralvaza.util.Util;

/**
 * Only static members are declared here, so the class is used through the class name rather than
 * through instances.
 */
public final class AppConsts {
	/**
	 * Starts null and nothing in this class assigns it, so any reader must handle null until some
	 * caller stores a context.
	 */
	public static Context appContext = null;
	/**
	 * Starts as the empty string rather than null and is not written anywhere in this class.
	 */
	public static String versionName = "";
    
	static {
        // Runs once, when the class is first initialised, for example on the first call to either
        // method or the first read of an array. If the library cannot be loaded, an
        // UnsatisfiedLinkError is thrown and the class cannot be initialised.
        System.loadLibrary("appconsts");
    }
	
	/**
	 * Has no Java body; the call is bound to native code, so it only works after the library load
	 * above has succeeded.
	 */
	public static native String getAppLicenseKey();
	
	/**
	 * Turns a SKU into a display name by finding its index in itemCodeId and reading the string
	 * resource at that same index in itemNameId through the activity's resources. Returns the
	 * empty string when nothing matches, so an unknown SKU and an empty resource look alike to the
	 * caller.
	 */
	public static String getProductNameById(String skuId, final Activity calledActivity){
		// Linear scan in array order that returns at the first hit, so when several entries would
		// match, the earliest index wins.
		for(int idx = 0; idx < itemCodeId.length; idx++){
			String itemId = itemCodeId[idx];
			// contains is a substring test, not equality, so skuId may be a full id or any piece
			// of one. For "d_jewel5", indexes 0 to 48 do not contain it and index 49
			// ("tw.ralvaza.wcp.d_jewel5") does, giving item_name_d_crystal5. An empty skuId
			// matches index 0, and a null skuId makes contains throw NullPointerException.
			if(itemId.contains(skuId)){
				// Logs the SKU together with a flag that is true when no activity was passed. The
				// flag is computed before the activity is dereferenced on the next line.
				Util.dLog(null, (calledActivity==null?true:false) + "  " + skuId);
				// Requires itemNameId to have an entry at every itemCodeId index. A null
				// calledActivity gets past the logging but throws NullPointerException here once a
				// match is found.
				return calledActivity.getResources().getString(itemNameId[idx]);
			}
		}
		// Reached when no itemCodeId entry contains skuId. That includes every id that appears
		// only in promoItemId or pointItemId, since neither array is searched.
		return "";
	}
	
	/**
	 * Every initializer is a concatenation of string literals and constants, so each id is a
	 * compile-time constant. Reading one of them does not by itself trigger class initialisation
	 * or the library load. Lookups compare these string values, not the constant names;
	 * ITEM_ID_CRYSTAL300A, for instance, holds the suffix jewel360a. Only the ids built from
	 * SHOPITEM_PREFIX, through ITEM_ID_D_CRYSTAL660, are collected into itemCodeId.
	 */
	public static final String
    	SHOPITEM_PREFIX = "tw.ralvaza.wcp.",
    	ITEM_ID_CRYSTAL5 = SHOPITEM_PREFIX + "jewel5",
    	ITEM_ID_CRYSTAL25 = SHOPITEM_PREFIX +"jewel25",
    	ITEM_ID_CRYSTAL50 = SHOPITEM_PREFIX +"jewel50",
    	ITEM_ID_CRYSTAL125 = SHOPITEM_PREFIX +"jewel125",
    	ITEM_ID_CRYSTAL250 = SHOPITEM_PREFIX +"jewel250",
    	ITEM_ID_CRYSTAL360 = SHOPITEM_PREFIX +"jewel360",
    	ITEM_ID_CRYSTAL600 = SHOPITEM_PREFIX +"jewel600",
    	ITEM_ID_CRYSTAL600A = SHOPITEM_PREFIX +"jewel600a",
    	ITEM_ID_CRYSTAL300A = SHOPITEM_PREFIX +"jewel360a",
    	ITEM_ID_CRYSTAL300B = SHOPITEM_PREFIX +"jewel360b",
    	ITEM_ID_CRYSTAL300 = SHOPITEM_PREFIX +"jewel300",
    	ITEM_ID_SP_CRYSTAL630A = SHOPITEM_PREFIX +"special630a",
    	ITEM_ID_SP_CRYSTAL630B = SHOPITEM_PREFIX +"special630b",
    	ITEM_ID_SP_CRYSTAL1190A = SHOPITEM_PREFIX +"special1190a",
    	ITEM_ID_SP_CRYSTAL1190B = SHOPITEM_PREFIX +"special1190b",
    	ITEM_ID_SP_CRYSTAL1159A = SHOPITEM_PREFIX +"special1590a",
    	ITEM_ID_SP_CRYSTAL1159B = SHOPITEM_PREFIX +"special1590b",
    	ITEM_ID_SP_CRYSTAL2490A = SHOPITEM_PREFIX +"special2490a",
    	ITEM_ID_SP_CRYSTAL2490B = SHOPITEM_PREFIX +"special2490b",
    	ITEM_ID_SP_CRYSTAL2490C = SHOPITEM_PREFIX +"special2490c",
    	ITEM_ID_LOTTERY_1290 = SHOPITEM_PREFIX +"lottery1290",
    	ITEM_ID_LOTTERY_190 = SHOPITEM_PREFIX +"lottery190",
    	ITEM_ID_WEEKLY_60 = SHOPITEM_PREFIX +"weekly60",
    	ITEM_ID_WEEKLY_150 = SHOPITEM_PREFIX +"weekly150",
    	ITEM_ID_WEEKLY_345 = SHOPITEM_PREFIX +"weekly345",
    	ITEM_ID_SEASON_180 = SHOPITEM_PREFIX +"season180",
    	ITEM_ID_SEASON_360 = SHOPITEM_PREFIX +"season360",
    	ITEM_ID_GO_HOME = SHOPITEM_PREFIX +"gohome",
    	// fivestar, ten-time fivestar
    	ITEM_ID_FIVESTAR_INC = SHOPITEM_PREFIX +"fivestarinc",
    	ITEM_ID_FIVESTAR_INC5 = SHOPITEM_PREFIX +"fivestarinc5",
    	ITEM_ID_FIVESTAR_INC10 = SHOPITEM_PREFIX +"fivestarinc10",
    	// pack
    	ITEM_ID_PACK_01 = SHOPITEM_PREFIX + "pack01",
    	ITEM_ID_PACK_02 = SHOPITEM_PREFIX + "pack02",
    	ITEM_ID_PACK_03 = SHOPITEM_PREFIX + "pack03",
    	ITEM_ID_PACK_04 = SHOPITEM_PREFIX + "pack04",
    	ITEM_ID_PACK_05 = SHOPITEM_PREFIX + "pack05",
    	ITEM_ID_PACK_06 = SHOPITEM_PREFIX + "pack06",
    	ITEM_ID_PACK_07 = SHOPITEM_PREFIX + "pack07",
    	ITEM_ID_PACK_08 = SHOPITEM_PREFIX + "pack08",
    	ITEM_ID_PACK_09 = SHOPITEM_PREFIX + "pack09",
    	ITEM_ID_PACK_10 = SHOPITEM_PREFIX + "pack10",
    	ITEM_ID_CATPACK = SHOPITEM_PREFIX + "catpack",
    	ITEM_ID_D_CRYSTAL6 = SHOPITEM_PREFIX + "d_jewel6",
    	ITEM_ID_D_CRYSTAL30 = SHOPITEM_PREFIX + "d_jewel30",
    	ITEM_ID_D_CRYSTAL60 = SHOPITEM_PREFIX + "d_jewel60",
    	ITEM_ID_D_CRYSTAL150 = SHOPITEM_PREFIX + "d_jewel150",
    	ITEM_ID_D_CRYSTAL300 = SHOPITEM_PREFIX + "d_jewel300",
    	ITEM_ID_D_CRYSTAL432 = SHOPITEM_PREFIX + "d_jewel432",
    	ITEM_ID_D_CRYSTAL720 = SHOPITEM_PREFIX + "d_jewel720",
    	ITEM_ID_D_CRYSTAL5 = SHOPITEM_PREFIX + "d_jewel5",
    	ITEM_ID_D_CRYSTAL25 = SHOPITEM_PREFIX + "d_jewel25",
    	ITEM_ID_D_CRYSTAL54 = SHOPITEM_PREFIX + "d_jewel54",
    	ITEM_ID_D_CRYSTAL135 = SHOPITEM_PREFIX + "d_jewel135",
    	ITEM_ID_D_CRYSTAL275 = SHOPITEM_PREFIX + "d_jewel275",
    	ITEM_ID_D_CRYSTAL396 = SHOPITEM_PREFIX + "d_jewel396",
    	ITEM_ID_D_CRYSTAL660 = SHOPITEM_PREFIX + "d_jewel660",
    	// PLACEHOLDER APPID
    	ITEM_ID_ADS_REMOVER = "xxxxx" + "removeads",
    	ITEM_ID_CB1_CRYSTAL5 = "xxxxx" + ".cb1_crystal5",
    	ITEM_ID_CB1_CRYSTAL25 = "xxxxx" + ".cb1_crystal25",
    	ITEM_ID_CB1_CRYSTAL50 = "xxxxx" + ".cb1_crystal50",
    	ITEM_ID_CB1_CRYSTAL125 = "xxxxx" + ".cb1_crystal125",
    	ITEM_ID_CB1_CRYSTAL250 = "xxxxx" + ".cb1_crystal250",
    	ITEM_ID_CB1_CRYSTAL360 = "xxxxx" + ".cb1_crystal360",
    	ITEM_ID_CB2_CRYSTAL5 = "xxxxx" + ".cb2_crystal5",
    	ITEM_ID_CB2_CRYSTAL25 = "xxxxx" + ".cb2_crystal25",
    	ITEM_ID_CB2_CRYSTAL50 = "xxxxx" + ".cb2_crystal50",
    	ITEM_ID_CB2_CRYSTAL125 = "xxxxx" + ".cb2_crystal125",
    	ITEM_ID_CB2_CRYSTAL250 = "xxxxx" + ".cb2_crystal250",
    	ITEM_ID_CB2_CRYSTAL360 = "xxxxx" + ".cb2_crystal360",
    	ITEM_ID_DB1_CRYSTAL5 = "xxxxx" + ".db1_crystal5",
        ITEM_ID_DB1_CRYSTAL25 = "xxxxx" + ".db1_crystal25",
        ITEM_ID_DB1_CRYSTAL50 = "xxxxx" + ".db1_crystal50",
        ITEM_ID_DB1_CRYSTAL125 = "xxxxx" + ".db1_crystal125",
        ITEM_ID_DB1_CRYSTAL250 = "xxxxx" + ".db1_crystal250",
        ITEM_ID_DB1_CRYSTAL360 = "xxxxx" + ".db1_crystal360",
        ITEM_ID_DB2_CRYSTAL5 = "xxxxx" + ".db2_crystal5",
        ITEM_ID_DB2_CRYSTAL25 = "xxxxx" + ".db2_crystal25",
        ITEM_ID_DB2_CRYSTAL50 = "xxxxx" + ".db2_crystal50",
        ITEM_ID_DB2_CRYSTAL125 = "xxxxx" + ".db2_crystal125",
        ITEM_ID_DB2_CRYSTAL250 = "xxxxx" + ".db2_crystal250",
        ITEM_ID_DB2_CRYSTAL360 = "xxxxx" + ".db2_crystal360",
    	// promotional items
        ITEM_ID_FCRYSTAL_GC3000 = "REMOVED_APPID" + ".fcrystal_gc3000",
        ITEM_ID_FCRYSTAL_GC5000 = "REMOVED_APPID" + ".fcrystal_gc5000",
        ITEM_ID_FCRYSTAL_GC10000 = "REMOVED_APPID" + ".fcrystal_gc10000",
        ITEM_ID_FCRYSTAL_GC15000 = "REMOVED_APPID" + ".fcrystal_gc15000",
        ITEM_ID_FCRYSTAL_GC20000 = "REMOVED_APPID" + ".fcrystal_gc20000",
    	// point items
        ITEM_ID_PCRYSTAL5 = "REMOVED_APPID" + ".pcrystal5",
        ITEM_ID_PCRYSTAL25 = "REMOVED_APPID" + ".pcrystal25",
        ITEM_ID_PCRYSTAL50 = "REMOVED_APPID" + ".pcrystal50",
        ITEM_ID_PCRYSTAL125 = "REMOVED_APPID" + ".pcrystal125",
        ITEM_ID_PCRYSTAL250 = "REMOVED_APPID" + ".pcrystal250",
        ITEM_ID_PCRYSTAL360 = "REMOVED_APPID" + ".pcrystal360",
        ITEM_ID_PCRYSTAL660 = "REMOVED_APPID" + ".pcrystal660";
	
	
	/**
	 * Name ID array is NOT associated with Item ID in any way. Just ensure the list order is
	 * the same as Item ID string list.
	 */
	public static final int[] itemNameId = { 
		R.string.item_name_crystal5,
		R.string.item_name_crystal25,
		R.string.item_name_crystal50,
		R.string.item_name_crystal125,
		R.string.item_name_crystal250,
		R.string.item_name_crystal360,
		R.string.item_name_crystal600,
		R.string.item_name_crystal600a,
		R.string.item_name_crystal300a,
		R.string.item_name_crystal300b,
		R.string.item_name_crystal300,
		R.string.item_name_sp_crystal630a,
		R.string.item_name_sp_crystal630b,
		R.string.item_name_sp_crystal1190a,
		R.string.item_name_sp_crystal1190b,
		R.string.item_name_sp_crystal1159a,
		R.string.item_name_sp_crystal1159b,
		R.string.item_name_sp_crystal2490a,
		R.string.item_name_sp_crystal2490b,
		R.string.item_name_sp_crystal2490c,
		R.string.item_name_lottery1290,
		R.string.item_name_lottery190,
		R.string.item_name_weekly60,
		R.string.item_name_weekly150,
		R.string.item_name_weekly345,
		R.string.item_name_season180,
		R.string.item_name_season360,
		R.string.item_name_gohome,
		R.string.item_name_fivestarinc,
		R.string.item_name_fivestarinc5,
		R.string.item_name_fivestarinc10,
		// packs
        R.string.item_name_pack01,
        R.string.item_name_pack02,
        R.string.item_name_pack03,
        R.string.item_name_pack04,
        R.string.item_name_pack05,
        R.string.item_name_pack06,
        R.string.item_name_pack07,
        R.string.item_name_pack08,
        R.string.item_name_pack09,
        R.string.item_name_pack10,
        R.string.item_name_catpack,
        R.string.item_name_d_crystal6,
        R.string.item_name_d_crystal30,
        R.string.item_name_d_crystal60,
        R.string.item_name_d_crystal150,
        R.string.item_name_d_crystal300,
        R.string.item_name_d_crystal432,
        R.string.item_name_d_crystal720,
        R.string.item_name_d_crystal5,
        R.string.item_name_d_crystal25,
        R.string.item_name_d_crystal54,
        R.string.item_name_d_crystal135,
        R.string.item_name_d_crystal275,
        R.string.item_name_d_crystal396,
        R.string.item_name_d_crystal660,
        R.string.item_name_cb1_crystal5,
        R.string.item_name_cb1_crystal25,
        R.string.item_name_cb1_crystal50,
        R.string.item_name_cb1_crystal125,
        R.string.item_name_cb1_crystal250,
        R.string.item_name_cb1_crystal360,
        R.string.item_name_cb2_crystal5,
        R.string.item_name_cb2_crystal25,
        R.string.item_name_cb2_crystal50,
        R.string.item_name_cb2_crystal125,
        R.string.item_name_cb2_crystal250,
        R.string.item_name_cb2_crystal360,
        R.string.item_name_db1_crystal5,
        R.string.item_name_db1_crystal25,
        R.string.item_name_db1_crystal50,
        R.string.item_name_db1_crystal125,
        R.string.item_name_db1_crystal250,
        R.string.item_name_db1_crystal360,
        R.string.item_name_db2_crystal5,
        R.string.item_name_db2_crystal25,
        R.string.item_name_db2_crystal50,
        R.string.item_name_db2_crystal125,
        R.string.item_name_db2_crystal250,
        R.string.item_name_db2_crystal360
	};
	
	public static final int PURCHASE_ITEM_COUNT = 11;
	public static final int IAB_STATUS_SUCCESS = 100;
	/**
	 * Derived from IAB_STATUS_SUCCESS, giving 101, so changing the base value shifts both codes
	 * together.
	 */
	public static final int IAB_STATUS_PURCHASED_ALREADY = IAB_STATUS_SUCCESS + 1;
	
	/**
	 * Index i here must name the item whose display string sits at index i of itemNameId. This
	 * array has 56 entries, 0 to 55, matching the first 56 of itemNameId one for one. Inserting,
	 * removing or reordering an id without the same edit there makes getProductNameById return
	 * another item's name.
	 */
	public static final String[] itemCodeId = {
		ITEM_ID_CRYSTAL5,
		ITEM_ID_CRYSTAL25,
		ITEM_ID_CRYSTAL50,
		ITEM_ID_CRYSTAL125,
		ITEM_ID_CRYSTAL250,
		ITEM_ID_CRYSTAL360,
		ITEM_ID_CRYSTAL600,
		ITEM_ID_CRYSTAL600A,
		ITEM_ID_CRYSTAL300A,
		ITEM_ID_CRYSTAL300B,
		ITEM_ID_CRYSTAL300,
		ITEM_ID_SP_CRYSTAL630A,
		ITEM_ID_SP_CRYSTAL630B,
		ITEM_ID_SP_CRYSTAL1190A,
		ITEM_ID_SP_CRYSTAL1190B,
		ITEM_ID_SP_CRYSTAL1159A,
		ITEM_ID_SP_CRYSTAL1159B,
		ITEM_ID_SP_CRYSTAL2490A,
		ITEM_ID_SP_CRYSTAL2490B,
		ITEM_ID_SP_CRYSTAL2490C,
		ITEM_ID_LOTTERY_1290,
		ITEM_ID_LOTTERY_190,
		ITEM_ID_WEEKLY_60,
		ITEM_ID_WEEKLY_150,
		ITEM_ID_WEEKLY_345,
		ITEM_ID_SEASON_180,
		ITEM_ID_SEASON_360,
		ITEM_ID_GO_HOME,
		ITEM_ID_FIVESTAR_INC,
		ITEM_ID_FIVESTAR_INC5,
		ITEM_ID_FIVESTAR_INC10,
        ITEM_ID_PACK_01,
        ITEM_ID_PACK_02,
        ITEM_ID_PACK_03,
        ITEM_ID_PACK_04,
        ITEM_ID_PACK_05,
        ITEM_ID_PACK_06,
        ITEM_ID_PACK_07,
        ITEM_ID_PACK_08,
        ITEM_ID_PACK_09,
        ITEM_ID_PACK_10,
        ITEM_ID_CATPACK,
        ITEM_ID_D_CRYSTAL6,
        ITEM_ID_D_CRYSTAL30,
        ITEM_ID_D_CRYSTAL60,
        ITEM_ID_D_CRYSTAL150,
        ITEM_ID_D_CRYSTAL300,
        ITEM_ID_D_CRYSTAL432,
        ITEM_ID_D_CRYSTAL720,
        ITEM_ID_D_CRYSTAL5,
        ITEM_ID_D_CRYSTAL25,
        ITEM_ID_D_CRYSTAL54,
        ITEM_ID_D_CRYSTAL135,
        ITEM_ID_D_CRYSTAL275,
        ITEM_ID_D_CRYSTAL396,
        ITEM_ID_D_CRYSTAL660
	};
	
	/**
	 * Listed separately from itemCodeId and not searched by getProductNameById, so these ids get
	 * no display name through it.
	 */
	public static final String[] promoItemId = {
		ITEM_ID_FCRYSTAL_GC3000,
		ITEM_ID_FCRYSTAL_GC5000,
		ITEM_ID_FCRYSTAL_GC10000,
		ITEM_ID_FCRYSTAL_GC15000,
		ITEM_ID_FCRYSTAL_GC20000
	};
	
	/**
	 * Like promoItemId, kept apart from itemCodeId, so a lookup of any of these ids through
	 * getProductNameById returns the empty string.
	 */
	public static final String[] pointItemId = {
        ITEM_ID_PCRYSTAL5,
        ITEM_ID_PCRYSTAL25,
        ITEM_ID_PCRYSTAL50,
        ITEM_ID_PCRYSTAL125,
        ITEM_ID_PCRYSTAL250,
        ITEM_ID_PCRYSTAL360,
        ITEM_ID_PCRYSTAL660
    };
	
}
