/*
 * Adapts a string array into spinner rows and styles the closed view and the drop-down rows
 * differently depending on which SpinnerEnum screen the spinner serves. getView gives the
 * collapsed text a Roboto font, a light or dark colour and right padding, and may swap in the
 * spinner's prompt. getDropDownView inflates and reuses rows through a ViewHolder tag and
 * highlights the row that matches the selected state. Callers push the selection with
 * setCurrentSelectedState, because the drop-down reads that field each time it binds a row.
 */
package com.bridebex.caller.id.views.spinners;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.zentarel.DeviceUtils;
import com.bridebex.arayan.cia.engelle.R;

public class SpinnerAdapter extends ArrayAdapter<String> {

    private static final String TAG = "SpinnerAdapter";

    private Context context;
    private String[] itemArray;
    private LayoutInflater inflater;
    private SpinnerEnum spinnerEnum;
    /**
     * State values passed to setCurrentSelectedState; on gender screens 1 and 2 match drop-down
     * positions 1 and 2, and 0 leaves no row highlighted.
     */
    public static final int selectedStateNone = 0;
    public static final int selectedStateMale = 1;
    public static final int selectedStateFemale = 2;
    public static final int selectedStateShowAll = 0;

    /**
     * In EXPLORE this is compared directly to the row position; in SIGN_UP and EDIT_PROFILE it
     * picks whether row 1 or row 2 gets the dark background.
     */
    private int currentSelectedState = selectedStateNone;
    private boolean isLightSpinner = false;

    public SpinnerAdapter(Context context, int resource, String[] objects, SpinnerEnum spinnerEnum, boolean isLight) {

        super(context, resource, objects);
        this.isLightSpinner = isLight;
        this.context = context;
        itemArray = objects;
        this.spinnerEnum = spinnerEnum;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    class ViewHolder {
        TextView label;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View v = convertView;
        // Only a fresh row is inflated and looked up, since recycled rows already carry their
        // ViewHolder as a tag; the code below resets drawables and backgrounds because a recycled
        // row keeps whatever its previous position set.
        if (convertView == null) {
            holder = new ViewHolder();
            v = inflater.inflate(R.layout.spinner_list_item, parent, false);

            holder.label = (TextView) v.findViewById(R.id.spinnerItem);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }

        holder.label.setText(itemArray[position]);

        // Row 0 acts as the header, so it gets an up arrow on its right with 15 dp spacing; every
        // other row has its compound drawables cleared.
        if (position == 0) {
            holder.label.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_up, 0); // draw arrow up in order to "simulate" spinner's dropped state
            holder.label.setCompoundDrawablePadding(DeviceUtils.dpToPx(context, 15.0F));
        } else {
            holder.label.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

        // EXPLORE applies its own drawable rule after the generic one: position 5 gets a delete
        // icon on the left, replacing the cleared drawables.
        if (spinnerEnum == SpinnerEnum.EXPLORE) {
            // Example: with state 3, only row 3 gets the list background and all other rows fall
            // back to the selector.
            if (currentSelectedState == position) {
                v.setBackgroundResource(R.color.list_bg);
            } else {
                v.setBackgroundResource(R.drawable.spinner_selector);
            }

            if (position == 5) {
                holder.label.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_explore_filter_delete, 0, 0, 0);
                holder.label.setCompoundDrawablePadding(DeviceUtils.dpToPx(context, 10.0F));
            } else if (position == 0) {
                holder.label.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_up, 0); // draw arrow up in order to "simulate" spinner's dropped state
                holder.label.setCompoundDrawablePadding(DeviceUtils.dpToPx(context, 15.0F));
            } else {
                holder.label.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
        } else if (spinnerEnum == SpinnerEnum.SIGN_UP || spinnerEnum == SpinnerEnum.EDIT_PROFILE) {

            // State 1 darkens row 1, and any other non-zero state darkens row 2, so a value such
            // as 3 still highlights row 2.
            if (currentSelectedState != selectedStateNone) {
                if (currentSelectedState == selectedStateMale) {
                    if (position == 1) {
                        v.setBackgroundResource(R.color.dark_gray);
                    } else {
                        v.setBackgroundResource(R.drawable.spinner_selector);
                    }
                } else {
                    if (position == 2) {
                        v.setBackgroundResource(R.color.dark_gray);
                    } else {
                        v.setBackgroundResource(R.drawable.spinner_selector);
                    }
                }
            } else
                v.setBackgroundResource(R.drawable.spinner_selector);
        }


        return v;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // super.getView inflates the resource given to the constructor, and the lookup below
        // expects that layout to hold a TextView with id android.R.id.text1.
        View v = super.getView(position, convertView, parent);
        TextView textView = (TextView) v.findViewById(android.R.id.text1);

        // The font is loaded from assets again on every call.
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
        textView.setTypeface(typeface);

        if (isLightSpinner) {
            textView.setTextColor(context.getResources().getColor(R.color.white));
        } else {
            textView.setTextColor(context.getResources().getColor(R.color.icon_color_dark));
        }

        textView.setPadding(0, 0, DeviceUtils.dpToPx(context, 30.0F), 0);


        // On sign-up and profile screens row 0 shows the Spinner's prompt instead of its array
        // text, and on EXPLORE row 5 does; the cast requires the parent to be a Spinner.
        if (spinnerEnum == SpinnerEnum.SIGN_UP || spinnerEnum == SpinnerEnum.EDIT_PROFILE) {
            if (position == 0) {
                textView.setText(((Spinner) parent).getPrompt());
            }
        }
        if (spinnerEnum == SpinnerEnum.EXPLORE) {
            if (position == 5) {
                textView.setText(((Spinner) parent).getPrompt());
            }
        }



        return v;
    }

    /**
     * Only stores the value and does not refresh the adapter, so the new highlight appears the
     * next time drop-down rows are bound.
     */
    public void setCurrentSelectedState(int state) {
        this.currentSelectedState = state;
    }

}
