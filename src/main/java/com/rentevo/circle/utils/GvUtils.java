package com.rentevo.circle.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.util.Log;

import com.rentevo.circle.profile.GvProfileData;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Locale;
import java.util.TimeZone;

import javax.net.ssl.HttpsURLConnection;

public class GvUtils {
	
	/* Library version information. */
	public final static String LIB_VERSION = "";
	
	/* Debug string for identify platform library. */
	public static String tail;
    
	
	/*=============================================================================
	| inner variables
	=============================================================================*/
    private static boolean isLogOn = false;
    
	public static char[][] mapData = new char[][] { 
	};
    
    
    /**
     * 플랫폼 라이브러리 동작 로그를 표시할 것인지 여부를 설정한다.
     * 
     * @param _isOn 로그 출력여부.
     */
    public static void setDebugLogEnable(boolean _isOn)
    {
    	isLogOn = _isOn;
    }
    
    /**
     * 사용자가 디버그 로그를 출력하고자 할때 사용한다.
     * 
     * @param _log 표시할 로그 문자열 .
     */
    public static void log( String _log )
    {
    	if ( isLogOn )
    		Log.i("#GvCircle#", ""+tail+">> " +_log);
    }
    
    /**
     * 사용자가 디버그 로그를 출력하고자 할때 사용한다.
     * 
     * @param _tag 표시 태그 .
     * @param _log 표시할 로그 문자열 .
     */
    public static void log( String _tag, String _log )
    {
    	if ( isLogOn )
    	Log.i(_tag, ""+tail+">> " +_log);
    }
    
    
    /*=============================================================================
	| get information
	=============================================================================*/
    
    /**
     * Resource 상의 ID를 알고자 할때 사용한다.
     * 
     * @param _context 컨텍스트
     * @param _name 리소스 이름.
     * @param _type 리소스 종류. 
     * @param _packageName 패키지 명
     * @return 리소스 ID
     */
	public static int getResourceId(Context _context,
									String _name,
									String _type,
									String _packageName)
	{
		Resources rc = _context.getResources();
		return rc.getIdentifier(_name, _type, _packageName);
	}

	
	
	/**
	 * 전화번호를 구한다.
	 *  
	 * @return 문자열 또는 "0"
	 */
	public static String getPhoneNumber(Context _context)
	{
		String phoneNumber = "0";
		
		while ( true )
		{
			// permission 설정이 안되어 있으면 '0' 을 반환 한다.
			if( _context.checkCallingOrSelfPermission( "android.permission.READ_PHONE_STATE" )
				!= PackageManager.PERMISSION_GRANTED )
			{
				break;
			}
			
			if( !isDomestic( _context ) )
				break;
			
			TelephonyManager pTM = ( TelephonyManager )	_context.getSystemService(Context.TELEPHONY_SERVICE);
			phoneNumber = pTM.getLine1Number();
			int length = 0;
			if ( phoneNumber != null )
				length = phoneNumber.length();
				
			if ( length >= 10 )
			{
				if ( !phoneNumber.substring(0, 2).equals("01") ) //  01 로 시작하지 않는다면.
				{
					StringBuffer sb = new StringBuffer();
					String numeric1 = phoneNumber.substring( length - 7, length );
					String checkSet = phoneNumber.substring(0, length - 7);
					
					int pos = -1;
					
					// find index
					if ( (pos = checkSet.indexOf("010")) > 0 )
					{
						sb.append( checkSet.substring( pos ) );
					}
					else if ( (pos = checkSet.indexOf("011")) > 0 )
					{
						sb.append( checkSet.substring( pos ) );
					}
					else if ( (pos = checkSet.indexOf("016")) > 0 )
					{
						sb.append( checkSet.substring( pos ) );
					}
					else if ( (pos = checkSet.indexOf("017")) > 0 )
					{
						sb.append( checkSet.substring( pos ) );
					}
					else if ( (pos = checkSet.indexOf("018")) > 0 )
					{
						sb.append( checkSet.substring( pos ) );
					}
					else if ( (pos = checkSet.indexOf("019")) > 0 )
					{
						sb.append( checkSet.substring( pos ) );
					}
					else if ( (pos = checkSet.indexOf("10")) > 0 )
					{
						sb.append("0").append( checkSet.substring( pos ) );
					}
					else if ( (pos = checkSet.indexOf("11")) > 0 )
					{
						sb.append("0").append( checkSet.substring( pos ) );
					}
					else if ( (pos = checkSet.indexOf("16")) > 0 )
					{
						sb.append("0").append( checkSet.substring( pos ) );
					}
					else if ( (pos = checkSet.indexOf("17")) > 0 )
					{
						sb.append("0").append( checkSet.substring( pos ) );
					}
					else if ( (pos = checkSet.indexOf("18")) > 0 )
					{
						sb.append("0").append( checkSet.substring( pos ) );
					}
					else if ( (pos = checkSet.indexOf("19")) > 0 )
					{
						sb.append("0").append( checkSet.substring( pos ) );
					}
					
					if ( pos > 0 )
					{
						sb.append( numeric1 );
						phoneNumber = sb.toString();
					}
					else
					{
						// 식별번호를 찾지 못하면 뒤 9 자리에 "01" 을 붙인다.
						phoneNumber = "01" + phoneNumber.substring(length-9, length);
					}
				}
			}
			
			// 전화번호가 5 자리 미만이면 전화번호로 유효하지 않다.
			// 국내 통신사가 아니면 '0' 처리 한다.
			if ( null == phoneNumber ||
					length < 5 
					||
				!isDomestic( _context )
				)
			{
				phoneNumber = "0";
			}
			if ( GvProfileData.isDisabled(GvProfileData.OPT_PHONE_NUMBER) )
				phoneNumber = "0";
			break;
		}
		
		return phoneNumber;
	}
	
