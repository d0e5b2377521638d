package com.prirarix.whistle.module.notice.view;

import com.prirarix.whistle.common.widget.FanrRefreshListView;

final class MyCollectedNoticeFragment$9 implements FanrRefreshListView.OnScrollBottomListener {
	final MyCollectedNoticeFragment this$0;

	MyCollectedNoticeFragment$9(MyCollectedNoticeFragment this$0) {
		this.this$0 = this$0;
	}

	@Override
	public void onScrollBottom() {
		this$0.listView.loadMore();
	}
}
