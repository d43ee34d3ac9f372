/*
 * Tests the star-rating view UnityStarActivity, built the way a layout inflater would build it
 * inside a game activity. The test measures the view, sets marks in both decimal and integer mode,
 * touches the view, and finally draws it. One listener counts every change notification.
 */
package com.bradaNo.uiUnity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1080dp-h1920dp")
public class UnityStarActivityTest {

    @Test
    public void marksFromValuesAndTouchesAndDraws() throws Exception {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = game;
        // As a layout file inflates it.
        UnityStarActivity stars = (UnityStarActivity) LayoutInflater.from(game).createView(
                game, UnityStarActivity.class.getName(), null, Robolectric.buildAttributeSet().build());
        final List<Float> heard = new ArrayList<Float>();
        stars.setOnStarChangeListener(new UnityStarActivity.OnStarChangeListener() {
            @Override
            public void onStarChanged(float pointValue) {
                heard.add(pointValue);
            }
        });
        stars.measure(0, 0);
        // measure(0, 0) passes UNSPECIFIED in both directions, so this is the size the view picks
        // for itself on a 1080 dp-wide screen.
        assertEquals(712, stars.getMeasuredWidth());
        assertEquals(108, stars.getMeasuredHeight());

        stars.setPointStarMark(2.14f);
        // In decimal mode the mark keeps one decimal, so 2.14 becomes 2.1.
        assertEquals(2.1f, stars.getPointStarMark(), 0f);
        stars.setPointIntegerMark(true);
        stars.setPointStarMark(2.1f);
        // In integer mode a fractional mark goes up to the next whole star: 2.1 becomes 3.0.
        assertEquals(3.0f, stars.getPointStarMark(), 0f);
        stars.setPointIntegerMark(false);

        long now = SystemClock.uptimeMillis();
        stars.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 356, 50, 0));
        // x = 356 is half of the 712 px width and gives 2.5, so the full width spans five stars.
        assertEquals(2.5f, stars.getPointStarMark(), 0f);
        // The two setPointStarMark calls and the touch each notify once, which makes three.
        assertEquals(3, heard.size());

        // Only checks that drawing at the measured size does not throw.
        stars.draw(new Canvas(Bitmap.createBitmap(712, 108, Bitmap.Config.ARGB_8888)));
    }
}
