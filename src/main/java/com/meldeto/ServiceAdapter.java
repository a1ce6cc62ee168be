/*
 * Lists services with a switch per row that shows and sets each service's connected-to-employee
 * flag. Binding writes the name and description, sets the switch from getConnectedToEmployee, and
 * colors it with the app manager color when on or with fixed greys when off. A user tap on the
 * switch writes the new state back into the PTService objects, and taps and long presses on the
 * row go to the caller's listeners. The adapter shares the caller's list through the public
 * services field.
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

import com.biz.dataManagement.PTService;
import com.paptap.pt318311.R;
import devTools.AppUtils;
import devTools.ImageManager;

import java.util.ArrayList;

@SuppressLint({"ParserError", "ParserError"})
public class ServiceAdapter extends RecyclerView.Adapter {
    public ArrayList<PTService> services;
    public boolean selectable;
    public ImageManager imageLoader;
    private Activity activity;
    private int layoutResId;
    private final OnServiceClickListener clickListener;
    private final OnServiceLongClickListener longClickListener;

    public ServiceAdapter(Activity a, ArrayList<PTService> serviceList, int layoutResId,
                          OnServiceClickListener clickListener,
                          OnServiceLongClickListener longClickListener){
        selectable = false;
        services = new ArrayList<>();
        activity = a;
        // Keeps the caller's list itself, not a copy; the click handler below reads it by
        // position.
        services = serviceList;
        this.layoutResId = layoutResId;
        this.clickListener = clickListener;
        this.longClickListener = longClickListener;
        imageLoader = new ImageManager(activity);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((ServiceViewHolder) holder, position);
    }

    public ServiceViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity)
                .inflate(layoutResId, parent, false);
        return new ServiceViewHolder(view);
    }

    public void bindViewHolder(ServiceViewHolder holder, int position) {
        holder.bind(services.get(position), clickListener, longClickListener, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public int getItemCount() {
        return services.size();
    }

    class ServiceViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        TextView subText;
        SwitchCompat activeSwitch;

        ServiceViewHolder(View view) {
            super(view);

            nameText = view.findViewById(R.id.txtName);
            subText = view.findViewById(R.id.txtSubText);
            activeSwitch = view.findViewById(R.id.isActive);
        }

        void bind(final PTService service, final OnServiceClickListener clickListener, final OnServiceLongClickListener longClickListener, final int position){
            String srvName = service.getBmtName().trim();
            // Turns a backslash followed by a quote into the bare quote, so Men\'s cut shows as
            // Men's cut; the description gets the same treatment.
            srvName = srvName.replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"");
            nameText.setText(srvName);

            String description = service.getBmtDesc().trim();
            description = description.replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"");
            subText.setText(description);

            // Checked rows use the appManagerColor preference: the track takes that color and the
            // thumb a lighter shade from lightenColor, both applied with MULTIPLY.
            // Color.parseColor throws IllegalArgumentException if the preference is not a valid
            // color string.
            if (service.getConnectedToEmployee()){
                // setChecked runs while the listener from this holder's previous bind is still
                // attached. That listener only recolors this same switch, and the colors set right
                // after match it.
                activeSwitch.setChecked(true);

                activeSwitch.getThumbDrawable().setColorFilter(
                        AppUtils.lightenColor(Color.parseColor(AppUtils.getPreference("appManagerColor")), 0.1f),
                        PorterDuff.Mode.MULTIPLY);

                activeSwitch.getTrackDrawable().setColorFilter(
                        Color.parseColor(AppUtils.getPreference("appManagerColor")), PorterDuff.Mode.MULTIPLY);
            }
            else {
                activeSwitch.setChecked(false);
                activeSwitch.getThumbDrawable().setColorFilter(Color.parseColor("#f1f1f1"),
                        PorterDuff.Mode.MULTIPLY);

                activeSwitch.getTrackDrawable().setColorFilter(Color.parseColor("#b9b8b8"),
                        PorterDuff.Mode.MULTIPLY);
            }

            // Keeps the colors in step with later toggles; it repeats the two color cases above
            // and leaves the model alone.
            activeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    if (isChecked){
                        activeSwitch.getThumbDrawable().setColorFilter(
                                AppUtils.lightenColor(Color.parseColor(AppUtils.getPreference("appManagerColor")), 0.1f),
                                PorterDuff.Mode.MULTIPLY);

                        activeSwitch.getTrackDrawable().setColorFilter(
                                Color.parseColor(AppUtils.getPreference("appManagerColor")), PorterDuff.Mode.MULTIPLY);
                    }
                    else {
                        activeSwitch.getThumbDrawable().setColorFilter(Color.parseColor("#f1f1f1"),
                                PorterDuff.Mode.MULTIPLY);

                        activeSwitch.getTrackDrawable().setColorFilter(Color.parseColor("#b9b8b8"),
                                PorterDuff.Mode.MULTIPLY);
                    }
                }
            });

            // The tag carries the bound position, which the click handler uses to look up the
            // service in the list.
            activeSwitch.setTag(position);
            activeSwitch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    boolean toggleOn;
                    Integer int_position = (Integer) view.getTag();
                    PTService serviceInfo = services.get(int_position);
                    SwitchCompat el = (SwitchCompat) view;
                    // CompoundButton toggles its state before calling the click listener, so
                    // isChecked already gives the new value.
                    if (el.isChecked()) {
                        toggleOn = true;
                    } else {
                        toggleOn = false;
                    }
                    // Both the list entry at the tagged position and the captured service get the
                    // flag; they are the same object while the list is unchanged since bind. The
                    // change stays in memory only.
                    serviceInfo.setConnectedToEmployee(toggleOn);
                    service.setConnectedToEmployee(toggleOn);
                }
            });

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Row taps report only the service, not its position.
                    clickListener.onServiceClick(service);
                }
            });

            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    longClickListener.onServiceLongClick(service);
                    // Returning true consumes the event, so no click follows.
                    return true;
                }
            });
        }
    }

    public interface OnServiceClickListener {
        void onServiceClick(PTService service);
    }

    public interface OnServiceLongClickListener {
        void onServiceLongClick(PTService service);
    }
}
