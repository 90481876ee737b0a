package com.rentevo.circle.news;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.rentevo.circle.utils.GvUtils;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads the image of each banner in a news payload ({"BANNERS":[{BANNER_ID, BANNER_ADDR_ID, URL,
 * TARGET_URL, ...}]}) from the app's files when saved before, else from its URL (then saved),
 * and hands the banners to GvBannerManager. A banner whose image cannot be had is left out.
 */
public class GvNewsTask extends AsyncTask<JSONObject, Void, List<GvBannerManager.Banner>> {

	/**
	 * 30 s for connecting and 30 s for each read.
	 */
	private static final int TIMEOUT = 30000;

	@Override
	protected List<GvBannerManager.Banner> doInBackground(JSONObject... _params) {
		List<GvBannerManager.Banner> banners = new ArrayList<GvBannerManager.Banner>();
		// No BANNERS gives an empty list, and setBanners then empties every slot.
		JSONArray _list = _params[0].optJSONArray(GvNewsDataManager.JKEY_BANNERS);
		if (_list == null)
			return banners;

		for (int i = 0; i < _list.length(); i++) {
			JSONObject _item = _list.optJSONObject(i);
			if (_item == null)
				continue;

			String _bannerId = _item.optString(GvNewsDataManager.JKEY_BANNER_ID, "");
			String _imageUrl = _item.optString(GvNewsDataManager.JKEY_URL, "");
			if (_imageUrl.length() == 0)
				continue;

			// One file per banner and image address, so a changed image is fetched again.
			String _fileName = "gvnews_" + _bannerId + "_" + Integer.toHexString(_imageUrl.hashCode()) + ".png";
			Bitmap _image = GvNewsDataManager.shared().loadPngFile(_fileName);
			if (_image == null) {
				_image = download(_imageUrl);
				// An unreachable address, or data that decodes to no bitmap, drops the banner.
				if (_image == null)
					continue;
				GvNewsDataManager.shared().savePngFile(_image, _fileName);
			}

			GvBannerManager.Banner _banner = new GvBannerManager.Banner();
			// Without BANNER_ADDR_ID the address id is 0.
			_banner.addressId = _item.optInt(GvNewsDataManager.JKEY_BANNER_ADDR_ID);
			_banner.bannerId = _bannerId;
			_banner.targetUrl = _item.optString(GvNewsDataManager.JKEY_TARGET_RUL, "");
			_banner.image = _image;
			banners.add(_banner);
		}
		return banners;
	}

	@Override
	protected void onPostExecute(List<GvBannerManager.Banner> _banners) {
		// Runs on the main thread, where setBanners may touch views.
		GvUtils.log("|GvNewsTask banners loaded: " + _banners.size());
		GvBannerManager.shared().setBanners(_banners);
	}

	private static Bitmap download(String _url) {
		try {
			URLConnection con = new URL(_url).openConnection();
			con.setConnectTimeout(TIMEOUT);
			con.setReadTimeout(TIMEOUT);
			InputStream in = con.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} catch (Exception e) {
			GvUtils.log("|GvNewsTask image failed: " + _url + " " + e);
			return null;
		}
	}
}
