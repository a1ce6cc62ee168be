/*
 * Binds a list of PTCouponObject to rows showing the coupon type, claim count, header, coupon
 * image and business icon. Rows are reused: a CouponViewHolder stored in each row's tag caches its
 * child views, and getView refreshes every field on each bind. The public mode field decides
 * whether the claim count is shown: 0 shows it, and any other value blanks it. Images load through
 * this adapter's ImageManager, and load failures are only logged.
 */
package com.market;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.biz.dataManagement.PTCouponObject;
import com.paptap.pt318311.R;

import devTools.AppUtils;
import devTools.ImageManager;

import java.util.ArrayList;

@SuppressLint({ "ParserError", "ParserError" })
public class CouponAdapter extends BaseAdapter {
    // Static, so every adapter shares one inflater, and each new adapter replaces it with one from
    // its own activity.
    private static LayoutInflater inflater = null;

    private Activity activity;
    public Typeface typeface;
    public ImageManager imageLoader;
    // Holds the list passed to the constructor, not a copy, so getCount follows changes the caller
    // makes to it.
    private ArrayList<PTCouponObject> coupons = new ArrayList<PTCouponObject>();
    public boolean showAll = false;
    public int mode=0;
    public int selected=0;

    public CouponAdapter(Activity activity, ArrayList<PTCouponObject> data) {
        this.activity = activity;
        coupons = data;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The font asset is loaded once per adapter and applied to all three text views on every
        // bind.
        typeface=Typeface.createFromAsset(activity.getAssets(), "fonts/avantgargotitctregular.ttf");
        imageLoader=new ImageManager(activity);
    }

    public int getCount() {
        return coupons.size();
    }

    // Returns the position itself rather than the coupon, and getItemId does the same.
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {

        View rowView = convertView;
        final CouponViewHolder holder;
        // A new row is inflated and its views cached only when there is no recycled row to reuse;
        // a recycled row brings its holder back from the tag.
        if (convertView == null) {
            rowView = inflater.inflate(R.layout.cupon_layout_market, null);
            holder = new CouponViewHolder();
            holder.typeText = (TextView)rowView.findViewById(R.id.cuponType);
            holder.claimedText = (TextView)rowView.findViewById(R.id.cuponClaimed);
            holder.headerText = (TextView)rowView.findViewById(R.id.cuponHeader);
            holder.couponImage = (ImageView)rowView.findViewById(R.id.cuponImage);
            holder.bizIcon = (ImageView)rowView.findViewById(R.id.bizIconRound);
            holder.mainLayout = (RelativeLayout)rowView.findViewById(R.id.mainLayout);
            holder.actionsLayout = (LinearLayout)rowView.findViewById(R.id.cuponActions);
            holder.leftSideLayout=(LinearLayout)rowView.findViewById(R.id.leftSide);
            holder.progressBar = (ProgressBar)rowView.findViewById(R.id.progressBarLoading);
            rowView.setTag(holder);
        } else {
            holder = (CouponViewHolder) convertView.getTag();
        }

        holder.typeText.setText(String.format("%s", coupons.get(position).getType().trim()));
        // The regex \\' matches a backslash followed by a quote, so server text such as It\'s
        // shows as It's; escaped double quotes are handled the same way.
        if(mode==0)
            holder.claimedText.setText(String.format("%s  %s ", coupons.get(position).getNumberOfClaims().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\""), activity.getResources().getString(R.string.menu_label_116)));
        else
            holder.claimedText.setText("");
        holder.headerText.setText(String.format("%s", coupons.get(position).getHeader().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"")));

        holder.headerText.setTextColor(ContextCompat.getColor(activity, R.color.paptapGray));
        holder.headerText.setTypeface(typeface);
        holder.typeText.setTextColor(ContextCompat.getColor(activity, R.color.paptapGray));
        holder.typeText.setTypeface(typeface);
        holder.claimedText.setTextColor(ContextCompat.getColor(activity, R.color.paptapGray));
        holder.claimedText.setTypeface(typeface);

        // The type line is removed from the layout when its trimmed text is empty, and shown again
        // for rows that have one, since rows are reused.
        if(String.format("%s", coupons.get(position).getType().trim()).equals(""))
            holder.typeText.setVisibility(View.GONE);
        else
            holder.typeText.setVisibility(View.VISIBLE);


        // 1440 degrees over 4000 ms is four turns, one per second, repeated without end around the
        // bar's center; a new animation starts on every bind.
        RotateAnimation rotate = new RotateAnimation(0, 1440, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,0.5f);
        rotate.setDuration(4000);
        rotate.setRepeatMode(Animation.RESTART);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setFillEnabled(true);
        rotate.setFillAfter(true);
        holder.progressBar.startAnimation(rotate);

            try{
                // The URL is built from the paptapUrl preference and the trimmed image name, and
                // passed with the bare name to chooseUrl; the image loads at 320 by 200.
                String fullImage = AppUtils.chooseUrl(String.format("%s/bizImages/%s", AppUtils.getPreference("paptapUrl", activity), coupons.get(position).getCouponImageName().trim()), coupons.get(position).getCouponImageName().trim());
                imageLoader.loadUrlSized(fullImage, activity, holder.couponImage,320 ,200);
            }catch(Exception ex)
            {
                if(ex.getMessage() != null)
                    Log.e("error", ex.getMessage());
            }


        String biztURL = AppUtils.chooseUrl(String.format("%s/icon/%s", AppUtils.getPreference("paptapUrl", activity), coupons.get(position).getIconImageName().trim()), coupons.get(position).getIconImageName().trim());
        try {
            imageLoader.loadUrlSized(biztURL, activity, holder.bizIcon, 60,60);
        }catch (Exception ex)
        {
            if(ex.getMessage() != null)
                Log.e("error", ex.getMessage());
        }

        // The row position is stored on the main layout's tag, so click handlers can find which
        // coupon was touched.
        holder.mainLayout.setTag(position);

        return rowView;
    }

    public static class CouponViewHolder {
        public TextView typeText;
        public TextView claimedText;
        public TextView headerText;
        public ImageView couponImage;
        public ImageView bizIcon;
        public RelativeLayout mainLayout;
        public LinearLayout actionsLayout, leftSideLayout;
        public ProgressBar progressBar;
    }
}
