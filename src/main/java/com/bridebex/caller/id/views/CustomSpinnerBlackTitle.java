/*
 * Shows a spinner's prompt as a black title in the closed view, in place of the selected item, and
 * sends an analytics event on each click. setAdapter wraps the given adapter in a dynamic proxy
 * and then sets AdapterView's private selection fields to -1 through reflection. With no
 * selection, the spinner asks for getView(-1, ...) for its closed view. The handler answers that
 * call with a TextView holding getPrompt() and forwards every other call to the wrapped adapter.
 */
package com.bridebex.caller.id.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.bridebex.arayan.cia.engelle.R;
import com.bridebex.caller.id.CIApplication;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class CustomSpinnerBlackTitle  extends Spinner {
    private boolean showTextRight = false;


    public CustomSpinnerBlackTitle(Context context) {
        super(context);
    }

    public CustomSpinnerBlackTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomSpinnerBlackTitle(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The event is sent before super.performClick opens the dropdown, so every tap is recorded,
     * whether or not an item is then picked.
     */
    @Override
    public boolean performClick() {
        // Event - Filter areas
        Tracker mTracker = CIApplication.getInstance(getContext().getApplicationContext()).getTracker(CIApplication.TrackerType.BEHAVIOURAL_TRACKER);
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Explore")
                .setLabel("Filter")
                .setAction("click_filter")
                .build());

        return super.performClick();
    }

    @Override
    public void setAdapter(SpinnerAdapter orig) {
        // The wrapping happens before super.setAdapter, so the spinner only ever calls the proxy.
        // The proxy implements SpinnerAdapter alone, so other interfaces of orig are not visible
        // through it.
        final SpinnerAdapter adapter = newProxy(orig);

        super.setAdapter(adapter);

        // Clear the selection so the prompt is shown as the title view
        try {
            // These setters are not public, so they are looked up on AdapterView and forced
            // accessible. Setting both the pending and the current position to -1 makes the closed
            // view request position -1. Once the user picks, say, item 2, the position is 2 again
            // and the real item is shown.
            final Method m = AdapterView.class.getDeclaredMethod(
                    "setNextSelectedPositionInt", int.class);
            m.setAccessible(true);
            m.invoke(this, -1);

            final Method n = AdapterView.class.getDeclaredMethod(
                    "setSelectedPositionInt", int.class);
            n.setAccessible(true);
            n.invoke(this, -1);
        } catch (Exception e) {
            // A failed lookup or call surfaces as an unchecked exception from setAdapter.
            throw new RuntimeException(e);
        }
    }

    protected SpinnerAdapter newProxy(SpinnerAdapter obj) {
        return (SpinnerAdapter) java.lang.reflect.Proxy.newProxyInstance(obj
                        .getClass().getClassLoader(),
                new Class[]{SpinnerAdapter.class}, new BlackTitleAdapterHandler(obj));
    }

    public class BlackTitleAdapterHandler implements InvocationHandler {
        protected SpinnerAdapter adapter;

        protected Method getViewMethod;

        protected BlackTitleAdapterHandler(SpinnerAdapter adapter) {
            this.adapter = adapter;

            try {
                getViewMethod = SpinnerAdapter.class.getMethod("getView",
                        int.class, View.class, ViewGroup.class);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        @Override
        public Object invoke(Object proxy, Method m, Object[] args)
                throws Throwable {
            try {
                // Only getView with a negative first argument is answered here. For example,
                // getView(-1, v, parent) returns the title, while getView(0, ...) and every other
                // method, such as getCount or getDropDownView, run reflectively on the wrapped
                // adapter with the same arguments.
                return m.equals(getViewMethod) &&
                        (Integer) (args[0]) < 0 ?
                        getTitleView((Integer) args[0], (View) args[1],
                                (ViewGroup) args[2]) : (m.invoke(adapter, args));
            } catch (InvocationTargetException e) {
                // An exception thrown by the wrapped adapter is rethrown as itself, not inside a
                // reflection wrapper.
                throw e.getTargetException();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        protected View getTitleView(int position, View convertView,
                                    ViewGroup parent) {
            if (position < 0) {
                // A new view is inflated on every call and convertView is ignored. The Roboto
                // typeface is loaded from assets each time.
                final TextView v = (TextView) ((LayoutInflater) getContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(R.layout.spinner_title_item_black, parent, false);
                v.setText(getPrompt());
                v.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto-Regular.ttf"));
                return v;
            }

            return adapter.getView(position, convertView, parent);
        }
    }

    public void setShowTextRight(boolean show) {
        this.showTextRight = show;
    }
}
