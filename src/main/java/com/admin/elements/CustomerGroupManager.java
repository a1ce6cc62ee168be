/*
 * Loads and deletes customer groups through the admin API and parses group JSON into CustomerGroup
 * objects. loadGroups and deleteGroup show a progress indicator on the host activity, which must
 * be a MyApp because it is cast to one. They then start requests created with 1 and 2, with this
 * object as the listener. onResult handles code 0 by hiding progress and showing a
 * communication-error toast, and passes codes 1 and 2 with the raw text to the ActionCallback. For
 * codes 1 and 2 this class never hides the progress indicator.
 */
package com.admin.elements;

import android.app.Activity;
import android.view.ViewGroup;

import com.lormeDex.MyApp;
import com.biz.dataManagement.CustomerGroup;
import com.biz.dataManagement.PTCustomer;
import com.global.PaptapApplication;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.paptap.pt318311.R;

import devTools.AppUtils;
import devTools.apiClass;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CustomerGroupManager implements devTools.ResultListener {

    private ActionCallback callback;
    private Activity       activity;

    public CustomerGroupManager() {
    }

    public CustomerGroupManager(Activity activity, ActionCallback callback) {
        this.callback = callback;
        this.activity = activity;
    }

    /**
     * When offline, only a toast is shown and no progress indicator appears.
     */
    public void loadGroups() {
        if (AppUtils.isNetworkConnected(PaptapApplication.getAppContext())) {
            ((MyApp) this.activity).showProgress("");
            apiClass myInstance = new apiClass(1, this, PaptapApplication.getAppContext());
            myInstance.execute(String.format("%s/api/app_admin.php?action=%s&bizid=%s", new Object[]{AppUtils.getPreference("paptapUrl", PaptapApplication.getAppContext()), "getGroupsList", ((MyApp) this.activity).appData.getBizId()}), null);
        } else {
            AppUtils.showToastDefault(this.activity, (ViewGroup) this.activity.findViewById(R.id.custom_toast_layout_id), this.activity.getResources().getString(R.string.no_internet), "error");
        }
    }

    public void deleteGroup(String groupId) {
        if (AppUtils.isNetworkConnected(PaptapApplication.getAppContext())) {
            ((MyApp) this.activity).showProgress("");
            apiClass myInstance = new apiClass(2, this, PaptapApplication.getAppContext());
            myInstance.execute(String.format("%s/api/app_admin.php?action=%s&bizid=%s&groupid=%s", new Object[]{AppUtils.getPreference("paptapUrl", PaptapApplication.getAppContext()), "deleteGroup", ((MyApp) this.activity).appData.getBizId(), groupId}), null);
        } else {
            AppUtils.showToastDefault(this.activity, (ViewGroup) this.activity.findViewById(R.id.custom_toast_layout_id), this.activity.getResources().getString(R.string.no_internet), "error");
        }
    }

    /**
     * Each element needs cg_id, cg_name, cg_description, connected and a customers array. A
     * missing key or bad member is logged and that group is skipped. Only "1" marks a group as
     * connected.
     */
    public static ArrayList<CustomerGroup> parseGroups(JSONArray jsonArray) {
        ArrayList<CustomerGroup> tempList = new ArrayList();
        for (int x = 0; x < jsonArray.length(); x++) {
            try {
                JSONObject jSchild = (JSONObject) jsonArray.get(x);
                CustomerGroup currentGroup = new CustomerGroup();
                currentGroup.setId(jSchild.getString("cg_id"));
                currentGroup.setName(jSchild.getString("cg_name"));
                currentGroup.setDescription(jSchild.getString("cg_description"));
                currentGroup.setConnected(jSchild.getString("connected").equals("1"));
                currentGroup.parseCustomers(jSchild.getJSONArray("customers"));
                tempList.add(currentGroup);
            } catch (Exception ex) {
                ThrowableExtension.printStackTrace(ex);
            }
        }
        return tempList;
    }

    /**
     * Counts the customers whose isGroupConnected flag is set. An empty list gives 0.
     */
    public int countSelected(ArrayList<PTCustomer> listForCount) {
        int toRet = 0;
        for (PTCustomer customer : listForCount) {
            if (customer.isGroupConnected()) {
                toRet++;
            }
        }
        return toRet;
    }

    @Override
    public void onResult(int resultCode, String resultText) {
        // Code 0 alone hides progress here. Codes 1 and 2 reach the callback only when it is
        // non-null, otherwise they are dropped.
        if (resultCode == 0) {
            ((MyApp) this.activity).hideProgress();
            AppUtils.showToastDefault(this.activity, (ViewGroup) this.activity.findViewById(R.id.custom_toast_layout_id), this.activity.getResources().getString(R.string.comunication_error), "error");
        }
        if (resultCode == 1) {
            if (this.callback != null) {
                this.callback.onResult(1, resultText);
            }
        }
        if (resultCode == 2 && this.callback != null) {
            this.callback.onResult(2, resultText);
        }
    }

    public interface ActionCallback {
        void onResult(int i, Object obj);
    }
}
