package com.rentevo.circle.manager;

import android.os.Handler;
import android.os.Message;

import com.rentevo.circle.utils.GvUtils;

/**
 * Hands library messages (what codes 6..18, 60, 70) to the handler that CircleManager or
 * GvDrmActivity set last. A message sent while no handler is set is dropped (logged).
 */
public class GvMessageManager {

	private static GvMessageManager myInstance;

	private Handler mHandler;

	public static GvMessageManager shared() {
		if (myInstance == null) {
			myInstance = new GvMessageManager();
		}
		return myInstance;
	}

	/**
	 * Passing null stops delivery; later messages are dropped until a handler is set again.
	 */
	public void setMessageHandler(Handler _handler) {
		mHandler = _handler;
	}

	/**
	 * Posts what (and obj, may be null) to the handler; callable from any thread.
	 */
	public void sendMessage(int _what, Object _obj) {
		// Read once, so a handler cleared by another thread after the check is not used as null.
		Handler handler = mHandler;
		if (handler == null) {
			GvUtils.log("|GvMessageManager no handler for " + _what);
			return;
		}
		Message msg = Message.obtain(handler, _what, _obj);
		handler.sendMessage(msg);
	}
}
