/*
 * Runs a one-shot linear scale animation on a view, then leaves the view in a chosen visibility.
 * The view is made visible first, so the animation shows even when the view starts hidden. The end
 * callback then applies endVisibility.
 */
package com.torderix.kr.car.animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;

public class ViewScaleHelper {
    public static void startScaleAnimation(int duration,
                                    final View view, final int endVisibility, final float fromX,
                                    final float toX, final float fromY, final float toY) {
        view.setVisibility(View.VISIBLE);
        // A pivot of 0.5 relative to self on both axes scales around the view's centre. For
        // example, fromX 0 to toX 1 grows the view outward from its middle over the given
        // duration.
        ScaleAnimation animation = new ScaleAnimation(fromX, toX, fromY, toY,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        animation.setInterpolator(new LinearInterpolator());
        animation.setDuration(duration);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(endVisibility);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(animation);
    }
}