	public static String getOldPhoneNumber(Context _context)
	{
		String phoneNumber = "0";
			
		while ( true )
		{
			// permission 설정이 안되어 있으면 '0' 을 반환 한다.
			if( _context.checkCallingOrSelfPermission( "android.permission.READ_PHONE_STATE" )
				!= PackageManager.PERMISSION_GRANTED )
			{
				break;
			}
			
			if( !isDomestic( _context ) )
				break;
			
			TelephonyManager pTM = ( TelephonyManager )	_context.getSystemService(Context.TELEPHONY_SERVICE);
			phoneNumber = pTM.getLine1Number();
			int length = 0;
			if ( phoneNumber != null )
				length = phoneNumber.length();
				

			if ( length >= 10 )
			{
				if ( !phoneNumber.substring(0, 2).equals("01") ) //  01 로 시작하지 않는다면.
				{
					phoneNumber = "01" + phoneNumber.substring(length-9, length);
				}
			}
			
			// 전화번호가 5 자리 미만이면 전화번호로 유효하지 않다.
			if ( null == phoneNumber ||
					length < 5 )
			{
				phoneNumber = "0";
			}
			if ( GvProfileData.isDisabled(GvProfileData.OPT_PHONE_NUMBER) )
				phoneNumber = "0";
			break;
		}
		
		return phoneNumber;
	}
	
    /**
     * 모바일 폰의 모델명을 구한다.
     * 너무 긴 문자열의 경우 일부를 보내준다. ( 최대 20 )
     * 
     * @return 단말 모델명.
     */
    public static String getPhoneModel()

    {

		String _model = Build.MODEL;
		
		if ( _model.length() > 20 )
			_model = _model.substring(0, 20);
		
		return _model;
		
    }
    
	/**
	 * 단말의 MAC 주소를 구한다.
	 * 
	 * @return mac address 값 또는 "0".
	 */	
	public static String getMacAddress(Context _context)
	{
		WifiManager wm = (WifiManager) _context.getSystemService(Context.WIFI_SERVICE);
		String macAdd = wm.getConnectionInfo().getMacAddress();
		if ( macAdd == null || macAdd.length() < 5 )
			macAdd = "0";
		return macAdd;
	}
	
	/**
	 * 단말의 Device ID ( IMEI ) 를 구한다.
	 * 
	 * @return 문자열 또는 "0"
	 */
	public static String getDeviceID(Context _context)
	{
		// IMEI ( String, 15 ) : Device ID, International Mobile Equipment Identity 
		{
			String _imei = "0";
			// permission 설정이 안되어 있으면 '0' 을 반환 한다.
			while ( _context.checkCallingOrSelfPermission( "android.permission.READ_PHONE_STATE" )
					== PackageManager.PERMISSION_GRANTED )
			{
				TelephonyManager pTM = ( TelephonyManager )	_context.getSystemService(Context.TELEPHONY_SERVICE);
						
				_imei = pTM.getDeviceId();
				if ( _imei == null || _imei.length() < 5 )
				{
					_imei = "0";
					break;
				}
				break;
			}
			return _imei;	
		}
	}
	
