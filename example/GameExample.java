// The example: the Unity game's part, played under Robolectric. It calls the library as a game does
// and prints what comes back. Run: mvn -q test -Dtest=GameExample -Dsurefire.failIfNoSpecifiedTests=false
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.android.vending.billing.PlayBillingStandIn;
import com.bradaNo.UnityApi;
import com.bradaNo.uiUnity.UnityFbShareActivity;
import com.bradaNo.uiUnity.UnitySelfActivity;
import com.bradaNo.uiUnity.UnityStarActivity;
import com.sdklib.core.common.base.promo.module.cache.BitmapCache;
import com.sdklib.core.common.base.promo.module.listener.ActionListener;
import com.sdklib.core.common.base.promo.module.model.ShareInfo;
import com.unity3d.player.UnityPlayer;
import com.zenbevio.flurry.RefreshFlurry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import pay.unity.UnityPay;
import pay.unity.UnityPayActivity;
import stats.StatsServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp")
public class GameExample {
    @Test
    public void play() throws Exception {
        // Starts listening on localhost port 8765 before any library call, so reports sent during
        // the run are received and printed; it is stopped at the end so the port is released.
        StatsServer stats = new StatsServer(8765);
        Application app = RuntimeEnvironment.getApplication();
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // Set before any library call, so code that reads UnityPlayer.currentActivity gets this
        // activity.
        UnityPlayer.currentActivity = game;
        // Android binds Google Play's billing service; here it is the stand-in, which answers unpaid.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName("com.android.vending", "InAppBillingService"), new PlayBillingStandIn(app));

        // Called in the order a game uses: initialise, switch on, then mark the game start.
        RefreshFlurry.flurryInit(game);
        RefreshFlurry.flurrySwitch(true);
        RefreshFlurry.gameStart();

        UnityPay.onCreate(game);
        // Robolectric delivers service connections and posted work only when the main looper runs,
        // so idling here finishes the setup from onCreate before the charge starts.
        shadowOf(Looper.getMainLooper()).idle();
        UnityPay.setHandleName("PayHandler");
        UnityPay.doCharge(0, "k1");
        // doCharge starts UnityPayActivity from the game, and that started intent is handed to
        // buildActivity; only create() is run.
        Robolectric.buildActivity(UnityPayActivity.class, shadowOf(game).getNextStartedActivity()).create();

        UnityApi.handleName = "ShareHandler";
        UnityFbShareActivity share = Robolectric.buildActivity(UnityFbShareActivity.class).setup().get();
        share.shareLink();
        // Captures the screen that shareLink started for a result; its EXTRA_TEXT is printed as
        // the shared link.
        Intent shareScreen = shadowOf(share).getNextStartedActivityForResult().intent;
        System.out.println("share screen for " + shareScreen.getStringExtra(Intent.EXTRA_TEXT));
        // Sends RESULT_OK with a postId extra back to the share activity, acting as a completed
        // post.
        shadowOf(share).receiveResult(shareScreen, Activity.RESULT_OK, new Intent().putExtra("postId", "post-1"));

        ShareInfo promo = new ShareInfo(1, 1, "com.example.othergame",
                new File("src/main/assets/shareLandscape.png").toURI().toString(), "promo-1");
        CountDownLatch loaded = new CountDownLatch(1);
        BitmapCache.getInstance().loadBitmaps(Collections.singletonList(promo), loaded::countDown);
        // Waits at most 10 seconds; the run goes on even if loading has not finished, and the
        // await result is ignored.
        loaded.await(10, TimeUnit.SECONDS);
        // Both static fields are set before the activity is built, because setup() runs its create
        // lifecycle.
        UnitySelfActivity.shareInfo = promo;
        UnitySelfActivity.resultListener = new ActionListener() {
            @Override
            public void onClose(String type) {
                System.out.println("promo closed: " + type);
            }

            @Override
            public void onClick(String type, String actionCode) {
                System.out.println("promo clicked: " + type + " " + actionCode);
            }
        };
        UnitySelfActivity self = Robolectric.buildActivity(UnitySelfActivity.class).setup().get();
        // The first child of the content frame is the promo layout; its first child's first child
        // opens the store, and its second child is clicked next.
        ViewGroup promoRoot = (ViewGroup) ((ViewGroup) self.findViewById(android.R.id.content)).getChildAt(0);
        ((ViewGroup) promoRoot.getChildAt(0)).getChildAt(0).performClick();
        System.out.println("store opened: " + shadowOf(self).getNextStartedActivity().getDataString());
        promoRoot.getChildAt(1).performClick();

        UnityStarActivity stars = new UnityStarActivity(game);
        stars.setOnStarChangeListener(new UnityStarActivity.OnStarChangeListener() {
            @Override
            public void onStarChanged(float pointValue) {
                System.out.println("star rating: " + pointValue);
            }
        });
        stars.setPointStarMark(3.46f);

        // Gives background work a second to reach the stats server and the log before the log is
        // read.
        Thread.sleep(1000);
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Prints only log entries with these two tags.
            if (item.tag.equals("UnityPlayer") || item.tag.equals("AppEventsLogger")) {
                System.out.println(item.tag + ": " + item.msg);
            }
        }
        stats.stop();
    }
}
