/*
 * Shows store categories in a RecyclerView, one inflated row per category, with an active/inactive
 * toggle, a popup of edit, delete and connect-products actions, and a row tap that reports to the
 * listener. Edit and connect open fragments through the host activity, which must be a MyApp.
 * Delete and toggle call StoreOrderApi with this adapter as callback. Before each request the
 * clicked category and position (and for the toggle, that row's icon and layout) are saved in
 * adapter fields, and onResponse reads them back when the reply arrives, so a later click
 * overwrites what an earlier one saved.
 */
package com.meldeto;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.view.menu.MenuPopupHelper;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.admin.elements.StoreOrderApi;
import com.lormeDex.MyApp;
import com.biz.dataManagement.CategoryObject;
import com.paptap.pt318311.R;

import devTools.AppUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({"ParserError", "ParserError"})
public class CategoryAdapter2 extends RecyclerView.Adapter<CategoryAdapter2.CategoryViewHolder> implements StoreOrderApi.Callback {

    public boolean flagged = false;
    private Activity activity;
    private ArrayList<CategoryObject> categories = new ArrayList<CategoryObject>();
    // Set by the delete confirmation and the status toggle just before a request; onResponse uses
    // this and selectedCategory to know which item the reply belongs to.
    private int selectedPosition;
    private CategoryObject selectedCategory;
    private int layoutResId;
    // Together with contentLayout, the views of the row whose toggle was last clicked, kept so
    // onResponse can restyle that row directly without rebinding it.
    private ImageView statusIcon;
    private LinearLayout contentLayout;
    private final OnCategoryActionListener listener;

    /**
     * Listener interface for category actions
     */
    public interface OnCategoryActionListener {
        /**
         * flag is the row position for a tap, -1 after a successful delete and -2 for a failed
         * request, when params holds the server message or "something_went_wrong".
         */
        void onCategoryAction(CategoryObject category, int flag, String params);
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }

    // The given list is kept itself, not copied, so a delete that removes from it also changes the
    // caller's list.
    public CategoryAdapter2(Activity activity, ArrayList<CategoryObject> categories, int layoutResId, OnCategoryActionListener listener) {
        this.activity = activity;
        this.categories = categories;
        this.layoutResId = layoutResId;
        this.listener = listener;
    }

    public CategoryViewHolder inflateHolder(ViewGroup parent, int viewType) {
        // The layout must contain every view looked up in CategoryViewHolder; attachToRoot is
        // false because RecyclerView attaches rows itself.
        View row = LayoutInflater.from(activity).inflate(layoutResId, parent, false);
        return new CategoryViewHolder(row);
    }

    public void bindHolder(CategoryViewHolder holder, final int position) {
        final CategoryObject category = categories.get(position);
        holder.bind(category, listener, position);
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    // Inner, not static, so its click handlers can reach the adapter's activity and selection
    // fields.
    class CategoryViewHolder extends RecyclerView.ViewHolder {
        //Define views
        TextView nameText, positionText;
        ImageView optionsButton, activeIcon, editIcon;
        LinearLayout contentLayout;

        CategoryViewHolder(View row) {
            super(row);
            nameText = (TextView) row.findViewById(R.id.txtName);
            positionText = (TextView) row.findViewById(R.id.txtPosition);
            optionsButton = (ImageView) row.findViewById(R.id.textViewOptions);
            activeIcon = (ImageView) row.findViewById(R.id.ic_active);
            editIcon = (ImageView) row.findViewById(R.id.imgButton);
            contentLayout = (LinearLayout) row.findViewById(R.id.contentLayout);
        }

        /**
         * Runs on every bind; all click handlers are replaced and capture this call's category and
         * position, so a recycled row acts on the item it currently shows.
         */
        void bind(final CategoryObject category, final OnCategoryActionListener listener, final int position) {
            //Auto adjust the opacity if the category is active or not
            if (category.isActive()) {
                activeIcon.setImageResource(R.drawable.ic_active);
                AppUtils.setTint(activeIcon, ContextCompat.getColor(activity, R.color.adminBlueDark));
                // The same icon, tint and alpha pairs are applied again in onResponse for request
                // 9, so the two places must stay in step.
                contentLayout.setAlpha(1f);
            } else {
                activeIcon.setImageResource(R.drawable.ic_no_active);
                AppUtils.setTint(activeIcon, ContextCompat.getColor(activity, R.color.adminFormBorder));
                contentLayout.setAlpha(0.3f);

            }

            //Set category name and product count
            nameText.setText(AppUtils.unescapeQuotes(category.getName().trim()));
            // Example: 5 connected products and a products string of "Products" give "5 products".
            positionText.setText(String.format("%s %s", category.getNumberConnectedProducts(), activity.getResources().getString(R.string.products).toLowerCase()));

            //Set on-click event
            contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tap passes the position as the flag; positions start at 0, so they never
                    // clash with the negative result flags.
                    listener.onCategoryAction(category, position, "");
                }
            });

            editIcon.setVisibility(View.GONE);

