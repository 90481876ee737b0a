package com.rentevo.nexus2.cpi;

/**
 * What the gift server said at connect.
 */
public class GiftData {

	/** true when the gift server turned the offerwall on for this game */
	public static boolean isOfferwallEnabled = false;
}
