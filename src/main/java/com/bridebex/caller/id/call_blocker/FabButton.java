/*
 * Replaces the floating action button's own show and hide with 200 ms scale animations that share
 * one interpolator resource, and lets show also slide the button to a translation at the same
 * time. show scales up from zero only when the button is not visible, and hide scales down to zero
 * only while it is visible. Both then set the visibility whatever the previous state was.
 */
package com.bridebex.caller.id.call_blocker;

import android.content.Context;
import android.support.design.widget.FloatingActionButton;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.ScaleAnimation;

import com.bridebex.arayan.cia.engelle.R;

public class FabButton extends FloatingActionButton {

    /**
     * Length in milliseconds of both the scale and the translation animations.
     */
    private static final int FAB_ANIM_DURATION = 200;

    public FabButton(Context context) {
        super(context);
    }

    public FabButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FabButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void show() {
        // Plain show targets zero translation, so an offset left by an earlier show(x, y) slides
        // back.
        show(0, 0);
    }

    public void show(float translationX, float translationY) {
        // The slide starts even when the button is already visible, so calling show again moves a
        // visible button.
        setTranslation(translationX, translationY);

        if (getVisibility() != VISIBLE) {

            Animation scaleAnimation;
            // The scale pivot is the view's pivot moved by the target translation; e.g. pivot 28
            // and translation 10 give 38.
            float pivotX = getPivotX() + translationX;
            float pivotY = getPivotY() + translationY;

            // If either coordinate comes out as 0, the scale falls back to the centre of the view.
            if (pivotX != 0 && pivotY != 0) {
                scaleAnimation = new ScaleAnimation(0f, 1f, 0f, 1f, pivotX, pivotY);
            } else {
                scaleAnimation = new ScaleAnimation(0f, 1f, 0f, 1f,
                        Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
            }

            scaleAnimation.setDuration(FAB_ANIM_DURATION);
            scaleAnimation.setInterpolator(getInterpolator());
            startAnimation(scaleAnimation);
        }

        setVisibility(View.VISIBLE);
    }

    @Override
    public void hide() {
        if (getVisibility() == VISIBLE) {
            // Hide takes its pivot from the translation the button has now.
            float pivotX = getPivotX() + getTranslationX();
            float pivotY = getPivotY() + getTranslationY();

            Animation scaleAnimation = new ScaleAnimation(1f, 0f, 1f, 0f, pivotX, pivotY);
            scaleAnimation.setDuration(FAB_ANIM_DURATION);
            scaleAnimation.setInterpolator(getInterpolator());
            startAnimation(scaleAnimation);
        }

        setVisibility(View.INVISIBLE);
    }

    private void setTranslation(float translationX, float translationY) {
        // A ViewPropertyAnimator starts on its own with no start call.
        animate().
                setInterpolator(getInterpolator()).
                setDuration(FAB_ANIM_DURATION).
                translationX(translationX).
                translationY(translationY);
    }

    private Interpolator getInterpolator() {
        return AnimationUtils.loadInterpolator(getContext(), R.interpolator.msf_interpolator);
    }
}
