/*
 * Feeds a RecyclerView with category rows, optionally preceded at adapter position 0 by a header
 * view wrapped in a ClippedHeaderLayout. attachHeader installs that wrapper and a scroll listener.
 * Each scroll derives an offset and hands it to updateHeader, which moves the header at half the
 * scroll speed, extends its clip by the same amount and, if a HeaderScrollListener is held,
 * reports a progress from 0 to 1. With a header attached, positions shift by one, so category i
 * sits at position i + 1.
 */
package com.elroZo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.biz.dataManagement.CategoryObject;
import com.biz.dataManagement.MarketObject;
import com.global.PaptapApplication;
import com.paptap.pt318311.R;

import devTools.AppUtils;

import java.util.ArrayList;

public class CategoryAdapter extends RecyclerView.Adapter {

    /**
     * Must be set before any row is bound, since bind reads its accent color.
     */
    public MarketObject market;
    private ArrayList<CategoryObject> categories;
    private int itemLayoutRes;
    private final CategoryClickListener clickListener;
    private ClippedHeaderLayout header;
    private RecyclerView recyclerView;
    private HeaderScrollListener scrollListener;
    public CategoryAdapter(ArrayList<CategoryObject> list, int res, final CategoryClickListener clickListener) {
        categories = list;
        itemLayoutRes = res;
        this.clickListener = clickListener;
    }
    /**
     * Example: header height 600 and scrollOffset 200 give parallaxOffset 100, so the header moves
     * down 100, its clip grows by 100 and progress is min(1, 100 / 300) ≈ 0.33. From scrollOffset
     * 600 on, the translation keeps its last value while the clip offset keeps following.
     */
    private void updateHeader(float scrollOffset) {
        float parallaxOffset = scrollOffset * 0.5f;

        if(scrollOffset < header.getHeight()) {
            header.setTranslationY(parallaxOffset);
        }
        header.setHeaderOffset(Math.round(parallaxOffset));
        if(scrollListener != null) {
            float progressToScreenBottom = 1f;
            // Progress stays at 1 when position 0 has no holder, for example once it has scrolled
            // out.
            if(recyclerView.findViewHolderForAdapterPosition(0) != null) {
                progressToScreenBottom = Math.min(1f, parallaxOffset / (header.getHeight() * 0.5f));
            }

            scrollListener.onScroll(progressToScreenBottom, scrollOffset, header);
        }
    }
    /**
     * getItemCount, bindHolder and createHolder all branch on the header field set here, so the
     * item count and position mapping change once this runs.
     */
    public void attachHeader(View header, RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        this.header = new ClippedHeaderLayout(header.getContext(), true);
        this.header.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        this.header.addView(header, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // setOnScrollListener keeps a single listener, so calling attachHeader again replaces the
        // earlier handler.
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if (CategoryAdapter.this.header != null) {
                    View firstVisibleItem = CategoryAdapter.this.recyclerView.getLayoutManager().findViewByPosition(0);
                    // While the wrapper at position 0 is laid out, the real scroll offset is used.
                    // Once it is off screen, findViewByPosition gives null and the header height
                    // is used instead, which stops the translation in updateHeader and drives
                    // progress to 1.
                    final float scrollOffset = firstVisibleItem == CategoryAdapter.this.header ? CategoryAdapter.this.recyclerView.computeVerticalScrollOffset() : CategoryAdapter.this.header.getHeight();

                    updateHeader(scrollOffset);
                }
            }
        });
    }
    /**
     * With a header, position 0 gets no binding and position p shows categories[p - 1], so
     * position 3 shows index 2.
     */
    public void bindHolder(CategoryViewHolder holder, int position) {
        CategoryObject cat;
        if (header != null) {
            if(position == 0) {
                return;
            }
            cat = categories.get(position - 1);
        } else {
            cat = categories.get(position);
        }
        holder.bind(cat, clickListener);
    }
    /**
     * Type 2 reuses the single header wrapper as its item view. Type 3 still inflates a normal
     * row, but first re-syncs the header from the first item's top: a top of -120 becomes a scroll
     * offset of 120.
     */
    public CategoryViewHolder createHolder(ViewGroup target, int viewType) {
        View view;
        if (viewType == 2 && header != null) {
            return new CategoryViewHolder(header);
        } else if(viewType == 3 && header != null && recyclerView != null) {
            RecyclerView.ViewHolder firstItem = recyclerView.findViewHolderForAdapterPosition(0);
            if(firstItem != null) {
                updateHeader(-firstItem.itemView.getTop());
            }
        }
        // Uses the application context, not the parent's. attachToRoot is false because
        // RecyclerView attaches item views itself.
        view = LayoutInflater.from(PaptapApplication.getAppContext()).inflate(itemLayoutRes, target, false);
        return new CategoryViewHolder(view);
    }
    @Override
    public int getItemCount() {
        // the header takes position 0 in front of the categories
        return header != null ? categories.size() + 1 : categories.size();
    }

    public interface CategoryClickListener {
        void onCategoryClick(CategoryObject category);
    }
    /**
     * Position 1 is tested first, so it is type 3 with or without a header. Position 0 is type 2
     * only when a header exists, and every other position is type 1.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 1) {
            return 3;
        }
        if (position == 0 && header != null) {
            return 2;
        }
        return 1;
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((CategoryViewHolder) holder, position);
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }
    class CategoryViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        ImageView arrowView;
        /**
         * The header holder is never bound, because bindHolder returns early for position 0, so
         * bind never uses these lookups for it.
         */
        CategoryViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.textView);
            arrowView = (ImageView) itemView.findViewById(R.id.right_arrow);
        }
        void bind(final CategoryObject category, final CategoryClickListener listener) {
            // The two regexes unescape quotes, so a stored name It\'s is shown as It's, and \"
            // likewise becomes ".
            String text = category.getName().trim();
            text = text.replaceAll("\\\\\'","\'");
            text = text.replaceAll("\\\\\"","\"");
            titleView.setText(text);
            // Color.parseColor throws IllegalArgumentException if the accent string is not a color
            // it recognises.
            titleView.setTextColor(Color.parseColor(market.getAccentColor()));
            AppUtils.setTint(arrowView,Color.parseColor(market.getAccentColor()));
            // A fresh listener is set on every bind, so a recycled view reports the category it
            // currently shows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onCategoryClick(category);
                }
            });
        }
    }
    public interface HeaderScrollListener {
        void onScroll(float scrollProgress, float scrollOffset, View topView);
    }
    /**
     * When clipping is on, child drawing is limited to the layout's bounds with the bottom pushed
     * down by headerOffset pixels.
     */
    static class ClippedHeaderLayout extends RelativeLayout {
        private int headerOffset;
        private boolean clipEnabled;

        public ClippedHeaderLayout(Context context, boolean clippingEnabled) {
            super(context);
            clipEnabled = clippingEnabled;
        }
        @Override
        protected void dispatchDraw(Canvas canvas) {
            if(clipEnabled) {
                canvas.clipRect(new Rect(getLeft(), getTop(), getRight(), getBottom() + headerOffset));
            }
            super.dispatchDraw(canvas);
        }
        /**
         * invalidate makes the new clip take effect on the next draw.
         */
        public void setHeaderOffset(int offset) {
            headerOffset = offset;
            invalidate();
        }
    }
}
