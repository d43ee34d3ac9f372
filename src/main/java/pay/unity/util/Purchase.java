/*
 * Keeps the raw purchase JSON and signature as they arrived and pulls out purchaseToken at
 * construction. JSON without that key throws JSONException before any object exists, and the token
 * is what consumeAsync sends back to the service.
 */
package pay.unity.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as Google Play's purchase screen returns it (INAPP_PURCHASE_DATA).
 */
public class Purchase {
	private final String itemType;
	private final String originalJson;
	private final String signature;
	private final String token;

	public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
		this.itemType = itemType;
		this.originalJson = jsonPurchaseInfo;
		this.signature = signature;
		this.token = new JSONObject(jsonPurchaseInfo).getString("purchaseToken");
	}

	public String getToken() {
		return token;
	}

	@Override
	public String toString() {
		return "PurchaseInfo(type:" + itemType + "):" + originalJson + " signature:" + signature;
	}
}
