/*
 * Shows PTCustomer rows in a RecyclerView in one of two modes chosen by listType. The value
 * "customers" shows name, email and last seen; any other value shows chat-style rows with unread
 * counts, last message time and text. onBindViewHolder hands the customer at each position to
 * CustomerViewHolder.bind. bind fills whichever views the inflated layout contains, attaches the
 * click, long-click, switch and options-menu handlers, and loads the avatar through the shared
 * ImageManager. The switch writes its state into the customer objects of the caller's list, and
 * tapping a chat row through its content wrapper clears the row's unread count and rebinds the
 * list.
 */
package com.meldeto;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.view.menu.MenuPopupHelper;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.admin.elements.BizUtils;
import com.lormeDex.MyApp;
import com.biz.dataManagement.PTCustomer;
import com.paptap.pt318311.R;

import devTools.AppUtils;
import devTools.ImageManager;

import java.util.ArrayList;

@SuppressLint({"ParserError", "ParserError"})
public class CustomerAdapter extends RecyclerView.Adapter<CustomerAdapter.CustomerViewHolder> {

    private Activity activity;
    private ArrayList<PTCustomer> customers = new ArrayList<>();
    private int layoutResId;
    // Compared with "customers" and "chat". Every value other than "customers" takes the
    // chat-style branch, but only "chat" clears unread counts on tap.
    private String listType;
    public boolean enabled = false;
    private final OnCustomerClickListener clickListener;
    private final OnCustomerLongClickListener longClickListener;

    public ImageManager imageLoader;

    // listType must be non-null, since bind calls equals on it. Both listeners must be non-null
    // too, since the handlers call them directly.
    public CustomerAdapter(Activity activity , ArrayList<PTCustomer> customers, int layoutResId, String listType, OnCustomerClickListener clickListener, OnCustomerLongClickListener longClickListener) {
        this.activity = activity;
        this.customers = customers;
        this.layoutResId = layoutResId;
        this.listType = listType;
        this.clickListener = clickListener;
        this.longClickListener = longClickListener;
        imageLoader = new ImageManager(activity);
    }

    // Called with the row's customer when the row, or its content wrapper when present, is tapped.
    public interface OnCustomerClickListener {

        void onCustomerClick(PTCustomer customer);
    }

    public interface OnCustomerLongClickListener {

        void onCustomerLongClick(PTCustomer customer);
    }

    // bind null-checks these views before each use, so one holder class serves layouts that omit
    // some of them.
    class CustomerViewHolder extends RecyclerView.ViewHolder {

        public RelativeLayout frameButton;
        TextView nameView, emailView, lastSeenView, timeView;
        ImageView optionsView;
        ImageView avatarView;
        LinearLayout contentWrapper;
        SwitchCompat activeSwitch;

        CustomerViewHolder(View itemView) {

            super(itemView);
            frameButton = (RelativeLayout) itemView.findViewById(R.id.frameButton);
            nameView = (TextView) itemView.findViewById(R.id.txtName);
            emailView = (TextView) itemView.findViewById(R.id.txtEmail);
            lastSeenView = (TextView) itemView.findViewById(R.id.txtLastSeen);
            optionsView = (ImageView) itemView.findViewById(R.id.textViewOptions);
            timeView = (TextView) itemView.findViewById(R.id.txtTime);
            avatarView = (ImageView) itemView.findViewById(R.id.imgButton);
            contentWrapper = (LinearLayout) itemView.findViewById(R.id.contentWrapper);
            activeSwitch = (SwitchCompat) itemView.findViewById(R.id.isActive);
        }

        void bind(final PTCustomer customer, final OnCustomerClickListener clickListener, final OnCustomerLongClickListener longClickListener, final int position) {

            // Selects the plain customer row. Any other listType is rendered as a chat row.
            if (listType.equals("customers")) {

                if (nameView != null) {

                    // Trims the name and unescapes backslash-quote pairs, so \' becomes ' and \"
                    // becomes ".
                    String itemFirstName = customer.getCustFirstName().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"");
                    nameView.setText(itemFirstName);
                }

                if (emailView != null) {

                    // An empty or null email clears the text, so a recycled row does not keep the
                    // previous customer's email.
                    if (!AppUtils.isEmptyOrNull(customer.getCustEmail())) {

                        String custEmail = customer.getCustEmail().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"");
                        emailView.setText(String.format("%s %s", activity.getResources().getString(R.string.forms_email), custEmail));
                    } else {

                        emailView.setText("");
                    }
                }

