package com.prirarix.whistle.common.app;

import com.prirarix.baselib.view.TitleBarActivity;

public class SwipeBackActivity extends TitleBarActivity {
	public WhistleApplication application = WhistleApplication.getInstance();

	@Override
	protected void onResume() {
		super.onResume();
		application.currentActivity = this;
	}
}