	public static String getUDID(Context _context)
	{
		return getDeviceID(_context);
	}
	
	/**
	 * ANDRID_ID 를 구한다.
	 * 
	 * @return android id 또는 "0".
	 */
	public static String getAndroidID(Context _context)
	{
		String _androidID = Settings.Secure.getString(_context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if ( _androidID == null || _androidID.length() < 5 )
			_androidID = getDeviceID(_context);
		else if ( _androidID.equals("") )
			_androidID = getDeviceID(_context);
		
		return _androidID;
	}
	
	/**
	 * 단말의 고유값 (android use android id)
	 * 
	 * @return uuid 또는 "0".
	 */
	public static String getUUID(Context _context)
	{
		return getAndroidID(_context);
	}

	/**
	 * sim 일련번호를 구한다.
	 * 
	 * @return 문자열 또는 "0"
	 */
	public static String getSimSerialNumber(Context _context)
	{
		String _serial = "0";
		// permission 설정이 안되어 있으면 '0' 을 반환 한다.
		while ( _context.checkCallingOrSelfPermission( "android.permission.READ_PHONE_STATE" )
				== PackageManager.PERMISSION_GRANTED )
		{
			TelephonyManager pTM = ( TelephonyManager )	_context.getSystemService(Context.TELEPHONY_SERVICE);
					
			_serial = pTM.getSimSerialNumber();
			if ( _serial == null || _serial.length() < 5 )
			{
				_serial = "0";
				break;
			}
			break;
		}
		return _serial;
	}
		
	
	/**
	 * 안드로이드 단말의 SDK 버전을 구한다.
	 * 
	 * @return SDK 버전 문자열
	 */
	public static String getOsVersion()
	{
		return ""+ Build.VERSION.SDK_INT;
	}
	
	/**
	 * 폰의 Language 를 구한다. ( ko_KR, en_US ...)
	 * 
	 * @return 문자열
	 */
	public static String getLanguageCode()
	{
		return Locale.getDefault().toString(); // ko_KR
	} 

	/**
	 * Host 의 IP 주소를 얻는다.
	 * 
	 * @param _hostUrl Host Url
	 * @return Host IP Address.
	 */
	public static String getInetHostAddress( String _hostUrl )
	{
		InetAddress address=null;
		String rtnAddress = null;
		
		try {
			address = InetAddress.getByName( _hostUrl );
		} catch (UnknownHostException e) {
			e.printStackTrace();
			
			rtnAddress = "0";
		}
		
		// Host 를 찾았으면 주소를 반환한다.
		if ( address != null )
			rtnAddress = address.getHostAddress();
		
		return rtnAddress;
	}	

	/**
	 * byte 배열의 각 값을 10진수로 이어 붙인 문자열을 구한다.
	 * 
	 * @return 문자열
	 */
	public static String getStringFromBytes( byte[] _data )
	{
		int dataLength = _data.length; 
		StringBuffer sb = new StringBuffer( dataLength );
		for ( int _i = 0; _i < dataLength; _i++ )
		{
			sb.append(_data[_i]);
		}
		
		return  sb.toString();
	}	


    /**
     * 지정한 시간 후에 Local Push Notification 이 발생하도록 알람을 등록한다.
     * 
	 * @param _context 현재 Context
	 * @param _id Notification ID
	 * @param _title 제목 
	 * @param _sender 보낸이
	 * @param _message 메세지
	 * @param _callbackUrl 콜백처리 웹페이지 URL
	 * @param _seconds Local Push Notification 까지의 시간.  초 단위.
     * 
     */
	public static void setLocalPushNotification(Context _context,
												int _id,
												String _title, 
												String _sender, 
												String _message, 
												String _callbackUrl,
												int _seconds)
	{
		setLocalPushNotification(_context, 
				_id,
				_title, 
				_sender, 
				_message, 
				_callbackUrl, 
				"1", 
				null, 
				null, 
				_seconds);
	}
	
    /**
     * 지정한 시간 후에 Local Push Notification 이 발생하도록 알람을 등록한다.
     * 
	 * @param _context 현재 Context
	 * @param _id Notification ID
	 * @param _title 제목 
	 * @param _sender 보낸이
	 * @param _message 메세지
	 * @param _callbackUrl 콜백처리 웹페이지 URL
	 * @param _type 푸시 타입. "2" 이면 버튼 텍스트를 함께 넘긴다.
	 * @param _leftbtn 왼쪽 버튼 텍스트
	 * @param _rightbtn 오른쪽 버튼 텍스트
	 * @param _seconds Local Push Notification 까지의 시간.  초 단위.
     * 
     */
	public static void setLocalPushNotification(Context _context,
			int _id,
			String _title, 
			String _sender, 
			String _message, 
			String _callbackUrl,
			String _type,
			String _leftbtn,
			String _rightbtn,
			int _seconds)
	{
		if ( !GvProfileData.isDisabled( GvProfileData.OPT_LOCAL_PUSH_MESSAGE) )
		{
			Intent alarmIntent = new Intent("com.rentevo.push.intent.LOCAL");
			alarmIntent.addCategory(_context.getPackageName());
			
			alarmIntent.putExtra("pushtype", 	_type);
			alarmIntent.putExtra("title", 	_title);
			alarmIntent.putExtra("sender", 	_sender);
			alarmIntent.putExtra("msg", 	_message);
			alarmIntent.putExtra("callback", 	_callbackUrl);
			alarmIntent.putExtra("gvNotificationId", 	""+_id);
			
			if ( _type.equals( "2" ) )
			{
				alarmIntent.putExtra("", 	_leftbtn);
				alarmIntent.putExtra("", 	_rightbtn);
			}
			
			PendingIntent sender = PendingIntent.getBroadcast( 	_context,
																_id, 
																alarmIntent, 
																PendingIntent.FLAG_UPDATE_CURRENT );
			
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(System.currentTimeMillis());
			calendar.add(Calendar.SECOND, _seconds );
			
			AlarmManager am = (AlarmManager) _context.getSystemService(Context.ALARM_SERVICE);
			am.set(AlarmManager.RTC_WAKEUP, 
					calendar.getTimeInMillis(),sender);
		}
	}
    
	
	/**
	 * 등록된 Local Push Notification 알람을 취소한다.
	 */
	public static void cancelLocalPushNotification(Context _context, int _id)
	{
		Intent alarmIntent = new Intent("com.rentevo.push.intent.LOCAL");
		alarmIntent.addCategory(_context.getPackageName());
		final PendingIntent sender = PendingIntent.getBroadcast( 	_context,
				_id, 
				alarmIntent, 
				PendingIntent.FLAG_UPDATE_CURRENT );
		final AlarmManager am = (AlarmManager) _context.getSystemService(Context.ALARM_SERVICE);
		am.cancel(sender);
	}
	
    /**
     * 안드로이드 단말기의 종류를 검사한다.
     * Return : 
     *  True : Tablet or Android Player.
     *  False : Phone
     *  
     * @param _context 컨텍스트.
     * @return True : Tablet or Android Player, False : Phone
     */
    public static boolean isAndroidPlayer(Context _context)
    {
    	TelephonyManager tManager = (TelephonyManager)_context.getSystemService(Context.TELEPHONY_SERVICE);
		int simState = tManager.getSimState();
		if(tManager.getPhoneType() 				== TelephonyManager.PHONE_TYPE_NONE  ||
		   simState 							== TelephonyManager.SIM_STATE_ABSENT || 
		   simState 							== TelephonyManager.SIM_STATE_UNKNOWN)
		{
			return true;
		}
		return false;
    }
    
    /**
     * 인터넷 접속 여부를 반환한다.
     * 
     * @return 접속 종류. 
     * 			TYPE: -1 이면 미접속상태, 1이면 wifi접속, 0은 3G 접속이다.
     */
    public static int isNetAvailable(Context _context) 
    {
		boolean _reachable = false;
		
        ConnectivityManager conn_manager = 	( ConnectivityManager )
      										_context.getSystemService(	Context.CONNECTIVITY_SERVICE);
        NetworkInfo network_info = conn_manager.getActiveNetworkInfo();
        
        if (network_info != null)
        {
		    if ( network_info.isConnected() )
		    	_reachable = true;
        }
        
        return _reachable ? network_info.getType() : -1;
	}
    
    /**
     * Alter Dialog 를 생성한다.
     * alter dialog 의 버튼을 클릭하거나 닫히면 응용 프로그램이 종료된다. 
     * _context 는 소유 Activity 로 설정되므로 Activity 여야 한다.
     * 
     * @param _context 현재 Context
     * @param _title Alter 제목
     * @param _message Alter 메세지
     * @return Alter Object
     */
    public static AlertDialog getNonCancelalbeAlertDialog(final Context _context, final String _title, final String _message)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(_context);
        
        builder.setCancelable(false);
        builder.setTitle(_title);
        builder.setMessage(_message);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setNeutralButton("", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
		    	GvUtils.log( "|\tsetNeutralButton.  OK" );
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		});
        
