package com.elroZo;

import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.biz.dataManagement.MarketBizObject;
import com.paptap.pt318311.R;
import com.squareup.picasso.Picasso;

import devTools.AppUtils;

import java.util.ArrayList;

import ui.objects.CornerTransformation;

/**
 * Pages of featured apps (the editors' choice): each page shows the app's cover image, icon, name
 * and category, and reports a tap to the listener.
 */
public class MarketPagerAdapter extends PagerAdapter {
    private ArrayList<MarketBizObject> apps;
    private int layoutId;
    private final PagerItemClickListener listener;

    public MarketPagerAdapter(ArrayList<MarketBizObject> apps, int layoutId, PagerItemClickListener listener) {
        this.apps = apps;
        this.layoutId = layoutId;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return apps.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View page = LayoutInflater.from(container.getContext()).inflate(layoutId, container, false);
        final MarketBizObject biz = apps.get(position);

        ImageView cover = (ImageView) page.findViewById(R.id.dealImage);
        ImageView icon = (ImageView) page.findViewById(R.id.featuredFavIcon);
        ((TextView) page.findViewById(R.id.featuredFavAppName)).setText(AppUtils.unescapeQuotes(biz.getBizShortName()));
        ((TextView) page.findViewById(R.id.featuredFavAppCategory)).setText(AppUtils.unescapeQuotes(biz.getSubCatName()));

        if (!AppUtils.isEmptyOrNull(biz.getCoverImage())) {
            Picasso.with(container.getContext()).load(biz.getCoverImage()).into(cover);
        }
        if (!AppUtils.isEmptyOrNull(biz.getBizIcon())) {
            Picasso.with(container.getContext()).load(biz.getBizIcon()).transform(new CornerTransformation(0.25f)).into(icon);
        }

        page.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onItemClick(biz, position);
            }
        });

        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public interface PagerItemClickListener {
        void onItemClick(MarketBizObject biz, int position);
    }
}
