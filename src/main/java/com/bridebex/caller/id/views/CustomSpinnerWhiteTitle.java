/*
 * Shows a spinner's prompt as a title, in the white title layout, instead of the selected item.
 * setAdapter puts the adapter behind a dynamic proxy and then sets AdapterView's private selection
 * fields to -1 through reflection. The closed view then requests getView(-1, ...), which the
 * handler answers with an inflated TextView holding getPrompt(). All other adapter calls pass
 * through to the original adapter.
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

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class CustomSpinnerWhiteTitle extends Spinner {
    private boolean showTextRight = false;


    public CustomSpinnerWhiteTitle(Context context) {
        super(context);
    }

    public CustomSpinnerWhiteTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomSpinnerWhiteTitle(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(SpinnerAdapter orig) {
        // The proxy must be in place before super.setAdapter, so that every getView call the
        // spinner makes goes through the handler.
        final SpinnerAdapter adapter = newProxy(orig);

        super.setAdapter(adapter);

        // Clear the selection so the prompt is shown as the title view
        try {
            // Both the next and the current selected position are forced to -1, because the closed
            // view is built from the current selection. Any reflection failure is rethrown
            // unchecked.
            final Method m = AdapterView.class.getDeclaredMethod(
                    "setNextSelectedPositionInt", int.class);
            m.setAccessible(true);
            m.invoke(this, -1);

            final Method n = AdapterView.class.getDeclaredMethod(
                    "setSelectedPositionInt", int.class);
            n.setAccessible(true);
            n.invoke(this, -1);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    protected SpinnerAdapter newProxy(SpinnerAdapter obj) {
        return (SpinnerAdapter) java.lang.reflect.Proxy.newProxyInstance(obj
                        .getClass().getClassLoader(),
                new Class[]{SpinnerAdapter.class}, new WhiteTitleAdapterHandler(obj));
    }


    public class WhiteTitleAdapterHandler implements InvocationHandler {
        protected SpinnerAdapter adapter;
        protected Method getViewMethod;

        protected WhiteTitleAdapterHandler(SpinnerAdapter adapter) {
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
                // For example, getView(-1, ...) builds the prompt title. getView(3, ...), or any
                // other method, is invoked on the wrapped adapter with the original arguments.
                return m.equals(getViewMethod) &&
                        (Integer) (args[0]) < 0 ?
                        getTitleView((Integer) args[0], (View) args[1],
                                (ViewGroup) args[2]) : (m.invoke(adapter, args));
            } catch (InvocationTargetException e) {
                // The target exception is unwrapped, so errors from the real adapter reach callers
                // unchanged.
                throw e.getTargetException();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        protected View getTitleView(int position, View convertView,
                                    ViewGroup parent) {
            if (position < 0) {
                // convertView is not reused, so each call inflates a new title view and creates
                // the typeface again.
                final TextView v = (TextView) ((LayoutInflater) getContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(R.layout.spinner_title_item, parent, false);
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