        AlertDialog alert 		= builder.create();
        alert.setOwnerActivity((Activity)_context);
        
        alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
		    	GvUtils.log( "|\tsetOnDismissListener.  OK" );
		    	android.os.Process.killProcess(android.os.Process.myPid());
			}
		});
        return alert;
    }
    
    /**
     * 사용자 단말이 동작 하는 Carrier Name 을 얻는다.
     * <p>
     * mcc + mnc.
     * 예를 들면 대한민국의 KTF 의 경우 45005 를 반환한다.
     * KOREA SKT : 45008
     * KOREA KTF : 45005
     * KOREA LGT : 45006
     * KOREA Olleh : 45002
     * </p>
     * @param _context Context
     * @return Carrier Name 또는 "0"
     */
    public static String getCarrierName(Context _context)
    {
    	TelephonyManager tm = ( TelephonyManager )	_context.getSystemService(Context.TELEPHONY_SERVICE);
    	String rtn = tm.getNetworkOperator();
    	
    	if ( rtn == null )
    		rtn = "0";
    	else
    	{
    		int length = rtn.length();
    		if ( length > 4 )
    		{
    			String mcc = rtn.substring(0, 3);
    			String mnc = rtn.substring(length-2, length);
    			
    			if ( mcc.equals("450") )	// 대한민국
    			{
    				rtn = mcc+mnc;
    			}
    		}
    		else
    			rtn = "0";
    	}
    	
    	return rtn;
    }
    
    public static String getNetworkMcc(Context _context)
    {
    	TelephonyManager tm = (TelephonyManager) _context.getSystemService(Context.TELEPHONY_SERVICE);
    	String rtn = tm.getNetworkOperator();
    	
    	if ( rtn == null )
    		rtn = "0";
    	else
    	{
    		int length = rtn.length();
    		if ( length > 4 )
    		{
    			String mcc = rtn.substring(0, 3);
    			rtn = mcc;
    		}
    		else
    			rtn = "0";
    	}
    	
    	return rtn;
    }
    
	/**
	 * 단말의 네트워크 국가코드 ( MCC - Mobile Country Code ) 가 아시아 지역인지 검사한다.
	 *  
	 * @param _context context.
	 * @return 아시아 지역 MCC 이면 true, 아니면 false.
	 */	
	public static boolean isAsiaClient(Context _context)
	{
		String operator = getNetworkMcc(_context);
		boolean _bRtn = true;
		
		if ( operator.equals("0") )
		{
			_bRtn = false;
		}
		else
		{
			// 한국, 일본, 중국, 대만
			if ( operator.equals("450") || 
					operator.equals("441") ||
					operator.equals("440") ||
					operator.equals("461") ||
					operator.equals("460") ||
					operator.equals("466") )
			{
				_bRtn = true;
			}
			else
				_bRtn = false;
		}
		
		return _bRtn;
	}
    
    /**
     * 사용자 단말이 동작 하는 Language 를 얻는다.
     * 
     * @param _context Context
     * @return Language Name 또는 "0"
     */
    public static String getLanguage(Context _context)
    {
    	String rtn = Locale.getDefault().toString();
    	
    	if ( rtn == null )
    		rtn = "0";
    	return rtn;
    }
    
    public static boolean isDomestic(Context _context)
    {
    	String name = getCarrierName(_context);
    	
    	GvUtils.log( "" );
    	GvUtils.log( "|\tisDomestic\tCarrier Name = "+name );
		GvUtils.log( "" );
    	
		// KOREA SKT : 45008
    	// KOREA KTF : 45005
    	// KOREA LGT : 45006
		if ( name.equals("45005")
			 	|| name.equals("45008")
			 	|| name.equals("45006")
				)
			return true;
		else
			return false;
    }
    
	/**
	 * 단말 설정의 국가코드 ( MCC - Mobile Country Code ) 를 구한다.
	 * 
	 * @return MCC
	 */
	public static int getMCC( Context _context )
	{
		return _context.getResources().getConfiguration().mcc;
	}
	
	public static int getMNC( Context _context )
	{
		return _context.getResources().getConfiguration().mnc;
	}
	
	/**
	 * Time Zone 을 구한다.
	 * 
	 * @param _context Context
	 * @return TimeZone 또는 "0"
	 */
	public static String getTimeZone(Context _context)
	{
		Calendar cal = Calendar.getInstance(Locale.getDefault());
		TimeZone tz = cal.getTimeZone();
		
		String rtn = tz.getDisplayName(false, TimeZone.SHORT, Locale.getDefault());
		
		if ( rtn == null )
    		rtn = "0";
		
		return rtn;
	}
	
    /*=============================================================================
	| string time calc
	=============================================================================*/
	/**
	 * 특정 시간에 대한 문자열을 구한다.
	 *  
	 * @param durationInMilliseconds 얻을 시간.
	 * @return
	 * 		문자열
	 */
	public static String getTimeString( long durationInMilliseconds )
	{
		final SimpleDateFormat sdf;
		if (durationInMilliseconds > DateUtils.HOUR_IN_MILLIS )
			sdf = new SimpleDateFormat("", Locale.getDefault() );
		else
			sdf = new SimpleDateFormat("", Locale.getDefault() );

		return sdf.format(new Date(durationInMilliseconds));
	}
	
	/**
	 * 특정 시간에 대한 시각 문자열을 구한다.
	 *  
	 * @param _timeMills 얻을 시간.
	 * @return
	 * 		문자열
	 */
	public static String getTimeStemp( long _timeMills )
	{
		final SimpleDateFormat sdf = new SimpleDateFormat( "yyyy/MM/dd-HH:mm:ss"
				, Locale.getDefault() );
		TimeZone timeZone = TimeZone.getDefault();
		GvUtils.log( "|| Dex file Zone getDisplayName () = "+timeZone.getDisplayName());
		GvUtils.log( "|| Dex file Zone getID () = "+timeZone.getID());
		
		// GMT 기준 시차 ( 시간 단위 )
		int offset = timeZone.getOffset( _timeMills );
		GvUtils.log( "|| Dex file Zone GMT " + offset / (1000.0f * 60 * 60));

		return sdf.format( new Date(_timeMills) );
	}
	

	 /**
	  * URL 정보를 이용하여 URL로 이동한다.
	  * 
	  * @param _context 현재 Context
	  * @param _query url 예를 들면 http://www.google.com
	  */
	public static void openUrl(Context _context, String _query) 
	{
		try {
			_context.startActivity(Intent.getIntent(_query).setAction(Intent.ACTION_VIEW));
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * POSTs the parameters as a UTF-8 form to the publisher's server and returns the answer of a
	 * 200 reply; any other reply or a failed connection throws.
	 */
	public static String post(String _url, Map<String, String> _params) throws IOException {
		StringBuilder body = new StringBuilder();
		for (Map.Entry<String, String> e : _params.entrySet()) {
			if (body.length() > 0)
				body.append('&');
			body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
		}
		return post(_url, body.toString());
	}

	/** POSTs a form that is already encoded; as above. */
	public static String post(String _url, String _form) throws IOException {
		HttpsURLConnection conn = (HttpsURLConnection) new URL(_url).openConnection();
		try {
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
			OutputStream out = conn.getOutputStream();
			out.write(_form.getBytes("UTF-8"));
			out.close();

			if (conn.getResponseCode() != 200)
				throw new IOException("HTTP " + conn.getResponseCode());
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1)
				data.write(buf, 0, n);
			in.close();
			return data.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}

    /*=============================================================================
	| account list
	=============================================================================*/
	 /**
	  * 단말의 구글 아이디를 구한다.
	  * 
	  * @param _context 현재 Context
	  * @return 첫번째 구글 계정 이름 또는 null
	  */
	public static String getGoogleAccount(Context _context)
	{
		String possibleEmail = null;

		AccountManager am = AccountManager.get(_context);
		Account[] accounts = am.getAccountsByType("com.google");
		
		if(accounts.length > 0){
			possibleEmail = accounts[0].name;
		}
		return possibleEmail;
	}
	
    
	public static int saveDataToFile(Context _context, String strFile, byte[] buf)
    {
    	int written = 0;
    
        File path = _context.getFilesDir();
        
        File newFile = new File(path.getAbsolutePath(), strFile); 
        FileOutputStream os = null;
        try {
        	if(!newFile.exists() && !newFile.createNewFile())
        	{
                return written; 
        	}
        	
            if(!newFile.canWrite())
            {
                return written;
            }
            
            os = _context.openFileOutput(strFile, Context.MODE_PRIVATE); 
            os.write(buf); 
            os.flush(); 
            os.getFD().sync(); 
            os.close();
        } catch (Exception e) {
        	System.out.println("saveDataToFile exception occur");
        	e.printStackTrace();
        	try {
        		if (os != null) os.close();
        	} catch (IOException ex) {
        	}
	        
        	return written;        
        }
        
        written = buf.length;
        return written; 
	} /* end of saveDataToFile */
    
    public static byte[] readDataFromFile(Context _context, String strFile)
    {
        byte[] data = null;
        
        try {
            File path = _context.getFilesDir();
            File newFile = new File(path.getAbsolutePath(), strFile); 
            
            if(newFile.exists() && newFile.canRead() )
            {            
            	FileInputStream is = new FileInputStream (newFile); 
                final int length = (int)newFile.length(); 
                byte[] buf = new byte[ length ]; 
                BufferedInputStream in = new BufferedInputStream ( is ); 
                int readSize = in.read( buf ); 
                in.close(); 

                if(length >= 1 && length == readSize)
                {
                	data = buf;
                }
            }
        } catch (Exception e) {
        	System.out.println("readDataFromFile exception occur");
	        e.printStackTrace();
        }    
	    
        return data;
    } /* end of readDataFromFile */
    
	public static void localBroadcastMessage(Context context, String message) 
	{
		Intent intent = new Intent( context.getPackageName() + ".MESSAGE_ACTION");
				
		intent.putExtra("testMessage", message);
		
		context.sendBroadcast(intent);
	}

	
	public static boolean isApplicationForeground(Context context) 
	{
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		
		if (!tasks.isEmpty()) 
		{
			ComponentName topActivity = tasks.get(0).topActivity;
			
			if (topActivity.getPackageName().equals(context.getPackageName())) 
			{
				return true;
			}
		}
		return false;
	}
	
	public static int isAssetExist(Context _context, String _fileName)
	{
		 InputStream is = null; 
		 int readLen = 0;
		 
		try
		{
			is = _context.getAssets().open(_fileName); 
			readLen = is.available();
			is.close();
		}
		catch (Exception e)
		{
			if (is != null) {
				try {
					is.close();
				} catch (Exception ex) {
				}
			}
		}
		
		return readLen;
	}
	
	
	public static byte[] readFileFromAssete(Context _context, String _fileName) 
	{
		byte[] data = null;
		InputStream is = null;
		ByteArrayOutputStream bo = null;
		
		try {
			is = _context.getAssets().open(_fileName);
			
			// 빈 버퍼로는 read 가 0 만 반환하므로 최소 1 바이트를 잡는다.
			byte[] buffer = new byte[Math.max(is.available(), 1)];
			bo = new ByteArrayOutputStream();
			
			while (true) {
				int readLen = is.read(buffer);
				if (readLen == -1) {
					break;
				}
				//buffer.length읽어서 읽은 크기를 반환.. -1일때 까지 반복
				bo.write(buffer, 0, readLen);
			}
			is.close();
			byte[] rtnBytes = bo.toByteArray();
			bo.close();

			return rtnBytes;
		} catch (IOException e) {
			System.out.println("==== readAssete IOException" + _fileName);
			try {
				if (is != null) is.close();
				if (bo != null) bo.close();
			} catch (IOException ex) {
			}
		}

		return data;
	}  	
	
	public static void showDebugDialog(Context _context, String _message)
	{
		 AlertDialog.Builder builder = new AlertDialog.Builder(_context);
		 builder.setMessage(_message)
		         .setPositiveButton("", new DialogInterface.OnClickListener() {
		             public void onClick(DialogInterface dialog, int id) 
		             {
		                              
		             }
		         });
		 AlertDialog alert = builder.create();
		 alert.show();
		 

		 log(_message);
	}
	
	
	
	public static boolean classExist(String _fullName)
	{
		boolean flag = false;
		
		try{
			Class.forName(_fullName);
			flag = true;
		} catch(ClassNotFoundException e){
			flag = false;
		}
		
		return flag;
	}	
	
}
