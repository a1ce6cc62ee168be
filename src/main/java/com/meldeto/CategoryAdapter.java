/*
 * Shows CategoryObject entries in a RecyclerView, one row per entry with the trimmed, unescaped
 * name and a SwitchCompat for the active flag. Each CategoryViewHolder binds one entry and tints
 * the switch from its active state. Taps on the switch write the new state straight back into the
 * shared categories list. Taps and long presses on the row go to the two listener interfaces given
 * at construction.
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

import com.biz.dataManagement.CategoryObject;
import com.paptap.pt318311.R;

import devTools.AppUtils;

import java.util.ArrayList;

@SuppressLint({"ParserError", "ParserError"})
public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {

    private Activity activity;
    // Public, and replaced in the constructor by the caller's own list, so the adapter reads that
    // same list. getItemCount and the switch click handler both depend on it.
    public ArrayList<CategoryObject> categories = new ArrayList<>();
    public boolean expanded = false;

    private int layoutId;

    private final CategoryClickListener clickListener;
    private final CategoryLongClickListener longClickListener;

    public devTools.ImageManager imageLoader;

    public interface CategoryClickListener {
        void onItemClick(CategoryObject category);
    }


    public interface CategoryLongClickListener {
        void onItemLongClick(CategoryObject category);
    }

    public CategoryAdapter(Activity activity, ArrayList<CategoryObject> categories, int layoutId, CategoryClickListener mListener, CategoryLongClickListener longListener) {
        this.activity = activity;
        this.categories = categories;
        this.layoutId = layoutId;

        this.clickListener = mListener;

        this.longClickListener = longListener;

        this.imageLoader = new devTools.ImageManager(this.activity);
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int type) {

        // Inflates layoutId with attachToRoot false because RecyclerView attaches the row itself.
        // The layout must contain txtName and isActive, since bind uses both without null checks.
        View view = LayoutInflater.from(activity).inflate(layoutId, parent, false);

        return new CategoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder holder, final int position) {

        // The adapter position is passed on so the switch can be tagged with it and find its entry
        // again on tap.
        holder.bind(categories.get(position), clickListener, longClickListener, position);

    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    class CategoryViewHolder extends RecyclerView.ViewHolder {

        TextView name;

        SwitchCompat activeSwitch;

        CategoryViewHolder(View itemView) {

            super(itemView);

            name = (TextView) itemView.findViewById(R.id.txtName);
            activeSwitch = (SwitchCompat) itemView.findViewById(R.id.isActive);

        }

        void bind(final CategoryObject category, final CategoryClickListener clickListener, final CategoryLongClickListener longClickListener, final int position) {

            // Trims the name and turns escaped quotes back into plain ones. A backslash before an
            // apostrophe or a double quote is dropped, so Joe\'s becomes Joe's.
            String catName = category.getName().trim().replaceAll("\\\\\'", "'").replaceAll("\\\\\"", "\"");
            name.setText(catName);

            // The state is set on every bind because holders are recycled. setChecked runs before
            // the new change listener is attached, so only the listener left from the previous
            // bind sees it, and that listener only recolours this same switch.
            if (category.isActive()) {
                activeSwitch.setChecked(true);

                // Active colours come from the appManagerColor preference: the thumb gets that
                // colour lightened by 0.10, the track gets the colour itself, and both are applied
                // with MULTIPLY. The preference must hold a string Color.parseColor accepts, such
                // as #RRGGBB, or parseColor throws IllegalArgumentException.
                activeSwitch.getThumbDrawable().setColorFilter(AppUtils.lightenColor(Color.parseColor(AppUtils.getPreference("appManagerColor")), 0.10f), PorterDuff.Mode.MULTIPLY);

                activeSwitch.getTrackDrawable().setColorFilter(Color.parseColor(AppUtils.getPreference("appManagerColor")), PorterDuff.Mode.MULTIPLY);


            } else {

                activeSwitch.setChecked(false);

                // Inactive switches use a fixed light grey thumb tint and a darker grey track
                // tint.
                activeSwitch.getThumbDrawable().setColorFilter(Color.parseColor("#f1f1f1"), PorterDuff.Mode.MULTIPLY);

                activeSwitch.getTrackDrawable().setColorFilter(Color.parseColor("#b9b8b8"), PorterDuff.Mode.MULTIPLY);

            }

            // Keeps the tint in step when the user toggles the switch. It only recolours and never
            // changes the data.
            activeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                    if (isChecked) {

                        activeSwitch.getThumbDrawable().setColorFilter(AppUtils.lightenColor(Color.parseColor(AppUtils.getPreference("appManagerColor")), 0.10f), PorterDuff.Mode.MULTIPLY);

                        activeSwitch.getTrackDrawable().setColorFilter(Color.parseColor(AppUtils.getPreference("appManagerColor")), PorterDuff.Mode.MULTIPLY);

                    } else {

                        activeSwitch.getThumbDrawable().setColorFilter(Color.parseColor("#f1f1f1"), PorterDuff.Mode.MULTIPLY);

                        activeSwitch.getTrackDrawable().setColorFilter(Color.parseColor("#b9b8b8"), PorterDuff.Mode.MULTIPLY);

                    }

                }

            });

            // Stores the position in the tag so the click handler reads back the index this row
            // was bound with.
            activeSwitch.setTag(position);
            activeSwitch.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {

                    int positi = (int) v.getTag();

                    CategoryObject change = CategoryAdapter.this.categories.get(positi);
                    SwitchCompat switchChanged = (SwitchCompat) v;

                    // Writes the new checked state both to the list entry at the tagged position
                    // and to the category captured by bind.
                    change.setActive(switchChanged.isChecked());
                    category.setActive(switchChanged.isChecked());

                }

            });

            // A click anywhere on the row passes the bound category to the click listener, so that
            // listener must be non-null.
            itemView.setOnClickListener(new View.OnClickListener() {

                public void onClick(final View view) {

                    clickListener.onItemClick(category);

                }

            });

            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(final View view) {

                    longClickListener.onItemLongClick(category);
                    // Returning false leaves the long press unconsumed, so the row's click
                    // listener can also fire when the finger lifts.
                    return false;

                }
            });

        }

    }

}
