package com.rentevo.circle.news;

import android.os.AsyncTask;

import com.rentevo.circle.CircleManager;
import com.rentevo.circle.utils.GvUtils;



/**
 * Posts one request to the news server. execute(NEWS_CONNECT) sends makeConnectParam(),
 * execute("NEWS_DATA_REQUEST") sends makeRequestParam(); both answers (null when the request
 * fails) go to GvNewsDataManager.setNewsData. execute(NEWS_CLICK_LOG, bannerId) sends
 * makeClickLogParam() with the banner id; its answer is only logged.
 */
public class GvNewsNet extends AsyncTask<String, Void, String> {

	static final String NEWS_CONNECT = "NEWS_CONNECT";
	static final String NEWS_DATA_REQUEST = "NEWS_DATA_REQUEST";
	static final String NEWS_CLICK_LOG = "NEWS_CLICK_LOG";

	private static final String NEWS_CONNECT_URL = "https://news-api.example/news/connect";
	private static final String NEWS_DATA_URL = "https://news-api.example/news/data";
	private static final String NEWS_LOG_URL = "https://news-api.example/news/log";


	private String netType;
	private String sentImpression;

	@Override
	protected String doInBackground(String... _params) {
		// Kept in a field because onPostExecute needs to know which request this was.
		netType = _params[0];

		String _url;
		String _body;
		GvNewsDataManager _dm = GvNewsDataManager.shared();
		// The param builders share one buffer, so they are built one at a time.
		synchronized (_dm) {
			if (NEWS_CONNECT.equals(netType)) {
				_url = NEWS_CONNECT_URL;
				// Read under the same lock as the params are built, for the check after the
				// answer.
				sentImpression = _dm.impression;
				_body = _dm.makeConnectParam();
			} else if (NEWS_DATA_REQUEST.equals(netType)) {
				_url = NEWS_DATA_URL;
				_body = _dm.makeRequestParam();
			} else {
				_url = NEWS_LOG_URL;
				// Any type other than connect or data request goes to the log address; with no
				// banner id, BANNER_ID is sent empty.
				_body = _dm.makeClickLogParam() + "&BANNER_ID=" + (_params.length > 1 ? _params[1] : "");
			}
		}

		GvUtils.log("|GvNewsNet " + netType + " " + _url);
		return post(_url, _body);
	}

	@Override
	protected void onPostExecute(String _result) {
		GvUtils.log("|GvNewsNet " + netType + " answer: " + _result);

		// A click log answer never reaches setNewsData.
		if (NEWS_CLICK_LOG.equals(netType))
			return;

		// Only a non-null answer clears them; a failed connect keeps the saved impressions for the
		// next connect.
		if (NEWS_CONNECT.equals(netType) && _result != null && sentImpression != null) {
			// The server has the impressions now; newer ones saved meanwhile stay.
			String _saved = GvNewsDataManager.shared().loadStringData(GvNewsDataManager.GV_TOTAL_IMPRESSION);
			if (sentImpression.equals(_saved))
				GvNewsDataManager.shared().removeStringData(GvNewsDataManager.GV_TOTAL_IMPRESSION);
		}

		// The update notice needs the current activity; after destroy there is none.
		if (CircleManager.shared().getCurrentActivity() == null) {
			GvUtils.log("|GvNewsNet no current activity, answer dropped");
			return;
		}
		GvNewsDataManager.shared().setNewsData(_result);
	}

	/** Returns the trimmed answer of a 200 reply, or null on any failure. */
	private static String post(String _url, String _body) {
		try {
			// Any exception becomes null.
			return GvUtils.post(_url, _body).trim();
		} catch (Exception e) {
			GvUtils.log("|GvNewsNet failed: " + e);
			return null;
		}
	}
}
