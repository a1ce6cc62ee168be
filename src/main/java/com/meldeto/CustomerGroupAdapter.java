/*
 * Lists CustomerGroup rows in a RecyclerView, each with an unescaped name and description and a
 * switch showing whether the group is connected. onBindViewHolder gives the group at each position
 * to CustomerGroupViewHolder.bind. bind sets the texts, colors the switch, and attaches the
 * switch, click and long-click handlers. Toggling the switch writes the new state into the group
 * objects of the list passed to the constructor, which the public groups field also exposes.
 */
package com.meldeto;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.biz.dataManagement.CustomerGroup;
import com.paptap.pt318311.R;

import devTools.AppUtils;
import devTools.ImageManager;

import java.util.ArrayList;

@SuppressLint({"ParserError", "ParserError"})
public class CustomerGroupAdapter extends RecyclerView.Adapter<CustomerGroupAdapter.CustomerGroupViewHolder> {

    private Activity activity;
    // Public and held by reference to the caller's list. The switch handler indexes into it by the
    // position stored in the switch tag.
    public ArrayList<CustomerGroup> groups = new ArrayList<>();
    private int layoutResId;
    public boolean enabled = false;
    private final OnCustomerGroupClickListener clickListener;
    private final OnCustomerGroupLongClickListener longClickListener;

    public ImageManager imageLoader;

    // Both listeners must be non-null, since the row handlers call them directly.
    public CustomerGroupAdapter(Activity activity, ArrayList<CustomerGroup> groups, int layoutResId, OnCustomerGroupClickListener clickListener, OnCustomerGroupLongClickListener longClickListener) {
        this.activity = activity;
        this.groups = groups;
        this.layoutResId = layoutResId;
        this.clickListener = clickListener;
        this.longClickListener = longClickListener;
        imageLoader = new ImageManager(this.activity);
    }

    public interface OnCustomerGroupClickListener {

        void onCustomerGroupClick(CustomerGroup group);
    }

    public interface OnCustomerGroupLongClickListener {

        void onCustomerGroupLongClick(CustomerGroup group);
    }

    class CustomerGroupViewHolder extends RecyclerView.ViewHolder {

        TextView nameView, descriptionView;
        SwitchCompat activeSwitch;

        CustomerGroupViewHolder(View itemView) {

            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.groupName);
            descriptionView = (TextView) itemView.findViewById(R.id.groupDescription);
            activeSwitch = (SwitchCompat) itemView.findViewById(R.id.isActive);
        }

        /**
         * Every view is set on each bind because holders are reused. groupName, groupDescription
         * and isActive must all exist in the layout, as none of them is null-checked.
         */
        void bind(final CustomerGroup customerGroup, final OnCustomerGroupClickListener clickListener, final OnCustomerGroupLongClickListener longClickListener, final int position) {

            // Trims the text and unescapes backslash-quote pairs, so \' becomes ' and \" becomes
            // ".
            String nameText = customerGroup.getName().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"");
            nameView.setText(nameText);

            String descText = customerGroup.getDescription().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"");
            descriptionView.setText(descText);

            // On, the thumb uses the appManagerColor preference lightened by 0.1 and the track
            // uses that color itself; off, both use fixed greys. The preference must parse as a
            // color or Color.parseColor throws.
            if (customerGroup.isConnected()) {

                activeSwitch.setChecked(true);
                activeSwitch.getThumbDrawable().setColorFilter(AppUtils.lightenColor(Color.parseColor(AppUtils.getPreference("appManagerColor")), 0.1f), PorterDuff.Mode.MULTIPLY);
                activeSwitch.getTrackDrawable().setColorFilter(Color.parseColor(AppUtils.getPreference("appManagerColor")), PorterDuff.Mode.MULTIPLY);
            } else {

                activeSwitch.setChecked(false);
                activeSwitch.getThumbDrawable().setColorFilter(Color.parseColor("#f1f1f1"), PorterDuff.Mode.MULTIPLY);
                activeSwitch.getTrackDrawable().setColorFilter(Color.parseColor("#b9b8b8"), PorterDuff.Mode.MULTIPLY);
            }

            // Only recolors on toggle. The model is written by the click listener below, not here.
            activeSwitch.setOnCheckedChangeListener(new SwitchCompat.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    if (isChecked) {

                        activeSwitch.getThumbDrawable().setColorFilter(AppUtils.lightenColor(Color.parseColor(AppUtils.getPreference("appManagerColor")), 0.1f), PorterDuff.Mode.MULTIPLY);
                        activeSwitch.getTrackDrawable().setColorFilter(Color.parseColor(AppUtils.getPreference("appManagerColor")), PorterDuff.Mode.MULTIPLY);
                    } else {

                        activeSwitch.getThumbDrawable().setColorFilter(Color.parseColor("#f1f1f1"), PorterDuff.Mode.MULTIPLY);
                        activeSwitch.getTrackDrawable().setColorFilter(Color.parseColor("#b9b8b8"), PorterDuff.Mode.MULTIPLY);
                    }
                }
            });

            // Stores the bind-time position, which the click handler reads back as an Integer to
            // find the row in groups.
            activeSwitch.setTag(position);
            activeSwitch.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    int rowIndex = (Integer) v.getTag();

                    CustomerGroup row = groups.get(rowIndex);
                    SwitchCompat switchCompat = (SwitchCompat) v;

                    // Updates both the row looked up by the tag and the bound group
                    row.setConnected(switchCompat.isChecked());
                    customerGroup.setConnected(switchCompat.isChecked());
                }
            });

            // A tap anywhere on the row passes the bound group to the click listener.
            itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    clickListener.onCustomerGroupClick(customerGroup);
                }
            });

            itemView.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {

                    longClickListener.onCustomerGroupLongClick(customerGroup);
                    // Returning true consumes the long press.
                    return true;
                }
            });
        }
    }

    @Override
    public CustomerGroupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(activity).inflate(layoutResId, parent, false);
        return new CustomerGroupViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CustomerGroupViewHolder holder, int position) {

        holder.bind(groups.get(position), clickListener, longClickListener, position);
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }

}
