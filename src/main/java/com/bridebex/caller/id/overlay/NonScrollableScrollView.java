/*
 * A ScrollView whose scrolling can be switched on and off, and which starts switched off. While it
 * is off, onInterceptTouchEvent returns false so that child views still get their touches, and
 * onTouchEvent returns false on ACTION_DOWN so that this view never claims the gesture. While it
 * is on, both methods defer to ScrollView.
 */
package com.bridebex.caller.id.overlay;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class NonScrollableScrollView extends ScrollView
{
    /**
     * The initial false means a new instance does not scroll until setScrollingEnabled(true) is
     * called.
     */
    private boolean mScrollable = false;

    public NonScrollableScrollView(Context context)
    {
        super(context);
    }

    public NonScrollableScrollView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public NonScrollableScrollView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public NonScrollableScrollView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setScrollingEnabled(boolean enabled)
    {
        mScrollable = enabled;
    }

    public boolean isScrollable()
    {
        return mScrollable;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        // prevent scrolling with touch events
        switch (ev.getAction())
        {
            // Returning false on ACTION_DOWN stops the rest of that gesture from being delivered
            // to this view, so its move events never reach the default branch.
            case MotionEvent.ACTION_DOWN:
                if (mScrollable)
                {
                    return super.onTouchEvent(ev);
                }
                else
                {
                    // not scrollable: report the touch as unhandled
                    return mScrollable;
                }
            // Other actions reach this branch only for gestures whose down event was accepted, or
            // for events dispatched directly to this view.
            default:
                return super.onTouchEvent(ev);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        // prevent scrolling with drags--but pass on to children
        return mScrollable ? super.onInterceptTouchEvent(ev) : false;
    }
}
