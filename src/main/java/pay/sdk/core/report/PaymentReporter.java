/*
 * Builds a JSON body from the pay type, charge point, price and status, and hands it to
 * StatsReporter for the URL_PAY_LOG address from the manifest meta-data.
 */
package pay.sdk.core.report;

import android.content.Context;

import com.sdklib.core.common.base.stats.StatsReporter;
import com.zenbevio.UnityConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends each payment outcome (status 1 paid, 0 not) to the stats server.
 */
public class PaymentReporter {
	private final Context context;

	private PaymentReporter(Context context) {
		this.context = context;
	}

	public static PaymentReporter getInstance(Context context) {
		// A new reporter for every call; only the context is kept.
		return new PaymentReporter(context);
	}

	public void report(int payType, int point, String price, int status) {
		JSONObject params = new JSONObject();
		try {
			params.put("pay_type", payType);
			params.put("charge_point", point);
			params.put("charge_price", price);
			params.put("status", status);
		} catch (JSONException e) {
			// A failed put is printed, and the report still goes out with the keys added before
			// it.
			e.printStackTrace();
		}
		StatsReporter.getInstance(context).report(UnityConfig.getInstance().getURL_PAY_LOG(), params);
	}
}
