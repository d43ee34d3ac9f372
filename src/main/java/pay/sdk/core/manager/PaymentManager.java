/*
 * Links the game's charge requests to the payment screen. init builds and binds the billing helper
 * and gives it, together with the shared callback, to UnityPayActivity. charge looks up the item
 * at the charge point and starts that activity with the item's details as extras. Results go back
 * to Unity as text messages.
 */
package pay.sdk.core.manager;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.List;

import pay.sdk.core.PaymentCallback;
import pay.sdk.core.config.PayInfo;
import pay.unity.UnityPay;
import pay.unity.UnityPayActivity;
import pay.unity.util.IabHelper;
import pay.unity.util.IabResult;

public class PaymentManager {
	/**
	 * The Unity game object that receives onPaymentResult; set through UnityPay.setHandleName.
	 */
	public static String handleName = "";

	private static PaymentManager instance = null;

	/**
	 * Relays each result to Unity as "result|point|payStr".
	 */
	public PaymentCallback callback = new PaymentCallback() {
		@Override
		public void onPaymentResult(int result, String[] data) {
			// The fields are joined with bars: result 1 with data {"0", "k1"} becomes "1|0|k1".
			UnityPlayer.UnitySendMessage(handleName, "onPaymentResult", result + "|" + TextUtils.join("|", data));
		}
	};

	public static PaymentManager getInstance() {
		if (instance == null)
			instance = new PaymentManager();
		return instance;
	}

	private PaymentManager() {}

	/**
	 * Connects the billing helper to Google Play and hands it, with the callback, to UnityPayActivity.
	 */
	public void init(Activity activity) {
		IabHelper iabHelper = new IabHelper(activity);
		iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			@Override
			public void onIabSetupFinished(IabResult result) {
				// The setup outcome is only logged; a charge started before billing is supported
				// is refused later by the helper.
				Log.i("PaymentGpPay", "setup: " + result.getResponse() + "|" + result.getMessage());
			}
		});
		UnityPayActivity.setHelperAndCallback(iabHelper, callback);
	}

	/**
	 * Starts UnityPayActivity for the item configured at the point; a point with no item fails.
	 */
	public void charge(Activity activity, PaymentCallback cb, int point, boolean isOffer) {
		List<PayInfo.PayItem> items = PayInfo.getInstance(activity).getItems();
		// A point outside the list fails at once without opening any screen: with three items,
		// point 3 or -1 reports 2.
		if (point < 0 || point >= items.size()) {
			cb.onPaymentResult(2, new String[]{String.valueOf(point), UnityPay.PayStr});
			return;
		}
		PayInfo.PayItem item = items.get(point);
		Intent intent = new Intent(activity, UnityPayActivity.class);
		intent.putExtra("point", point);
		intent.putExtra("productId", item.productId);
		// The pay string comes from UnityPay's static field at call time.
		intent.putExtra("payStr", UnityPay.PayStr);
		intent.putExtra("price", item.price);
		intent.putExtra("ItemType", item.type);
		activity.startActivity(intent);
	}
}
