/*
 * Holds constants for purchase results, error codes, request code and intent extra keys. It also
 * keeps a lazily created single instance that stores a company code and app id. initializeInApp
 * sets those two values, and requestIap logs the company and switches on it.
 */
package com.rentevo.nexus2.iap;

import android.app.Activity;

import com.rentevo.circle.utils.GvUtils;

public class InApp {

	/**
	 * These negative codes stay apart from the positive RESULT_ values 1 to 6.
	 */
	public static final int GV_ERROR_CODE_USER_CANCELLED = -9998;
	public static final int GV_ERROR_CODE_JOIN_CANCELLED = -9995;
	public static final int GV_ERROR_CODE_BILLING_UNAVAILABLE = -9994;
		
	public static final int GV_ERROR_CODE_AUTO_PERCHACE_INFO_CANCELLED = -9996;
	public static final int GV_ERROR_CODE_JUMIN_CANCELLED = -9997;
	public static final int GV_ERROR_CODE_DIALOG = -9999;
	
	public static final int REQUEST_PURCHASE = 99;
	
	public static final int RESULT_PURCHASE_SUCCEEDED = 1;
	public static final int RESULT_PURCHASE_FAILED = 2;
	public static final int RESULT_PURCHASE_USER_CANCELLED = 3;
	public static final int RESULT_PURCHASE_WIDTHDRAW = 4;
	public static final int RESULT_BACKKEY_PRESSED = 5;
	public static final int RESULT_PURCHASE_CANCELLED = 6;

	public static final String EXTRA_RESULT_CODE = "resultCode";
	public static final String EXTRA_ERROR_CODE = "errorCode";
	public static final String EXTRA_SUBERROR_CODE = "subErrorCode";
	public static final String EXTRA_APP_ID = "appId";
	public static final String EXTRA_PRODUCT_ID = "productId";
	public static final String EXTRA_ITEM_SEQUENCE = "itemSequence";
	public static final String EXTRA_TRANSACTION_CHECK = "tansactionCheck";
	public static final String EXTRA_ITEM_NAME = "itemName";
	
	/**
	 * TRANSACTION_COMPLETE is CHECK1 | CHECK2, since 0x20000000 | 0x40000000 = 0x60000000.
	 */
	public static final int TRANSACTION_CHECK1 = 0x20000000;
	public static final int TRANSACTION_CHECK2 = 0x40000000; 
	public static final int TRANSACTION_COMPLETE = 0x60000000;

	private static InApp mInstance;

	/**
	 * Creates the instance on the first call, and every later call returns that same object.
	 */
	public static InApp shared()
	{
		if( mInstance == null )
		{
			mInstance = new InApp ();
		}
		return mInstance;
	}
	
	private int company;
	private String appId;
	
	/**
	 * Until this is called, company is 0 and appId is null, and requestIap dispatches on that 0.
	 */
	public void initializeInApp(int _company, String _appId)
	{
		company = _company;
		appId = _appId;
	}
	
	public void requestIap(Activity _context, int _itemSequence, String _productId, String _itemName)
	{
		GvUtils.log("+---- InApp.java ------");
		GvUtils.log("| requestIap  company = " + company);
		GvUtils.log("+-------------------");
		switch (company) 
		{
			default:
				break;
		}
	}
	
}
