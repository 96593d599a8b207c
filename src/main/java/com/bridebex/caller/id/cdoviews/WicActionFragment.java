/*
 * Provides the WIC custom view as one warning image button, built in code rather than from a
 * layout. When pressed, it writes the caller into the shared store's number map, commits the "wic"
 * flag to the "local" preferences and dismisses the WIC through Calldorado. The flag is the only
 * link to AftercallCustomView, and that view clears the flag after reading it.
 */
package com.bridebex.caller.id.cdoviews;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zentarel.CallBlockerSettings;
import com.calldorado.Calldorado;
import com.calldorado.android.ui.views.custom.CalldoradoCustomView;
import com.bridebex.arayan.cia.engelle.R;
import com.bridebex.caller.id.CIApplication;

/**
 * A 30 by 30 warning button. Pressing it adds the caller to the local number map and sets the
 * "wic" flag, which AftercallCustomView.refresh() reads to open its block confirmation once.
 */
public class WicActionFragment extends CalldoradoCustomView
{

    private CallBlockerSettings blockStore;
    private ImageButton actionButton;
    private RelativeLayout container;
    private Context context;
    public WicActionFragment(Context context)
    {
        super(context);
        this.context = context;
    }
    @Override
    public View getRootView() {
        // The container and the button have the same size and the button is centred, so the button
        // fills the whole container.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                dpToPx(30), dpToPx(30));

        container = new RelativeLayout(context);
        container.setLayoutParams(params);
        blockStore = CIApplication.getInstance(context).getCountryStore();

        RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(
                dpToPx(30), dpToPx(30));

        iconParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        actionButton = new ImageButton(context);
        actionButton.setLayoutParams(iconParams);
        actionButton.setBackgroundResource(R.drawable.cdo_ic_warn);
        actionButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        actionButton.setClickable(true);

        actionButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Log.d("WicActionFragment", "wic action pressed");

                // The full number is the key and the contact name is the value, the same form the
                // after-call block path writes.
                blockStore.getNumberMap().put(getPhoneNumber(), getContactName());
                blockStore.setNumberMap(blockStore.getNumberMap());
                SharedPreferences.Editor editor = context.getSharedPreferences("local", Context.MODE_PRIVATE).edit();
                editor.putBoolean("wic", true);
                // commit() writes synchronously, so the flag is stored before dismissWic runs and
                // before the after-call view reads it.
                editor.commit();


                Calldorado.dismissWic(context);
            }
        });
        container.addView(actionButton);
        return container;
    }
}
