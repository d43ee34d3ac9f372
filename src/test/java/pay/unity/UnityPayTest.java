/*
 * Drives UnityPay's charge flow end to end under Robolectric. Binding to Google Play's billing
 * service is answered in-process by PlayBillingStandIn. A local StatsServer listens on the port of
 * the configured pay-log URL to catch reports, and the messages sent to Unity are read back from
 * the log tag "UnityPlayer". Each charge starts UnityPayActivity from the game activity, and the
 * test builds that activity from the started intent. Results come back as
 * "<handle>.onPaymentResult(status|point|payStr)", where status 1 means paid and 2 means failed in
 * these assertions.
 */
package pay.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;

import com.android.vending.billing.PlayBillingStandIn;
import com.unity3d.player.UnityPlayer;
import com.zenbevio.UnityConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import pay.sdk.core.manager.PaymentManager;
import stats.StatsServer;

@RunWith(RobolectricTestRunner.class)
public class UnityPayTest {
    private Application app;
    private Activity game;
    private StatsServer statsServer;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // UnityPay starts its pay activity from this activity, which is why tests read the started
        // intents from game.
        UnityPlayer.currentActivity = game;
        // What Android does when the helper binds Google Play's billing service.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName("com.android.vending", "InAppBillingService"), new PlayBillingStandIn(app));
        UnityPay.onCreate(game);
        // UnityPay sets up payments once per process; each test gets a helper bound to its own app.
        PaymentManager.getInstance().init(game);
        // Robolectric delivers the service connection on the main looper, so idling here connects
        // the billing service before any charge.
        shadowOf(Looper.getMainLooper()).idle();
        // This name becomes the receiver in every Unity message, as in
        // "PayHandler.onPaymentResult(...)".
        UnityPay.setHandleName("PayHandler");
        // Taking the port from the configured pay-log URL is what makes the app's reports arrive
        // at this server.
        statsServer = new StatsServer(Uri.parse(UnityConfig.getInstance().getURL_PAY_LOG()).getPort());
    }

    @After
    public void tearDown() {
        // selling is static in PlayBillingStandIn, so it is reset here; otherwise the next test
        // would start with selling on.
        PlayBillingStandIn.sell(false);
        statsServer.stop();
    }

    private String unityMessage() {
        // Returns the first message under the tag, so after ShadowLog.clear() it is the first
        // result since the clear.
        return ShadowLog.getLogsForTag("UnityPlayer").get(0).msg;
    }

    /** Starts the UnityPayActivity that the charge asked for, as Android would. */
    private UnityPayActivity startedPayActivity(int point, String payStr) {
        // getNextStartedActivity consumes the intent. The earlier check in the unpaid test uses
        // peek so that this helper can still read it.
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(UnityPayActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(point, intent.getIntExtra("point", -1));
        assertEquals(payStr, intent.getStringExtra("payStr"));
        // Only create() runs, and that alone is enough for the pay activity to request the buy.
        return Robolectric.buildActivity(UnityPayActivity.class, intent).create().get();
    }

    private void waitUntilFinishing(UnityPayActivity pay) throws InterruptedException {
        // Waits at most 500 × 10 ms = 5 s, idling the main looper so posted results can run. A
        // timeout does not fail by itself; the assertions that follow do.
        for (int i = 0; i < 500 && !pay.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void setUpRelaysToUnityAndRejectsEmptyHandle() {
        assertSame(PaymentManager.getInstance().callback, UnityPay.getPaymentCb());
        try {
            // The test expects an empty name to throw NullPointerException.
            UnityPay.setHandleName("");
            throw new AssertionError("an empty handle name was taken");
        } catch (NullPointerException expected) {
        }
    }

    @Test
    public void chargeWithoutNetworkFails() {
        // With no active network, the charge fails at once with status 2 and no pay activity.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        UnityPay.doCharge(0, "k0");
        assertEquals("请检查网络后重试！", ShadowToast.getTextOfLatestToast());
        assertEquals("PayHandler.onPaymentResult(2|0|k0)", unityMessage());
    }

    @Test
    public void unpaidChargeFailsAndIsReported() throws Exception {
        // Point 0 resolves to the one-time product coins_100 priced 0.99, as the intent extras
        // show.
        UnityPay.doCharge(0, "k1");
        Intent intent = shadowOf(game).peekNextStartedActivity();
        assertEquals("coins_100", intent.getStringExtra("productId"));
        assertEquals("0.99", intent.getStringExtra("price"));
        assertEquals("inapp", intent.getStringExtra("ItemType"));
        UnityPayActivity pay = startedPayActivity(0, "k1");
        // Billing refuses the buy, so the failure is already reported when create() returns.
        assertEquals("PayHandler.onPaymentResult(2|0|k1)", unityMessage());
        // poll returns null after ten seconds without a report, which fails the assertion. Status
        // 0 marks the unpaid charge, and 1 below marks the paid one.
        assertEquals("/pay {\"pay_type\":2,\"charge_point\":0,\"charge_price\":\"0.99\",\"status\":0}",
                statsServer.received.poll(10, TimeUnit.SECONDS));
        assertTrue(pay.isFinishing());
    }

    @Test
    public void paidChargeIsConsumedReportedAndLogged() throws Exception {
        PlayBillingStandIn.sell(true);
        UnityPay.doCharge(0, "k1");
        UnityPayActivity pay = startedPayActivity(0, "k1");
        // The purchase screen runs and its result comes back to the pay activity.
        shadowOf(pay).getLastIntentSenderRequest().send();
        Intent screenIntent = shadowOf(app).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(PlayBillingStandIn.PurchaseScreen.class, screenIntent).create().get();
        // The purchase screen's result is handed to the pay activity by hand under request code
        // 0x2711 (10001).
        pay.onActivityResult(0x2711, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        waitUntilFinishing(pay);
        assertEquals("PayHandler.onPaymentResult(1|0|k1)", unityMessage());
        assertEquals("/pay {\"pay_type\":2,\"charge_point\":0,\"charge_price\":\"0.99\",\"status\":1}",
                statsServer.received.poll(10, TimeUnit.SECONDS));
        // The paid charge is also logged as charge_success under the AppEventsLogger tag.
        assertTrue(ShadowLog.getLogsForTag("AppEventsLogger").get(0).msg.startsWith("charge_success"));

        // The same purchase comes back once more: it is already consumed, so consuming fails.
        ShadowLog.clear();
        UnityPay.doCharge(0, "k4");
        UnityPayActivity again = startedPayActivity(0, "k4");
        // No new purchase screen runs; the earlier screen's result, with its already consumed
        // token, is handed to the new activity.
        again.onActivityResult(0x2711, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        waitUntilFinishing(again);
        assertEquals("PayHandler.onPaymentResult(2|0|k4)", unityMessage());
    }

    @Test
    public void chargeByProductIdOfferAndSubscription() throws Exception {
        // Charging by product id resolves "coins_500" to point 1, and the intent carries whatever
        // UnityPay.PayStr then holds.
        UnityPay.doChargeForString("coins_500");
        startedPayActivity(1, UnityPay.PayStr);
        UnityPay.offerCharge(1, "s");
        startedPayActivity(1, "s");
        UnityPay.doCharge(1, "k3", 0);
        startedPayActivity(1, "k3");
        // Each of the three charges sends one report for point 1.
        for (int i = 0; i < 3; i++) {
            assertTrue(statsServer.received.poll(10, TimeUnit.SECONDS).contains("\"charge_point\":1"));
        }

        PlayBillingStandIn.sell(true);
        UnityPay.doCharge(2, "k2");
        UnityPayActivity pay = startedPayActivity(2, "k2");
        shadowOf(pay).getLastIntentSenderRequest().send();
        // Point 2 is bought as a subscription, so the purchase request carries the type "subs".
        assertEquals("subs", shadowOf(app).getNextStartedActivity().getStringExtra("type"));
    }
}
