/*
 * Shows PTService records in a RecyclerView and sends changes made from each row to the server
 * through ScheduleApi. Each row shows the service name and description, dims itself when the
 * service is inactive, forwards a tap to the ServiceActionListener, and offers a popup menu to
 * edit, connect or delete the service. Deleting after confirmation, and tapping the active icon,
 * first store the service, its position and, for status, the row's views in adapter fields, then
 * show progress and start a request with this adapter as callback. onResult reads those fields to
 * remove the row or flip its state, and reports failures to the listener.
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
import com.biz.dataManagement.PTService;
import com.paptap.pt318311.R;
import devTools.AppUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({"ParserError", "ParserError"})
public class ServiceListAdapter extends RecyclerView.Adapter implements ScheduleApi.ResultCallback {

    // Called in three ways: a row tap passes the row's position and an empty option, a successful
    // delete passes -1, and a failure passes -2 with the server's message or
    // "something_went_wrong".
    public interface ServiceActionListener {
        void onServiceAction(PTService service, int position, String option);
    }

    // Non-static so its handlers can set the adapter's selected fields and pass the adapter as the
    // ScheduleApi callback.
    class ServiceViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView positionView;

        ImageView optionsButton;
        ImageView activeIcon;

        LinearLayout contentLayout;
        ImageView imageButton;

        ServiceViewHolder(View viewRoot) {
            super(viewRoot);

            nameView = (TextView) viewRoot.findViewById(R.id.txtName);
            positionView = (TextView) viewRoot.findViewById(R.id.txtPosition);
            optionsButton = (ImageView) viewRoot.findViewById(R.id.textViewOptions);
            activeIcon = (ImageView) viewRoot.findViewById(R.id.ic_active);

            imageButton = (ImageView) viewRoot.findViewById(R.id.imgButton);
            contentLayout = (LinearLayout) viewRoot.findViewById(R.id.contentLayout);
        }

        /**
         * The listeners made here capture position, so it holds only until the list changes; a
         * delete calls notifyDataSetChanged, which rebinds every row with current positions.
         */
        void bind(final PTService service, final ServiceActionListener listener, final int position) {
            String displayName;

            // Active rows are fully opaque with the adminBlueDark icon, inactive ones drop to 30%
            // alpha with the adminFormBorder icon; each branch sets all three, so a recycled row
            // never keeps the previous service's look.
            if (service.isActive()) {
                activeIcon.setImageResource(R.drawable.ic_active);
                AppUtils.setTint(activeIcon, ContextCompat.getColor(activity, R.color.adminBlueDark));
                contentLayout.setAlpha(1.0F);
            }
            else {
                activeIcon.setImageResource(R.drawable.ic_no_active);
                AppUtils.setTint(activeIcon, ContextCompat.getColor(activity, R.color.adminFormBorder));
                contentLayout.setAlpha(0.3F);
            }

            //NAME
            displayName = service.getBmtName().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"");
            // The name is trimmed and each backslash-escaped quote collapsed, so Tom\'s cut
            // becomes Tom's cut.
            nameView.setText(displayName);

            //DESCRIPTION
            String description;

            description = service.getBmtDesc().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"");
            positionView.setText(description);


            //LISTENERS
            contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onServiceAction(service, position, "");
                }
            });

            imageButton.setVisibility(View.GONE);

            optionsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // A new popup is built on each press, so hiding the connect item below never
                    // carries over to a later press.
                    PopupMenu popup = new PopupMenu(activity, optionsButton, Gravity.END);

                    popup.inflate(R.menu.service_actions);

                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem) {
                            switch (menuItem.getItemId()) {
                                // Edit and connect both open a fragment by name with a title and
                                // the whole service under "service_data"; the casts need the
                                // activity to be a MyApp, or they throw ClassCastException.
                                case R.id.menuEdit:
                                    Bundle bundle = new Bundle();
                                    bundle.putString("title", activity.getResources().getString(R.string.edit_service));
                                    bundle.putSerializable("service_data", service);
                                    ((MyApp) activity).openFragment("EditServiceFragment", true, bundle);
                                    break;

                                case R.id.menuConnect:
                                    Bundle bundleConnection = new Bundle();
                                    bundleConnection.putString("title", activity.getResources().getString(R.string.connect_employee));
                                    bundleConnection.putSerializable("service_data", service);

                                    ((MyApp) activity).openFragment("ServiceEmployeeFragment", true, bundleConnection);
                                    break;

                                case R.id.menuDelete:
                                    // The delete request starts only from the positive button; the
                                    // null negative listener just closes the dialog.
                                    new AlertDialog.Builder(activity)
                                            .setTitle(activity.getResources().getString(R.string.delete_service))
                                            .setMessage(activity.getResources().getString(R.string.confirm_delete_service))
                                            .setIcon(android.R.drawable.ic_dialog_alert)
                                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                    // onResult reads these fields when the answer
                                                    // arrives, so they are set before the request
                                                    // starts; a later delete or status tap overwrites
                                                    // them.
                                                    selectedService = service;
                                                    selectedPosition = position;

                                                    ((MyApp) activity).showProgress("");
                                                    new ScheduleApi(activity, ServiceListAdapter.this).deleteService(service.getId());


                                                }})
                                            .setNegativeButton(android.R.string.no, null).show();
                                    break;
                            }

                            return false;
                        }
                    });

                    MenuItem focusItem = popup.getMenu().findItem(R.id.menuConnect);

                    // The connect item is hidden when hasPermission("employees") returns true and
                    // shown otherwise.
                    if (BizUtils.hasPermission("employees")) {
                        focusItem.setVisible(false);
                    }


                    // The helper shows the menu that popup inflated, with icons forced on and
                    // aligned to the end edge of the options button; popup.show is never called.
                    MenuPopupHelper menuPopupHelper = new MenuPopupHelper(activity, (MenuBuilder) popup.getMenu(), optionsButton);
                    menuPopupHelper.setForceShowIcon(true);
                    menuPopupHelper.setGravity(Gravity.END);
                    menuPopupHelper.show();
                }


            });

            activeIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Besides the service and position, the status tap records this row's icon and
                    // content views, so onResult can restyle the row directly without a rebind.
                    selectedService = service;
                    selectedPosition = position;
                    statusIcon = activeIcon;
                    statusContent = contentLayout;

                    ((MyApp) activity).showProgress("");
                    // The request asks for the opposite state: an active service sends "off", an
                    // inactive one "on"; the local flag changes only after the server confirms.
                    new ScheduleApi(activity, ServiceListAdapter.this).setServiceStatus(service.getId(), service.isActive() ? "off" : "on");
                }
            });

        }

    }

    private Activity activity;
    public boolean loading = false;
    // The constructor replaces this with the caller's list object, so a successful delete removes
    // the item from the caller's list too.
    private ArrayList<PTService> services = new ArrayList<>();
    private int layoutId;

    private final ServiceActionListener listener;

    // Service and position of the latest delete or status request, read by onResult.
    private PTService selectedService;
    private int selectedPosition;

    // Views of the row whose status was last tapped; only the active icon handler sets them and
    // only the status branch of onResult reads them.
    private ImageView statusIcon;
    private LinearLayout statusContent;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindServiceHolder((ServiceViewHolder) viewHolder, i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createServiceHolder(viewGroup, i);
    }

    public ServiceListAdapter(Activity activity, ArrayList<PTService> items, int layout, ServiceActionListener listener) {

        this.activity = activity;
        services = items;
        layoutId = layout;
        this.listener = listener;

    }

    public ServiceViewHolder createServiceHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(activity).inflate(this.layoutId, parent, false);

        return new ServiceViewHolder(v);
    }

    public void bindServiceHolder(ServiceViewHolder holder, int position) {
        holder.bind(services.get(position), listener, position);
    }


    @Override
    public int getItemCount() {
        return services.size();
    }

    // Both branches hide the progress indicator first, then parse extraData's string form as JSON
    // and treat a "code" of "1" as success. For example {"code":"0","message":"Busy"} reports -2
    // with "Busy", while a body without "message" falls into the catch and reports
    // "something_went_wrong".
    @Override
    public void onResult(int resultCode, Object extraData) {

        /** DELETE SERVICE */
        if (resultCode == 12) {
            ((MyApp) activity).hideProgress();

            try {
                JSONObject response = new JSONObject(extraData.toString());

                if (response.getString("code").equals("1")) {
                    // The row is removed from the shared list by its captured position, and
                    // notifyDataSetChanged rebinds every row so the positions captured in
                    // listeners match the shortened list.
                    services.remove(selectedPosition);
                    notifyDataSetChanged();

                    // -1 tells the listener the delete succeeded; the service passed is the one
                    // just removed.
                    listener.onServiceAction(selectedService, -1, "");
                }
                else {
                    listener.onServiceAction(selectedService, -2, response.getString("message"));
                }
            }
            catch (JSONException e) {
                // A response that is not valid JSON, or has no "code", is logged and reported to
                // the listener as a failure. The progress indicator has already been hidden.
                e.printStackTrace();
                listener.onServiceAction(selectedService, -2, "something_went_wrong");
            }

        }

        /** CHANGE STATUS */
        if (resultCode == 11) {
            ((MyApp) activity).hideProgress();

            try {
                JSONObject response = new JSONObject(extraData.toString());

                // The flag before the change picks the branch: an active service turns inactive
                // with 0.3 alpha and the border-colored icon, and an inactive one the reverse, so
                // the row and the service's flag change together.
                if (response.getString("code").equals("1")) {
                    if (selectedService.isActive()) {
                        statusIcon.setImageResource(R.drawable.ic_no_active);
                        AppUtils.setTint(statusIcon, ContextCompat.getColor(activity, R.color.adminFormBorder));
                        statusContent.setAlpha(0.3F);
                        selectedService.setActive(false);
                    }
                    else {
                        statusIcon.setImageResource(R.drawable.ic_active);
                        AppUtils.setTint(statusIcon, ContextCompat.getColor(activity, R.color.adminBlueDark));
                        statusContent.setAlpha(1.0F);
                        selectedService.setActive(true);
                    }
                }
                else {

                    // A rejected status change leaves the row and the flag as they were and passes
                    // the server's message with -2.
                    listener.onServiceAction(selectedService, -2, response.getString("message"));
                }
            }
            catch (JSONException e) {
                e.printStackTrace();
                listener.onServiceAction(selectedService, -2, "something_went_wrong");
            }
        }
    }
}
