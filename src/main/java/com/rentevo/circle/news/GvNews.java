package com.rentevo.circle.news;

import android.app.Activity;

import com.rentevo.circle.utils.GvUtils;

/**
 * Entry point of the news banners: connect to the news server, register the banner slots of the
 * config and show or hide the banner of a slot (address id).
 */
public class GvNews {

	private static boolean isConnected = false;

	/**
	 * Initialises GvNewsDataManager, hands it the impressions kept by earlier sessions and posts
	 * the connect request; the answer goes to GvNewsDataManager.setNewsData.
	 */
	public static void connect(Activity _activity, String _appKey, String _appVersion, String _platform, String _resolution) {
		GvUtils.log("|GvNews connect " + _appKey + " " + _appVersion + " " + _platform + " " + _resolution);

		GvNewsDataManager.shared().initialize(_activity, _appKey, _appVersion, _platform, _resolution);
		// Set before the answer arrives, so endSession saves impressions even when connecting
		// fails.
		isConnected = true;

		// Saved impressions are handed over before the request so the connect can carry them.
		String _impression = GvNewsDataManager.shared().loadStringData(GvNewsDataManager.GV_TOTAL_IMPRESSION);
		GvNewsDataManager.shared().setImpressionLog(_impression == null ? "" : _impression);

		new GvNewsNet().execute(GvNewsNet.NEWS_CONNECT);
	}

	public static void addNewsBannerAddressId(Activity _activity, int _addressId, int _type, int _position) {
		GvBannerManager.shared().addSlot(_activity, _addressId, _type, _position);
	}

	/** A null address id (an alias missing from CircleManager's map) is ignored. */
	public static void showNewsBanner(Integer _addressId) {
		if (_addressId == null) {
			GvUtils.log("|GvNews showNewsBanner: no address id");
			return;
		}
		// An unregistered id only logs.
		GvBannerManager.shared().show(_addressId);
	}

	public static void hideNewsBanner(Integer _addressId) {
		if (_addressId == null) {
			GvUtils.log("|GvNews hideNewsBanner: no address id");
			return;
		}
		GvBannerManager.shared().hide(_addressId);
	}

	public static void hideAllNewsBanners() {
		GvBannerManager.shared().hideAll();
	}

	public static boolean isNewsBannerVisible(Integer _addressId) {
		if (_addressId == null)
			return false;
		return GvBannerManager.shared().isVisible(_addressId);
	}

	/**
	 * Adds this session's banner impressions to the ones saved in preferences; the next connect
	 * sends them as IMPRESSION ("bannerId:count" joined by ",").
	 */
	public static void endSession() {
		// Before connect nothing is taken, so the impressions stay in GvBannerManager.
		if (!isConnected)
			return;

		String _session = GvBannerManager.shared().takeImpressions();
		// With nothing new, the saved string is left untouched.
		if (_session.length() == 0)
			return;

		String _saved = GvNewsDataManager.shared().loadStringData(GvNewsDataManager.GV_TOTAL_IMPRESSION);
		// E.g. saved "7:3" and session "7:1,9:2" give "7:4,9:2".
		String _total = GvBannerManager.mergeImpressions(_saved, _session);
		GvNewsDataManager.shared().saveStringData(GvNewsDataManager.GV_TOTAL_IMPRESSION, _total);

		GvUtils.log("|GvNews endSession impressions: " + _total);
	}
}
