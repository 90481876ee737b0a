package com.rentevo.circle.gcm;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.text.Html;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.widget.Toast;

import com.rentevo.circle.manager.GvDataManager;
import com.rentevo.circle.utils.GvUtils;

/**
 * Receives push broadcasts, hands them to the intent service
 * and keeps the device awake while the push is processed.
 */
public class GcmBroadcastReceiver extends BroadcastReceiver
{
	/**
	 * Starts the given service intent and holds a partial wake lock for it
	 *
	 * @param context 	The context used to start the service
	 * @param intent	The intent addressed to the service
	 *
	 * @return			The started service's ComponentName, or null if it could not be started
	 */
	public static ComponentName startWakefulService(Context context, Intent intent)
	{
        // The id counter and the wake lock map change together under this lock, so concurrent
        // starts never share an id.
        synchronized(mActiveWakeLocks) {
            int id = mNextId;
            mNextId++;
            // Zero means "no wake lock" to completeWakefulIntent, so after the counter overflows
            // it restarts at 1 and never hands out zero or a negative id.
            if(mNextId <= 0) {
                mNextId = 1;
            }

            // The id travels in the intent so the service can later pass the same intent to
            // completeWakefulIntent.
            intent.putExtra(EXTRA_WAKE_LOCK_ID, id);
            Log.w( "GcmBroadcastReceiver", "startService ");
            ComponentName comp = context.startService(intent);
            // No wake lock is taken when the service could not be started, so nothing is left held
            // with no one to release it.
            if (comp == null) {
            	Log.w("GcmBroadcastReceiver", "ComponentName is null");
                return null;
            }
            PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
            PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                    "wake:" + comp.flattenToShortString());
            // Not reference counted, so a single release() drops the lock however often it was
            // acquired.
            wl.setReferenceCounted(false);
            // The timeout caps the hold at 60 seconds even if completeWakefulIntent is never
            // called.
            wl.acquire(60*1000);
            
            mActiveWakeLocks.put(id, wl);
            return comp;
        }
    }

	/**
	 * Releases the wake lock that was acquired for the given intent
	 *
	 * @param intent	The intent passed to startWakefulService
	 *
	 * @return			False if the intent carries no wake lock id; true otherwise
	 */
    public static boolean completeWakefulIntent(Intent intent)
    {
        // An intent that never went through startWakefulService carries no id and reads as 0.
        int id = intent.getIntExtra(EXTRA_WAKE_LOCK_ID, 0);
        if (id == 0) {
            return false;
        }
        synchronized (mActiveWakeLocks) {
            PowerManager.WakeLock wl = mActiveWakeLocks.get(id);
            if (wl != null) {
                wl.release();
                mActiveWakeLocks.remove(id);
                return true;
            }

            // Still returns true when the lock is gone, for example already released or held by a
            // process that has since restarted.
            Log.w("GcmBroadcastReceiver",
                    "No active wake lock id #" + id);
            return true;
        }
    }

	/*
	 * Processes a received push intent.
	 */
	@Override
	public void onReceive(Context context, Intent intent)
	{		
		// Nothing is queued or shown unless the user has accepted pushes.
		if(!GvDataManager.shared().isUserAcceptC2dm(context))
			return;

		/* Compare the notification id with the saved one; the first id
		 * received is stored when nothing has been saved yet.
		 */
		String _strNoitifyId = intent.getStringExtra("gvNotificationId");
		byte[] _savedData = GvUtils.readDataFromFile(context, "gvNotificationId");

		if(_strNoitifyId != null){
			// A missing or one-byte file counts as nothing saved; the first id received is stored
			// and not overwritten later.
			if( _savedData == null || _savedData.length <= 1){
				Log.i("GcmBroadcastReceiver", "+-------------------------------" );
				Log.i("GcmBroadcastReceiver", "| GCMBroadcastReceiver.onReceive _newNotificationId : " +_strNoitifyId );
				Log.i("GcmBroadcastReceiver", "+-------------------------------" );				
				 
				GvUtils.saveDataToFile(context, "gvNotificationId", _strNoitifyId.getBytes());
			}
			else{				
				String _savedNotificationId = new String(_savedData);
				Log.i("GcmBroadcastReceiver", "+-------------------------------" );
				Log.i("GcmBroadcastReceiver", "| GCMBroadcastReceiver.onReceive _savedNotificationId : " + _savedNotificationId );
				Log.i("GcmBroadcastReceiver", "| GCMBroadcastReceiver.onReceive _newNotificationId : " + _strNoitifyId );
				Log.i("GcmBroadcastReceiver", "+-------------------------------" );
				// A match is only logged; processing goes on either way.
				if(_savedNotificationId.equals(_strNoitifyId)){
					Log.i("GcmBroadcastReceiver", "_savedNotificationId equals _newNotificationId." );
				}
			}
		}
			
		Log.w("GcmBroadcastReceiver", "onReceive");
		
		String _packagName = context.getPackageName();
		ComponentName comp = new ComponentName(_packagName, _packagName + ".CircleGcmIntentService");
		
		// Redirecting the intent to the app's own service keeps the original extras and action,
		// which are read again below.
		startWakefulService(context, (intent.setComponent(comp)));
		setResultCode(Activity.RESULT_OK);

		String strType = intent.getStringExtra("pushtype");

		// A missing or unparsable push type falls back to 1; only type 2 suppresses the toast.
		int pushType = 1;
		try{
			if ( strType != null ){
				pushType = Integer.parseInt(strType);
			}
		}
		catch(NumberFormatException e){
			pushType = 1;
			e.printStackTrace();
		}

		if(pushType != 2 && !GcmUtils.isDisableToast(context)){

			// Local pushes show a toast only while the app is in the background; other actions
			// show it regardless.
			if(intent.getAction().equals("com.rentevo.push.intent.LOCAL")){
				if(!GvUtils.isApplicationForeground(context)){
					showToast(context, intent);
				}
			}else{
				showToast(context, intent);
			}

		}
	}
	
	private void showToast(Context _context, Intent _intent)
	{
		String _contentTitle = _intent.getStringExtra("sender");
		String _contentText = _intent.getStringExtra("msg");

		// A toast needs both the sender and the message; either one missing shows nothing.
		if(_contentTitle == null || _contentText == null)
			return;
					
		Toast toast = Toast.makeText(_context, Html.fromHtml("<br>"+_contentTitle+"<br>"+_contentText+"<br>"), Toast.LENGTH_LONG);
		toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
		toast.show();

	}
	private static final String EXTRA_WAKE_LOCK_ID = "android.support.content.wakelockid";
	private static final SparseArray<PowerManager.WakeLock> mActiveWakeLocks = new SparseArray<PowerManager.WakeLock>();
	private static int mNextId = 1;

}
