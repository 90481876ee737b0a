package com.rentevo.nexus2.cpi;

import org.json.JSONObject;

/**
 * Hears about pending offerwall gifts (on the UI thread).
 */
public interface RentevoGiftListener {

	/** @param json {"gift":[{"name":..,"value":..},..]} */
	void onGetGift(JSONObject json);

	/**
	 * The reason is an unreachable server, an unparsable answer, or the server's message.
	 */
	void onGetGiftFailed(String reason);
}
