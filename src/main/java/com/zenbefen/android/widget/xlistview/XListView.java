/*
 * Extends ListView with a pull-down refresh header and a load-more footer, both driven from
 * onTouchEvent. Dragging at the top grows the header content at 1/1.8 of the finger distance, and
 * releasing past 60dp starts a refresh and calls onRefresh, while a shorter pull collapses the
 * header. Dragging up at the bottom arms the footer, and releasing there or tapping the footer
 * calls onLoadMore. The owner must call stopRefresh and stopLoadMore when its work ends, because
 * mRefreshing and mLoading block new triggers until then, and a refresh also blocks load-more.
 */
package com.zenbefen.android.widget.xlistview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 下拉刷新、上拉（或点击底部）加载更多的列表。
 */
public class XListView extends ListView {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * Divisor applied to drag distance: a 90px finger move adds 50px of header height.
     */
    private static final float OFFSET_RADIO = 1.8f;
    /**
     * Minimum upward distance in px within a single ACTION_MOVE event, since mLastY is updated on
     * every move, before the footer is armed.
     */
    private static final int PULL_LOAD_MORE_DELTA = 50;

    private IXListViewListener mListener;
    /**
     * Raw Y of the previous touch event; -1 means none has been seen since the last release or
     * cancel.
     */
    private float mLastY = -1;

    private LinearLayout mHeaderView;
    private View mHeaderContent;
    private TextView mHeaderHint;
    private TextView mHeaderTime;
    private ImageView mHeaderArrow;
    private View mHeaderProgress;
    private boolean mRefreshing = false;

    private View mFooterView;
    private View mFooterContent;
    private TextView mFooterHint;
    private View mFooterProgress;
    private boolean mEnablePullLoad = true;
    private boolean mLoading = false;
    private boolean mFooterAdded = false;
    /**
     * Set to true by an upward drag at the bottom, and a release at the bottom while it is set
     * starts load-more; setFooterState(false) clears it.
     */
    private boolean mFooterReady = false;

    public XListView(Context context) {
        super(context);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        mHeaderView = (LinearLayout) inflater.inflate(R.layout.xlistview_header, null);
        mHeaderContent = mHeaderView.findViewById(R.id.xlistview_header_content);
        mHeaderHint = (TextView) mHeaderView.findViewById(R.id.xlistview_header_hint_textview);
        mHeaderTime = (TextView) mHeaderView.findViewById(R.id.xlistview_header_time);
        mHeaderArrow = (ImageView) mHeaderView.findViewById(R.id.xlistview_header_arrow);
        mHeaderProgress = mHeaderView.findViewById(R.id.xlistview_header_progressbar);
        // The header starts collapsed and is added as not selectable. Because it is a header,
        // adapter positions shift by one.
        setHeaderHeight(0);
        addHeaderView(mHeaderView, null, false);

        mFooterView = inflater.inflate(R.layout.xlistview_footer, null);
        mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
        mFooterHint = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
        mFooterProgress = mFooterView.findViewById(R.id.xlistview_footer_progressbar);
        // A tap on the footer passes through the same guards as a release at the bottom.
        mFooterView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // 底部只添加一次，且在 setAdapter 之前
        if (!mFooterAdded) {
            mFooterAdded = true;
            addFooterView(mFooterView, null, false);
        }
        super.setAdapter(adapter);
    }

