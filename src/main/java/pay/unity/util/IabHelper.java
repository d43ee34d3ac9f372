/*
 * The calls must run in order. startSetup binds the service and marks setup done only when billing
 * is supported. launchPurchaseFlow gets a buy intent and starts the purchase screen.
 * handleActivityResult turns that screen's result into an IabResult and a Purchase for the
 * listener, and consumeAsync then consumes the purchase off the main thread. One purchase or
 * consume runs at a time, tracked in asyncOperation: a launch sets it and handleActivityResult
 * clears it, while refusals and failures clear it at once.
 */
package pay.unity.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

/**
 * The app's side of Google Play's in-app billing service, version 3: binds the service, asks it
 * for a buy intent, starts the purchase screen for a result, reads that result and consumes the
 * purchase. Every outcome comes from the service or the purchase screen.
 */
public class IabHelper {
	/**
	 * Zero and 3 are service codes, and the negative codes mark this class's own failures.
	 */
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
	public static final int IABHELPER_USER_CANCELLED = -1005;
	public static final int IABHELPER_SETUP_NOT_DONE = -1008;

	public static final String ITEM_TYPE_INAPP = "inapp";
	public static final String ITEM_TYPE_SUBS = "subs";

	private final Context context;
	/**
	 * Null until the service connects, and null again after it disconnects.
	 */
	private IInAppBillingService service;
	/**
	 * True only after isBillingSupported answered 0; launchPurchaseFlow refuses to start while it
	 * is false.
	 */
	private boolean setupDone = false;
	/**
	 * The name of the operation in progress, or null when none is running.
	 */
	private String asyncOperation = null;

	/**
	 * These three are stored by a launch so that handleActivityResult can match its result and
	 * build the Purchase; a null purchaseListener means no purchase is waiting.
	 */
	private int requestCode;
	private String purchasingItemType;
	private OnIabPurchaseFinishedListener purchaseListener;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public static class IabAsyncInProgressException extends Exception {
		public IabAsyncInProgressException(String message) {
			super(message);
		}
	}

	public IabHelper(Context ctx) {
		// Only the application context is kept, and bindService runs on it, so the helper holds no
		// activity.
		context = ctx.getApplicationContext();
	}

