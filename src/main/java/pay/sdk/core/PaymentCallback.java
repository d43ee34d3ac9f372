/*
 * Single-method listener through which PaymentManager passes each charge outcome.
 */
package pay.sdk.core;

/**
 * Hears each payment result: 1 success, 2 failure, with the charge point and the pay string.
 */
public interface PaymentCallback {
	void onPaymentResult(int result, String[] data);
}
