/*
 * Detects pull-to-refresh in dispatchTouchEvent and keeps load-more state in flags, with itself as
 * the list's single scroll listener. Scroll events fan out to every added listener. loadMore sets
 * loading, which blocks repeats until loadMoreFinished or setNoMore clears it.
 */
package com.prirarix.whistle.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.prirarix.whistle.R;

import java.util.ArrayList;
import java.util.List;

// A ListView: pull down 80dp at the top to refresh, load-more with a "no more" footer, several scroll listeners.
public class FanrRefreshListView extends ListView implements AbsListView.OnScrollListener {
	private final List<OnScrollListener> scrollListeners = new ArrayList<OnScrollListener>();
	private final TextView footer;
	private LoadMoreHandler loadMoreHandler;
	private OnScrollBottomListener scrollBottomListener;
	private OnRefreshTabListener refreshTabListener;
	/**
	 * noMore stays set until loadMoreFinished clears it, so no further loads run after setNoMore.
	 */
	private boolean loadMoreEnabled, loading, noMore;
	private float downY = -1;

	public FanrRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		footer = new TextView(context);
		addFooterView(footer, null, false);
		// Calling setOnScrollListener from outside would replace this view and stop both the
		// fan-out and bottom detection.
		super.setOnScrollListener(this);
	}

	public void setLoadMoreHandler(LoadMoreHandler handler) { loadMoreHandler = handler; }

	public void setOnScrollBottomListener(OnScrollBottomListener listener) { scrollBottomListener = listener; }

	public void setOnRefreshTabListener(OnRefreshTabListener listener) { refreshTabListener = listener; }

	public void addOnScrollListener(OnScrollListener listener) { scrollListeners.add(listener); }

	public void setLoadMoreEnabled(boolean enabled) { loadMoreEnabled = enabled; }

	public void loadMore() {
		if (loadMoreEnabled && !loading && !noMore) {
			loading = true;
			// loadMoreHandler must be set whenever load-more is enabled.
			loadMoreHandler.onLoadMore();
		}
	}

	public void loadMoreFinished() {
		loading = false;
		noMore = false;
		footer.setText(null);
	}

	public void setNoMore(int mode) {
		loading = false;
		noMore = true;
		// Other modes stop loading but leave the footer text unchanged.
		if (mode == NoMoreHandler.NO_MORE_LOAD_SHOW_FOOTER_VIEW) {
			footer.setText(R.string.list_no_more);
		}
	}

	// no header to hide; a pull is not held back: NoticeManager drops a page asked again while it loads
	public void refreshFinished() { }

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// -1 marks a touch that did not start at the top, which can then never trigger a
			// refresh.
			downY = canScrollVertically(-1) ? -1 : ev.getY();
		} else if (ev.getAction() == MotionEvent.ACTION_UP && downY >= 0
				&& ev.getY() - downY > 80 * getResources().getDisplayMetrics().density) {
			// Fires on release after a downward pull of more than 80dp that started at the top,
			// for example 160px at density 2; refreshTabListener must be set.
			refreshTabListener.onRefreshTab();
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		for (OnScrollListener listener : scrollListeners) {
			listener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int first, int visible, int total) {
		for (OnScrollListener listener : scrollListeners) {
			listener.onScroll(view, first, visible, total);
		}
		// total counts the footer, so total - 1 is the last data row: first 10 and visible 5 with
		// total 16 fires. It fires on every scroll callback while this holds.
		if (first + visible >= total - 1 && scrollBottomListener != null) { // the last row (above the footer) shows
			scrollBottomListener.onScrollBottom();
		}
	}

	public interface LoadMoreHandler { void onLoadMore(); }

	public interface NoMoreHandler { int NO_MORE_LOAD_SHOW_FOOTER_VIEW = 1; }

	public interface OnScrollBottomListener { void onScrollBottom(); }

	public interface OnRefreshTabListener { void onRefreshTab(); }
}
