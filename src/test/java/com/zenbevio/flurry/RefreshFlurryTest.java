/*
 * Tests RefreshFlurry's event methods by replacing FlurryAgent and its Builder with Robolectric
 * shadows. The shadows append every SDK call to the static calls list, so each test compares the
 * exact sequence that reached Flurry. setUp clears the list and calls flurryInit, which makes
 * "build <key>" the first entry. Tests that do not want that entry switch events on and clear the
 * list again before acting.
 */
package com.zenbevio.flurry;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryEventRecordStatus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RefreshFlurryTest.ShadowFlurryAgent.class, RefreshFlurryTest.ShadowFlurryBuilder.class})
public class RefreshFlurryTest {
    // The list is static because Robolectric calls the shadow methods statically. setUp clears it,
    // so no entries carry over between tests.
    static final List<String> calls = new ArrayList<String>();

    /** Records what reaches the Flurry SDK. */
    @Implements(FlurryAgent.class)
    public static class ShadowFlurryAgent {
        @Implementation
        protected static FlurryEventRecordStatus logEvent(String eventId) {
            calls.add(eventId);
            return FlurryEventRecordStatus.kFlurryEventRecorded;
        }

        @Implementation
        protected static FlurryEventRecordStatus logEvent(String eventId, Map<String, String> params, boolean timed) {
            // The TreeMap copy prints keys in sorted order, so the expected strings do not depend
            // on the order of the map RefreshFlurry builds. For example, "do_charge" with its
            // three keys and timed true gives "do_charge{charge_point=6, charge_price=0.99,
            // position=shop}true".
            calls.add(eventId + new TreeMap<String, String>(params) + timed);
            return FlurryEventRecordStatus.kFlurryEventRecorded;
        }

        @Implementation
        protected static void onStartSession(Context context) {
            calls.add("start session");
        }

        @Implementation
        protected static void onEndSession(Context context) {
            calls.add("end session");
        }
    }

    @Implements(FlurryAgent.Builder.class)
    public static class ShadowFlurryBuilder {
        @Implementation
        protected void build(Context context, String apiKey) {
            calls.add("build " + apiKey);
        }
    }

    private Context context;

    @Before
    public void setUp() {
        calls.clear();
        context = RuntimeEnvironment.getApplication();
        // Every test starts with flurryInit, so the builder's entry is always first in calls.
        RefreshFlurry.flurryInit(context);
    }

    @Test
    public void eventsReachFlurryOnlyWhileSwitchedOn() {
        RefreshFlurry.onStartSession(context);
        RefreshFlurry.flurrySwitch(false);
        // Sent while switched off, so this charge never reaches Flurry; the expected list holds
        // only one do_charge.
        RefreshFlurry.doCharge(6, "0.99", "shop");
        RefreshFlurry.flurrySwitch(true);
        RefreshFlurry.doCharge(6, "0.99", "shop");
        RefreshFlurry.gameStart();
        RefreshFlurry.onEndSession(context);
        assertEquals(Arrays.asList("build YOUR_FLURRY_API_KEY", "start session",
                "do_charge{charge_point=6, charge_price=0.99, position=shop}true", "game_start", "end session"), calls);
    }

