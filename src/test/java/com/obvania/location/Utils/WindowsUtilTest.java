/*
 * Checks WindowsUtil's dp and px conversion at a set density, its window angle, and its view
 * helpers that set margins, animate a move and start a rotation.
 */
package com.obvania.location.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowView;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class WindowsUtilTest {

    @Test
    @Config(qualifiers = "xhdpi")
    public void dpAndPxRoundAtTheDensity() {
        Context context = RuntimeEnvironment.getApplication();
        // xhdpi is density 2: 10.3 dp is 20.6 px, rounded to 21, and 21 px is 10.5 dp, rounded to
        // 11.
        assertEquals(21, WindowsUtil.Dp2Px(context, 10.3f));
        assertEquals(11, WindowsUtil.Px2Dp(context, 21));
    }

    @Test
    public void windowAngleStaysWithinATurn() {
        assertEquals(150, WindowsUtil.ToWindowAngle(30));
        assertEquals(270, WindowsUtil.ToWindowAngle(270));
        assertEquals(180, WindowsUtil.ToWindowAngle(0));
        // 0 and 360 both give 180, so a full turn maps to the same window angle.
        assertEquals(180, WindowsUtil.ToWindowAngle(360));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void viewsMoveToNewMarginsAndTurnOnlyWithinATurn() {
        // Real draw traversals let the move animation run as the main looper advances.
        ShadowView.setUseRealDrawTraversals(true);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout frame = new FrameLayout(activity);
        View view = new View(activity);
        frame.addView(view, new FrameLayout.LayoutParams(20, 20));
        activity.setContentView(frame);
        // Idling runs the pending layout, so the view's params are a MarginLayoutParams before the
        // helpers read them.
        shadowOf(Looper.getMainLooper()).idle();

        WindowsUtil.SetMargins(view, 5, 6, 0, 0);
        assertEquals(6, ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).topMargin);

        WindowsUtil.SetTranslate(view, 40, 30, 100);
        // Idling 500 ms outlasts the 100 duration. After it, the margins hold the target values
        // and no animation is left on the view.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        assertEquals(40, p.leftMargin);
        assertEquals(30, p.topMargin);
        assertNull(view.getAnimation());

        WindowsUtil.SetRotate(view, 0, 360);
        // A 0 to 360 turn ends where it began, so no animation is set; 0 to 90 sets a
        // RotateAnimation.
        assertNull(view.getAnimation());
        WindowsUtil.SetRotate(view, 0, 90);
        assertTrue(view.getAnimation() instanceof RotateAnimation);
    }
}
