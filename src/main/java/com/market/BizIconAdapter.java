/*
 * Fills a grid or list of business entries, one row per map in items, each row showing an icon, a
 * name, a category and up to five accent-colored action buttons. getView inflates a row the first
 * time it is needed or reuses a recycled one through ViewHolder, then rebinds every field and
 * listener from the map at that position. Tapping info starts com.market.Main with the row's
 * fields and marketData as extras, while go, email, call and sms hand a geo, send, tel or sms
 * intent to the system. marketData is public and nothing here assigns it, so it must be set before
 * the first getView call, because every row reads its accent color.
 */
package com.market;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.biz.dataManagement.MarketObject;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.paptap.pt318311.R;

import devTools.AppUtils;
import devTools.ImageManager;

import java.util.ArrayList;
import java.util.HashMap;

public class BizIconAdapter extends BaseAdapter {

    private Activity activity;
    public MarketObject marketData;
    /**
     * Every map must hold biz_icon, biz_short_name and cat_name for its row to render, because
     * getView trims them with no null check. The info button also trims description, biz_modules,
     * biz_id, biz_first_id, biz_num_mod, ms_view_type, rating and biz_layout. The constructor
     * replaces this empty list with the caller's list.
     */
    ArrayList<HashMap<String, String>> items = new ArrayList<HashMap<String, String>>();
    /**
     * Each adapter keeps the inflater from its own activity.
     */
    private LayoutInflater inflater;
    public ImageManager imageLoader;
    /**
     * Set from the convertView at the start of each getView and returned at its end, so it only
     * holds the row being bound at that moment.
     */
    View rowView;
    /**
     * Becomes true only after a call or sms intent starts without ActivityNotFoundException. The
     * info, go and email buttons leave it unchanged, and nothing here resets it.
     */
    public boolean actionTaken = false;
    /**
     * Keeps the child views of one inflated row in that row's tag, so a recycled row skips the
     * findViewById lookups.
     */
    public static class ViewHolder {
        public TextView nameText;
        public TextView subText;
        public TextView infoButton;
        public TextView goButton;
        public TextView emailButton;
        public TextView callButton;
        public TextView smsButton;
        public ImageView iconView;
    }
    public Typeface typeface;

    public BizIconAdapter(Activity activity, ArrayList<HashMap<String, String>> items) {
        this.activity = activity;
        this.items = items;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Loaded once per adapter and applied to the name, the category and all five buttons.
        // createFromAsset throws if the font asset cannot be read, and then construction fails.
        typeface = Typeface.createFromAsset(activity.getAssets(), "fonts/avantgargotitctregular.ttf");
        imageLoader = new ImageManager(activity);
    }

    /**
     * The row count is the list size, so an empty list shows no rows.
     */
    public int getCount() {
        return items.size();
    }

