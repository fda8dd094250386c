/*
 * A vertical LinearLayout stacking three parts: a hidden header label, a content view made by the
 * subclass that fills the remaining height, and a hidden footer label. It turns finished drags
 * into refresh or load requests. dispatchTouchEvent notes where a touch starts; on release it
 * compares the travel with a 50 dp threshold and asks the subclass whether the content sits at its
 * top or bottom. startRefreshing and startLoading set busy flags, update the labels and call the
 * listener. The caller must end each run with onPullDownRefreshComplete or
 * onPullUpRefreshComplete, or later drags in that direction are ignored.
 */
package com.bs.sepay.pullrefresh.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载的容器：上面是提示头，中间是可刷新的view，下面是提示脚
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener<V extends View> {
		/** 下拉刷新 */
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		/** 上拉加载更多 */
		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private T mRefreshableView;
	private TextView mHeaderText;
	private TextView mFooterText;
	private OnRefreshListener<T> mRefreshListener;
	/**
	 * Bound to the main looper, so the delayed start from doPullRefreshing runs on the UI thread
	 * even when called from another thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());
	private boolean mPullLoadEnabled = false;
	private boolean mScrollLoadEnabled = false;
	/**
	 * Starts true, so loading is allowed until the caller reports there is no more data.
	 */
	private boolean mHasMoreData = true;
	private boolean mPullRefreshing = false;
	private boolean mPullLoading = false;
	private float mDownY;
	/**
	 * Minimum vertical travel in pixels for a drag to count: 50 dp, which is 150 px on a density
	 * of 3.0.
	 */
	private float mThreshold;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
		float density = getResources().getDisplayMetrics().density;
		mThreshold = 50 * density;
		int padding = (int) (10 * density);

		mHeaderText = new TextView(context);
		mHeaderText.setGravity(Gravity.CENTER);
		mHeaderText.setPadding(padding, padding, padding, padding);
		mHeaderText.setVisibility(View.GONE);
		addView(mHeaderText, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		// Runs inside the base constructor, before the subclass's own fields are initialised, so
		// createRefreshableView must not rely on them.
		mRefreshableView = createRefreshableView(context, attrs);
		// Height 0 with weight 1 lets the content take whatever space the header and footer leave.
		addView(mRefreshableView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));

		mFooterText = new TextView(context);
		mFooterText.setGravity(Gravity.CENTER);
		mFooterText.setPadding(padding, padding, padding, padding);
		mFooterText.setVisibility(View.GONE);
		addView(mFooterText, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	/** 创建可刷新的view */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** 是否滑到顶部，可以下拉刷新 */
	protected abstract boolean isReadyForPullDown();

	/** 是否滑到底部，可以上拉加载 */
	protected abstract boolean isReadyForPullUp();

	public T getRefreshableView() {
		return mRefreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener<T> refreshListener) {
		mRefreshListener = refreshListener;
	}

	public void setPullLoadEnabled(boolean pullLoadEnabled) {
		mPullLoadEnabled = pullLoadEnabled;
		updateFooter();
	}

	public void setScrollLoadEnabled(boolean scrollLoadEnabled) {
		mScrollLoadEnabled = scrollLoadEnabled;
		updateFooter();
	}

	protected boolean isScrollLoadEnabled() {
		return mScrollLoadEnabled;
	}

	public void setHasMoreData(boolean hasMoreData) {
		mHasMoreData = hasMoreData;
		updateFooter();
	}

	/** 下拉刷新结束 */
	public void onPullDownRefreshComplete() {
		mPullRefreshing = false;
		mHeaderText.setVisibility(View.GONE);
	}

	/** 上拉加载结束 */
	public void onPullUpRefreshComplete() {
		mPullLoading = false;
		updateFooter();
	}

	/** 延时后开始下拉刷新 */
	public void doPullRefreshing(boolean smoothScroll, long delayMillis) {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				startRefreshing();
			}
		}, delayMillis);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Only the first finger's Y is kept and moves are ignored, so only the start and end
			// points decide the gesture.
			mDownY = ev.getY();
			break;
		case MotionEvent.ACTION_UP:
			// Positive dy means a downward drag. With a 150 px threshold, a release 200 px below
			// the start refreshes when the content is at its top. A release 200 px above loads
			// more if pull loading is on and the content is at its bottom.
			float dy = ev.getY() - mDownY;
			if (dy > mThreshold && !mPullRefreshing && isReadyForPullDown()) {
				startRefreshing();
			} else if (dy < -mThreshold && mPullLoadEnabled && isReadyForPullUp()) {
				startLoading();
			}
			break;
		default:
			break;
		}
		// The event is always passed on, so the content still scrolls and handles taps normally.
		return super.dispatchTouchEvent(ev);
	}

	private void startRefreshing() {
		mPullRefreshing = true;
		mHeaderText.setText("正在刷新…");
		mHeaderText.setVisibility(View.VISIBLE);
		if (mRefreshListener != null) {
			mRefreshListener.onPullDownToRefresh(this);
		}
	}

	/** 开始加载更多（没有更多数据或正在加载时不做） */
	protected void startLoading() {
		if (!mHasMoreData || mPullLoading) {
			return;
		}
		mPullLoading = true;
		updateFooter();
		if (mRefreshListener != null) {
			mRefreshListener.onPullUpToRefresh(this);
		}
	}

	/**
	 * Footer is hidden when both loading modes are off. Otherwise it shows loading text while
	 * busy, else a prompt or a no-more-data notice depending on mHasMoreData.
	 */
	private void updateFooter() {
		if (!mPullLoadEnabled && !mScrollLoadEnabled) {
			mFooterText.setVisibility(View.GONE);
			return;
		}
		mFooterText.setVisibility(View.VISIBLE);
		if (mPullLoading) {
			mFooterText.setText("正在加载…");
		} else if (mHasMoreData) {
			mFooterText.setText("上拉加载更多");
		} else {
			mFooterText.setText("没有更多数据了");
		}
	}
}
