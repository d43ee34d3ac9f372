/*
 * Activity that runs one in-app billing purchase for the item described by its launch intent,
 * using a helper and callback stored statically beforehand by setHelperAndCallback. onCreate
 * starts a subscription or one-time purchase flow. The result comes back through onActivityResult,
 * which passes it to the helper, which then calls purchaseListener. On success the purchase is
 * consumed, and consumeListener reports status 1, calls RefreshFb.chargeSuccess, sends callback
 * code 1 and finishes. On every failure path the callback gets code 2, if a callback exists, and
 * the activity finishes.
 */
package pay.unity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.zenbevio.fbunity.RefreshFb;

import pay.sdk.core.PaymentCallback;
import pay.sdk.core.report.PaymentReporter;
import pay.unity.util.IabHelper;
import pay.unity.util.IabResult;
import pay.unity.util.Purchase;

public class UnityPayActivity extends Activity {
	// The helper object
	private static IabHelper iabHelper;

	private static PaymentCallback paymentCallback;

	private int purchasePoint = 0;

	private String productId = "";

	private String payString = "";
	
	private String price = "";
	
	private String itemType = "";

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
				
		Log.i("PaymentGpPay", "onCreate");
		Intent intent = getIntent();
		if (null != intent) {
            // Missing extras leave point at -1 and the strings null.
            purchasePoint = intent.getIntExtra("point", -1);
            productId = intent.getStringExtra("productId");
            payString = intent.getStringExtra("payStr");
            price = intent.getStringExtra("price");
            itemType = intent.getStringExtra("ItemType");
            Log.i("PaymentGpPay", "payment ---->" + purchasePoint + "<>" + productId + "<>"
                    + payString + "<>" + price + "<>" + itemType);
        }
		// A null ItemType or a null helper throws here, and that lands in the catch, which reports
		// code 2 and finishes.
		try{
			// Only the exact value "subs" selects the subscription flow; anything else is bought
			// as a normal item.
			if (itemType.equals("subs")) {
				iabHelper.launchSubscriptionPurchaseFlow(this, productId,
						0x2711, purchaseListener, "");
			} else {
				iabHelper.launchPurchaseFlow(this, productId, 0x2711,
						purchaseListener, "");
			}
		}catch(Exception e){
			e.printStackTrace();
			if (null != paymentCallback) {
				paymentCallback
						.onPaymentResult(2,
								new String[] {
										String.valueOf(purchasePoint),
										payString });
			}
		    finish();
		}
	}
    

	private void consumePurchase(final Purchase purchase) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				try {
					// A helper operation already running makes this throw, which reports code 2
					// and closes the activity.
					iabHelper.consumeAsync(purchase, consumeListener);
				} catch (IabHelper.IabAsyncInProgressException e) {
					e.printStackTrace();
					if (null != paymentCallback) {
						paymentCallback.onPaymentResult(2, new String[] { String.valueOf(purchasePoint), payString });
					}
				    finish();
				}
				Log.d("PaymentGpPay", "Purchase:" + purchase.toString());
			}
		});

	}

	IabHelper.OnIabPurchaseFinishedListener purchaseListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {

			Log.i("PaymentGpPay", "result=" + result.getResponse() + "|"
					+ result.getMessage());

			// If the helper was cleared meanwhile, the activity closes without any callback.
			if (iabHelper == null) {
				finish();
				return;
			}

			if (result.isFailure()) {
				Log.i("PaymentGpPay", " onCreate pay fail ");
				// The last report argument is 0 here and 1 on successful consumption.
				PaymentReporter.getInstance(UnityPayActivity.this)
						.report(2,
								purchasePoint, price, 0);
				if(null != paymentCallback){
					// Null or empty payString is sent as "" in this branch.
					if(null != payString && !"".equals(payString)){
						paymentCallback
								.onPaymentResult(2,
										new String[] {
												String.valueOf(purchasePoint),
												payString });
					}else{
						paymentCallback.onPaymentResult(2, new String[] { String.valueOf(purchasePoint), "" });	
					}
				}
				
				
				finish();
				return;

			} else if (result.isSuccess()) {
				try {
					// Success is reported only after consumption completes in consumeListener, so
					// the activity stays open until then.
					consumePurchase(purchase);
				} catch (Exception e) {
					e.printStackTrace();
					finish();
				}
			}
		}
	};

	private IabHelper.OnConsumeFinishedListener consumeListener = new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			if (result.isSuccess()) {
				try {

					Log.i("PaymentGpPay", " onCreate pay success ");
					PaymentReporter.getInstance(UnityPayActivity.this)
							.report(2,
									purchasePoint, price, 1);
					RefreshFb.chargeSuccess(purchasePoint, price,"0");					

					if (null != paymentCallback) {
						if (null != payString && !"".equals(payString)) {
							paymentCallback
									.onPaymentResult(1,
											new String[] {
													String.valueOf(purchasePoint),
													payString });
						}else{
							paymentCallback.onPaymentResult(1, new String[] { String.valueOf(purchasePoint), "" });	
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
					finish();
				}
			} else if (null != paymentCallback) {
				paymentCallback.onPaymentResult(2, new String[] { String.valueOf(purchasePoint), payString });
			}
			// Every consume outcome ends here, including after the catch has already called
			// finish.
			finish();
		}
	};

	public static void setHelperAndCallback(IabHelper iabHelper, PaymentCallback callback) {
		UnityPayActivity.iabHelper = iabHelper;
		paymentCallback = callback;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i("PaymentGpPay", " onActivityResult");
		// With no helper, nothing is forwarded, not even to the default handler.
		if (null != iabHelper) {
			if (!iabHelper.handleActivityResult(requestCode, resultCode,
					data)) {
				Log.i("PaymentGpPay", " onActivityResult helper!=null");
				// Results the helper does not claim fall back to the default Activity handling.
				super.onActivityResult(requestCode, resultCode, data);

			} else {
				Log.i("GpPayActivity", "onActivityResult handled by IABUtil.");
			}
		}
	}

}
