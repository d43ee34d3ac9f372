/*
 * Loads the sale items into a shared instance on first use. Each JSON array element becomes one
 * PayItem, and its position is the charge point that PaymentManager looks up. The context of the
 * first call is the one read.
 */
package pay.sdk.core.config;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The items on sale, in charge point order, read from the settings file assets/payinfo.json.
 */
public class PayInfo {
	private static PayInfo instance = null;
	/**
	 * Index 0 is charge point 0, index 1 is charge point 1, and so on.
	 */
	private final List<PayItem> items = new ArrayList<PayItem>();

	public static class PayItem {
		public String productId;
		public String price;
		/** "inapp" or "subs" */
		public String type;
	}

	public static PayInfo getInstance(Context context) {
		if (instance == null)
			instance = new PayInfo(context);
		return instance;
	}

	private PayInfo(Context context) {
		try (InputStream in = context.getAssets().open("payinfo.json")) {
			byte[] bytes = new byte[in.available()];
			in.read(bytes);
			JSONArray array = new JSONArray(new String(bytes, "UTF-8"));
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				PayItem item = new PayItem();
				item.productId = object.getString("productId");
				item.price = object.getString("price");
				item.type = object.getString("type");
				items.add(item);
			}
		} catch (Exception e) {
			// A failure stops reading: a missing file leaves the list empty, and an element
			// lacking a key cuts the list off before it.
			e.printStackTrace();
		}
	}

	public List<PayItem> getItems() {
		return items;
	}
}
