/*
 * Logs a charge_success app event to Facebook. The charge point, price and position go in as
 * string parameters, and the logger is built on AppContext's application context.
 */
package com.zenbevio.fbunity;

import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;
import com.sdklib.core.common.base.AppContext;

/**
 * Facebook app events, sent with the same event ids and keys as RefreshFlurry's.
 */
public class RefreshFb {

    public static void chargeSuccess(int chargePoint, String price, String position) {
        Bundle params = new Bundle();
        // The point is sent as text, so 0 becomes "0".
        params.putString("charge_point", String.valueOf(chargePoint));
        params.putString("charge_price", price);
        params.putString("position", position);
        AppEventsLogger.newLogger(AppContext.getContext()).logEvent("charge_success", params);
    }
}
