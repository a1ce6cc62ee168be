// Stand-in for two-way-gridview's TwoWayGridView (com.jess.ui; the library is source-only on GitHub, no
// registry serves it): a grid that scrolls sideways, one row, showing every item of its ListAdapter
// (a RecyclerView inside, whose rows are the views the ListAdapter makes, reused as convertView);
// a row whose height wraps its content is as tall as its tallest item.
package com.jess.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListAdapter;

public class TwoWayGridView extends TwoWayAdapterView<ListAdapter> {

    private final RecyclerView recyclerView;
    private ListAdapter adapter;
    /** The tallest item's height, measured once for the adapter's items (-1 until then). */
    private int tallest = -1;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            tallest = -1;
            recyclerView.getAdapter().notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    };

    public TwoWayGridView(Context context) {
        this(context, null);
    }

    public TwoWayGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TwoWayGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(new ItemAdapter());
        // a row that slides sideways leaves up and down drags to the page around it
        recyclerView.setNestedScrollingEnabled(false);
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        tallest = -1;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY && adapter != null) {
            if (tallest < 0) {
                tallest = 0;
                for (int i = 0; i < adapter.getCount(); i++) {
                    View item = adapter.getView(i, null, this);
                    item.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                    tallest = Math.max(tallest, item.getMeasuredHeight());
                }
            }
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(tallest, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private static class ItemHolder extends RecyclerView.ViewHolder {
        final FrameLayout cell;

        ItemHolder(FrameLayout cell) {
            super(cell);
            this.cell = cell;
        }
    }

    /** Shows the ListAdapter's views in the RecyclerView; each cell keeps its view to hand back as convertView. */
    private class ItemAdapter extends RecyclerView.Adapter<ItemHolder> {

        @Override
        public int getItemCount() {
            return adapter == null ? 0 : adapter.getCount();
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            FrameLayout cell = new FrameLayout(parent.getContext());
            cell.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return new ItemHolder(cell);
        }

        @Override
        public void onBindViewHolder(final ItemHolder holder, int position) {
            View old = holder.cell.getChildCount() > 0 ? holder.cell.getChildAt(0) : null;
            View view = adapter.getView(position, old, holder.cell);
            if (view != old) {
                holder.cell.removeAllViews();
                holder.cell.addView(view);
            }
            holder.cell.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    int at = holder.getAdapterPosition();
                    if (at != RecyclerView.NO_POSITION) {
                        performItemClick(holder.cell.getChildAt(0), at, adapter.getItemId(at));
                    }
                }
            });
        }
    }
}