                if (lastSeenView != null) {

                    if (!AppUtils.isEmptyOrNull(customer.getCustLastSeen())) {

                        String lastSeen = customer.getCustLastSeen().trim();
                        lastSeenView.setText(String.format("%s %s", activity.getResources().getString(R.string.last_seen), lastSeen));
                    } else {

                        lastSeenView.setText("");
                    }
                }
            } else {

                if (nameView != null) {

                    // Starts empty, so a count of "0" adds nothing to the name.
                    String numberOfNewMessages = "";

                    String custNewMessages = customer.getNewMessages().trim();

                    // The typeface is reset to normal first because holders are reused. Only rows
                    // with unread messages are made bold again below.
                    nameView.setTypeface(null, Typeface.NORMAL);

                    // Any value other than "0" counts as unread, and the raw string is shown. For
                    // example, "3" gives a bold name followed by " (3)". getNewMessages must not
                    // return null, since it is trimmed.
                    if (!custNewMessages.equals(("0"))) {

                        numberOfNewMessages = String.format(" (%s)", custNewMessages);

                        nameView.setTypeface(null, Typeface.BOLD);
                    }

                    String itemFirstName = customer.getCustFirstName().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"");
                    nameView.setText(String.format("%s%s", itemFirstName, numberOfNewMessages));
                }

                if (lastSeenView != null) {

                    // A last message date takes precedence. Only without one does the row fall
                    // back to the last-seen text, and without either the text is cleared.
                    if (!AppUtils.isEmptyOrNull(customer.getLastMessageDate())) {

                        String lastMessageDate = customer.getLastMessageDate().trim();

                        // The date string must parse, since its time in milliseconds is read. A
                        // message from today shows only the time; an older one shows only the
                        // date.
                        if (DateUtils.isToday(AppUtils.parseDate(lastMessageDate))) {

                            lastSeenView.setText(String.format("%s", AppUtils.toLocalTime(lastMessageDate)));
                        } else {

                            lastSeenView.setText(String.format("%s", AppUtils.toLocalDate(lastMessageDate)));
                        }
                    } else {

                        if (!AppUtils.isEmptyOrNull(customer.getCustLastSeen())) {

                            String lastSeen = customer.getCustLastSeen().trim();
                            lastSeenView.setText(String.format("%s %s", activity.getResources().getString(R.string.last_seen), lastSeen));
                        } else {

                            lastSeenView.setText("");
                        }
                    }
                }