    public void setXListViewListener(IXListViewListener l) {
        mListener = l;
    }

    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        // Disabling hides only the footer's content, and the footer view itself stays in the list.
        mFooterContent.setVisibility(enable ? View.VISIBLE : View.GONE);
        mFooterView.setClickable(enable);
        if (enable) {
            setFooterState(false);
        }
    }

    /**
     * time 为毫秒字符串时显示为日期时间，否则原样显示。
     */
    public void setRefreshTime(String time) {
        String text = time;
        if (!TextUtils.isEmpty(time) && TextUtils.isDigitsOnly(time)) {
            // A digit string is read as milliseconds in the default time zone, and one too long
            // for a long throws NumberFormatException; null or other text is shown unchanged.
            text = new SimpleDateFormat("MM-dd HH:mm").format(new Date(Long.parseLong(time)));
        }
        mHeaderTime.setText(text);
    }

    public void stopRefresh() {
        if (mRefreshing) {
            mRefreshing = false;
            // The header collapses at once, with no animation.
            setHeaderHeight(0);
        }
    }

    public void stopLoadMore() {
        if (mLoading) {
            mLoading = false;
            setFooterState(false);
        }
    }

    private void startLoadMore() {
        // These guards allow one onLoadMore at a time and none during a refresh.
        if (!mEnablePullLoad || mLoading || mRefreshing) {
            return;
        }
        mLoading = true;
        mFooterProgress.setVisibility(View.VISIBLE);
        mFooterHint.setVisibility(View.GONE);
        if (mListener != null) {
            mListener.onLoadMore();
        }
    }

    private void setFooterState(boolean ready) {
        mFooterReady = ready;
        // The footer returns to its hint view; ready chooses the release-to-load text instead of
        // the normal one.
        mFooterProgress.setVisibility(View.GONE);
        mFooterHint.setVisibility(View.VISIBLE);
        mFooterHint.setText(ready ? R.string.xlistview_footer_hint_ready : R.string.xlistview_footer_hint_normal);
    }

    private int getHeaderHeight() {
        // Reads the layout height set by setHeaderHeight, not the measured height, so it follows
        // the drag at once; setHeaderHeight(0) in init makes sure the params exist.
        return mHeaderContent.getLayoutParams().height;
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams lp = mHeaderContent.getLayoutParams();
        // New params are created when the content view has none, and Math.max keeps a shrinking
        // drag from making the height negative.
        if (lp == null) {
            lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        }
        lp.height = Math.max(0, height);
        mHeaderContent.setLayoutParams(lp);
    }

    private int getReadyHeight() {
        // 60dp in pixels, such as 120 at density 2. It is both the threshold for a refresh and the
        // height held while refreshing.
        return (int) (60 * getResources().getDisplayMetrics().density);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Seeds mLastY when no ACTION_DOWN was recorded, so the first move computes a zero delta.
        if (mLastY == -1) {
            mLastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                // The header drag applies at the top when no refresh is running, both to pull the
                // header open and to shrink one already open; any other move falls through to
                // normal scrolling.
                if (getFirstVisiblePosition() == 0 && !mRefreshing
                        && (getHeaderHeight() > 0 || deltaY > 0)) {
                    setHeaderHeight(getHeaderHeight() + (int) (deltaY / OFFSET_RADIO));
                    boolean ready = getHeaderHeight() > getReadyHeight();
                    mHeaderHint.setText(ready ? R.string.xlistview_header_hint_ready
                            : R.string.xlistview_header_hint_normal);
                    mHeaderArrow.setVisibility(View.VISIBLE);
                    mHeaderProgress.setVisibility(View.GONE);
                    // Keeps the list pinned to the top while the header grows, and returning true
                    // skips ListView's own scrolling for this move.
                    setSelection(0);
                    return true;
                } else if (getAdapter() != null && getLastVisiblePosition() == getAdapter().getCount() - 1
                        && deltaY < -PULL_LOAD_MORE_DELTA && mEnablePullLoad && !mLoading) {
                    // The adapter count includes the header and the footer, so the last visible
                    // position equal to count - 1 means the footer is on screen.
                    setFooterState(true);
                }
                break;
            default:
                // Release, cancel and any other action end the drag, and the next gesture seeds
                // mLastY again.
                mLastY = -1;
                if (getFirstVisiblePosition() == 0 && getHeaderHeight() > 0 && !mRefreshing) {
                    // At density 2, a header of 130px is above 120, so it snaps to 120 and
                    // refreshes; a 100px header collapses to 0.
                    if (getHeaderHeight() > getReadyHeight()) {
                        mRefreshing = true;
                        setHeaderHeight(getReadyHeight());
                        mHeaderHint.setText(R.string.xlistview_header_hint_loading);
                        mHeaderArrow.setVisibility(View.GONE);
                        mHeaderProgress.setVisibility(View.VISIBLE);
                        if (mListener != null) {
                            mListener.onRefresh();
                        }
                    } else {
                        setHeaderHeight(0);
                    }
                } else if (getAdapter() != null && getLastVisiblePosition() == getAdapter().getCount() - 1
                        && mFooterReady) {
                    // A release at the bottom with the footer armed starts loading.
                    startLoadMore();
                }
                break;
        }
        // Down, release and unclaimed move events still reach ListView, so scrolling, flings and
        // item clicks keep working.
        return super.onTouchEvent(ev);
    }
}
