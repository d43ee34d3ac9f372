/*
 * Tests the promo activity UnitySelfActivity under Robolectric on a 1920×1080 dp landscape screen.
 * setUp loads two ShareInfo images from the assets folder into BitmapCache and waits for the load
 * to finish. It then installs a listener that appends every close and click callback, in order, to
 * heard. Each test assigns the static shareInfo before building the activity, finds the image and
 * the close control by child index, and checks that the shown bitmap is the cached instance before
 * driving clicks.
 */
package com.bradaNo.uiUnity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sdklib.core.common.base.promo.module.cache.BitmapCache;
import com.sdklib.core.common.base.promo.module.listener.ActionListener;
import com.sdklib.core.common.base.promo.module.model.ShareInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp")
public class UnitySelfActivityTest {
    /**
     * Each entry is "close <type>" or "click <type> <code>". JUnit makes a new instance for each
     * test, so the list starts empty every time.
     */
    private final List<String> heard = new ArrayList<String>();
    private ShareInfo full;
    private ShareInfo panel;

    @Before
    public void setUp() throws Exception {
        // The first argument is the id that BitmapCache.getBitmap later finds the image under, as
        // the tests read getBitmap(1) and getBitmap(2). The relative path resolves against the
        // working directory, so the tests must run from the module root.
        full = new ShareInfo(1, 1, "com.promo.one", new File("src/main/assets/shareLandscape.png").toURI().toString(), "code-1");
        panel = new ShareInfo(2, 2, "com.promo.two", new File("src/main/assets/sharePortrait.png").toURI().toString(), "code-2");
        CountDownLatch loaded = new CountDownLatch(1);
        BitmapCache.getInstance().loadBitmaps(Arrays.asList(full, panel), loaded::countDown);
        // await returns false after ten seconds without a callback, so a load that never finishes
        // fails here instead of hanging.
        assertTrue(loaded.await(10, TimeUnit.SECONDS));
        // The listener is a static field, so it outlives each test; every setUp replaces it with
        // one that writes to the current test's list.
        UnitySelfActivity.resultListener = new ActionListener() {
            @Override
            public void onClose(String type) {
                heard.add("close " + type);
            }

            @Override
            public void onClick(String type, String actionCode) {
                heard.add("click " + type + " " + actionCode);
            }
        };
    }

    /**
     * Throws ClassCastException if the view holds something other than a BitmapDrawable.
     */
    private static Bitmap shown(ImageView image) {
        return ((BitmapDrawable) image.getDrawable()).getBitmap();
    }

    @Test
    public void fullScreenPromoOpensStoreAndCloses() {
        Bitmap cached = BitmapCache.getInstance().getBitmap(1);
        UnitySelfActivity.shareInfo = full;
        // setup() runs create, start and resume, so shareInfo must already be assigned here.
        UnitySelfActivity activity = Robolectric.buildActivity(UnitySelfActivity.class).setup().get();
        ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // In the full-screen layout, child 0 of root wraps the image and child 1 is the close
        // control clicked below.
        ImageView image = (ImageView) ((ViewGroup) root.getChildAt(0)).getChildAt(0);
        // assertSame requires the very cached instance, not an equal decoded copy.
        assertSame(cached, shown(image));
        assertEquals(1, full.getStatus());

        image.performClick();
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.promo.one", market.getDataString());
        assertEquals("com.android.vending", market.getPackage());

        // The click callback comes first with the promo's code, and the close follows, in the
        // order heard records them.
        root.getChildAt(1).performClick();
        assertEquals(Arrays.asList("click full code-1", "close full"), heard);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void panelPromoIsCentredAtItsShare() {
        Bitmap cached = BitmapCache.getInstance().getBitmap(2);
        UnitySelfActivity.shareInfo = panel;
        UnitySelfActivity activity = Robolectric.buildActivity(UnitySelfActivity.class).setup().get();
        ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        ViewGroup panelLayout = (ViewGroup) root.getChildAt(0);
        // 1356 × 9 / 16 = 762.75, so the panel is 16:9 after rounding.
        assertEquals(1356, panelLayout.getLayoutParams().width);
        assertEquals(763, panelLayout.getLayoutParams().height);
        ImageView image = (ImageView) ((ViewGroup) panelLayout.getChildAt(0)).getChildAt(0);
        assertSame(cached, shown(image));
        assertEquals(1, panel.getStatus());

        image.performClick();
        assertEquals("market://details?id=com.promo.two", shadowOf(activity).getNextStartedActivity().getDataString());
        // A device without the store app.
        shadowOf(activity.getApplication()).checkActivities(true);
        image.performClick();
        // The second click still reports even though the store activity can no longer be resolved.
        // Both clicks carry the type "full" although this is the panel promo.
        assertEquals(Arrays.asList("click full code-2", "click full code-2"), heard);
    }

    @Test
    public void promoWithoutCachedImageCloses() {
        // Id 3 was never loaded into the cache, so the activity finishes during setup.
        UnitySelfActivity.shareInfo = new ShareInfo(3, 1, "com.promo.three", "file:/nonexistent.png", "code-3");
        assertTrue(Robolectric.buildActivity(UnitySelfActivity.class).setup().get().isFinishing());
    }
}
