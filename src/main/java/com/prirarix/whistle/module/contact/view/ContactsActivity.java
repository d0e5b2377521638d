/*
 * Loads the contact list once from the server and shows their names; the start_for extra picks the
 * behavior. In mode 2 the list is multi-choice, and a confirm button writes the checked contacts
 * into the shared receiver-select manager and returns RESULT_OK. In mode 3 tapping a contact
 * forwards the im_message extra to them and closes. In any other mode tapping a contact opens
 * ChatActivity with the contact's jid as the conversation id.
 */
package com.prirarix.whistle.module.contact.view;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.hyphenate.chat.EMMessage;
import com.prirarix.baselib.widget.ToastUtils;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.SwipeBackActivity;
import com.prirarix.whistle.common.entity.UserBean;
import com.prirarix.whistle.common.http.LoadDataCallback;
import com.prirarix.whistle.common.http.UserInfoHttpClient;
import com.prirarix.whistle.common.manager.ChatMessageHelper;
import com.prirarix.whistle.module.chat.view.ChatActivity;

import java.util.ArrayList;
import java.util.List;

// start_for: 无 = 点击进入聊天, 2 = 选择接收人, 3 = 转发 im_message
public class ContactsActivity extends SwipeBackActivity {
	/**
	 * Holds contacts in the same order as the adapter's names, so a list position indexes this
	 * list directly.
	 */
	private final List<UserBean> contacts = new ArrayList<UserBean>();
	private ListView listView;
	private int startFor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startFor = getIntent().getIntExtra("start_for", 0);
		// Every mode except 2, including 3, shows the contacts title.
		setIphoneTitle(startFor == 2 ? "选择接收人" : "联系人");
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		listView = new ListView(this);
		listView.setId(android.R.id.list);
		// A zero height with weight 1 makes the list fill the space above the confirm button; -1
		// is MATCH_PARENT width.
		root.addView(listView, new LinearLayout.LayoutParams(-1, 0, 1));
		if (startFor == 2) {
			listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			Button confirm = new Button(this);
			confirm.setId(R.id.btn_confirm);
			confirm.setText("确定");
			confirm.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					List<UserBean> users = application.getReceiverSelectManager().users;
					// Clearing first makes the shared list hold exactly this selection, replacing
					// any earlier one.
					users.clear();
					SparseBooleanArray checked = listView.getCheckedItemPositions();
					// Positions that were never checked read false. If contacts have not loaded
					// yet, the loop adds nobody.
					for (int i = 0; i < contacts.size(); i++) {
						if (checked.get(i)) {
							users.add(contacts.get(i));
						}
					}
					setResult(RESULT_OK);
					finish();
				}
			});
			root.addView(confirm);
		} else {
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					UserBean user = contacts.get(position);
					if (startFor == 3) {
						// The message to forward arrives as a Parcelable extra and is sent to the
						// tapped contact.
						ChatMessageHelper.sendMessageToUser((EMMessage) getIntent().getParcelableExtra("im_message"), user);
						finish();
					} else {
						// The contact is saved only when no user with that jid is already stored,
						// which avoids duplicate entries.
						if (application.userManager.getUserByJid(user.getJid()) == null) {
							application.userManager.saveUser(user.getUser_id(), user);
						}
						startActivity(new Intent(ContactsActivity.this, ChatActivity.class).putExtra("conversation_id", user.getJid()));
					}
				}
			});
		}
		setContentView(root);
		UserInfoHttpClient.getInstance().getContacts(new LoadDataCallback<List<UserBean>>() {
			@Override
			public void loadSuccess(List<UserBean> list, boolean hasNext) {
				// Names are built in the same order as contacts, which keeps positions aligned
				// between the two lists.
				contacts.addAll(list);
				List<String> names = new ArrayList<String>();
				for (UserBean user : list) {
					names.add(user.getName());
				}
				// The multiple-choice item layout shows check marks to match CHOICE_MODE_MULTIPLE
				// in mode 2.
				listView.setAdapter(new ArrayAdapter<String>(ContactsActivity.this, startFor == 2
						? android.R.layout.simple_list_item_multiple_choice : android.R.layout.simple_list_item_1, names));
			}

			@Override
			public void loadFailed(Integer type, String error) {
				// On failure the list stays empty and the server's error is shown.
				ToastUtils.show(error);
			}
		});
	}
}