    /**
     * Returns the position itself, not the row's map. The click handlers read items directly
     * instead.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View vi, ViewGroup parent) {
        rowView = vi;
        // Passes chooseUrl two candidates. The first is the icon name joined to the stored
        // paptapUrl preference: base "X" and icon " a.png " give "X/icon/a.png". The second is the
        // trimmed icon name alone.
        String iconUrl = AppUtils.chooseUrl(String.format("%s/icon/%s",AppUtils.getPreference("paptapUrl", activity), items.get(position).get("biz_icon").trim()), items.get(position).get("biz_icon").trim());
        ViewHolder holder;
        // A null convertView means there is no row to recycle, so one is inflated without a parent
        // and its holder is stored as its tag. Otherwise the holder from an earlier pass is
        // reused, and every field below is overwritten.
        if (vi == null) {
            rowView = inflater.inflate(R.layout.biz_icon_layout, null);
            holder = new ViewHolder();
            holder.iconView = ((ImageView) rowView.findViewById(R.id.imgGridInflater));
            holder.nameText = ((TextView) rowView.findViewById(R.id.griditemtext));
            holder.subText = ((TextView) rowView.findViewById(R.id.griditemsubtext));
            holder.infoButton = ((TextView) rowView.findViewById(R.id.infoBut));
            holder.goButton = ((TextView) rowView.findViewById(R.id.goBut));
            holder.emailButton = ((TextView) rowView.findViewById(R.id.emailBut));
            holder.callButton = ((TextView) rowView.findViewById(R.id.callBut));
            holder.smsButton = ((TextView) rowView.findViewById(R.id.smsBut));
            rowView.setTag(holder);
        }else{
            holder = (ViewHolder) rowView.getTag();
        }
        // Records on the image view which URL this pass requested, before the load starts.
        holder.iconView.setTag(iconUrl);
        // A failed icon load is only printed, so the name, the category and the buttons are still
        // bound.
        try{
            imageLoader.loadUrlSized(iconUrl, activity, holder.iconView, 60, 60);
        }catch (Exception ex){
            ThrowableExtension.printStackTrace(ex);
        }
        // The two replaceAll calls undo backslash escapes. The regex \\' matches a backslash
        // followed by an apostrophe, so "Joe\'s" becomes "Joe's", and \\" likewise turns \" into
        // ".
        holder.nameText.setText(items.get(position).get("biz_short_name").trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\""));
        holder.nameText.setTypeface(typeface);
        holder.subText.setText(items.get(position).get("cat_name").trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\""));
        holder.subText.setTypeface(typeface);

        holder.infoButton.setText(activity.getResources().getString(R.string.menu_label_182).replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\""));
        holder.infoButton.setTypeface(typeface);
        // parseColor needs the accent color in a form such as "#RRGGBB" and throws
        // IllegalArgumentException otherwise. The cast on the next line needs each button's
        // background to be a GradientDrawable, whose border is then drawn 2 pixels wide in the
        // same color.
        holder.infoButton.setTextColor(Color.parseColor(marketData.getAccentColor()));
        ((GradientDrawable) holder.infoButton.getBackground()).setStroke(2, Color.parseColor(marketData.getAccentColor()));
        holder.goButton.setText(activity.getResources().getString(R.string.menu_label_183).replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\""));
        holder.goButton.setTypeface(typeface);
        holder.goButton.setTextColor(Color.parseColor(marketData.getAccentColor()));
        ((GradientDrawable) holder.goButton.getBackground()).setStroke(2, Color.parseColor(marketData.getAccentColor()));
        holder.emailButton.setText(activity.getResources().getString(R.string.menu_label_37).replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\""));
        holder.emailButton.setTypeface(typeface);
        holder.emailButton.setTextColor(Color.parseColor(marketData.getAccentColor()));
        ((GradientDrawable) holder.emailButton.getBackground()).setStroke(2, Color.parseColor(marketData.getAccentColor()));
        holder.callButton.setText(activity.getResources().getString(R.string.menu_label_184).replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\""));
        holder.callButton.setTypeface(typeface);
        holder.callButton.setTextColor(Color.parseColor(marketData.getAccentColor()));
        ((GradientDrawable) holder.callButton.getBackground()).setStroke(2, Color.parseColor(marketData.getAccentColor()));
        holder.smsButton.setText(activity.getResources().getString(R.string.menu_label_185).replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\""));
        holder.smsButton.setTypeface(typeface);
        holder.smsButton.setTextColor(Color.parseColor(marketData.getAccentColor()));
        ((GradientDrawable) holder.smsButton.getBackground()).setStroke(2, Color.parseColor(marketData.getAccentColor()));
        //set actions
        holder.infoButton.setTag(position);
        // The click reads the row index from the button's tag, which was set just above in this
        // same pass. It then copies the row's fields into extras, with layout set to "bizinfo".
        // The icon name goes in under both icon and biz_icon, and only the name has its escapes
        // undone.
        holder.infoButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                int tappedPosition = (Integer) view.getTag();
                Intent intent = new Intent(activity, com.market.Main.class);
                Bundle extras = new Bundle();
                String biz_name = items.get(tappedPosition).get("biz_short_name").trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"");
                String cat_name = items.get(tappedPosition).get("cat_name").trim();
                String desc = items.get(tappedPosition).get("description").trim();
                String modules = items.get(tappedPosition).get("biz_modules").trim();
                String biz_id = items.get(tappedPosition).get("biz_id").trim();
                String biz_first_id = items.get(tappedPosition).get("biz_first_id").trim();
                String biz_num_mod = items.get(tappedPosition).get("biz_num_mod").trim();
                String ms_view_type = items.get(tappedPosition).get("ms_view_type").trim();
                String bizIcon = items.get(tappedPosition).get("biz_icon").trim();
                String bizrating = items.get(tappedPosition).get("rating").trim();
                String biz_layout = items.get(tappedPosition).get("biz_layout").trim();
                extras.putString("layout", "bizinfo");
                extras.putString("icon", bizIcon);
                extras.putString("bizname", biz_name);
                extras.putString("catname", cat_name);
                extras.putString("description", desc);
                extras.putString("biz_modules", modules);
                extras.putString("biz_id", biz_id);
                extras.putString("biz_first_id", biz_first_id);
                extras.putString("biz_num_mod", biz_num_mod);
                extras.putString("ms_view_type", ms_view_type);
                extras.putString("biz_icon", bizIcon);
                extras.putString("rating", bizrating);
                extras.putString("biz_layout", biz_layout);
                // marketData travels as a Serializable extra next to the row's strings, so Main
                // gets the market settings along with the business.
                extras.putSerializable("market_data", marketData);
                intent.putExtras(extras);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.setAction(Intent.ACTION_MAIN);
                activity.startActivity(intent);
            }
        });
        // The go button shows only when both lati and long are non-empty. This check runs before
        // the click handler trims those values.
        if(!AppUtils.isEmptyOrNull(items.get(position).get("lati")) && !AppUtils.isEmptyOrNull(items.get(position).get("long"))){
            holder.goButton.setVisibility(View.VISIBLE);
            holder.goButton.setTag(position);
            holder.goButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    int tappedPosition = (Integer) view.getTag();
                    // Builds a geo URI from the trimmed coordinates: lati "32.1" and long "34.8"
                    // give "geo:32.1,34.8".
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("geo:%s,%s", items.get(tappedPosition).get("lati").trim(), items.get(tappedPosition).get("long").trim())));
                    activity.startActivity(intent);
                }
            });
        }else{
            holder.goButton.setVisibility(View.GONE);
        }
        // These buttons are made visible when their value is present and hidden otherwise, so a
        // recycled row does not keep buttons from a previous business.
        if(!AppUtils.isEmptyOrNull(items.get(position).get("email"))){
            holder.emailButton.setVisibility(View.VISIBLE);
            holder.emailButton.setTag(position);
            holder.emailButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    int tappedPosition = (Integer) view.getTag();
                    try {
                        // Sends ACTION_SEND with the address in EXTRA_EMAIL as a one-element array
                        // and an empty body. If no app accepts it, the catch below shows an error
                        // toast.
                        Intent emailIntent = new Intent(Intent.ACTION_SEND);
                        /* Fill it with Data */
                        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{items.get(tappedPosition).get("email")});
                        emailIntent.setType("plain/text");
                        emailIntent.putExtra(Intent.EXTRA_TEXT, "");
                        activity.startActivity(emailIntent);
                    }catch (ActivityNotFoundException ex){
                        // The toast path casts the view's context to Activity and looks up the
                        // custom_toast_layout_id container there, so it expects the row to sit
                        // inside an activity.
                        String text = view.getResources().getString(R.string.menu_label_30);
                        ViewGroup container = (ViewGroup) ((Activity) view.getContext()).findViewById(R.id.custom_toast_layout_id);
                        AppUtils.showToastDefault((Activity) view.getContext(), container, text, "error");
                    }
                }
            });
        }else{
            holder.emailButton.setVisibility(View.GONE);
        }
        if(!AppUtils.isEmptyOrNull(items.get(position).get("call"))){
            holder.callButton.setVisibility(View.VISIBLE);
            holder.callButton.setTag(position);
            holder.callButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    int tappedPosition = (Integer) view.getTag();
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // The raw call value goes into a tel URI, so "5551234" gives
                        // "tel:5551234". actionTaken is set only after startActivity returns, so a
                        // missing handler leaves it unchanged and shows the menu_label_39 toast.
                        intent.setData(Uri.parse(String.format("tel:%s", items.get(tappedPosition).get("call"))));
                        activity.startActivity(intent);
                        actionTaken = true;
                    }catch (ActivityNotFoundException ex){
                        String text = view.getResources().getString(R.string.menu_label_39);
                        ViewGroup container = (ViewGroup) ((Activity) view.getContext()).findViewById(R.id.custom_toast_layout_id);
                        AppUtils.showToastDefault((Activity) view.getContext(), container, text, "error");
                    }
                }
            });
        }else{
            holder.callButton.setVisibility(View.GONE);
        }
        if(!AppUtils.isEmptyOrNull(items.get(position).get("sms"))){
            holder.smsButton.setVisibility(View.VISIBLE);
            holder.smsButton.setTag(position);
            holder.smsButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    int tappedPosition = (Integer) view.getTag();
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // Follows the call button's pattern with an sms URI, such as
                        // "sms:5551234", and shows the menu_label_29 toast on failure.
                        intent.setData(Uri.parse(String.format("sms:%s", items.get(tappedPosition).get("sms"))));
                        activity.startActivity(intent);
                        actionTaken = true;
                    }catch (ActivityNotFoundException ex){
                        String text = view.getResources().getString(R.string.menu_label_29);
                        ViewGroup container = (ViewGroup) ((Activity) view.getContext()).findViewById(R.id.custom_toast_layout_id);
                        AppUtils.showToastDefault((Activity) view.getContext(), container, text, "error");
                    }
                }
            });
        }else{
            holder.smsButton.setVisibility(View.GONE);
        }

        // Returns the inflated or recycled row, now fully bound to this position.
        return rowView;
    }

}
