/*
 * Robolectric tests of UnityFbShareActivity. They cover the layout built for landscape and
 * portrait screens, what a successful share records and sends, and that a cancelled or failed
 * share only closes the screen. Each test sets a fresh host activity for UnityPlayer and starts a
 * StatsServer on the share log URL's port, stopped afterward, whose received queue holds each
 * report.
 */
package com.bradaNo.uiUnity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bradaNo.UnityApi;
import com.facebook.share.widget.ShareDialog;
import com.unity3d.player.UnityPlayer;
import com.zenbevio.UnityConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.TimeUnit;

import stats.StatsServer;

@RunWith(RobolectricTestRunner.class)
public class UnityFbShareActivityTest {
    private StatsServer statsServer;

    @Before
    public void setUp() throws Exception {
        // UnityConfig reads the manifest through this activity, so it must be set before the URL
        // is read on the next lines.
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityApi.handleName = "ShareHandler";
        // The port comes from the URL_UNITY_FB_SHARE_LOG meta-data, so the share report reaches
        // this server.
        statsServer = new StatsServer(Uri.parse(UnityConfig.getInstance().getURL_UNITY_FB_SHARE_LOG()).getPort());
    }

    @After
    public void tearDown() {
        statsServer.stop();
    }

    /**
     * The panel is the first child of the root view under the content frame.
     */
    private static ViewGroup panel(Activity activity) {
        ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        return (ViewGroup) root.getChildAt(0);
    }

    /**
     * The cast expects the view to hold a BitmapDrawable; the size is in bitmap pixels.
     */
    private static int[] imageSize(ImageView view) {
        BitmapDrawable drawable = (BitmapDrawable) view.getDrawable();
        return new int[]{drawable.getBitmap().getWidth(), drawable.getBitmap().getHeight()};
    }

    @Test
    @Config(qualifiers = "w1920dp-h1080dp")
    public void landscapeShareSucceedsReportsAndCloses() throws Exception {
        UnityFbShareActivity activity = Robolectric.buildActivity(UnityFbShareActivity.class).setup().get();
        // A sharetime above 0 is already stored once setup has run.
        assertTrue(activity.getSharedPreferences("isSharedToday", Context.MODE_PRIVATE).getLong("sharetime", 0) > 0);

        ViewGroup panel = panel(activity);
        // The panel is half the 1920 by 1080 screen in each direction.
        assertEquals(960, panel.getLayoutParams().width);
        assertEquals(540, panel.getLayoutParams().height);
        ImageView share = (ImageView) ((ViewGroup) panel.getChildAt(0)).getChildAt(0);
        ImageView close = (ImageView) panel.getChildAt(1);
        // In landscape the share image is 600 wide and the close image 60, and the close sits 27
        // from the top and 24 from the right.
        assertEquals(600, imageSize(share)[0]);
        assertEquals(60, imageSize(close)[0]);
        assertEquals(27, ((RelativeLayout.LayoutParams) close.getLayoutParams()).topMargin);
        assertEquals(24, ((RelativeLayout.LayoutParams) close.getLayoutParams()).rightMargin);

        share.performClick();
        Intent shareScreen = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The shared text is the store page for the app's own package.
        assertEquals("https://play.google.com/store/apps/details?id=" + activity.getPackageName(),
                shareScreen.getStringExtra(Intent.EXTRA_TEXT));
        share.performClick();
        assertNull("a second tap within two seconds starts nothing", shadowOf(activity).getNextStartedActivityForResult());

        // RESULT_OK with a postId counts as success; it records share_suctime, sends the Unity
        // message and the report, and closes.
        shadowOf(activity).receiveResult(shareScreen, Activity.RESULT_OK, new Intent().putExtra("postId", "post-1"));
        assertTrue(activity.getSharedPreferences("isSharedToday", Context.MODE_PRIVATE).getLong("share_suctime", 0) > 0);
        // The first UnityPlayer log is the message to ShareHandler with argument 1.
        assertEquals("ShareHandler.handleResult(1)", ShadowLog.getLogsForTag("UnityPlayer").get(0).msg);
        // The server records path and body, and the poll waits up to 10 seconds because the report
        // is posted from its own thread.
        assertEquals("/share {\"share_type\":1}", statsServer.received.poll(10, TimeUnit.SECONDS));
        assertTrue(activity.isFinishing());
    }

    @Test
    @Config(qualifiers = "w1080dp-h1920dp")
    public void portraitLayoutAndCloseButton() {
        UnityFbShareActivity activity = Robolectric.buildActivity(UnityFbShareActivity.class).setup().get();
        ViewGroup panel = panel(activity);
        // In portrait the panel is 540 wide, half the 1080 width.
        assertEquals(540, panel.getLayoutParams().width);
        ImageView share = (ImageView) ((ViewGroup) panel.getChildAt(0)).getChildAt(0);
        ImageView close = (ImageView) panel.getChildAt(1);
        // In portrait the share image is 450 wide, the close is 46 wide and its top margin is 54.
        assertEquals(450, imageSize(share)[0]);
        assertEquals(46, close.getLayoutParams().width);
        assertEquals(54, ((RelativeLayout.LayoutParams) close.getLayoutParams()).topMargin);

        // Laying out again must replace, not add: the root keeps one child, and the same share
        // view is reused.
        activity.layoutUi();
        assertEquals(1, ((ViewGroup) panel(activity).getParent()).getChildCount());
        assertSame(share, ((ViewGroup) panel(activity).getChildAt(0)).getChildAt(0));
        // Child 1 of the panel is the close button, and tapping it finishes the activity.
        panel(activity).getChildAt(1).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cancelAndErrorOnlyClose() throws Exception {
        UnityFbShareActivity cancelled = Robolectric.buildActivity(UnityFbShareActivity.class).setup().get();
        // A cancel arrives with no data at all.
        cancelled.onActivityResult(ShareDialog.REQUEST_CODE, Activity.RESULT_CANCELED, null);
        assertTrue(cancelled.isFinishing());

        UnityFbShareActivity failed = Robolectric.buildActivity(UnityFbShareActivity.class).setup().get();
        // RESULT_OK with an error extra counts as a failed share.
        failed.onActivityResult(ShareDialog.REQUEST_CODE, Activity.RESULT_OK, new Intent().putExtra("error", "no network"));
        assertTrue(failed.isFinishing());

        // Neither case sends a Unity message, and no report arrives within one second.
        assertTrue(ShadowLog.getLogsForTag("UnityPlayer").isEmpty());
        assertNull(statsServer.received.poll(1, TimeUnit.SECONDS));
    }
}
