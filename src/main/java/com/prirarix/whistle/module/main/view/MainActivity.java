/*
 * Home screen with the app-name title and the collected-notices fragment placed in main_container.
 * The public onClick opens the user-info editor or the notice publisher for their buttons. Any
 * other view opens the contacts list.
 */
package com.prirarix.whistle.module.main.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.SwipeBackActivity;
import com.prirarix.whistle.module.contact.view.ContactsActivity;
import com.prirarix.whistle.module.myinfo.view.UserInfoEditActivity;
import com.prirarix.whistle.module.notice.view.MyCollectedNoticeFragment;
import com.prirarix.whistle.module.notice.view.NoticePublishActivity;

public class MainActivity extends SwipeBackActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setIphoneTitle(getString(R.string.app_name));
		setContentView(R.layout.activity_main);
		// This runs only on first creation. After recreation the fragment manager restores the
		// fragment itself, and adding it again would stack a second copy.
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction().add(R.id.main_container, new MyCollectedNoticeFragment()).commit();
		}
	}

	public void onClick(View v) {
		// Any view id other than the two named buttons falls through to ContactsActivity.
		Class<?> target = v.getId() == R.id.btn_my_info ? UserInfoEditActivity.class
				: v.getId() == R.id.btn_publish_notice ? NoticePublishActivity.class : ContactsActivity.class;
		startActivity(new Intent(this, target));
	}
}
