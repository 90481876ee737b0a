package com.rentevo.circle.news;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.rentevo.circle.CircleManager;
import com.rentevo.circle.manager.GvMessageManager;
import com.rentevo.circle.utils.GvUtils;
import com.rentevo.circle.view.GvViewController;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds one banner slot per address id (type and position from the config) and the banner view
 * shown there in the circle frame. A slot asked to show before its image has arrived shows as
 * soon as it arrives. Each time a banner becomes visible counts as one impression.
 */
public class GvBannerManager {

	/** slot type: the image fills the circle frame; any other type is a strip across its width */
	private static final int TYPE_FULL = 1;
	/** slot position for a strip: 0 top, 1 bottom, anything else centred */
	private static final int POSITION_TOP = 0;
	private static final int POSITION_BOTTOM = 1;

	public static final int MSG_NEWS_CLICK_EVENT = 70;

	/** One banner of a news payload, as GvNewsTask hands it over. */
	static class Banner {
		int addressId;
		String bannerId;
		String targetUrl;
		Bitmap image;
	}

	private static class Slot {
		int addressId;
		int type;
		int position;
		boolean wanted;
		Banner banner;
		ImageView view;
	}

	private static GvBannerManager myInstance;

	private Activity mActivity;
	/**
	 * Both maps keep insertion order, so the impression string lists banners in first-seen order.
	 */
	private final Map<Integer, Slot> mSlots = new LinkedHashMap<Integer, Slot>();
	private final Map<String, Integer> mImpressions = new LinkedHashMap<String, Integer>();

	public static GvBannerManager shared() {
		if (myInstance == null) {
			myInstance = new GvBannerManager();
		}
		return myInstance;
	}

	/** Removes every banner view and forgets the slots; impressions not yet saved are kept. */
	public void release() {
		for (Slot slot : mSlots.values()) {
			removeView(slot);
		}
		mSlots.clear();
		// Until addSlot hands over an activity again, showView does nothing.
		mActivity = null;
	}

	void addSlot(Activity _activity, int _addressId, int _type, int _position) {
		mActivity = _activity;
		Slot slot = mSlots.get(_addressId);
		if (slot == null) {
			slot = new Slot();
			slot.addressId = _addressId;
			mSlots.put(_addressId, slot);
		}
		// Re-registering an id keeps its banner, view and wanted flag. A view already made keeps
		// its old layout until setBanners rebuilds it.
		slot.type = _type;
		slot.position = _position;
		GvUtils.log("|GvBannerManager slot " + _addressId + " type " + _type + " position " + _position);
	}

	/**
	 * Puts the first banner given for each registered address id in its slot, replacing what the
	 * slot held; slots without a banner in the list are emptied.
	 */
	void setBanners(List<Banner> _banners) {
		Map<Integer, Banner> byAddress = new HashMap<Integer, Banner>();
		for (Banner banner : _banners) {
			// With several banners for one address id, the first in the list wins.
			if (!byAddress.containsKey(banner.addressId))
				byAddress.put(banner.addressId, banner);
		}

		for (Slot slot : mSlots.values()) {
			// Every view is rebuilt, so a wanted slot becomes visible again and counts a new
			// impression for each payload.
			removeView(slot);
			slot.banner = byAddress.get(slot.addressId);
			if (slot.banner != null && slot.wanted) {
				showView(slot);
			}
		}
	}

	void show(int _addressId) {
		Slot slot = mSlots.get(_addressId);
		if (slot == null) {
			GvUtils.log("|GvBannerManager show: unknown address id " + _addressId);
			return;
		}
		// Recorded even without a banner, so setBanners shows the slot once one arrives.
		slot.wanted = true;
		if (slot.banner != null)
			showView(slot);
	}

	void hide(int _addressId) {
		Slot slot = mSlots.get(_addressId);
		if (slot == null)
			return;
		// The view stays attached and only goes GONE; the next show makes it visible and counts
		// again.
		slot.wanted = false;
		if (slot.view != null)
			slot.view.setVisibility(View.GONE);
	}

	void hideAll() {
		for (Slot slot : mSlots.values()) {
			hide(slot.addressId);
		}
	}

	boolean isVisible(int _addressId) {
		Slot slot = mSlots.get(_addressId);
		return slot != null && slot.view != null && slot.view.getParent() != null
				&& slot.view.getVisibility() == View.VISIBLE;
	}

