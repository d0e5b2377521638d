package com.prirarix.whistle.module.notice.view;

import com.prirarix.whistle.common.widget.FanrRefreshListView;

final class MyCollectedNoticeFragment$4 implements FanrRefreshListView.LoadMoreHandler {
	final MyCollectedNoticeFragment this$0;

	MyCollectedNoticeFragment$4(MyCollectedNoticeFragment this$0) {
		this.this$0 = this$0;
	}

	@Override
	public void onLoadMore() {
		this$0.loadCollectedNotices();
	}
}
