/*
 * Builds one EditText per contact field in KEYS order, filled from the current user and hinted
 * from the contact_hints array. Save sends every trimmed field together with the bind extra. On
 * success the returned user replaces the application's copy, a my-info-changed broadcast goes out
 * and the activity finishes with RESULT_OK; on failure the error is shown.
 */
package com.prirarix.whistle.module.myinfo.view;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.prirarix.baselib.util.BroadcastUtils;
import com.prirarix.baselib.widget.ToastUtils;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.SwipeBackActivity;
import com.prirarix.whistle.common.entity.UserBean;
import com.prirarix.whistle.common.http.LoadDataCallback;
import com.prirarix.whistle.common.http.UserInfoHttpClient;

import java.util.HashMap;
import java.util.Map;

/** Edits landline, phones and email; also opened to bind a phone or email. */
public class EditContactActivity extends SwipeBackActivity implements View.OnClickListener {
	/**
	 * Index i ties together a form key, its EditText, its hint and its value from the user. This
	 * order must match the values array and the contact_hints resource.
	 */
	private static final String[] KEYS = {"landline", "celphone", "celphone_two", "celphone_three", "email"};
	private final EditText[] fields = new EditText[KEYS.length];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setIphoneTitle(getString(R.string.edit_contact));
		UserBean u = application.getUserBean();
		String[] values = {u.getLandline(), u.getCelphone(), u.getCelphone_two(), u.getCelphone_three(), u.getEmail()};
		// The resource must have at least KEYS.length entries, or hints[i] throws
		// ArrayIndexOutOfBoundsException.
		String[] hints = getResources().getStringArray(R.array.contact_hints);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		for (int i = 0; i < KEYS.length; i++) {
			layout.addView(fields[i] = new EditText(this));
			fields[i].setTag(KEYS[i]);
			fields[i].setHint(hints[i]);
			// A null value from the user shows as an empty field.
			fields[i].setText(values[i]);
		}
		Button save = new Button(this);
		save.setId(android.R.id.button1);
		save.setText(R.string.save);
		save.setOnClickListener(this);
		layout.addView(save);
		setContentView(layout);
	}

	@Override
	public void onClick(View v) {
		Map<String, String> form = new HashMap<String, String>();
		for (int i = 0; i < KEYS.length; i++) {
			// Fields are trimmed, and emptied fields are still sent as empty strings.
			form.put(KEYS[i], fields[i].getText().toString().trim());
		}
		// When the activity was not opened for binding, the bind extra is absent and the form
		// carries null under "bind".
		form.put("bind", getIntent().getStringExtra("bind"));
		UserInfoHttpClient.getInstance().editContact(form, new LoadDataCallback<UserBean>() {
			@Override
			public void loadSuccess(UserBean user, boolean hasNext) {
				// The server's returned user replaces the cached one before the broadcast, so
				// receivers read the updated data.
				application.setUserBean(user);
				BroadcastUtils.sendBroadcast("com.prirarix.action_need_update_my_info_changed");
				setResult(RESULT_OK);
				finish();
			}

			@Override
			public void loadFailed(Integer code, String error) {
				ToastUtils.show(error);
			}
		});
	}
}
