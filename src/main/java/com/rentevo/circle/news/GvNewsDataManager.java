/*
 * Keeps device and app details in public fields, persists news and banner state in the "GvNews"
 * shared preferences through GvDataManager, and caches banner images as PNG files in the app's
 * files directory. initialize must run before any other instance method, because every preference
 * and file helper reads mContext. setNewsData takes a server JSON reply and either opens
 * GvInterstitialActivity for an app update, starts a GvNewsNet request for fresh data, replays the
 * saved data through GvNewsTask, or saves a news payload and hands it to GvNewsTask. The three
 * make*Param methods turn the current field values into ampersand-joined key=value strings for
 * requests.
 */
package com.rentevo.circle.news;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.rentevo.circle.CircleManager;
import com.rentevo.circle.manager.GvDataManager;
import com.rentevo.circle.profile.GvProfileData;
import com.rentevo.circle.security.Base64Nexus2;
import com.rentevo.circle.utils.GvUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class GvNewsDataManager
{	
	/**
	 * Keys under which values are stored in the PREFS_NAME preferences.
	 */
	public static final String GV_LAST_LANGUAGE = "LastLanguage";
	public static final String GV_NEWS_LAST_UPDATE = "GvNewsLastUpdate";
	public static final String GV_NEWS_DATA = "GvNewsData";
	public static final String GV_NEWS_LETTER = "GvNewsLetter";
	public static final String GV_BANNER_FIRST_EXCUTE_TIME = "firstExcuteTime" ;
	public static final String GV_CURRENT_BANNER_SKIP_COUNT = "currentSkipCount" ;
	public static final String GV_LAST_BANNER_ID = "lastBannerId" ;
	public static final String GV_APP_VERSON_FOR_NEWS = "appVersionForNews";
	public static final String GV_TOTAL_IMPRESSION = "totalImpressions";
	public static final String GV_IS_NEW_NEWS = "isNewNews";
	
	/**
	 * Keys read from the server JSON; JKEY_SKIP_STATUS, JKEY_BANNER_IMMEDIATE,
	 * JKEY_BANNER_SKIP_COUNT and JKEY_BANNER_SKIP_HOUR also serve as preference keys.
	 */
	public static final String JKEY_IS_UPDATE = "IS_UPDATE";
	public static final String JKEY_NAME = "NAME";
	public static final String JKEY_PRIORITY = "PRIORITY";
	public static final String JKEY_DESCRIPTION = "DESCRIPTION";
	public static final String JKEY_TARGET_RUL = "TARGET_URL";
	public static final String JKEY_BANNER_TYPE = "BANNER_TYPE";
	public static final String JKEY_FULL_BANNER_TYPE = "FULL_BANNER_TYPE";
	public static final String JKEY_BANNERS = "BANNERS";
	public static final String JKEY_BANNER_ID = "BANNER_ID";
	public static final String JKEY_LAST_UPDATE = "LAST_UPDATE";
	public static final String JKEY_BANNER_ADDR_ID = "BANNER_ADDR_ID";
	public static final String JKEY_SKIP_STATUS = "SKIP_STATUS";
	public static final String JKEY_BANNER_SKIP_HOUR = "BANNER_SKIP_HOUR";
	public static final String JKEY_BANNER_SKIP_COUNT = "BANNER_SKIP_COUNT";
	public static final String JKEY_BANNER_IMMEDIATE = "BANNER_IMMEDIATE";
	public static final String JKEY_URL = "URL";
	public static final String JKEY_LOG_URL = "LOG_URL";
	public static final String JKEY_PUSH_RESPONSE_CD = "PUSH_RESPONSE_CD";
	public static final String JKEY_REDISPLAY_RATE = "REDISPLAY_RATE";
	public static final String JKEY_AUTO_ROLLING = "AUTO_ROLLING";
	public static final String JKEY_DISPLAY_VOLUME = "DISPLAY_VOLUME";
	
		
	public static final String PREFS_NAME = "GvNews" ;
		
	// Client App Info
	public String appId;
	public String appVersion;
	public String uuid;
	public String mcc;
	public String mnc;
	public String impression;
	public String platform;
	public String model;
	public String phoneNumber;
	public String udid;
	public String resolution;
	public String libVersion;
	public String language;
	public String deviceType;
	
	/**
	 * Holds one of the SKIP_STATUS_* values; loaded in initialize, recomputed in setNewsData,
	 * saved under JKEY_SKIP_STATUS and sent as SKIP_STATUS in the connect and request parameters.
	 */
	public int skipStatus;
	/**
	 * Zero unless a BANNER_IMMEDIATE value is loaded or received; sent as BANNER_IMMEDIATE by
	 * makeRequestParam.
	 */
	public int bannerImmediate;

	private Context mContext;

	
	/**
	 * LAST_UPDATE from the most recent reply that carried IS_UPDATE; saved as GV_NEWS_LAST_UPDATE
	 * only when a later payload without IS_UPDATE is stored.
	 */
	private String newLastUpdate; 
	/**
	 * One buffer reused by all three make*Param methods; each clears it first, so only the
	 * returned string keeps a result.
	 */
	private StringBuffer sb; 
	
	public static int SKIP_STATUS_NO = 0 ;
	public static int SKIP_STATUS_SKIP = 1 ;
	public static int SKIP_STATUS_DONE = 2 ;
	
	
	private static GvNewsDataManager myInstance = null;
	/**
	 * Creates the instance on first call; its fields stay null or zero until initialize runs.
	 */
	public static GvNewsDataManager shared() {
		if ( myInstance == null ){
			myInstance = new GvNewsDataManager();
		}
        return myInstance;
    }
	
	public void initialize(Context _context, String _appId, String _appVersion, String _platform, String _size){
		
		mContext = _context;
		appId = _appId;
		appVersion = _appVersion;
		// Phone number and device id are stored only in their Base64Nexus2.encode form and sent
		// that way as P_NUMBER and UDID.
		uuid = GvUtils.getAndroidID(mContext);
		model = GvUtils.getPhoneModel();
		platform = _platform;
		phoneNumber = Base64Nexus2.encode( GvUtils.getPhoneNumber(mContext).getBytes());
		udid = Base64Nexus2.encode( GvUtils.getDeviceID(mContext).getBytes());

		String _carrierName = GvUtils.getCarrierName(mContext);
		int _len = _carrierName.length();
		// Carrier string is split into country and network codes only when longer than 4
		// characters, e.g. "45005" gives mcc "450" and mnc "05", "310410" gives mnc "410";
		// shorter strings give "0" for both.
		if(_len > 4){
			mcc = _carrierName.substring(0, 3);
			mnc = _carrierName.substring(3, _len);
		}else{
			mcc = "0";
			mnc = "0";
		}
		
		language = GvUtils.getLanguage(mContext);
		resolution =  _size;
		libVersion = "v3.0.6";
		
		// Missing preferences read as 0, so a first run starts at SKIP_STATUS_NO with
		// bannerImmediate 0.
		skipStatus = loadIntData(GvNewsDataManager.JKEY_SKIP_STATUS);
		bannerImmediate = loadIntData(GvNewsDataManager.JKEY_BANNER_IMMEDIATE);	
	}
	
	/**
	 * The value is sent as IMPRESSION by makeConnectParam only; until this is called that
	 * parameter reads "null".
	 */
	public void setImpressionLog(String _log){
		GvUtils.log("======================");
		GvUtils.log("|setImpressionLog: " + _log);
		GvUtils.log("======================");
		impression = _log;
	}
	
	public void setNewsData(String _jsonStr){
		try{
			
			// With no network data, falls back to the saved payload, or to a one-key object that
			// still parses.
			if(_jsonStr == null){
				String _jsonData = loadStringData(GV_NEWS_DATA);
				if( _jsonData != null ){
					GvUtils.log("+-------------------------------" );
					GvUtils.log("|GvNewsDataManager: setNewsData: Net Data is null so load saved JSON Data" );
					GvUtils.log("+-------------------------------" );
					_jsonStr = _jsonData;
				}else{
					_jsonStr = "{empty:empty}";
				}
			}
			if(_jsonStr.equals("empty")) _jsonStr = "{empty:empty}";
			JSONObject jObj = new JSONObject(_jsonStr);
			
			if (jObj != null) {
	    		// Only a reply with IS_UPDATE is treated as a control reply; anything else is
	    		// handled as the news payload in the final else branch.
	    		if ( jObj.has(GvNewsDataManager.JKEY_IS_UPDATE)) {	    				    			
	    			GvUtils.log("+-------------------------------" );
					GvUtils.log("|GvNewsDataManager: onPostExecute: " + jObj.toString(5) );
					GvUtils.log("+-------------------------------" );

					// The first-run time is stamped only while no skip has been counted yet, so
					// isPassSkipHour measures from the first control reply after a reset.
					if( GvNewsDataManager.shared().skipStatus == GvNewsDataManager.SKIP_STATUS_NO){
						GvNewsDataManager.shared().saveLongData(GvNewsDataManager.GV_BANNER_FIRST_EXCUTE_TIME, System.currentTimeMillis());
					}
					
					// Without both skip keys the reply ends skipping at once with
					// SKIP_STATUS_DONE.
					if(jObj.has(GvNewsDataManager.JKEY_BANNER_SKIP_COUNT) && jObj.has(GvNewsDataManager.JKEY_BANNER_SKIP_HOUR)){
						GvNewsDataManager.shared().skipStatus = GvNewsDataManager.shared().checkSkipStatus(jObj.getInt(GvNewsDataManager.JKEY_BANNER_SKIP_COUNT), jObj.getInt(GvNewsDataManager.JKEY_BANNER_SKIP_HOUR));
					}else{
						GvNewsDataManager.shared().skipStatus = GvNewsDataManager.SKIP_STATUS_DONE ;
					}
					GvNewsDataManager.shared().saveIntData(GvNewsDataManager.JKEY_SKIP_STATUS, GvNewsDataManager.shared().skipStatus);
	    			
					
					// Reset the saved last update when the language or the app version has changed
					String lastLangeuage = loadStringData(GvNewsDataManager.GV_LAST_LANGUAGE);
					String _savedAppVersion = loadStringData(GvNewsDataManager.GV_APP_VERSON_FOR_NEWS);
					// "0.0.0" stands for no stored version, so the comparison below reads a first
					// run as a version change and clears the last-update stamp.
					if(_savedAppVersion == null){
						_savedAppVersion = "0.0.0";
					}
					// Setting GV_NEWS_LAST_UPDATE to "0" makes the comparison in the skip branch
					// below differ, which forces a fresh download.
					if(lastLangeuage == null || !lastLangeuage.equals(language) || !GvProfileData.getApp_ver().equals(_savedAppVersion)){
						GvUtils.log("+-------------------------------" );
						GvUtils.log("|GvNewsDataManager: reset GV_NEWS_LAST_UPDATE: " );
						GvUtils.log("+-------------------------------" );
						GvNewsDataManager.shared().saveStringData(GvNewsDataManager.GV_NEWS_LAST_UPDATE, "0");
					}
					
					// Any IS_UPDATE value other than "0" opens the update screen and skips the
					// banner logic; NAME, DESCRIPTION and TARGET_URL must then be present or
					// getString throws.
					if( !jObj.getString(GvNewsDataManager.JKEY_IS_UPDATE).equals("0")){ 
						
						GvUtils.log("+-------------------------------" );
						GvUtils.log("| !!! Need Application Update !!!" );
						GvUtils.log("+-------------------------------" );
						
						Intent intent = new Intent(mContext, GvInterstitialActivity.class);
						intent.putExtra(GvNewsDataManager.JKEY_IS_UPDATE, jObj.getString(GvNewsDataManager.JKEY_IS_UPDATE));
						intent.putExtra(GvNewsDataManager.JKEY_NAME, jObj.getString(GvNewsDataManager.JKEY_NAME));
						intent.putExtra(GvNewsDataManager.JKEY_DESCRIPTION, jObj.getString(GvNewsDataManager.JKEY_DESCRIPTION) );
						intent.putExtra(GvNewsDataManager.JKEY_TARGET_RUL, jObj.getString(GvNewsDataManager.JKEY_TARGET_RUL));
						
		    			// Depends on CircleManager reporting a current activity; the result comes
		    			// back to that activity with request code 22229.
		    			Activity act = CircleManager.shared().getCurrentActivity();	    			
						act.startActivityForResult(intent, 22229);
			    	}						
	    			else{
	    				String _lastUpdate = loadStringData(GvNewsDataManager.GV_NEWS_LAST_UPDATE);
						newLastUpdate = jObj.getString(GvNewsDataManager.JKEY_LAST_UPDATE);
	    				// Skip case
	    				if( GvNewsDataManager.shared().skipStatus == GvNewsDataManager.SKIP_STATUS_DONE ){
	    					// A changed or missing stamp triggers a download; the current language
	    					// is saved so the next call's language check passes.
	    					if(_lastUpdate == null || !_lastUpdate.equals(newLastUpdate)){
	    						GvNewsDataManager.shared().saveStringData(GvNewsDataManager.GV_LAST_LANGUAGE, language);
			    				
			    				GvNewsNet net = new GvNewsNet();
			    				net.execute("NEWS_DATA_REQUEST");
			    			}
			    			else{
			    				// The stamps match, so the saved payload is shown again without a
			    				// network request; nothing happens if no payload was saved.
			    				String _jsonData = loadStringData(GV_NEWS_DATA);
			    				if(_jsonData != null){
			    					jObj = new JSONObject( _jsonData );
				    				GvUtils.log("+-------------------------------" );
				    				GvUtils.log("|GvNewsDataManager: onPostExecute: Saved Data Loaded" +jObj.toString(5));
				    				GvUtils.log("+-------------------------------" );
			    					GvNewsTask task = new GvNewsTask();
			    					task.execute( jObj ) ;
			    				}	    					    				
			    			}
	    				}else{
	    					// While banners are still being skipped, a nonzero BANNER_IMMEDIATE
	    					// still forces a data request; a missing key resets the field to 0.
	    					if(jObj.has(GvNewsDataManager.JKEY_BANNER_IMMEDIATE)){
	    						GvNewsDataManager.shared().bannerImmediate = jObj.getInt(GvNewsDataManager.JKEY_BANNER_IMMEDIATE);	
	    					}else{
	    						GvNewsDataManager.shared().bannerImmediate = 0;
	    					}
	    					if(GvNewsDataManager.shared().bannerImmediate != 0){
    							GvUtils.log("+-------------------------------" );
			    				GvUtils.log("|GvNewsDataManager: JKEY_BANNER_IMMEDIATE" );
			    				GvUtils.log("+-------------------------------" );
	    						GvNewsDataManager.shared().saveIntData(GvNewsDataManager.JKEY_BANNER_IMMEDIATE, bannerImmediate);
	    						GvNewsNet net = new GvNewsNet();
	    	    				net.execute("NEWS_DATA_REQUEST");
	    					}
	    				}														    									
	    			}						
				}else{
					// The payload is saved with the stamp and app version that the next control
					// reply compares against, then displayed.
					GvNewsDataManager.shared().saveStringData(GvNewsDataManager.GV_NEWS_DATA, jObj.toString());	
					GvNewsDataManager.shared().saveStringData(GvNewsDataManager.GV_NEWS_LAST_UPDATE, newLastUpdate);
					GvNewsDataManager.shared().saveStringData(GvNewsDataManager.GV_APP_VERSON_FOR_NEWS, GvProfileData.getApp_ver());
					GvUtils.log("+-------------------------------" );
					GvUtils.log("|GvNewsDataManager: onPostExecute: New Data Saved" +jObj.toString(5));
					GvUtils.log("+-------------------------------" );
    				GvNewsTask task = new GvNewsTask();
					task.execute( jObj ) ;
				}	            										
	    	}
            
        } catch (JSONException e) {
        	e.printStackTrace();
        }
		
	}
	
	/**
	 * Returns true when no first-run time is stored or when at least _hour hours have passed since
	 * it.
	 */
	public boolean isPassSkipHour(int _hour)
	{
		long saveTime = GvNewsDataManager.shared().loadLongData(GvNewsDataManager.GV_BANNER_FIRST_EXCUTE_TIME );
		long timeGap = System.currentTimeMillis() - saveTime;
		
		if(saveTime == 0){
			return true ;
		}
		
		// Hours are turned into milliseconds in long arithmetic, e.g. 2 hours gives 7,200,000.
		if ( timeGap >= ( _hour * 60 * 60* 1000L ) ){
			return true;
		}
		else{
			GvUtils.log("+-------------------------------" );
			GvUtils.log("|isPassSkipHour:" );
			GvUtils.log("| " + timeGap + " out of  " + (_hour * 60 * 60* 1000L) );
			GvUtils.log("+-------------------------------" );
			return false;	
		}	
	}
	/**
	 * Server count and hour are adopted only while the stored ones are 0, so later server values
	 * are ignored once nonzero. Example: count 3 and hour 24 on a fresh install store both, raise
	 * the skip counter from 0 to 1 and return SKIP unless 24 hours have passed; after three skips
	 * the counter reaches 3 and the call returns DONE without checking hours.
	 */
	public int checkSkipStatus( int _count, int _hour ){
		
		int rtnStatus = SKIP_STATUS_NO ;
		
		int _skipCount = GvNewsDataManager.shared().loadIntData(GvNewsDataManager.JKEY_BANNER_SKIP_COUNT);    			
		int _skipHour = GvNewsDataManager.shared().loadIntData(GvNewsDataManager.JKEY_BANNER_SKIP_HOUR); 
		int _currntSkipCount = GvNewsDataManager.shared().loadIntData(GvNewsDataManager.GV_CURRENT_BANNER_SKIP_COUNT); 
		
		if( _skipCount == 0 ){
			_skipCount = _count;
			GvNewsDataManager.shared().saveIntData(GvNewsDataManager.JKEY_BANNER_SKIP_COUNT, _skipCount);
		}
		if( _skipHour == 0 ){
			_skipHour = _hour;
			GvNewsDataManager.shared().saveIntData(GvNewsDataManager.JKEY_BANNER_SKIP_HOUR, _skipHour);
		}
		
		// Both can be 0 only if the server also sent 0 for both.
		if( _skipCount == 0 && _skipHour == 0 ){
			rtnStatus = SKIP_STATUS_DONE;
		}
		else{		
			if ( _skipCount != 0){
				if( _skipCount <= _currntSkipCount ){
					GvUtils.log("+-------------------------------" );
					GvUtils.log("|GvNewsDataManager: SKIP_STATUS_DONE:" );
					GvUtils.log("+-------------------------------" );
					rtnStatus = SKIP_STATUS_DONE;
				}
				else{					
					_currntSkipCount++;					
					GvNewsDataManager.shared().saveIntData(GvNewsDataManager.GV_CURRENT_BANNER_SKIP_COUNT, _currntSkipCount);
					rtnStatus = SKIP_STATUS_SKIP;
					GvUtils.log("+-------------------------------" );
					GvUtils.log("|GvNewsDataManager: SKIP_STATUS_SKIP:" + _currntSkipCount );
					GvUtils.log("+-------------------------------" );
				}					
			}
			
			// The hour limit is checked only when the count has not already ended skipping, and
			// its result overrides a SKIP from the count.
			if ( _skipHour != 0 && rtnStatus != SKIP_STATUS_DONE ){
				if ( isPassSkipHour(_skipHour) ) {
					rtnStatus = SKIP_STATUS_DONE;
				}
				else{
					rtnStatus = SKIP_STATUS_SKIP;
				}
			}
		}	
		return rtnStatus;
	}
	
	/**
	 * Looks only in the app's private files directory, where savePngFile writes.
	 */
	public boolean isPngExist(String name)
	{
		boolean ret = false ;
		
		File path = mContext.getFilesDir();
        if (path != null) {
            File file = new File(path, name);
            ret =  file.exists();
        }
        return ret;
	}
	
	public void removePngFile( String name )
	{
		GvUtils.log("+-------------------------------" );
		GvUtils.log("|\tremovePngFile\t " + name );
		GvUtils.log("+-------------------------------" );
		File path = mContext.getFilesDir();
        if (path != null) {
            File file = new File(path, name);
            if(  file.exists() ){  
            	file.delete();
            }
        }
	}
	
	/**
	 * Returns 0 on success and -99 when the file cannot be opened or written; an existing file of
	 * the same name is replaced.
	 */
	public int savePngFile(Bitmap imageData , String name )
	{
		int ret = 0;
        FileOutputStream fos = null;
		try {
			GvUtils.log("+-------------------------------" );
			GvUtils.log("|\tsavePngFile\t " + name );
			GvUtils.log("+-------------------------------" );
			fos = mContext.openFileOutput(name, Context.MODE_PRIVATE);
			BufferedOutputStream bos = new BufferedOutputStream(fos);
			// PNG is lossless, so the quality argument of 90 does not change the output.
			imageData.compress(Bitmap.CompressFormat.PNG, 90, bos);
			bos.flush();
			bos.close();
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			ret = -99;
		} catch (IOException e) {
			e.printStackTrace();
			ret = -99;
			try {
				if (fos != null) fos.close();
			} catch (IOException ex) {
			}
		}
		
		return ret;
	}
	
	/**
	 * Returns null when the file is missing or cannot be decoded; an undecodable file is deleted
	 * so isPngExist reports false afterwards.
	 */
	public Bitmap loadPngFile( String name )
	{
		Bitmap myBitmap = null;
		File path = mContext.getFilesDir();
        if (path != null) {
            File file = new File(path, name);

            if (file.exists()) {
	    		GvUtils.log("+-------------------------------" );
				GvUtils.log("|\tloadPngFile\t" + name );
				GvUtils.log("+-------------------------------" );
                myBitmap = BitmapFactory.decodeFile(file.getPath());
                if(myBitmap == null){
                	GvNewsDataManager.shared().removePngFile(name);
                }
            }
        }
		return myBitmap;
	}

	/**
	 * commit writes synchronously, so a load right after this call sees the new value.
	 */
	public void saveStringData(String _key, String _value){
		SharedPreferences.Editor _editor = GvDataManager.shared().getSharedPreferenceEditor(mContext, PREFS_NAME);
		_editor.putString(_key, _value);
		_editor.commit();	
	}
	
	/**
	 * Returns null for a missing key, which setNewsData treats as no saved value.
	 */
	public String loadStringData(String _key){
		return GvDataManager.shared().getSharedPreference(mContext, PREFS_NAME).getString(_key, null);
	}
	
	/**
	 * Removing a key works for any stored type, so this and removeIntData behave the same.
	 */
	public void removeStringData(String _key){
		SharedPreferences.Editor _editor = GvDataManager.shared().getSharedPreferenceEditor(mContext, PREFS_NAME);
		_editor.remove(_key); 
		_editor.commit();
	}
	
	public void saveIntData(String _key, int _data){
		SharedPreferences.Editor _editor = GvDataManager.shared().getSharedPreferenceEditor(mContext, PREFS_NAME);
		_editor.putInt(_key, _data);
		_editor.commit();	
	}
	
	/**
	 * Missing keys read as 0, which checkSkipStatus and initialize treat as not yet set.
	 */
	public int loadIntData(String _key){
		return GvDataManager.shared().getSharedPreference(mContext, PREFS_NAME).getInt(_key, 0);
	}
	
	public void saveLongData(String _key, long _data){
		SharedPreferences.Editor _editor = GvDataManager.shared().getSharedPreferenceEditor(mContext, PREFS_NAME);
		_editor.putLong(_key, _data);
		_editor.commit();	
	}
	
	/**
	 * Missing keys read as 0, which isPassSkipHour treats as no first-run time.
	 */
	public long loadLongData(String _key){
		return GvDataManager.shared().getSharedPreference(mContext, PREFS_NAME).getLong(_key, 0);
	}
	
	public void removeIntData(String _key){
		SharedPreferences.Editor _editor = GvDataManager.shared().getSharedPreferenceEditor(mContext, PREFS_NAME);
		_editor.remove(_key); 
		_editor.commit();
	}
	
	
	public SharedPreferences.Editor getSharedPreferencesEditor(){
		return GvDataManager.shared().getSharedPreferenceEditor(mContext, PREFS_NAME);
	}
		
	/**
	 * Connect string: includes IMPRESSION and TYPE=1 but not BANNER_IMMEDIATE; values are appended
	 * as they are, and null fields appear as "null".
	 */
	public String makeConnectParam(){
		
		if ( sb == null )
			sb = new StringBuffer();
		
		sb.delete(0, sb.length());
		
		sb.append("APP_ID=").append(appId);
		sb.append("&APP_VER=").append(appVersion);
		sb.append("&UUID=").append(uuid);
		sb.append("&MCC=").append(mcc);
		sb.append("&MNC=").append(mnc);
		sb.append("&PLATFORM_TYPE=").append(platform);
		sb.append("&PHONE_MODEL=").append(model);
		sb.append("&LANGUAGE=").append(language);
		sb.append("&IMPRESSION=").append(impression);
		sb.append("&P_NUMBER=").append(phoneNumber);
		sb.append("&UDID=").append(udid);
		sb.append("&TYPE=").append(1);		
		sb.append("&DEVICE_TYPE=").append(1);
		sb.append("&RESOLUTION=").append(resolution);
		sb.append("&LIB_VERSION=").append(libVersion) ;
		sb.append("&SKIP_STATUS=").append(skipStatus) ;
		
		return sb.toString();
	}
	
	/**
	 * Request string: adds BANNER_IMMEDIATE and leaves out TYPE and IMPRESSION.
	 */
	public String makeRequestParam(){
		
		if ( sb == null )
			sb = new StringBuffer();
		
		sb.delete(0, sb.length());
		
		sb.append("APP_ID=").append(appId);
		sb.append("&APP_VER=").append(appVersion);
		sb.append("&UUID=").append(uuid);
		sb.append("&MCC=").append(mcc);
		sb.append("&MNC=").append(mnc);
		sb.append("&PLATFORM_TYPE=").append(platform);
		sb.append("&PHONE_MODEL=").append(model);
		sb.append("&LANGUAGE=").append(language);
		sb.append("&RESOLUTION=").append(resolution);
		sb.append("&P_NUMBER=").append(phoneNumber);
		sb.append("&UDID=").append(udid);
		sb.append("&DEVICE_TYPE=").append(1);
		sb.append("&LIB_VERSION=").append(libVersion) ;
		sb.append("&SKIP_STATUS=").append(skipStatus) ;
		sb.append("&BANNER_IMMEDIATE=").append(bannerImmediate) ;
		
		return sb.toString();
	}
	
	/**
	 * Click-log string: uses TYPE=2 and leaves out APP_VER, IMPRESSION and SKIP_STATUS; reading
	 * through shared() gives the same singleton fields as the other builders.
	 */
	public String makeClickLogParam(){
		
		if ( sb == null )
			sb = new StringBuffer();
		
		sb.delete(0, sb.length());
		
		sb.append("APP_ID=").append(shared().appId);
		sb.append("&UUID=").append(shared().uuid);
		sb.append("&MCC=").append(shared().mcc);
		sb.append("&MNC=").append(shared().mnc);
		sb.append("&PLATFORM_TYPE=").append(shared().platform);
		sb.append("&PHONE_MODEL=").append(shared().model);
		sb.append("&LANGUAGE=").append(shared().language);
		sb.append("&RESOLUTION=").append(shared().resolution);
		sb.append("&P_NUMBER=").append(shared().phoneNumber);
		sb.append("&UDID=").append(shared().udid);
		sb.append("&TYPE=").append(2);		
		sb.append("&DEVICE_TYPE=").append(1);
		sb.append("&LIB_VERSION=").append(this.libVersion) ;
		

		return sb.toString();
	}
	
}