	/**
	 * Binds Google Play's billing service and tells the listener whether in-app billing is supported.
	 */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		ServiceConnection serviceConn = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder binder) {
				service = IInAppBillingService.Stub.asInterface(binder);
				// If asInterface gives null, setup ends as code 3.
				int response = BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
				try {
					if (service != null) {
						// The 3 passed is the billing API version, asked for one-time items.
						response = service.isBillingSupported(3, context.getPackageName(), ITEM_TYPE_INAPP);
					}
				} catch (Exception e) {
					response = IABHELPER_REMOTE_EXCEPTION;
				}
				// Any code but 0 leaves setup undone: an answer of 3 reports "Billing
				// unavailable." and later launches fail with -1008.
				setupDone = response == BILLING_RESPONSE_RESULT_OK;
				listener.onIabSetupFinished(new IabResult(response, setupDone ? "Setup successful." : "Billing unavailable."));
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				// Clearing both means launches fail with -1008 until the service connects again.
				service = null;
				setupDone = false;
			}
		};
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		// When binding is refused, the listener hears 3 at once; otherwise it hears from
		// onServiceConnected, and does not hear at all if the service never connects.
		if (!context.bindService(serviceIntent, serviceConn, Context.BIND_AUTO_CREATE)) {
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
		}
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) throws IabAsyncInProgressException {
		launchPurchaseFlow(act, sku, ITEM_TYPE_INAPP, requestCode, listener, extraData);
	}

	public void launchSubscriptionPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) throws IabAsyncInProgressException {
		launchPurchaseFlow(act, sku, ITEM_TYPE_SUBS, requestCode, listener, extraData);
	}

	/**
	 * Asks the service for a buy intent and starts the purchase screen with it; its result comes
	 * back through handleActivityResult. A refusal goes straight to the listener.
	 */
	private void launchPurchaseFlow(Activity act, String sku, String itemType, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) throws IabAsyncInProgressException {
		// A refusal before setup leaves asyncOperation unchanged.
		if (!setupDone) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_SETUP_NOT_DONE, "IAB helper is not set up."), null);
			return;
		}
		// This throws if another operation is running, before any state changes.
		flagStartAsync("launchPurchaseFlow");
		try {
			Bundle buyIntentBundle = service.getBuyIntent(3, context.getPackageName(), sku, itemType, extraData);
			int response = buyIntentBundle.getInt("RESPONSE_CODE");
			if (response != BILLING_RESPONSE_RESULT_OK) {
				// The flag is cleared before the listener runs, so the listener may start a new
				// operation.
				flagEndAsync();
				listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
				return;
			}
			PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
			// These are stored only once a buy intent exists, just before the screen starts.
			this.requestCode = requestCode;
			purchaseListener = listener;
			purchasingItemType = itemType;
			// The flag stays set from here until handleActivityResult accepts the result.
			act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		} catch (Exception e) {
			// Any exception while asking for the intent or starting the screen clears the flag and
			// reports -1004.
			flagEndAsync();
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
		}
	}

	/**
	 * Reads the purchase screen's result; returns false when it is not for the purchase in progress.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// A result for another request code, or one arriving when no purchase waits, is left to
		// the caller, and no state changes.
		if (requestCode != this.requestCode || purchaseListener == null) {
			return false;
		}
		OnIabPurchaseFinishedListener listener = purchaseListener;
		// The listener is cleared before it is called, so the same result delivered again returns
		// false.
		purchaseListener = null;
		flagEndAsync();
		// A cancel reports -1005 whatever the data holds.
		if (resultCode == Activity.RESULT_CANCELED) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
			return true;
		}
		// Missing data or a missing RESPONSE_CODE extra counts as -1002.
		int response = data == null ? IABHELPER_BAD_RESPONSE : data.getIntExtra("RESPONSE_CODE", IABHELPER_BAD_RESPONSE);
		// Any code but 0 is passed on as it came: RESULT_OK with code 1 reports 1.
		if (resultCode != Activity.RESULT_OK || response != BILLING_RESPONSE_RESULT_OK) {
			listener.onIabPurchaseFinished(new IabResult(response, "Problem purchasing item."), null);
			return true;
		}
		try {
			// Missing purchase data or JSON without purchaseToken throws, and both are reported as
			// -1002.
			Purchase purchase = new Purchase(purchasingItemType, data.getStringExtra("INAPP_PURCHASE_DATA"), data.getStringExtra("INAPP_DATA_SIGNATURE"));
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
		} catch (JSONException | NullPointerException e) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
		}
		return true;
	}

	/**
	 * Consumes the purchase on a background thread; the listener hears the outcome on the main thread.
	 */
	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) throws IabAsyncInProgressException {
		// The flag is set before the thread starts, so a second call fails at once.
		flagStartAsync("consume");
		// The handler is bound to the main looper, so the listener runs there whichever thread
		// called.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				int response;
				try {
					response = service.consumePurchase(3, context.getPackageName(), purchase.getToken());
				} catch (Exception e) {
					response = IABHELPER_REMOTE_EXCEPTION;
				}
				final IabResult result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK ? "Successful consume." : "Error consuming.");
				// The flag is cleared on the worker before the post, so the listener may start
				// another operation.
				flagEndAsync();
				handler.post(new Runnable() {
					@Override
					public void run() {
						listener.onConsumeFinished(purchase, result);
					}
				});
			}
		}.start();
	}

	/**
	 * Both flag methods are synchronized, because the consume thread clears the flag while other
	 * threads may be setting it.
	 */
	private synchronized void flagStartAsync(String operation) throws IabAsyncInProgressException {
		if (asyncOperation != null) {
			throw new IabAsyncInProgressException("Can't start async operation (" + operation + ") because another async operation (" + asyncOperation + ") is in progress.");
		}
		asyncOperation = operation;
	}

	private synchronized void flagEndAsync() {
		asyncOperation = null;
	}
}
