package com.meldeto;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.biz.dataManagement.BizDataManager;
import com.biz.dataManagement.PTBizLevelData;
import com.paptap.pt318311.R;

import devTools.AppUtils;
import devTools.ImageManager;

import java.util.ArrayList;

/**
 * The photo grid of a gallery: one image per level, as the list rows load level images; a tap
 * reports the level.
 */
public class LevelGridAdapter extends RecyclerView.Adapter<LevelGridAdapter.ImageViewHolder> {

    private Activity activity;
    private ArrayList<PTBizLevelData> items;
    private int layoutResId;
    private final OnItemClickListener clickListener;
    private final OnItemLongClickListener longClickListener;
    private ImageManager imageLoader;

    public interface OnItemClickListener {
        void onItemClick(PTBizLevelData item);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(PTBizLevelData item);
    }

    public LevelGridAdapter(Activity activity, ArrayList<PTBizLevelData> items, int layoutResId, OnItemClickListener clickListener, OnItemLongClickListener longClickListener) {
        this.activity = activity;
        this.items = items;
        this.layoutResId = layoutResId;
        this.clickListener = clickListener;
        this.longClickListener = longClickListener;
        imageLoader = new ImageManager(activity);
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ImageViewHolder(LayoutInflater.from(activity).inflate(layoutResId, parent, false));
    }

    @Override
    public void onBindViewHolder(ImageViewHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class ImageViewHolder extends RecyclerView.ViewHolder {
        ImageView image;

        ImageViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.image);
        }

        void bind(final PTBizLevelData item) {
            String imgPath = item.getIcon().trim();
            String url = String.format("%s/bizImages/%s", AppUtils.getPreference("paptapUrl", activity), imgPath);
            imageLoader.displayImageForced(AppUtils.chooseUrl(url, imgPath), activity, image,
                    String.format("bizImages/%s", BizDataManager.AppSettings.bizInfo.getBizFolder()), 200, 200, false);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickListener.onItemClick(item);
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    longClickListener.onItemLongClick(item);
                    return true;
                }
            });
        }
    }
}
