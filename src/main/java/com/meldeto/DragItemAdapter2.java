package com.meldeto;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.biz.dataManagement.PTAppData;
import com.biz.dataManagement.PTBizModData;
import com.paptap.pt318311.R;
import com.woxthebox.draglistview.DragItemAdapter;

import devTools.AppUtils;
import devTools.ImageManager;

import java.util.ArrayList;

/**
 * The app's pages in the app builder, as a grid of tiles that can be dragged into a new order
 * when the pages are editable. A tap reports the page with its position and its icon.
 */
public class DragItemAdapter2 extends DragItemAdapter<PTBizModData, DragItemAdapter2.PageViewHolder> {

    public interface ItemActionListener {
        void onItemClick(PTBizModData data, int position, String imgKey);
    }

    public PTAppData appData;
    public boolean editable = false;
    public boolean dragging = false;

    private Activity activity;
    private final ItemActionListener listener;
    private int dragHandleId;
    private boolean dragOnLongPress;
    private ImageManager imageLoader;

    public DragItemAdapter2(Activity activity, ArrayList<PTBizModData> pages, int dragHandleId, boolean dragOnLongPress, ItemActionListener listener) {
        this.activity = activity;
        this.listener = listener;
        this.dragHandleId = dragHandleId;
        this.dragOnLongPress = dragOnLongPress;
        imageLoader = new ImageManager(activity);
        setItemList(pages);
    }

    @Override
    public PageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PageViewHolder(LayoutInflater.from(activity).inflate(R.layout.meldeto_page_item, parent, false));
    }

    @Override
    public void onBindViewHolder(PageViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        holder.bind(mItemList.get(position), position);
    }

    @Override
    public long getUniqueItemId(int position) {
        return mItemList.get(position).getRowId();
    }

    class PageViewHolder extends DragItemAdapter.ViewHolder {
        TextView name;
        ImageView icon, dragImage;

        PageViewHolder(View itemView) {
            super(itemView, dragHandleId, dragOnLongPress);
            name = (TextView) itemView.findViewById(R.id.listTitle);
            icon = (ImageView) itemView.findViewById(R.id.levelIcon);
            dragImage = (ImageView) itemView.findViewById(R.id.dragImage);
        }

        void bind(final PTBizModData page, final int position) {
            name.setText(AppUtils.unescapeQuotes(page.getBizModName()));
            // Only editable pages show the drag handle and can be moved.
            dragImage.setVisibility(editable ? View.VISIBLE : View.GONE);
            mGrabView.setEnabled(editable);
            if (!page.getBizModPic().isEmpty()) {
                imageLoader.loadUrlSized(AppUtils.chooseUrl(String.format("%s/modimg/%s",
                        AppUtils.getPreference("paptapUrl", activity), page.getBizModPic()), page.getBizModPic()), activity, icon, 100, 100);
            } else {
                icon.setImageDrawable(null);
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!dragging) {
                        listener.onItemClick(page, getAdapterPosition(), page.getBizModPic());
                    }
                }
            });
        }
    }
}
