/*
 * A ListView whose header follows a pull gesture and whose optional footer row loads more when
 * tapped. onTouchEvent tracks the raw Y from down to release: moves update the hint text, and a
 * release more than 60 pixels below the start, with the list at its top, calls onRefresh.
 * mRefreshing and mLoading block repeat calls until the owner calls stopRefresh or stopLoadMore.
 * Row clicks pass through an internal listener that handles the footer itself and forwards data
 * rows with header-free positions.
 */
package com.dalnonix.administrator.supai2.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.administrator.supai2.R;

/**
 * 下拉刷新、点击底部加载更多的ListView
 */
public class XListView extends ListView {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    // 下拉超过这个距离松开就刷新
    private static final int PULL_REFRESH_DELTA = 60;

    private IXListViewListener mListener;
    private OnItemClickListener mItemClickListener;
    private TextView mHintView;
    private TextView mTimeView;
    private TextView mFooterView;
    private boolean mRefreshing;
    private boolean mLoading;
    /**
     * -1 means no gesture is being tracked.
     */
    private float mDownY = -1;

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View header = LayoutInflater.from(context).inflate(R.layout.xlistview_header, this, false);
        mHintView = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
        mTimeView = (TextView) header.findViewById(R.id.xlistview_header_time);
        // The header is added as not selectable, so tapping it fires no item click.
        addHeaderView(header, null, false);
        mFooterView = new TextView(context);
        mFooterView.setGravity(Gravity.CENTER);
        mFooterView.setPadding(0, 30, 0, 30);
        mFooterView.setText("加载更多");
        // 行的位置去掉头部，底部则加载更多
        super.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (view == mFooterView) {
                    startLoadMore();
                } else if (mItemClickListener != null) {
                    // With one header, the first data row arrives as position 1 and is passed on
                    // as 0.
                    mItemClickListener.onItemClick(parent, view, position - getHeaderViewsCount(), id);
                }
            }
        });
    }

    @Override
    public void setOnItemClickListener(OnItemClickListener listener) {
        mItemClickListener = listener;
    }

    public void setPullLoadEnable(boolean enable) {
        // The count check prevents adding the footer twice when enabled repeatedly.
        if (enable && getFooterViewsCount() == 0) {
            addFooterView(mFooterView);
        } else if (!enable) {
            removeFooterView(mFooterView);
        }
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListener = listener;
    }

    /**
     * Until this is called, mRefreshing stays true and no further pull refreshes.
     */
    public void stopRefresh() {
        mRefreshing = false;
        mHintView.setText("下拉刷新");
    }

    public void stopLoadMore() {
        mLoading = false;
        mFooterView.setText("加载更多");
    }

    public void setRefreshTime(String time) {
        mTimeView.setText(time);
    }

    private void startLoadMore() {
        // Taps while a load is running, or before a listener is set, are ignored.
        if (!mLoading && mListener != null) {
            mLoading = true;
            mFooterView.setText("正在加载...");
            mListener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Hints change only during a tracked gesture, outside a refresh, and while the
                // first item is the first visible position.
                if (mDownY >= 0 && !mRefreshing && getFirstVisiblePosition() == 0) {
                    mHintView.setText(ev.getRawY() - mDownY > PULL_REFRESH_DELTA ? "松开刷新" : "下拉刷新");
                }
                break;
            default:
                // The default branch covers release, cancel and any other action, so a cancelled
                // gesture past the distance also refreshes.
                if (mDownY >= 0 && !mRefreshing && getFirstVisiblePosition() == 0
                        && ev.getRawY() - mDownY > PULL_REFRESH_DELTA && mListener != null) {
                    mRefreshing = true;
                    mHintView.setText("正在刷新...");
                    mListener.onRefresh();
                }
                // The reset makes the next gesture start from a fresh down.
                mDownY = -1;
                break;
        }
        // Every event still reaches ListView, so scrolling and row clicks keep working during a
        // pull.
        return super.onTouchEvent(ev);
    }
}
