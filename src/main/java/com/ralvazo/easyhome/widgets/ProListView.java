/*
 * Adds pull-to-refresh to a ListView by intercepting touches. mDownY holds the gesture's starting
 * raw Y, and the header hint's height tracks the pull. The height at release decides whether a
 * refresh starts. mRefreshing blocks further pulls and refreshes, so the caller must call
 * stopRefresh after its onRefresh work to shrink the header and allow the next refresh.
 */
package com.ralvazo.easyhome.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvazo.easyhome.R;

/**
 * A ListView with a pull-to-refresh header: pulling the list down past the header at its top and
 * releasing calls onRefresh once, until stopRefresh. A load-more footer shows only when enabled.
 */
public class ProListView extends ListView {

    public interface OnLoadListener {
        void onRefresh();

        void onLoadMore();
    }

    /** Pull distance is halved, as a drag resists. */
    private static final float PULL_RATIO = 2f;

    private OnLoadListener mListener;
    /** The hint inside the header; its height is how far the list is pulled. */
    private TextView mHeader;
    private TextView mFooter;
    private int mHeaderHeight;
    /**
     * -1 means no gesture has started; otherwise it is the raw screen Y where the current gesture
     * began.
     */
    private float mDownY = -1;
    private boolean mRefreshing;

    public ProListView(Context context) {
        super(context);
        init(context);
    }

    public ProListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        ViewGroup header = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.prolistview_header, this, false);
        // The hint is the header layout's first child; setHeaderHeight resizes it, not the header
        // group.
        mHeader = (TextView) header.getChildAt(0);
        // Refresh threshold in pixels: 60 dp times density, e.g. 120 px on a density-2 screen.
        mHeaderHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
        // Added with no data and as not selectable, so the header is not an item the list can
        // select.
        addHeaderView(header, null, false);
    }

    public void setOnLoadListener(OnLoadListener listener) {
        mListener = listener;
    }

    public void setPullLoadEnable(boolean enable) {
        // The footer is inflated only when enabling with none present; repeated enables add it
        // once, and disabling without a footer does nothing.
        if (enable && mFooter == null) {
            mFooter = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.prolistview_footer, this, false);
            mFooter.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onLoadMore();
                    }
                }
            });
            addFooterView(mFooter, null, false);
        } else if (!enable && mFooter != null) {
            removeFooterView(mFooter);
            mFooter = null;
        }
    }

    public void stopRefresh() {
        mRefreshing = false;
        mHeader.setText(R.string.prolistview_header_hint_normal);
        setHeaderHeight(0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // A move can arrive with no recorded down; the first move then becomes the
                // gesture's start.
                if (mDownY < 0) {
                    mDownY = ev.getRawY();
                }
                // Finger travel is halved: on density 2 a 300 px drag gives 150 px, past the 120
                // px threshold, so the hint reads ready.
                float pulled = (ev.getRawY() - mDownY) / PULL_RATIO;
                // Pulls only count at the top of the list, downward and while not refreshing;
                // returning true keeps the ListView from scrolling on the same move.
                if (!mRefreshing && getFirstVisiblePosition() == 0 && pulled > 0) {
                    setHeaderHeight((int) pulled);
                    mHeader.setText(pulled >= mHeaderHeight ? R.string.prolistview_header_hint_ready
                            : R.string.prolistview_header_hint_normal);
                    return true;
                }
                break;
            // Up, cancel and every other action end the gesture and reset mDownY.
            default:
                mDownY = -1;
                // At or past the threshold, the header locks at full height and onRefresh is
                // called once. Shorter pulls snap back to zero. While refreshing, neither branch
                // runs, so the header stays until stopRefresh.
                if (!mRefreshing && mHeader.getLayoutParams().height >= mHeaderHeight) {
                    mRefreshing = true;
                    mHeader.setText(R.string.prolistview_header_hint_loading);
                    setHeaderHeight(mHeaderHeight);
                    if (mListener != null) {
                        mListener.onRefresh();
                    }
                } else if (!mRefreshing) {
                    setHeaderHeight(0);
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Sets the height through the layout params, so the list lays the hint out again at that size.
     */
    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams params = mHeader.getLayoutParams();
        params.height = height;
        mHeader.setLayoutParams(params);
    }
}
