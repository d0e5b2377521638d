package com.prirarix.whistle.module.notice.view;

import com.prirarix.whistle.common.widget.FanrRefreshListView;

final class MyCollectedNoticeFragment$10 implements FanrRefreshListView.OnRefreshTabListener {
	final MyCollectedNoticeFragment this$0;

	MyCollectedNoticeFragment$10(MyCollectedNoticeFragment this$0) {
		this.this$0 = this$0;
	}

	@Override
	public void onRefreshTab() {
		this$0.refreshing = true;
		this$0.loadCollectedNotices();
	}
}