    @Test
    public void eachEventMethodSendsItsIdAndKeys() {
        RefreshFlurry.flurrySwitch(true);
        // Drops the "build" entry from setUp, so the list holds only the events below.
        calls.clear();
        RefreshFlurry.chargeSuccess(1, "0.99", "shop");
        RefreshFlurry.startGameLevels(1, 2);
        RefreshFlurry.quitGameLevels(1, 2);
        RefreshFlurry.endGameLevels(1, 2);
        RefreshFlurry.consumeGoods("gem", 3, "shop");
        RefreshFlurry.buyGoods("gem", 3, "shop");
        RefreshFlurry.showAd("menu", "video", "ad1");
        RefreshFlurry.clickAd("menu", "video", "ad1");
        RefreshFlurry.errorAd("video", "ad1");
        // homePage uses the id-only logEvent, while gameRelive and roleChange send an empty map
        // and show up as "{}true".
        RefreshFlurry.homePage();
        // The ad status 1 and the 1500 ms time appear as ad_status=1 and ad_loading_time=1500.
        RefreshFlurry.adLoadingTime("video", "ad1", 1, 1500L);
        RefreshFlurry.videoSuccess("menu", "video", "ad1");
        RefreshFlurry.gameRelive();
        RefreshFlurry.roleChange();
        RefreshFlurry.startGameLevels(1, 2, "ann");
        RefreshFlurry.playLevelTime(1, 2, 30);
        // The arguments map to product_id=7, price=99, position=shop and level=4, and the fixed
        // type charge_rep is logged under charge_log.
        RefreshFlurry.chargeRep(7, 99, "shop", 4);
        // The four-argument ad methods take the ad name first and the position third, the reverse
        // of the three-argument showAd. They log a shared ad_log event whose type is show, click
        // or failed.
        RefreshFlurry.showAd("ad1", "video", "menu", 4);
        RefreshFlurry.clickAd("ad1", "video", "menu", 4);
        RefreshFlurry.failedAd("ad1", "video", "menu", 4);
        // "red", 5, 2 and 4 land in car, point, n2o and level.
        RefreshFlurry.gotoGameLevels("red", 5, 2, 4);
        RefreshFlurry.getGoods("gem", 3, "shop", 4);
        RefreshFlurry.consumeGoods("gem", 3, "shop", 4);
        RefreshFlurry.buttonClick("play", "menu");
        RefreshFlurry.reflowUser(3);
        RefreshFlurry.wakeUser();
        RefreshFlurry.userCar("red", 4);
        assertEquals(Arrays.asList(
                "charge_success{charge_point=1, charge_price=0.99, position=shop}true",
                "start_game_levels{game_level=2, game_type=1}true",
                "quit_game_levels{game_level=2, game_type=1}true",
                "end_game_levels{game_level=2, game_type=1}true",
                "consume_goods{amount=3, goods_name=gem, position=shop}true",
                "buy_goods{amount=3, goods_name=gem, position=shop}true",
                "show_ad{ad_name=ad1, ad_type=video, position=menu}true",
                "click_ad{ad_name=ad1, ad_type=video, position=menu}true",
                "error_ad{ad_name=ad1, ad_type=video}true",
                "home_page",
                "ad_loading_time{ad_loading_time=1500, ad_name=ad1, ad_status=1, ad_type=video}true",
                "video_success{ad_name=ad1, ad_type=video, position=menu}true",
                "game_relive{}true",
                "role_change{}true",
                "start_game_levels{game_level=2, game_type=1, user_name=ann}true",
                "play_level_time{challenge_time=30, game_level=2, game_type=1}true",
                "charge_log{level=4, position=shop, price=99, product_id=7, type=charge_rep}true",
                "ad_log{ad_name=ad1, ad_type=video, level=4, position=menu, type=show}true",
                "ad_log{ad_name=ad1, ad_type=video, level=4, position=menu, type=click}true",
                "ad_log{ad_name=ad1, ad_type=video, level=4, position=menu, type=failed}true",
                "level_log{car=red, level=4, n2o=2, point=5}true",
                "goods_log{amount=3, level=4, name=gem, position=shop, type=get_goods}true",
                "goods_log{amount=3, level=4, name=gem, position=shop, type=consume_goods}true",
                "button_log{name=play, position=menu}true",
                "reflow_log{day=3}true",
                "wake_log{}true",
                "user_log{car=red, user_level=4}true"), calls);
    }

    @Test
    public void gameFirstStartFiresOncePerVersionCode() {
        // Switches events on and clears the list, so only game_first_start entries are counted
        // below.
        RefreshFlurry.flurrySwitch(true);
        calls.clear();
        RefreshFlurry.gameFirstStart();
        // The second call in the same version sends nothing.
        RefreshFlurry.gameFirstStart();
        assertEquals(Arrays.asList("game_first_start"), calls);
        // Changing the installed package's versionCode to 2 lets gameFirstStart fire once more,
        // then stay quiet again.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).versionCode = 2;
        RefreshFlurry.gameFirstStart();
        RefreshFlurry.gameFirstStart();
        assertEquals(Arrays.asList("game_first_start", "game_first_start"), calls);
    }
}
