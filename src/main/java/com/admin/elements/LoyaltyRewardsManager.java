/*
 * Runs the admin-side loyalty card requests against the app_admin.php endpoint and turns their
 * JSON into PTLoyaltyObject instances. The manager holds an Activity, which must be a MyApp, and a
 * listener. The request methods check connectivity, then hand an apiClass a URL and this object as
 * its callback; offline, they show a no-internet toast and send nothing. Each request kind builds
 * its apiClass with its own number (1 fetch, 2 hide, 3 delete, 4 stamps, 5 rewards), and onResult
 * passes every result straight on to the stored listener. The static parse methods need no
 * instance.
 */
package com.admin.elements;

import android.app.Activity;
import android.view.ViewGroup;

import com.lormeDex.MyApp;
import com.biz.dataManagement.PTLoyaltyObject;
import com.global.PaptapApplication;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.paptap.pt318311.R;

import app.device.DeviceInfo;
import devTools.AppUtils;
import devTools.apiClass;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoyaltyRewardsManager implements apiClass.ResultListener{
    public interface LoyaltyResultListener {
        public void onResult(int result, Object obj);
    }

    /**
     * Read by every request method for the MyApp cast, the business id, the loading dialog and the
     * toast, so it must be a MyApp.
     */
    private Activity act;
    /**
     * Receives each network result through onResult; it must be set before any request returns.
     */
    private LoyaltyResultListener listener;

    /**
     * Leaves act and listener null, so an instance built this way can use only the static parsers.
     */
    public LoyaltyRewardsManager(){

    }

    public LoyaltyRewardsManager(Activity act, LoyaltyResultListener listener){
        this.listener = listener;
        this.act = act;
    }

    /**
     * Unlike the other requests, this one shows no loading dialog first. The base URL comes from
     * the stored "paptapUrl" preference, and the business id comes from the MyApp activity.
     */
    public void fetchRewardsList(){
        if(AppUtils.isNetworkConnected(PaptapApplication.getAppContext())){
            new apiClass(1, LoyaltyRewardsManager.this, PaptapApplication.getAppContext()).execute(String.format("%s/api/app_admin.php?action=%s&bizid=%s",AppUtils.getPreference("paptapUrl", PaptapApplication.getAppContext()), "getRewardsList", ((MyApp) act).bizData.getBizId()), null);
        } else {
            AppUtils.showToastDefault(act, (ViewGroup)act.findViewById(R.id.custom_toast_layout_id), act.getResources().getString(R.string.no_internet), "error");
        }
    }

    /**
     * Converts each element with parseLoyaltyObject and keeps the server's order. A JSONException
     * ends the loop but keeps what was parsed so far: for three elements where the second is not
     * an object, the list holds one item.
     */
    public static ArrayList<PTLoyaltyObject> parseLoyaltyList(JSONArray jsonArray){
        ArrayList<PTLoyaltyObject> orderList = new ArrayList<PTLoyaltyObject>();
        try
        {
            for(int i=0; i<jsonArray.length(); i++)
            {
                JSONObject jobj = jsonArray.getJSONObject(i);
                PTLoyaltyObject temp = parseLoyaltyObject(jobj);
                orderList.add(temp);
            }
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return orderList;
    }

    /**
     * Fields are filled in order, and any exception ends the filling while still returning the
     * object. If "image" is missing, only the card id is set, and neither the optional fields nor
     * the "loyaltyCard" benefit type are reached.
     */
    public static PTLoyaltyObject parseLoyaltyObject(JSONObject jsonObj)
    {
        PTLoyaltyObject order = new PTLoyaltyObject();
        try {
            order.setCardId(jsonObj.getString("card_id"));
            order.setImage(jsonObj.getString("image"));
            order.setHeader(jsonObj.getString("header"));
            order.setDescription(jsonObj.getString("description"));
            order.setProgramType(jsonObj.getString("program_type"));
            order.setStampType(jsonObj.getString("stamp_type"));
            order.setStampNumber(jsonObj.getString("stamp_number"));
            order.setRewardType(jsonObj.getString("reward_type"));
            order.setRewardNumber(jsonObj.getString("reward_number"));
            order.setValidFrom(jsonObj.getString("valid_from"));
            order.setValidTo(jsonObj.getString("valid_to"));
            order.setDisclaimer(jsonObj.getString("disclaimer"));
            // From here on, each key is optional and is copied only when present.
            if(jsonObj.has("customer_card_id")){
                order.setCustomerCardId(jsonObj.getString("customer_card_id"));
            }
            if(jsonObj.has("stamps")){
                order.setStamps(jsonObj.getString("stamps"));
            }
            if(jsonObj.has("customer_card_redeemed")){
                order.setCustomerCardRedeemed(jsonObj.getString("customer_card_redeemed"));
            }
            if(jsonObj.has("customer_card_code")){
                order.setCustomerCardCode(jsonObj.getString("customer_card_code"));
            }
            if(jsonObj.has("visible")){
                // Only the exact text "1" gives true: "1" becomes visible, while "0" or "yes"
                // become not visible.
                order.setVisible(jsonObj.getString("visible").equals("1"));
            }
            if(jsonObj.has("expire")){
                order.setExpired(jsonObj.getString("expire").equals("1"));
            }
            if(jsonObj.has("active_customers")){
                order.setActiveCustomers(jsonObj.getInt("active_customers"));
            }
            // Set only when all twelve required keys above were read without an exception.
            order.setBenefitType("loyaltyCard");

            if(jsonObj.has("stamp_entry"))
                order.setStampEntry(jsonObj.getString("stamp_entry"));

            if(jsonObj.has("reward_entry"))
                order.setRewardEntry(jsonObj.getString("reward_entry"));

            // This relies on stamp_type having been stored at the start. When stamp_entry is
            // present and the type is "service" or "product", stamp_labels is read too; if it is
            // missing, the exception also skips the reward arrays below.
            if(jsonObj.has("stamp_entry") && order.getStampType().equals("service"))
                order.setArrayStampsService(jsonObj.getString("stamp_entry"),jsonObj.getString("stamp_labels"));

            if(jsonObj.has("stamp_entry") && order.getStampType().equals("product"))
                order.setArrayStampsProducts(jsonObj.getString("stamp_entry"),jsonObj.getString("stamp_labels"));

            // Same pattern for rewards: reward_labels must accompany reward_entry when reward_type
            // is "service" or "product". Any other type leaves the arrays unset.
            if(jsonObj.has("reward_entry") && order.getRewardType().equals("service"))
                order.setArrayRewardService(jsonObj.getString("reward_entry"),jsonObj.getString("reward_labels"));

            if(jsonObj.has("reward_entry") && order.getRewardType().equals("product"))
                order.setArrayRewardProduct(jsonObj.getString("reward_entry"),jsonObj.getString("reward_labels"));



        } catch(Exception e)
        {
            ThrowableExtension.printStackTrace(e);
        }
        return order;
    }


    /**
     * Sends the reward id and the target state, toStatus, as the tostate query value, after
     * showing the loading dialog.
     */
    public void hideReward(String rewardId, String toStatus){
        if(AppUtils.isNetworkConnected(PaptapApplication.getAppContext())){
            ((MyApp) act).showLoadingDialog("");
            new apiClass(2, LoyaltyRewardsManager.this, PaptapApplication.getAppContext()).execute(String.format("%s/api/app_admin.php?action=%s&bizid=%s&rewardid=%s&tostate=%s",AppUtils.getPreference("paptapUrl", PaptapApplication.getAppContext()), "hideReward", ((MyApp) act).bizData.getBizId(), rewardId, toStatus), null);
        } else {
            AppUtils.showToastDefault(act, (ViewGroup)act.findViewById(R.id.custom_toast_layout_id), act.getResources().getString(R.string.no_internet), "error");
        }
    }


    /**
     * The URL carries only the business and reward ids.
     */
    public void deleteReward(String rewardId){
        if(AppUtils.isNetworkConnected(PaptapApplication.getAppContext())){
            ((MyApp) act).showLoadingDialog("");
            new apiClass(3, LoyaltyRewardsManager.this, PaptapApplication.getAppContext()).execute(String.format("%s/api/app_admin.php?action=%s&bizid=%s&rewardid=%s",AppUtils.getPreference("paptapUrl", PaptapApplication.getAppContext()), "deleteReward", ((MyApp) act).bizData.getBizId(), rewardId), null);
        } else {
            AppUtils.showToastDefault(act, (ViewGroup)act.findViewById(R.id.custom_toast_layout_id), act.getResources().getString(R.string.no_internet), "error");
        }
    }

    /**
     * The URL names only the action. Every field is sent as a form body built from sObj by
     * DeviceInfo.toQueryString, which is passed as the third argument to execute.
     */
    public void saveLoyaltyStamps(JSONObject sObj){
        if(AppUtils.isNetworkConnected(PaptapApplication.getAppContext())){
            ((MyApp) act).showLoadingDialog("");
            String post = DeviceInfo.toQueryString(sObj, true);
            new apiClass(4, LoyaltyRewardsManager.this, PaptapApplication.getAppContext()).execute(String.format("%s/api/app_admin.php?action=%s", AppUtils.getPreference("paptapUrl", PaptapApplication.getAppContext()), "saveLoyaltyStamps"), null, post);
        } else {
            AppUtils.showToastDefault(act, (ViewGroup)act.findViewById(R.id.custom_toast_layout_id), act.getResources().getString(R.string.no_internet), "error");
        }
    }

    /**
     * Mirrors saveLoyaltyStamps with the saveLoyaltyRewards action and its own request number.
     */
    public void saveLoyaltyRewards(JSONObject rObj){
        if(AppUtils.isNetworkConnected(PaptapApplication.getAppContext())){
            ((MyApp) act).showLoadingDialog("");
            String post = DeviceInfo.toQueryString(rObj, true);
            new apiClass(5, LoyaltyRewardsManager.this, PaptapApplication.getAppContext()).execute(String.format("%s/api/app_admin.php?action=%s", AppUtils.getPreference("paptapUrl", PaptapApplication.getAppContext()), "saveLoyaltyRewards"), null, post);
        } else {
            AppUtils.showToastDefault(act, (ViewGroup)act.findViewById(R.id.custom_toast_layout_id), act.getResources().getString(R.string.no_internet), "error");
        }
    }



    /**
     * Forwards the int and string unchanged, so the listener must have been set by the
     * two-argument constructor.
     */
    @Override
    public void onResult(int result, String obj) {
        listener.onResult(result, obj);
    }
}
