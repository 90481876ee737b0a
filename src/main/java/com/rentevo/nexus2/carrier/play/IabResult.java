package com.rentevo.nexus2.carrier.play;

/**
 * Outcome of a billing operation: the billing response code (or an IabHelper error code) and a
 * message for the log.
 */
public class IabResult {

	private final int mResponse;
	private final String mMessage;

	public IabResult(int response, String message) {
		mResponse = response;
		mMessage = message;
	}

	public int getResponse() {
		return mResponse;
	}

	/**
	 * Only BILLING_RESPONSE_RESULT_OK counts as success. Every other billing code and every
	 * IabHelper error code is a failure.
	 */
	public boolean isSuccess() {
		return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
	}

	@Override
	public String toString() {
		return "IabResult: " + mMessage + " (response " + mResponse + ")";
	}
}