                if (emailView != null) {

                    // The last message text takes precedence over the email. With neither, the
                    // field is cleared.
                    if (!AppUtils.isEmptyOrNull(customer.getLastMessageText())) {

                        String lastMessageText = customer.getLastMessageText().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"");

                        emailView.setText(lastMessageText);
                    } else {

                        if (!AppUtils.isEmptyOrNull(customer.getCustEmail())) {

                            emailView.setText(String.format("%s %s", activity.getResources().getString(R.string.forms_email), customer.getCustEmail()));
                        } else {

                            emailView.setText("");
                        }
                    }
                }
            }

            // On, the thumb uses the appManagerColor preference lightened by 0.1 and the track
            // uses that color itself; off, both use fixed light greys. All colors are applied with
            // MULTIPLY filters. The preference must be a color string Color.parseColor accepts, or
            // it throws.
            if (activeSwitch != null) {

                if (customer.isGroupConnected()) {

                    activeSwitch.setChecked(true);
                    activeSwitch.getThumbDrawable().setColorFilter(AppUtils.lightenColor(Color.parseColor(AppUtils.getPreference("appManagerColor")), 0.1f), PorterDuff.Mode.MULTIPLY);
                    activeSwitch.getTrackDrawable().setColorFilter(Color.parseColor(AppUtils.getPreference("appManagerColor")), PorterDuff.Mode.MULTIPLY);
                } else {

                    activeSwitch.setChecked(false);
                    activeSwitch.getThumbDrawable().setColorFilter(Color.parseColor("#f1f1f1"), PorterDuff.Mode.MULTIPLY);
                    activeSwitch.getTrackDrawable().setColorFilter(Color.parseColor("#b9b8b8"), PorterDuff.Mode.MULTIPLY);
                }

                // This listener only recolors the switch; the click listener below updates the
                // model. setChecked above runs while the previous bind's listener is still
                // attached, and that listener only recolors too.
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

                // The tag keeps the position from bind time, so the click handler can find the
                // matching row in customers.
                activeSwitch.setTag(position);
                activeSwitch.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // Reads the tag back as the position stored at bind time and uses it to
                        // index customers.
                        int rowIndex = (Integer) v.getTag();

                        PTCustomer row = customers.get(rowIndex);
                        SwitchCompat switchCompat = (SwitchCompat) v;

                        // Updates both the row looked up by the tag and the bound customer
                        row.setGroupConnected(switchCompat.isChecked());
                        customer.setGroupConnected(switchCompat.isChecked());
                    }
                });
            }

            if (avatarView != null) {

                try {

                    // The avatar URL is built from the paptapUrl preference, the customer's biz id
                    // and the trimmed picture name. The image is cached under customers/<bizId> at
                    // 30 by 30, with R.drawable.avatar as the fallback. Any exception is printed
                    // and the view is left as it was.
                    imageLoader.displayImageWithFallback(AppUtils.chooseUrl(String.format("%s/cust_pic/%s/%s", AppUtils.readPreference("paptapUrl", activity), customer.getBizId(), customer.getCustPic().trim()), customer.getCustPic().trim()), activity, avatarView, String.format("customers/%s", customer.getBizId()), 30, 30, R.drawable.avatar);
                } catch (Exception e) {

                    e.printStackTrace();
                }
            }

            if (contentWrapper != null) {

                // When the layout has a content wrapper, taps are handled there rather than on the
                // whole item.
                contentWrapper.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        clickListener.onCustomerClick(customer);

                        // In chat mode, the listener is called first and the customer is then
                        // marked read by setting its count to "0". notifyDataSetChanged rebinds
                        // every row, so the bold name and count disappear.
                        if (listType.equals("chat")) {

                            customer.setNewMessages("0");

                            notifyDataSetChanged();
                        }
                    }
                });
            } else {

                // Without the wrapper the whole item is clickable, and unread counts are not
                // cleared.
                itemView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        clickListener.onCustomerClick(customer);
                    }
                });
            }

            itemView.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {

                    longClickListener.onCustomerLongClick(customer);
                    // Returning true consumes the long press, so no click follows it.
                    return true;
                }
            });

            if (optionsView != null) {

                optionsView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {

                        // The popup is built anew on each tap of the options icon, anchored to
                        // that icon at the end edge.
                        PopupMenu popup = new PopupMenu(activity, optionsView, Gravity.END);
                        popup.inflate(R.menu.customer_actions);
                        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {

                                switch (item.getItemId()) {

                                    case R.id.menuCall:

                                        // A call needs a stored phone number and the CALL_PHONE
                                        // runtime permission. ACTION_CALL dials straight away.
                                        // Without the permission a snackbar is shown; the
                                        // permission is not requested.
                                        if (!AppUtils.isEmptyOrNull(customer.getCustPhone1())) {

                                            int phonePermissionCheck = ContextCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE);

                                            if (phonePermissionCheck == PackageManager.PERMISSION_GRANTED) {

                                                Intent callIntent = new Intent(Intent.ACTION_CALL);
                                                callIntent.setData(Uri.parse(String.format("tel:%s", customer.getCustPhone1())));
                                                activity.startActivity(callIntent);
                                            } else {

                                                AppUtils.showSnackbar(view, activity.getResources().getString(R.string.no_permission));
                                            }
                                        } else {

                                            AppUtils.showSnackbar(view, activity.getResources().getString(R.string.missing_phone_number));
                                        }
                                        break;

                                    case R.id.menuChat:

                                        // The customer is passed to ChatFragment as a Serializable
                                        // under customer_data. The activity must be a MyApp, or
                                        // the cast throws.
                                        Bundle bundle = new Bundle();
                                        bundle.putSerializable("customer_data", customer);
                                        ((MyApp) activity).openFragment("ChatFragment", true, bundle);
                                        break;
                                }

                                // Returns false for every item, reporting the selection as not
                                // handled.
                                return false;
                            }
                        });

                        // The chat item is hidden when BizUtils.hasPermission("chat") returns
                        // true.
                        MenuItem menuItem = popup.getMenu().findItem(R.id.menuChat);
                        if (BizUtils.hasPermission("chat")) {

                            menuItem.setVisible(false);
                        }

                        MenuPopupHelper menuHelper;
                        // MenuPopupHelper shows the popup's menu with icons forced visible and end
                        // gravity; popup.show() is not called. The cast relies on getMenu
                        // returning a MenuBuilder.
                        menuHelper = new MenuPopupHelper(activity, (MenuBuilder) popup.getMenu(), optionsView);

                        menuHelper.setForceShowIcon(true);
                        menuHelper.setGravity(Gravity.END);
                        menuHelper.show();
                    }
                });
            }
        }
    }

    @Override
    public CustomerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Every row uses the one layout from the constructor, and viewType is ignored.
        View view = LayoutInflater.from(activity).inflate(layoutResId, parent, false);
        return new CustomerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CustomerViewHolder holder, int position) {

        // The position is passed so bind can tag the switch with it.
        holder.bind(customers.get(position), clickListener, longClickListener, position);
    }

    @Override
    public int getItemCount() {
        return customers.size();
    }

}