	/** Returns this session's impressions as "bannerId:count,..." ("" when none) and resets them. */
	String takeImpressions() {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, Integer> entry : mImpressions.entrySet()) {
			if (sb.length() > 0)
				sb.append(',');
			sb.append(entry.getKey()).append(':').append(entry.getValue());
		}
		mImpressions.clear();
		return sb.toString();
	}

	/** Adds the counts of two "bannerId:count,..." strings (either may be null or empty). */
	static String mergeImpressions(String _saved, String _session) {
		Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
		for (String log : new String[] { _saved, _session }) {
			if (log == null || log.length() == 0)
				continue;
			for (String pair : log.split(",")) {
				int colon = pair.lastIndexOf(':');
				// No colon, or an empty id, skips the pair; lastIndexOf lets an id contain ':'.
				// E.g. "a:2,b:1" and "a:3" give "a:5,b:1".
				if (colon <= 0)
					continue;
				try {
					String id = pair.substring(0, colon);
					int count = Integer.parseInt(pair.substring(colon + 1));
					Integer old = counts.get(id);
					counts.put(id, (old == null ? 0 : old) + count);
				} catch (NumberFormatException e) {
					GvUtils.log("|GvBannerManager bad impression entry " + pair);
				}
			}
		}
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, Integer> entry : counts.entrySet()) {
			if (sb.length() > 0)
				sb.append(',');
			sb.append(entry.getKey()).append(':').append(entry.getValue());
		}
		return sb.toString();
	}

	private void showView(Slot slot) {
		if (mActivity == null)
			return;
		if (slot.view == null) {
			FrameLayout frame = GvViewController.shared().getCircleViewGroup();
			// With no frame yet, no view is made, and a later show tries again.
			if (frame == null)
				return;
			slot.view = makeView(slot);
			frame.addView(slot.view, makeLayoutParams(slot));
		}
		// Only the change to visible counts, so showing a banner already on screen adds no
		// impression.
		if (slot.view.getVisibility() != View.VISIBLE) {
			slot.view.setVisibility(View.VISIBLE);
			countImpression(slot);
		}
		// Puts the banner above all other children of the circle frame.
		slot.view.bringToFront();
	}

	private ImageView makeView(final Slot slot) {
		ImageView view = new ImageView(mActivity);
		view.setImageBitmap(slot.banner.image);
		// A full banner keeps its proportions. A strip is stretched, but its height below follows
		// the image's proportions.
		view.setScaleType(slot.type == TYPE_FULL ? ImageView.ScaleType.FIT_CENTER : ImageView.ScaleType.FIT_XY);
		// Starting GONE makes showView's visibility check count the first showing.
		view.setVisibility(View.GONE);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBannerClick(slot);
			}
		});
		return view;
	}

	private FrameLayout.LayoutParams makeLayoutParams(Slot slot) {
		if (slot.type == TYPE_FULL) {
			return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
		}
		// A strip across the screen width, as high as the image's proportions give.
		Bitmap image = slot.banner.image;
		int height = ViewGroup.LayoutParams.WRAP_CONTENT;
		if (image.getWidth() > 0) {
			// E.g. screen width 1080 and a 640x100 image give 168 px. A zero width keeps
			// WRAP_CONTENT.
			height = (int) (CircleManager.shared().screenWidth * image.getHeight() / image.getWidth());
		}
		int gravity;
		if (slot.position == POSITION_TOP) {
			gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
		} else if (slot.position == POSITION_BOTTOM) {
			gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		} else {
			gravity = Gravity.CENTER;
		}
		return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height, gravity);
	}

	private void removeView(Slot slot) {
		if (slot.view != null) {
			ViewGroup parent = (ViewGroup) slot.view.getParent();
			if (parent != null)
				parent.removeView(slot.view);
			slot.view = null;
		}
	}

	private void countImpression(Slot slot) {
		// Counts go by banner id, so one banner in two slots adds to one count.
		Integer old = mImpressions.get(slot.banner.bannerId);
		mImpressions.put(slot.banner.bannerId, (old == null ? 0 : old) + 1);
	}

	/** Logs the click, tells the game (message 70 with the address id) and opens the target. */
	private void onBannerClick(Slot slot) {
		Banner banner = slot.banner;
		if (banner == null)
			return;
		GvUtils.log("|GvBannerManager click " + slot.addressId + " banner " + banner.bannerId + " -> " + banner.targetUrl);

		// The click is logged and the game is told even when the target is blank or cannot be
		// opened.
		new GvNewsNet().execute(GvNewsNet.NEWS_CLICK_LOG, banner.bannerId);

		GvMessageManager.shared().sendMessage(MSG_NEWS_CLICK_EVENT, String.valueOf(slot.addressId));

		String target = banner.targetUrl == null ? "" : banner.targetUrl.trim();
		if (target.length() > 0 && mActivity != null) {
			try {
				GvUtils.openUrl(mActivity, target);
			} catch (ActivityNotFoundException e) {
				GvUtils.log("|GvBannerManager no activity for " + target);
			}
		}
	}
}