            //Set on-click events
            optionsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //Show pop-up with the options
                    PopupMenu popup = new PopupMenu(activity, optionsButton, Gravity.END);
                    // The ids menuEdit, menuDelete and menuConnect handled below come from this
                    // menu resource; any other item does nothing.
                    popup.inflate(R.menu.category_actions);
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            switch (item.getItemId()) {
                                case R.id.menuEdit:
                                    Bundle bundle = new Bundle();
                                    bundle.putString("title", activity.getResources().getString(R.string.edit_category));
                                    // Passed as Serializable, so CategoryObject must be
                                    // serializable for the fragment to receive it.
                                    bundle.putSerializable("category_data", category);
                                    ((MyApp) activity).openFragment("EditCategoryFragment", true, bundle);
                                    break;
                                case R.id.menuDelete:
                                    new AlertDialog.Builder(activity)
                                            .setTitle(activity.getResources().getString(R.string.delete_category))
                                            .setMessage(activity.getResources().getString(R.string.confirm_delete_category))
                                            .setIcon(android.R.drawable.ic_dialog_alert)
                                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                                                // Only a confirmed delete saves the selection, shows
                                                // the loader and sends the request; the negative
                                                // button just closes the dialog.
                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                    selectedCategory = category;
                                                    selectedPosition = position;
                                                    ((MyApp) activity).showLoader("");
                                                    StoreOrderApi api = new StoreOrderApi(activity, CategoryAdapter2.this);
                                                    api.deleteCategory(category.getId());
                                                }
                                            })
                                            .setNegativeButton(android.R.string.no, null).show();
                                    break;
                                case R.id.menuConnect:
                                    Bundle bundle2 = new Bundle();
                                    bundle2.putString("title", activity.getResources().getString(R.string.connect_products));
                                    bundle2.putSerializable("category_data", category);
                                    ((MyApp) activity).openFragment("ConnectProdToCategoryFragment", true, bundle2);
                                    break;
                            }
                            return false;
                        }
                    });
                    // Shown through MenuPopupHelper instead of popup.show() so the menu icons
                    // appear; the cast relies on popup.getMenu() returning a MenuBuilder.
                    MenuPopupHelper menuHelper = new MenuPopupHelper(activity, (MenuBuilder) popup.getMenu(), optionsButton);
                    menuHelper.setForceShowIcon(true);
                    menuHelper.setGravity(Gravity.END);
                    menuHelper.show();
                }
            });

            //Toggle the active state of the category
            activeIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedCategory = category;
                    selectedPosition = position;
                    // The qualified this stores the holder's layout into the adapter field of the
                    // same name, which onResponse later restyles.
                    statusIcon = activeIcon;
                    CategoryAdapter2.this.contentLayout = CategoryViewHolder.this.contentLayout;

                    ((MyApp) activity).showLoader("");
                    StoreOrderApi api = new StoreOrderApi(activity, CategoryAdapter2.this);
                    // Asks for the opposite state: an active category sends "off", an inactive one
                    // "on". The local isActive value is changed only after a success reply.
                    api.setCategoryStatus(category.getId(), category.isActive() ? "off" : "on");

                }
            });

        }

    }

    @Override
    public void onResponse(int requestID, Object object) {
        if (requestID == 10) {
            ((MyApp) activity).hideLoader();
            try {
                JSONObject jObject = new JSONObject(object.toString());
                // Success is code "1". A response without "code" throws JSONException, which is
                // logged and reported to the listener, and the loader is already hidden by then.
                if (jObject.getString("code").equals("1")) {

                    // Removes by the saved position, then rebinds every row so the positions
                    // captured in handlers match the shorter list. Example: deleting position 2 of
                    // 5 leaves 4 rows and the old position 3 becomes 2.
                    categories.remove(selectedPosition);
                    notifyDataSetChanged();
                    listener.onCategoryAction(selectedCategory, -1, "");

                } else {
                    listener.onCategoryAction(selectedCategory, -2, jObject.getString("message"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                listener.onCategoryAction(selectedCategory, -2, "something_went_wrong");
            }
        }
        if (requestID == 9) {
            ((MyApp) activity).hideLoader();
            try {
                JSONObject jObject = new JSONObject(object.toString());
                if (jObject.getString("code").equals("1")) {

                    // selectedCategory still holds its state from before the request, so an active
                    // category is now shown as inactive and vice versa, then its flag is flipped
                    // to match.
                    if (selectedCategory.isActive()) {
                        statusIcon.setImageResource(R.drawable.ic_no_active);
                        AppUtils.setTint(statusIcon, ContextCompat.getColor(activity, R.color.adminFormBorder));
                        contentLayout.setAlpha(0.3f);
                        selectedCategory.setActive(false);

                    } else {
                        statusIcon.setImageResource(R.drawable.ic_active);
                        AppUtils.setTint(statusIcon, ContextCompat.getColor(activity, R.color.adminBlueDark));
                        contentLayout.setAlpha(1f);
                        selectedCategory.setActive(true);
                    }

                } else {
                    // On failure the row keeps its old look and the server message goes to the
                    // listener.
                    listener.onCategoryAction(selectedCategory, -2, jObject.getString("message"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                listener.onCategoryAction(selectedCategory, -2, "something_went_wrong");
            }
        }
    }

}
