/*
 * Shows employees in a RecyclerView with per-row options to edit, connect services or delete, and
 * a tap on the status icon toggles the employee's active state. Edit and connect open fragments
 * through MyApp and pass the employee in a Bundle. Delete and status changes go through
 * ScheduleApi, which reports back to onResult. Before each such request the employee and its
 * position are written to adapter fields, and a status request also stores that row's icon and
 * content layout; a later request overwrites them. Results reach the EmployeeActionListener as -1
 * after a delete and -2 with a message on failure.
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

import com.admin.elements.BizUtils;
import com.admin.elements.ScheduleApi;
import com.lormeDex.MyApp;
import com.biz.dataManagement.BizDataManager;
import com.biz.dataManagement.PTEmployee;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.paptap.pt318311.R;
import devTools.AppUtils;
import devTools.ImageManager;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({"ParserError", "ParserError"})
public class EmployeeAdapter2 extends RecyclerView.Adapter<EmployeeAdapter2.EmployeeViewHolder> implements ScheduleApi.ResultCallback{


    private int layoutResId;
    private Activity activity;
    // After construction this holds the caller's own list, so deletes made here remove the row
    // from that list too.
    private ArrayList<PTEmployee> employees =  new ArrayList<>();
    public boolean busy = false;
    // Employee and index from the latest delete or status request, read back in onResult.
    private PTEmployee selectedEmployee;
    private int selectedPosition;
    private ImageManager imageLoader;
    private final EmployeeActionListener actionListener;
    // Views of the row whose status was last toggled, so onResult can restyle that row without a
    // rebind.
    private ImageView statusIcon;
    private LinearLayout contentLayout;

    // position is the row index on a row tap (empty action), -1 after a successful delete, and -2
    // with a server message or "something_went_wrong" on failure.
    public interface EmployeeActionListener {
        void onEmployeeAction(PTEmployee employee, int position, String action);
    }

    public EmployeeAdapter2(Activity act, ArrayList<PTEmployee> employees, int listRowResId, EmployeeActionListener listener){
        this.activity = act;
        this.employees = employees;
        this.layoutResId = listRowResId;
        this.actionListener = listener;
        imageLoader = new ImageManager(this.activity);
    }

    @Override
    public EmployeeViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(activity).inflate(this.layoutResId, viewGroup, false);
        return new EmployeeViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return employees.size();
    }

    @Override
    public void onBindViewHolder(EmployeeViewHolder employeeViewHolder, int i) {
        PTEmployee employee = employees.get(i);
        employeeViewHolder.bind(employee, actionListener, i);
    }

    // Called by ScheduleApi with the request type and the raw response; both branches hide the
    // progress shown before the request.
    @Override
    public void onResult(int type, Object data) {
        // response to a delete request
        if(type == 7){
            ((MyApp) activity).hideProgress();
            try {
                JSONObject jsonObj = new JSONObject(data.toString());
                // Delete success is read from the "result" key, while the status branch below
                // reads "code".
                if(jsonObj.getString("result").equals("1")){
                    // Removes the row by the stored index and redraws all rows; -1 then reports
                    // the finished delete.
                    employees.remove(selectedPosition);
                    notifyDataSetChanged();
                    actionListener.onEmployeeAction(selectedEmployee, -1, "");
                } else {
                    actionListener.onEmployeeAction(selectedEmployee, -2, jsonObj.getString("message"));
                }
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
                actionListener.onEmployeeAction(selectedEmployee, -2, "something_went_wrong");
            }
        }
        // response to an active status change request
        if(type == 9){
            ((MyApp) activity).hideProgress();
            try {
                JSONObject jsonObj = new JSONObject(data.toString());
                if(jsonObj.getString("code").equals("1")){
                    // Branches on the state before the change: an active employee gets the
                    // no_active icon, a grey tint and 0.3 alpha and is then marked inactive, and
                    // the reverse restores full alpha; the stored views are restyled directly with
                    // no notifyDataSetChanged.
                    if(selectedEmployee.isActive()){
                        statusIcon.setImageResource(R.drawable.ic_no_active);
                        AppUtils.setTint(statusIcon, ContextCompat.getColor(activity, R.color.adminFormBorder));
                        contentLayout.setAlpha(0.3f);
                        selectedEmployee.setActive(false);
                    } else {
                        statusIcon.setImageResource(R.drawable.ic_active);
                        AppUtils.setTint(statusIcon, ContextCompat.getColor(activity, R.color.adminBlueDark));
                        contentLayout.setAlpha(1);
                        selectedEmployee.setActive(true);
                    }
                } else {
                    actionListener.onEmployeeAction(selectedEmployee, -2, jsonObj.getString("message"));
                }
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
                actionListener.onEmployeeAction(selectedEmployee, -2, "something_went_wrong");
            }
        }
    }


    // Holds one row's views; bind restyles them and replaces every click handler on each rebind.
    class EmployeeViewHolder extends RecyclerView.ViewHolder{

        // Text for NAME and Position
        TextView nameText;
        TextView positionText;
        ImageView avatarImage;
        ImageView optionsIcon;
        LinearLayout contentLayout;
        ImageView activeIcon;

        EmployeeViewHolder(View container){
            super(container);
            nameText = (TextView) container.findViewById(R.id.txtName);
            positionText = (TextView) container.findViewById(R.id.txtPosition);
            avatarImage = (ImageView) container.findViewById(R.id.imgButton);
            optionsIcon = (ImageView) container.findViewById(R.id.textViewOptions);
            activeIcon  = (ImageView) container.findViewById(R.id.ic_active);
            contentLayout = (LinearLayout) container.findViewById(R.id.contentLayout);
        }

        /**
         * Inactive rows are dimmed to alpha 0.3 with the no_active icon, and active rows are shown
         * at full alpha with the blue active icon.
         */
        void bind(PTEmployee employee, EmployeeActionListener listener, int position){


            if(employee.isActive()){
                activeIcon.setImageResource(R.drawable.ic_active);
                AppUtils.setTint(activeIcon, ContextCompat.getColor(activity, R.color.adminBlueDark));
                contentLayout.setAlpha(1);
            } else {
                activeIcon.setImageResource(R.drawable.ic_no_active);
                AppUtils.setTint(activeIcon, ContextCompat.getColor(activity, R.color.adminFormBorder));
                contentLayout.setAlpha(0.3f);
            }

            // Removes a backslash left before quote characters in the stored text; for example,
            // O\'Neil becomes O'Neil. The same cleanup is applied to the position text.
            String name = employee.getName().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "" + '"');

            nameText.setText(name);

            name = employee.getPosition().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "" + '"');
            positionText.setText(name);

            // Tapping the content area reports the row index with an empty action.
            contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onEmployeeAction(employee, position, "");
                }
            });

            String url = employee.getEmployeePic();
            // A non-empty picture name is joined to the paptapUrl preference as
            // base/bizImages/name; AppUtils.chooseUrl picks between that path and the raw name,
            // and the image is loaded at 100 by 100 with "bizImages/" plus the business id as the
            // extra path argument.
            if(!url.isEmpty()){
                String pictureSit = AppUtils.getPreference("paptapUrl", activity);
                String completeImagePath = String.format("%s/bizImages/%s", pictureSit, url);
                imageLoader.displayImageForced(AppUtils.chooseUrl(completeImagePath, url), activity, avatarImage, String.format("bizImages/%s", BizDataManager.AppSettings.BizInfo.getBizId()), 100, 100, false);

            } else {
                avatarImage.setImageResource(R.drawable.avatar);
            }

            optionsIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The popup is rebuilt on each tap.
                    PopupMenu popup= new PopupMenu(activity, optionsIcon, Gravity.END);
                    popup.inflate(R.menu.employee_actions);

                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            int id = item.getItemId();
                            Bundle bn;
                            switch (id) {
                                case R.id.menuEdit:
                                    // Edit and connect both open a fragment by name, passing a
                                    // title and the serialized employee.
                                    bn = new Bundle();
                                    bn.putString("title", activity.getResources().getString(R.string.edit_employee));
                                    bn.putSerializable("employee_data", employee);
                                    ((MyApp) activity).openFragment("EditEmployeeFragment", true, bn);
                                    break;
                                case R.id.menuConnect:
                                    bn = new Bundle();
                                    bn.putString("title", activity.getResources().getString(R.string.connect_services));
                                    bn.putSerializable("employee_data", employee);
                                    ((MyApp) activity).openFragment("EmployeeServiceFragment", true, bn);
                                    break;

                                case R.id.menuDelete:
                                    // Delete asks for confirmation first; the selection is stored
                                    // only when the user confirms.
                                    new AlertDialog.Builder(activity)
                                            .setTitle(activity.getResources().getString(R.string.delete_employee))
                                            .setMessage(activity.getResources().getString(R.string.confirm_delete_employee))
                                            .setIcon(android.R.drawable.ic_dialog_alert)
                                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                    selectedEmployee = employee;
                                                    selectedPosition = position;
                                                    ((MyApp) activity).showProgress("");
                                                    // The reply arrives in onResult, whose delete branch
                                                    // removes the row at the stored index.
                                                    new ScheduleApi(activity, EmployeeAdapter2.this).deleteEmployee(employee.getEmployeeId());
                                                }})
                                            .setNegativeButton(android.R.string.no, null).show();
                                    break;

                                default:
                                    break;
                            }
                            return false;
                        }
                    });

                    // The connect item is hidden when BizUtils.hasPermission("services") returns
                    // true.
                    MenuItem m = popup.getMenu().findItem(R.id.menuConnect );
                    if(BizUtils.hasPermission("services"))
                    {
                      m.setVisible(false);
                    }

                    // MenuPopupHelper shows the menu at the options icon with icons forced
                    // visible, in place of popup.show.
                    MenuPopupHelper menuHelper = new MenuPopupHelper(activity, (MenuBuilder) popup.getMenu(), optionsIcon);
                    menuHelper.setForceShowIcon(true);
                    menuHelper.setGravity(Gravity.END);
                    menuHelper.show();

                }
            });

            // Tapping the status icon stores this row's icon and content layout for onResult, then
            // sends the opposite of the current state: "0" for an active employee, "1" for an
            // inactive one.
            activeIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedEmployee = employee;
                    selectedPosition = position;
                    statusIcon = activeIcon;
                    EmployeeAdapter2.this.contentLayout = EmployeeViewHolder.this.contentLayout;
                    ((MyApp) activity).showProgress("");
                    new ScheduleApi(activity, EmployeeAdapter2.this).setEmployeeStatus(employee.getEmployeeId(), employee.isActive() ? "0" : "1");
                }
            });

        }
    }
}
