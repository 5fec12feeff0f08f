/*
 * Android view helpers for density conversion, an angle remap, margins, and one-shot rotate and
 * move animations; the view methods swallow every exception. SetTranslate animates by the offset
 * from the view's current left and top to the target. When the animation ends, it clears the
 * animation and passes the target to SetMargins, so the layout position replaces the animated one.
 */
package com.obvania.location.Utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;

public class WindowsUtil {
	public static int Dp2Px(Context context, float dp) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest value for positive inputs: 11 dp at
		// density 1.5 is 16.5, which gives 17.
		return (int) (dp * scale + 0.5f);
	}
	
	public static int Px2Dp(Context context, float px) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (px / scale + 0.5f);
	}
	
	public static int ToWindowAngle(int a)
	{
		// Values in [0,180] map to 180-a and all others to 540-a, so 30 gives 150, 270 gives 270
		// and 0 gives 180.
		if(a >= 0 && a <= 180)
		{
			return 180 - a;
		}
		else
		{
			return 180 + (360 - a);
		}
	}
	
	public static void SetMargins(View view, int left, int top, int right, int bottom)
	{
		try
		{
			// Views whose layout params carry no margins are left unchanged; requestLayout makes
			// the new margins take effect.
			if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
		        ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
		        p.setMargins(left, top, right, bottom);
		        view.requestLayout();
		    }
		}
		catch(Exception ex)
		{
			
		}
	}
	
	public static void SetRotate(View view, int fromAngle, int toAngle) {
		try
		{
			// Only the target angle is range-checked. The turn pivots on the view's center, and
			// fillAfter holds the final angle after the one-second run.
			if(toAngle >= 0 && toAngle < 360)
			{
				//图片旋转类构造函数，参数分别是表示初始角度，最终角度
				RotateAnimation rotateAnimation = new RotateAnimation(fromAngle, toAngle, 
				      Animation.RELATIVE_TO_SELF, 0.5f, 
				      Animation.RELATIVE_TO_SELF, 0.5f); 
				
				rotateAnimation.setFillAfter(true);
				//LinearInterpolator 线性旋转
				rotateAnimation.setInterpolator(new LinearInterpolator());
				
				//持续时间
				rotateAnimation.setDuration(1000);
				view.startAnimation(rotateAnimation);
			}
		}
		catch(Exception ex)
		{
			
		}
	}
	
	public static void SetTranslate(final View view, final int x1, final int y1, long t)
	{
		try
		{
			final int x0 = view.getLeft();
			int y0 = view.getTop();
			
			if(x0 == x1 && y0 == y1)
			{
				SetMargins(view, x1, y1, 0, 0);
				return;
			}

			// Together these steps equal x1 - x0 and y1 - y0: moving from left 100 to 40 gives
			// -60.
			int xDelta  = Math.abs(x1 - x0);
			int yDelta = Math.abs(y1 - y0);
			

			if(x1 < x0)
				xDelta = -1 * xDelta;
			
			if(y1 < y0)
				yDelta = -1 * yDelta;
			
			TranslateAnimation animation = new TranslateAnimation(0, xDelta, 0,  yDelta );
			animation.setAnimationListener(new Animation.AnimationListener() {
	              @Override
	              public void onAnimationStart(Animation animation) {}

	              @Override
	              public void onAnimationRepeat(Animation animation) {}

	              @Override
	              public void onAnimationEnd(Animation animation) {
	                    // Clearing first drops the held translation, which would otherwise be
	                    // drawn on top of the new margins.
	                    view.clearAnimation();
	                    WindowsUtil.SetMargins(view, x1, y1, 0, 0);
	              }
	        });
			animation.setDuration(t);
			animation.setFillAfter(true);
			view.startAnimation(animation);
			animation.startNow();
		}
		catch(Exception ex)
		{
			
		}
	}
}
