/*
 * Lists PTLoyaltyObject rewards in a RecyclerView, with one caller-given layout for every row.
 * Each row shows the header, a type label built from the program type, an expiration line, an
 * image, and an overlay for expired or hidden rewards. A row click sends "edit" through
 * RewardCallback. The options menu hides, shows or deletes a reward through LoyaltyRewardsManager,
 * and the selected fields keep the row until onResult handles the JSON reply (command 2 for
 * visibility, 3 for delete).
 */
package com.meldeto;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.support.v4.content.ContextCompat;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.view.menu.MenuPopupHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.PopupMenu;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.admin.elements.LoyaltyRewardsManager;
import com.lormeDex.MyApp;
import com.biz.dataManagement.PTLoyaltyObject;
import com.paptap.pt318311.R;

import devTools.AppUtils;
import devTools.ImageManager;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({"ParserError", "ParserError"})
public class RewardAdapter extends RecyclerView.Adapter implements LoyaltyRewardsManager.LoyaltyResultListener {
    // Position is the row index with action "edit" for a click, -1 after a successful delete, or
    // -2 with the server message or "something_went_wrong" when a request fails.
    public interface RewardCallback {
        void onRewardAction(PTLoyaltyObject reward, int position, String action); }

    public boolean isBusy = false;

    private ImageManager imageLoader;
    private Activity activity;
    // The constructor replaces this empty list with the caller's list object, so rewards removed
    // here also disappear from the caller's list.
    private ArrayList<PTLoyaltyObject> rewards = new ArrayList<>();
    private int layoutId;
    private final RewardCallback callback;

    LayoutInflater inflater;

    // Temp items for later processing
    private PTLoyaltyObject selectedReward;
    private int selectedPosition;
    private MenuItem selectedMenuItem;
    private View selectedView;

    public RewardAdapter(Activity activity, ArrayList<PTLoyaltyObject> rewardsData, int layoutId, RewardCallback callback) {
        this.activity = activity;
        // Keeps a reference to the caller's list instead of a copy.
        this.rewards = rewardsData;
        this.layoutId = layoutId;
        this.callback = callback;
        imageLoader = new ImageManager(this.activity);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,int viewType) {
        return inflateHolder(parent, viewType);
    }

    // Every view type inflates the same layoutId, so viewType is ignored.
    public RewardViewHolder inflateHolder(ViewGroup parent, int viewType) {
        View v;
        RewardViewHolder viewHolder;

        inflater = LayoutInflater.from(activity);
        v = inflater.inflate(layoutId, parent, false);
        viewHolder = new RewardViewHolder(v);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        bindViewHolder((RewardViewHolder) holder, position);
    }

    public void bindViewHolder(final RewardViewHolder holder, final int position) {
        // The position passed to bind is kept by its listeners and later used as selectedPosition.
        holder.bind(rewards.get(position), callback, position);
    }

    class RewardViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        TextView description;
        TextView type;
        TextView expiration;
        TextView overlayText;
        ImageView couponImage;
        ImageView optionsButton;
        ImageView invisibleIcon;
        ImageView expiredIcon;
        ImageView presentImage;
        ImageView pencilIcon;
        LinearLayout invisibleLayout;

        RewardViewHolder(View itemView) {
            super(itemView);

            this.itemView = itemView;
            description = (TextView) itemView.findViewById(R.id.couponDescription);
            type = (TextView) itemView.findViewById(R.id.couponType);
            expiration = (TextView) itemView.findViewById(R.id.couponExpired);
            overlayText = (TextView) itemView.findViewById(R.id.overlayText);
            couponImage = (ImageView) itemView.findViewById(R.id.couponImage);
            optionsButton = (ImageView) itemView.findViewById(R.id.textViewOptions);
            invisibleIcon = (ImageView) itemView.findViewById(R.id.invisibleIcon);
            expiredIcon = (ImageView) itemView.findViewById(R.id.expiredIcon);
            presentImage = (ImageView) itemView.findViewById(R.id.presentImage);
            pencilIcon = (ImageView) itemView.findViewById(R.id.ic_pencil);
            invisibleLayout = (LinearLayout) itemView.findViewById(R.id.invisibleLayout);
        }

