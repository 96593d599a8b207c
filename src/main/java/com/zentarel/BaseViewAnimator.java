/*
 * Base for view animations. A subclass fills the shared AnimatorSet in prepare, and animate starts
 * it through startAnimation. startAnimation first resets the view's alpha, scale, translation and
 * rotation, then applies the duration (200 ms unless changed), an optional interpolator and start
 * delay, and an optional listener. It then binds the target and starts the set.
 */
package com.zentarel;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.view.View;
import android.view.animation.Interpolator;

public abstract class BaseViewAnimator {

    protected long duration = 200;

    /**
     * Subclasses add their animators to this set inside prepare; startAnimation then configures
     * and starts the whole set at once.
     */
    protected AnimatorSet animatorSet = new AnimatorSet();

    private AnimationListener listener;
    private Interpolator interpolator;
    private long startDelay;

    public abstract void prepare(View target);

    /**
     * The view is reset before prepare is called, so prepare sees the view at full opacity, unit
     * scale and zero offsets rather than at the values a previous run left on it.
     */
    protected void startAnimation(final View target) {

        resetView(target);
        prepare(target);
        animatorSet.setDuration(duration);
        if (interpolator != null) {
            animatorSet.setInterpolator(interpolator);
        }
        if (startDelay > 0) {
            animatorSet.setStartDelay(startDelay);
        }
        if (listener != null) {
            // Adapts the platform listener to AnimationListener, which has no repeat callback, so
            // repeat events are dropped here.
            animatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    listener.onAnimationStart(animation);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    listener.onAnimationEnd(animation);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    listener.onAnimationCancel(animation);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
        }
        animatorSet.setTarget(target);
        animatorSet.start();
    }

    /**
     * Restores full opacity, unit scale on both axes, zero translation and zero rotation around
     * all three axes.
     */
    public static void resetView(View target) {
        target.setAlpha(1);
        target.setScaleX(1);
        target.setScaleY(1);
        target.setTranslationX(0);
        target.setTranslationY(0);
        target.setRotation(0);
        target.setRotationY(0);
        target.setRotationX(0);
    }

    /**
     * Returns this so calls can be chained before animate.
     */
    public BaseViewAnimator setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
        return this;
    }

    public void animate(View target) {
        startAnimation(target);
    }

    public interface AnimationListener {

        void onAnimationStart(Animator animation);

        void onAnimationEnd(Animator animation);

        void onAnimationCancel(Animator animation);
    }
}
