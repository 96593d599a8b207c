/*
 * Base for debug pages that build their view either from a layout resource or entirely in code.
 * onCreateView picks the path from getLayoutId(). The -1 sentinel makes the subclass return its
 * own root from createContentView(null). Any other id is inflated and passed to createContentView
 * to fill in, and the method's return value is ignored.
 */
package com.calldorado.android.ui.debugDialogItems.debugFragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.calldorado.android.ui.debugDialogItems.DebugActivity;

public abstract class BaseDebugFragment extends Fragment {
    protected final int defaultLayoutId = -1;

    protected abstract int getLayoutId();

    protected abstract View createContentView(View containerFragment);

    public abstract String getPageName();

    public abstract void onHidden();

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        View root;
        if (getLayoutId() == defaultLayoutId) {
            root = createContentView(null);
        } else {
            root = inflater.inflate(getLayoutId(), container, false);
            createContentView(root);
        }

        return root;
    }

    /**
     * Builds a 2-pixel black full-width line with 50-pixel top and bottom margins. It returns null
     * while the fragment has no activity, and the host must be a DebugActivity or the cast throws.
     */
    protected final View createDivider() {
        DebugActivity act = (DebugActivity) getActivity();
        if (act == null) {
            return null;
        }
        View view = new View(act);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2);
        params.setMargins(0, 50, 0, 50);
        view.setLayoutParams(params);
        view.setBackgroundColor(Color.BLACK);
        return view;
    }

}