        void bind(final PTLoyaltyObject reward, final RewardCallback callback, final int position) {
            // A click anywhere on the row reports "edit" with the bound position.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) { callback.onRewardAction(reward, position, "edit");}
            });

            this.description.setText(reward.getHeader());
            // Hidden first and shown again only for "gift", because a recycled row may still show
            // it from a previous gift reward.
            presentImage.setVisibility(View.GONE);

            // Any other program type clears the type text left by a recycled row.
            switch (reward.getProgramType()){
                // With 10 stamps and reward number 2, "plus" shows "10 + 2", "gift" shows "10 +",
                // and "discount" shows "10 + 2%".
                case "plus":
                    this.type.setText(String.format("%s + %s", reward.getStampNumber(), reward.getRewardNumber()));
                    break;
                case "gift":
                    this.type.setText(String.format("%s +", reward.getStampNumber()));
                    presentImage.setVisibility(View.VISIBLE);
                    break;
                case "discount":
                    this.type.setText(String.format("%s + %s%%", reward.getStampNumber(), reward.getRewardNumber()));
                    break;
                default:
                    this.type.setText("");
                    break;
            }

            // An empty validTo means no end date; otherwise " 00:00:00" is appended so toLocalDate
            // gets a date-time and formats only the date part.
            String date = activity.getResources().getString(R.string.unlimited);

            if (!reward.getValidTo().isEmpty()){
                date = AppUtils.toLocalDate(String.format("%s %s", reward.getValidTo(), "00:00:00"));;
            }

            this.expiration.setText(String.format("%s %s", activity.getResources().getString(R.string.expiration), date));
            // The colour is set on every bind so a recycled row does not keep another colour.
            this.expiration.setTextColor(ContextCompat.getColor(activity, R.color.adminBlack));
            try {
                // Exceptions from the image step are only logged (when they carry a message), so
                // the rest of the row still binds.
                if (!reward.getImage().isEmpty())
                {
                    // The tag records which image URL this view is loading; loadUrlSized requests
                    // it at 150 by 100.
                    couponImage.setTag(reward.getImage());
                    imageLoader.loadUrlSized(reward.getImage(), activity, couponImage, 150,100);
                }
                else
                {
                    couponImage.setImageResource(R.drawable.gallery_placeholder);
                }

            } catch (Exception ex) {
                if (ex.getMessage() != null) {
                    Log.e("error", ex.getMessage());
                }
            }

            AppUtils.setTint(invisibleIcon, ContextCompat.getColor(activity, R.color.adminPink));
            AppUtils.setTint(expiredIcon, ContextCompat.getColor(activity, R.color.adminPink));

            // Expiry takes priority over visibility: an expired reward shows the expired icon and
            // label even if it is also hidden. A visible, unexpired reward has no overlay, and a
            // hidden one shows the invisible icon and label.
            if(reward.isExpired()) {
                invisibleLayout.setVisibility(View.VISIBLE);
                expiredIcon.setVisibility(View.VISIBLE);
                invisibleIcon.setVisibility(View.GONE);
                overlayText.setText(activity.getResources().getString(R.string.menu_label_122));
            } else if(reward.isVisible()) {
                invisibleLayout.setVisibility(View.GONE);
            } else {
                expiredIcon.setVisibility(View.GONE);
                invisibleIcon.setVisibility(View.VISIBLE);
                overlayText.setText(activity.getResources().getString(R.string.invisible));
                invisibleLayout.setVisibility(View.VISIBLE);
            }

            optionsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                @SuppressLint("RestrictedApi")
                public void onClick(View view) {
                    PopupMenu popup =new PopupMenu(activity, optionsButton, Gravity.END);
                    popup.inflate(R.menu.reward_actions);

                    // The first entry of reward_actions is the visibility toggle; its title names
                    // the opposite of the current state.
                    if(reward.isVisible()) popup.getMenu().getItem(0).setTitle(activity.getResources().getString(R.string.set_invisible));
                    else popup.getMenu().getItem(0).setTitle(activity.getResources().getString(R.string.set_visible));

                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            // A fresh manager is built for each menu click, with this adapter as
                            // its listener so replies reach onResult.
                            LoyaltyRewardsManager loyaltyManager = new LoyaltyRewardsManager(activity, RewardAdapter.this);
                            switch (item.getItemId()) {
                                case R.id.menuVisible:
                                    selectedReward = reward;
                                    // Uses the bound position, so onResult changes whatever reward
                                    // is at that index when the reply arrives.
                                    selectedPosition = position;
                                    selectedView = invisibleLayout;
                                    selectedMenuItem = popup.getMenu().getItem(0);
                                    ((MyApp) activity).showLoader("");
                                    // Sends "0" to hide a visible reward and "1" to show a hidden
                                    // one; the local flag changes only in onResult.
                                    loyaltyManager.hideReward(reward.getCardId(), reward.isVisible() ? "0" : "1");
                                    break;
                                // Deleting is refused while the reward has active customers: a
                                // toast is shown and the break skips the confirmation dialog, so
                                // no request is sent.
                                case R.id.menuDelete:
                                    //Remove reward
                                    if (reward.getActiveCustomers() > 0)  {
                                        //Make toast
                                        AppUtils.showToastAutoDismiss(activity, (ViewGroup) view.findViewById(R.id.custom_toast_layout_id), activity.getResources().getString(R.string.cant_delete_reward), "error", false);
                                        break;
                                    }
                                    new android.support.v7.app.AlertDialog.Builder(activity)
                                            .setTitle(activity.getResources().getString(R.string.delete_reward_card))
                                            .setMessage(activity.getResources().getString(R.string.confirm_delete_reward))
                                            .setIcon(android.R.drawable.ic_dialog_alert)
                                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                    selectedReward = reward;
                                                    selectedPosition = position;
                                                    ((MyApp) activity).showLoader("");
                                                    // Nothing in the list changes until the reply with
                                                    // command 3 confirms the delete.
                                                    new LoyaltyRewardsManager(activity, RewardAdapter.this).deleteReward(reward.getCardId());
                                                }})
                                            .setNegativeButton(android.R.string.no, null).show();
                                    break;
                            }
                            return false;
                        }
                    });

                    // MenuPopupHelper forces the menu icons to show; this is restricted support
                    // API, hence the lint suppression.
                    MenuPopupHelper menuPopup = new MenuPopupHelper(activity, (MenuBuilder) popup.getMenu(), optionsButton);
                    menuPopup.setForceShowIcon(true);
                    menuPopup.setGravity(Gravity.END);

                    menuPopup.show();
                }
            });

            AppUtils.setTint(pencilIcon, ContextCompat.getColor(activity, R.color.adminBlueDark));
        }
    }

    @Override
    public int getItemCount(){
        return rewards.size();
    }

    @Override
    public void onResult(int command, Object result) {
        // 2 - visible/invisible result
        if (command == 2){
            ((MyApp) activity).hideLoader();
            try {
                JSONObject jObj = new JSONObject(result.toString());
                // The reply is JSON with "code" equal to "1" on success; otherwise "message" goes
                // to the callback with position -2, and a parse failure sends
                // "something_went_wrong".
                if (jObj.getString("code").equals("1")){
                    // The visibility flips only once the server has accepted the change.
                    rewards.get(selectedPosition).setVisible(!rewards.get(selectedPosition).isVisible());

                    // After the flip, a now-visible reward hides the overlay and offers "set
                    // invisible"; a now-hidden one shows the overlay and offers "set visible".
                    if(rewards.get(selectedPosition).isVisible()) {
                        selectedView.setVisibility(View.GONE);
                        selectedMenuItem.setTitle(activity.getResources().getString(R.string.set_invisible));
                    } else {
                        selectedView.setVisibility(View.VISIBLE);
                        selectedMenuItem.setTitle(activity.getResources().getString(R.string.set_visible));
                    }
                    notifyDataSetChanged();
                } else {
                    callback.onRewardAction(selectedReward, -2, jObj.getString("message"));
                }
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
                callback.onRewardAction(selectedReward, -2, "something_went_wrong");
            }
        }

        // 3 - removed result
        if (command == 3){
            ((MyApp) activity).hideLoader();
            try {
                JSONObject jObj = new JSONObject(result.toString());
                if (jObj.getString("code").equals("1")){
                    // Removes the index saved when the delete was confirmed, then tells the owner
                    // with position -1.
                    rewards.remove(selectedPosition);
                    notifyDataSetChanged();
                    callback.onRewardAction(selectedReward, -1, "");
                } else {
                    callback.onRewardAction(selectedReward, -2, jObj.getString("message"));
                }
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
                callback.onRewardAction(selectedReward, -2, "something_went_wrong");
            }
        }
    }
}
