// Stand-in for draglistview's DragItemAdapter (com.woxthebox.draglistview; served only from JitPack): a
// RecyclerView adapter over mItemList, whose rows start a drag from their handle view. The list is
// reordered in place while an item is dragged.
package com.woxthebox.draglistview;

import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import java.util.List;

public abstract class DragItemAdapter<T, VH extends DragItemAdapter.ViewHolder> extends RecyclerView.Adapter<VH> {

    protected List<T> mItemList;

    public DragItemAdapter() {
        setHasStableIds(true);
    }

    /** Keeps the given list itself, so the caller's list shows every move. */
    public void setItemList(List<T> itemList) {
        mItemList = itemList;
        notifyDataSetChanged();
    }

    /** An id that stays with the item while it moves. */
    public abstract long getUniqueItemId(int position);

    @Override
    public long getItemId(int position) {
        return getUniqueItemId(position);
    }

    @Override
    public int getItemCount() {
        return mItemList == null ? 0 : mItemList.size();
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        holder.mItemId = getUniqueItemId(position);
    }

    void moveItem(int fromPosition, int toPosition) {
        T item = mItemList.remove(fromPosition);
        mItemList.add(toPosition, item);
        notifyItemMoved(fromPosition, toPosition);
    }

    public static abstract class ViewHolder extends RecyclerView.ViewHolder {

        public View mGrabView;
        public long mItemId;

        /**
         * @param handleResId the view inside the row that starts a drag (the whole row when absent)
         * @param dragOnLongPress true: a long press on the handle starts it; false: a touch does
         */
        public ViewHolder(final View itemView, int handleResId, boolean dragOnLongPress) {
            super(itemView);
            View handle = itemView.findViewById(handleResId);
            mGrabView = handle != null ? handle : itemView;
            if (mGrabView != itemView) {
                itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        return onItemLongClicked(view);
                    }
                });
            }
            if (dragOnLongPress) {
                mGrabView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        return startDrag();
                    }
                });
            } else {
                mGrabView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent event) {
                        return event.getActionMasked() == MotionEvent.ACTION_DOWN && startDrag();
                    }
                });
            }
        }

        /** A long press on the row outside the drag handle; true when it was handled. */
        public boolean onItemLongClicked(View view) {
            return false;
        }

        private boolean startDrag() {
            ViewParent parent = itemView.getParent();
            while (parent != null && !(parent instanceof DragListView)) {
                parent = parent.getParent();
            }
            return parent != null && ((DragListView) parent).startDrag(this);
        }
    }
}
