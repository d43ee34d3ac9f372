// Stand-in for Google Play's billing service and purchase screen (a billing host, not rebuilt here).
// As shipped it answers unpaid: every buy request is refused with USER_CANCELED (1). Only a test's
// own call to sell(true) makes it hand out a buy intent for PurchaseScreen, which returns a purchase
// that consumePurchase then accepts once.
package com.android.vending.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class PlayBillingStandIn extends IInAppBillingService.Stub {
    private static boolean selling = false;
    private static final Set<String> ownedTokens = ConcurrentHashMap.newKeySet();
    private final Context context;

    public PlayBillingStandIn(Context context) {
        this.context = context;
    }

    public static void sell(boolean sell) {
        selling = sell;
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        // Only version 3 is accepted, whereas Google Play also supports later billing API
        // versions.
        return apiVersion == 3 ? 0 : 3;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle bundle = new Bundle();
        if (!selling) {
            bundle.putInt("RESPONSE_CODE", 1);
            return bundle;
        }
        Intent screen = new Intent(context, PurchaseScreen.class)
                .putExtra("packageName", packageName).putExtra("productId", sku).putExtra("type", type)
                .putExtra("developerPayload", developerPayload);
        bundle.putInt("RESPONSE_CODE", 0);
        bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, screen, PendingIntent.FLAG_IMMUTABLE));
        return bundle;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        // The package name and version are ignored, and tokens are shared by all instances through
        // the static set.
        return ownedTokens.remove(purchaseToken) ? 0 : 8;
    }

    /** The purchase screen: the player pays, and it returns the purchase data. */
    public static class PurchaseScreen extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Intent request = getIntent();
            String token = UUID.randomUUID().toString();
            JSONObject purchase = new JSONObject();
            try {
                purchase.put("orderId", "GPA." + token)
                        .put("packageName", request.getStringExtra("packageName"))
                        .put("productId", request.getStringExtra("productId"))
                        .put("purchaseTime", System.currentTimeMillis())
                        .put("purchaseState", 0)
                        .put("developerPayload", request.getStringExtra("developerPayload"))
                        .put("purchaseToken", token);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            ownedTokens.add(token);
            setResult(RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0)
                    .putExtra("INAPP_PURCHASE_DATA", purchase.toString()).putExtra("INAPP_DATA_SIGNATURE", ""));
            finish();
        }
    }
}
