package com.belmelia.comunidade.listadapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.OverScroller;

/**
 * A list that shows all the adapter's rows side by side and scrolls them horizontally by
 * dragging. A tap on a row goes to the OnItemClickListener. Rows are not recycled, so it is
 * meant for short lists such as the images of a request.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter adapter;
    private final OverScroller scroller;
    private final int touchSlop;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;
    private VelocityTracker velocityTracker;
    private float downX;
    private float lastX;
    private boolean dragging;
    /**
     * Width of all rows plus the horizontal padding, as found by the last layout.
     */
    private int contentWidth;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillRows();
        }

        @Override
        public void onInvalidated() {
            fillRows();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new OverScroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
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
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        scrollTo(0, 0);
        fillRows();
    }

    /**
     * There is no selected row in this list.
     */
    @Override
    public View getSelectedView() {
        return null;
    }

    /**
     * Scrolls so that the row at position starts at the left edge, as far as the content allows.
     */
    @Override
    public void setSelection(int position) {
        View child = getChildAt(position);
        if (child != null) {
            scrollToClamped(child.getLeft() - getPaddingLeft());
        }
    }

    /**
     * Replaces all rows with fresh views from the adapter.
     */
    private void fillRows() {
        removeAllViewsInLayout();
        if (adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                View child = adapter.getView(i, null, this);
                ViewGroup.LayoutParams params = child.getLayoutParams();
                if (params == null) {
                    params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                }
                addViewInLayout(child, -1, params, true);
            }
        }
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int verticalPadding = getPaddingTop() + getPaddingBottom();
        // Rows may be as wide as they like; their height follows this view's height.
        int unlimitedWidth = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int totalWidth = 0;
        int maxHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            ViewGroup.LayoutParams params = child.getLayoutParams();
            int childWidthSpec = getChildMeasureSpec(unlimitedWidth, 0, params.width);
            int childHeightSpec = getChildMeasureSpec(heightMeasureSpec, verticalPadding, params.height);
            child.measure(childWidthSpec, childHeightSpec);
            totalWidth += child.getMeasuredWidth();
            maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
        }
        setMeasuredDimension(resolveSize(totalWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(maxHeight + verticalPadding, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int x = getPaddingLeft();
        int y = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
        contentWidth = x + getPaddingRight();
        // Fewer or narrower rows than before may leave the old offset past the end.
        scrollToClamped(getScrollX());
    }

    private int getMaxScrollX() {
        return Math.max(0, contentWidth - getWidth());
    }

    private void scrollToClamped(int x) {
        scrollTo(Math.max(0, Math.min(x, getMaxScrollX())), 0);
    }

    /**
     * Taps stay with the rows; once the finger moves sideways past the touch slop, the list takes
     * the gesture over and scrolls.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                lastX = downX;
                dragging = false;
                scroller.forceFinished(true);
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(ev.getX() - downX) > touchSlop) {
                    startDrag();
                }
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);

        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                downX = ev.getX();
                lastX = downX;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float x = ev.getX();
                if (!dragging && Math.abs(x - downX) > touchSlop) {
                    startDrag();
                }
                if (dragging) {
                    scrollToClamped(getScrollX() + (int) (lastX - x));
                    lastX = x;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    int velocity = -(int) velocityTracker.getXVelocity();
                    if (Math.abs(velocity) > minFlingVelocity) {
                        scroller.fling(getScrollX(), 0, velocity, 0, 0, getMaxScrollX(), 0, 0);
                        postInvalidateOnAnimation();
                    }
                } else {
                    clickAt(ev.getX());
                }
                endTouch();
                break;
            case MotionEvent.ACTION_CANCEL:
                endTouch();
                break;
        }
        return true;
    }

    /**
     * lastX is left where the finger went down, so the distance moved before the drag was
     * recognised is scrolled too.
     */
    private void startDrag() {
        dragging = true;
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    private void endTouch() {
        dragging = false;
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    /**
     * x is in view coordinates; the row under it (taking the scroll into account) is clicked.
     */
    private void clickAt(float x) {
        int contentX = (int) x + getScrollX();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (contentX >= child.getLeft() && contentX < child.getRight()) {
                performItemClick(child, i, adapter.getItemId(i));
                return;
            }
        }
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollToClamped(scroller.getCurrX());
            postInvalidateOnAnimation();
        }
    }
}
