package com.zentarel;

import android.view.View;
import android.view.animation.Interpolator;

import com.zentarel.ajn;
import com.zentarel.ajp;
import com.zentarel.ajz;

/**
 * Base for view animations: a subclass fills animatorSet in prepare, and this class applies the
 * shared settings and starts it.
 */
public abstract class BaseViewAnimator {

    /**
     * Default of 200, passed to the set on every start.
     */
    protected long duration = 200;

    protected ajp animatorSet = new ajp();

    private AnimationListener listener;
    private Interpolator interpolator;
    private long startDelay;

    public abstract void prepare(View target);

    protected void startAnimation(final View target) {

        // The view is reset before prepare, so each run starts from the same state whatever an
        // earlier run left behind.
        resetView(target);
        prepare(target);
        animatorSet.c(duration);
        if (interpolator != null) {
            animatorSet.a(interpolator);
        }
        // Applied only when positive; zero or a negative value leaves the delay unchanged.
        if (startDelay > 0) {
            animatorSet.b(startDelay);
        }
        if (listener != null) {
            // Forwards the three callbacks to the listener in the same order of meaning: start,
            // end, cancel.
            animatorSet.a(new ajn.a() {
                @Override
                public void a(ajn animation) {
                    listener.onAnimationStart(animation);
                }

                @Override
                public void b(ajn animation) {
                    listener.onAnimationEnd(animation);
                }

                @Override
                public void c(ajn animation) {
                    listener.onAnimationCancel(animation);
                }
            });
        }
        // The target is attached and the set started only after every setting, so all of them
        // apply to this run.
        animatorSet.a(target);
        animatorSet.a();
    }

    public static void resetView(View target) {
        ajz.a(target, 1);
        ajz.e(target, 1);
        ajz.f(target, 1);
        ajz.g(target, 0);
        ajz.h(target, 0);
        ajz.b(target, 0);
        ajz.d(target, 0);
        ajz.c(target, 0);
    }

    public BaseViewAnimator setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
        return this;
    }

    public void animate(View target) {
        startAnimation(target);
    }

    public interface AnimationListener {

        void onAnimationStart(ajn animation);

        void onAnimationEnd(ajn animation);

        void onAnimationCancel(ajn animation);
    }
}
