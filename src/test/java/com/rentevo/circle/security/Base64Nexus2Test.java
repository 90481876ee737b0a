package com.rentevo.circle.security;

import static org.junit.Assert.assertEquals;

import com.rentevo.nexus2.Natives;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Natives.doubleEncrypt / doubleDecrypt: standard Base64 twice, K W M Y swapped for % ^ @ # in between. */
@RunWith(RobolectricTestRunner.class)
public class Base64Nexus2Test {

	@Test
	public void doubleEncryptSwapsKWMYAndRoundTrips() {
		// The text is chosen so that the inner Base64 holds K, W, M and Y to swap.
		String save = "(K)Key>?Wow My~Yes! save slot 1: gold=9999 ~~~ ??? >>> K W M Y";
		// inner Base64 "KEspS2V5Pj9Xb3cgTXl+WWVz..." becomes "%EspS2V5Pj9Xb3cgTXl+^^Vz..." before the outer one
		String sealed = "JUVzcFMyVjVQajlYYjNjZ1RYbCteXlZ6SVNCeiNYWmxJSE5zYjNRZ0BUb2daMjlzWkQwNU9UazVJSDUrZmlBL1B6"
				+ "OGdQajQrSUVzZ1Z5Qk5JRms9";
		// Pins the exact encoding, so saves written with it keep decoding.
		assertEquals(sealed, Natives.doubleEncrypt(save));
		assertEquals(save, Natives.doubleDecrypt(sealed));
	}
}
