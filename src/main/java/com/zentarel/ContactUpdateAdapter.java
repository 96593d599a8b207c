/*
 * Shows contact rows laid out in groups of four: a header row followed by three selectable item
 * rows, of which one per group is meant to be selected. The view type comes from the position
 * alone, so the item list must follow that layout. A click on an item row marks it selected,
 * clears its two siblings and redraws the list, and binding turns each row's selected flag into
 * the checkbox state. Binding also formats phone numbers internationally with the country code in
 * parentheses, and joins two detail fields into an address line.
 */
package com.zentarel;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.Phonenumber;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bridebex.arayan.cia.engelle.R;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.util.List;
import java.util.Locale;

public class ContactUpdateAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context ;
    /**
     * Held by reference, so selection changes made here land in the caller's ContactRow objects.
     */
    private List<ContactRow> items ;
    private RecyclerView recyclerView ;

    public ContactUpdateAdapter(Context context, List<ContactRow> items, RecyclerView recyclerView) {
        this.context = context ;
        this.items = items ;
        this.recyclerView = recyclerView ;
    }

    /**
     * Positions 0, 4, 8 and so on are headers (type 1). For example, position 9 gives 9 % 4 = 1
     * and is an item row (type 2).
     */
    @Override
    public int getItemViewType(int position) {
        if (position % 4 == 0) {
            return 1 ;
        }
        return 2 ;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            final View itemView = LayoutInflater.from(context).inflate(R.layout.item_contact_update_header, parent, false);
            return new HeaderHolder(itemView);
        } else {
            final View itemView = LayoutInflater.from(context).inflate(R.layout.item_contact_update_item, parent, false);
            final ContactItemHolder holder = new ContactItemHolder(itemView);
            // Set once per created holder. It reads the holder's position at click time, so it
            // still works after the view is recycled for another row.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = holder.getAdapterPosition();
                    // NO_POSITION is reported while the adapter is updating, and the click is then
                    // ignored.
                    if (position != RecyclerView.NO_POSITION) {
                        ContactRow row = getItem(position) ;
                        row.setSelected(true);
                        // Rows come in groups of three; selecting one deselects the other two
                        if (row.getOrder() == 0) {
                            getItem(holder.getLayoutPosition() + 1).setSelected(false);
                            getItem(holder.getLayoutPosition() + 2).setSelected(false);
                        } else if (row.getOrder() == 1) {
                            getItem(holder.getLayoutPosition() - 1).setSelected(false);
                            getItem(holder.getLayoutPosition() + 1).setSelected(false);
                        } else if (row.getOrder() == 2) {
                            getItem(holder.getLayoutPosition() - 2).setSelected(false);
                            getItem(holder.getLayoutPosition() - 1).setSelected(false);
                        }
                        // Redraws every row so the cleared siblings show their new checkbox state
                        // too.
                        notifyDataSetChanged();
                    }
                }
            });
            return holder ;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ContactRow item = getItem(position) ;

        if (getItemViewType(position) == 1) {
            HeaderHolder holder = (HeaderHolder)viewHolder ;
            if (item.getName() != null && !TextUtils.isEmpty(item.getName())) {
                holder.titleView.setText(item.getName());
            } else {
                holder.titleView.setText("");
            }
        } else {
            ContactItemHolder holder = (ContactItemHolder)viewHolder ;
            holder.indicatorView.setText(item.getLabel());
            if (item.getName() != null && !TextUtils.isEmpty(item.getName())) {
                // Rows of order 1 and 2 get an English-rules capital first letter, so smith shows
                // as Smith.
                if (item.getOrder() == 1 || item.getOrder() == 2) {
                    holder.nameView.setText(item.getName().substring(0, 1).toUpperCase(Locale.ENGLISH) + item.getName().substring(1)) ;
                } else {
                    holder.nameView.setText(item.getName());
                }
            } else {
                holder.nameView.setText("");
            }
            if (item.getPhone() != null && !TextUtils.isEmpty(item.getPhone())) {
                String parsedPhone = null;
                // A number starting with + carries its own country code, so an empty region is
                // passed.
                if (item.getPhone().startsWith("+")) {
                    try {
                        Phonenumber.PhoneNumber phoneNumber = PhoneNumberUtil.getInstance().parse(
                                item.getPhone(), "");
                        parsedPhone = PhoneNumberUtil.getInstance().format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
                    } catch (NumberParseException e) {
                        e.printStackTrace();
                    }
                } else if (item.getPhone().startsWith("00")) {
                    try {
                        Phonenumber.PhoneNumber phoneNumber = PhoneNumberUtil.getInstance().parse(
                                "+" + item.getPhone().substring(2), "");
                        parsedPhone = PhoneNumberUtil.getInstance().format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
                    } catch (NumberParseException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        // Prefixes the SIM country's dial code, so dial code 44 and 2071234567
                        // give +442071234567. With no SIM country or dial code, parsedPhone stays
                        // null.
                        if (DeviceUtils.getSimCountry(context) != null && !TextUtils.isEmpty(DeviceUtils.getSimCountry(context).dialCode)) {
                            Phonenumber.PhoneNumber phoneNumber = PhoneNumberUtil.getInstance().parse(
                                    "+" + DeviceUtils.getSimCountry(context).dialCode + item.getPhone(), "");
                            parsedPhone = PhoneNumberUtil.getInstance().format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
                        }
                    } catch (NumberParseException e) {
                        e.printStackTrace();
                    }
                }
                // The text up to the first space is wrapped in parentheses, so +44 20 7123 4567
                // becomes (+44) 20 7123 4567. If parsing failed or was skipped, the raw number is
                // shown.
                if (parsedPhone != null) {
                    int spacePosition = parsedPhone.indexOf(" ");
                    parsedPhone = "(" + parsedPhone.substring(0, spacePosition) + ")" + parsedPhone.substring(spacePosition);
                    holder.phoneView.setText(parsedPhone);
                } else {
                    holder.phoneView.setText(item.getPhone());
                }
            } else {
                holder.phoneView.setText("");
            }
            // Non-empty detail fields are joined with a comma and a space.
            String address = "";
            if (item.getDetail1() != null && !TextUtils.isEmpty(item.getDetail1())) {
                address += item.getDetail1();
            }
            if (item.getDetail2() != null && !TextUtils.isEmpty(item.getDetail2())) {
                if (address.isEmpty()) {
                    address = item.getDetail2();
                } else {
                    address += ", " + item.getDetail2();
                }
            }
            // Visibility is set both ways because a recycled holder may still be GONE from an
            // earlier row.
            if (!address.isEmpty()) {
                holder.addressView.setText(address);
                holder.addressView.setVisibility(View.VISIBLE);
            } else {
                holder.addressView.setVisibility(View.GONE);
            }
            holder.checkBox.setChecked(item.isSelected());
        }
    }

    @Override
    public int getItemCount() {
        return items.size() ;
    }

    public ContactRow getItem(int position) {
        return items.get(position) ;
    }

    static class HeaderHolder extends RecyclerView.ViewHolder {
        private TextView titleView ;

        public HeaderHolder(View view) {
            super(view);
            titleView = (TextView)view.findViewById(R.id.itemContactUpdateHeaderTitle) ;
        }
    }

    static class ContactItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView indicatorView ;
        private TextView nameView ;
        private TextView phoneView ;
        private TextView addressView ;
        private CheckBox checkBox ;

        public ContactItemHolder(View view) {
            super(view);
            indicatorView = (TextView)view.findViewById(R.id.itemContactUpdateItemIndicator) ;
            nameView = (TextView)view.findViewById(R.id.itemContactUpdateItemName) ;
            phoneView = (TextView)view.findViewById(R.id.itemContactUpdateItemPhoneNumber) ;
            addressView = (TextView)view.findViewById(R.id.itemContactUpdateItemAddress) ;
            checkBox = (CheckBox)view.findViewById(R.id.itemContactUpdateItemCheckBox) ;
        }

        @Override
        public void onClick(View v) {

        }
    }
}
