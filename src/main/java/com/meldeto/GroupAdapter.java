package com.meldeto;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.admin.elements.CustomerGroupManager;
import com.biz.dataManagement.CustomerGroup;
import com.lormeDex.MyApp;
import com.paptap.pt318311.R;

import devTools.AppUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The customer groups of the app builder: name, description and member count, with a menu to
 * edit a group, list its customers or delete it. A tap or "edit" reports the group with its position; a delete the
 * server accepts removes the row and reports -1.
 */
public class GroupAdapter extends RecyclerView.Adapter<GroupAdapter.GroupViewHolder> implements CustomerGroupManager.ActionCallback {

    private Activity activity;
    private ArrayList<CustomerGroup> groups;
    private int layoutResId;
    private final OnGroupClickListener listener;
    // The target of the delete request in progress, for onResult.
    private CustomerGroup selectedGroup;
    private int selectedPosition;

    public interface OnGroupClickListener {
        void onGroupAction(CustomerGroup group, int actionCode);
    }

    public GroupAdapter(Activity activity, ArrayList<CustomerGroup> groups, int layoutResId, OnGroupClickListener listener) {
        this.activity = activity;
        this.groups = groups;
        this.layoutResId = layoutResId;
        this.listener = listener;
    }

    @Override
    public GroupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new GroupViewHolder(LayoutInflater.from(activity).inflate(layoutResId, parent, false));
    }

    @Override
    public void onBindViewHolder(GroupViewHolder holder, int position) {
        holder.bind(groups.get(position), position);
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }

    class GroupViewHolder extends RecyclerView.ViewHolder {
        TextView nameText, descriptionText, membersText;
        ImageView optionsButton;

        GroupViewHolder(View row) {
            super(row);
            nameText = (TextView) row.findViewById(R.id.groupName);
            descriptionText = (TextView) row.findViewById(R.id.groupDescription);
            membersText = (TextView) row.findViewById(R.id.txtPosition);
            optionsButton = (ImageView) row.findViewById(R.id.textViewOptions);
        }

        void bind(final CustomerGroup group, final int position) {
            nameText.setText(AppUtils.unescapeQuotes(group.getName()));
            descriptionText.setText(AppUtils.unescapeQuotes(group.getDescription()));
            membersText.setText(String.format("%s %s", new CustomerGroupManager().countSelected(group.getCustomers()), activity.getResources().getString(R.string.customers).toLowerCase()));

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onGroupAction(group, position);
                }
            });

            optionsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PopupMenu popup = new PopupMenu(activity, optionsButton, Gravity.END);
                    popup.inflate(R.menu.group_actions);
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            switch (item.getItemId()) {
                                case R.id.menuEdit:
                                    listener.onGroupAction(group, position);
                                    break;
                                case R.id.menuConnect:
                                    // the group's customers, each with its switch (CustomerGroupFragment)
                                    Bundle bundle = new Bundle();
                                    bundle.putString("title", activity.getResources().getString(R.string.customers));
                                    bundle.putSerializable("group_data", group);
                                    ((MyApp) activity).openFragment("CustomersGroupFragment", true, bundle);
                                    break;
                                case R.id.menuDelete:
                                    new AlertDialog.Builder(activity)
                                            .setTitle(activity.getResources().getString(R.string.delete_group))
                                            .setMessage(activity.getResources().getString(R.string.confirm_delete_group))
                                            .setIcon(android.R.drawable.ic_dialog_alert)
                                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                    selectedGroup = group;
                                                    selectedPosition = position;
                                                    new CustomerGroupManager(activity, GroupAdapter.this).deleteGroup(group.getId());
                                                }
                                            })
                                            .setNegativeButton(android.R.string.no, null).show();
                                    break;
                            }
                            return false;
                        }
                    });
                    popup.show();
                }
            });
        }
    }

    @Override
    public void onResult(int code, Object result) {
        // Code 2 is the delete request; the progress the manager showed is hidden here.
        if (code == 2) {
            ((MyApp) activity).hideProgress();
            try {
                JSONObject jObject = new JSONObject(result.toString());
                if (jObject.getString("code").equals("1")) {
                    groups.remove(selectedPosition);
                    notifyDataSetChanged();
                    listener.onGroupAction(selectedGroup, -1);
                } else {
                    AppUtils.showToastDefault(activity, (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id), jObject.getString("message"), "error");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
