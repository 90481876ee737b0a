package com.rentevo.circle.security;

import android.util.Base64;

/**
 * Standard Base64 (RFC 4648 alphabet, padded). Encoding gives one line; decoding skips line breaks.
 */
public class Base64Nexus2 {

	public static String encode(byte[] _data) {
		// NO_WRAP keeps the output on one line with no breaks.
		return Base64.encodeToString(_data, Base64.NO_WRAP);
	}

	public static byte[] decode(String _data) {
		// DEFAULT decoding ignores line breaks. Input that is not valid Base64 throws
		// IllegalArgumentException.
		return Base64.decode(_data, Base64.DEFAULT);
	}
}
