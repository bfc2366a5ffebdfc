/*
 * Stand-in for the StaggeredGridView library (com.origamilabs.library.views, not served by any
 * registry): only the members the app calls. Lays the adapter's views out in columns, each next
 * view at the foot of the shortest column, and reports clicks with their position.
 */
package com.origamilabs.library.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ScrollView;

/**
 * The library's grid is its own scrolling view group that recycles item views; this stub puts one
 * Columns group inside a plain ScrollView and builds a view for every item at once.
 */
public class StaggeredGridView extends ScrollView {

    public interface OnItemClickListener {
        void onItemClick(StaggeredGridView parent, View view, int position, long id);
    }

    private final Columns columns;
    private ListAdapter adapter;
    private OnItemClickListener onItemClickListener;
    private Drawable selector;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            populate();
        }
    };

    public StaggeredGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        columns = new Columns(context);
        addView(columns, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setColumnCount(int count) {
        columns.count = Math.max(1, count);
        columns.requestLayout();
    }

    public void setItemMargin(int margin) {
        columns.margin = margin;
        columns.requestLayout();
    }

    public void setSelector(Drawable selector) {
        this.selector = selector;
        populate();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public ListAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null)
            this.adapter.unregisterDataSetObserver(observer);
        this.adapter = adapter;
        adapter.registerDataSetObserver(observer);
        populate();
    }

    private void populate() {
        columns.removeAllViews();
        if (adapter == null)
            return;
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            // A null convertView is passed for every item, so no view is ever reused, unlike the
            // library, which hands recycled views back to the adapter.
            final View child = adapter.getView(i, null, columns);
            if (selector != null)
                child.setForeground(selector.getConstantState().newDrawable());
            child.setOnClickListener(v -> {
                if (onItemClickListener != null)
                    onItemClickListener.onItemClick(this, child, position, adapter.getItemId(position));
            });
            columns.addView(child);
        }
    }

    /**
     * Places each child under the shortest column so far.
     */
    private static class Columns extends ViewGroup {
        int count = 2;
        int margin;

        Columns(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int columnWidth = (width - margin * (count - 1)) / count;
            int[] heights = new int[count];
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                child.measure(MeasureSpec.makeMeasureSpec(columnWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                int column = shortest(heights);
                heights[column] += child.getMeasuredHeight() + margin;
            }
            int height = 0;
            for (int h : heights) height = Math.max(height, h);
            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int columnWidth = (r - l - margin * (count - 1)) / count;
            int[] heights = new int[count];
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                int column = shortest(heights);
                int left = column * (columnWidth + margin);
                child.layout(left, heights[column], left + columnWidth, heights[column] + child.getMeasuredHeight());
                heights[column] += child.getMeasuredHeight() + margin;
            }
        }

        private static int shortest(int[] heights) {
            int column = 0;
            for (int i = 1; i < heights.length; i++) {
                if (heights[i] < heights[column]) column = i;
            }
            return column;
        }
    }
}
