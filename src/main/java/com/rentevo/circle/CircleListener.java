package com.rentevo.circle;

/**
 * Callbacks from CircleManager to the game activity.
 */
public interface CircleListener {

	public void onCircleGameStart();

	public void onCircleGameResume();

	public void onCircleLogoEnd();

	/**
	 * _param is the clicked banner's address id as a string (message 70).
	 */
	public void onCircleNewsClickEvent(String _param);
}
