/*
 * Composes and publishes a notice from a title, content, receivers and an SMS checkbox. onCreate
 * restores a draft from the notice_draft preferences, loads the six saved receiver lists into the
 * shared ReceiverSelectManager, installs the keyboard listener and requests authority through
 * NoticeAuthorityHandler. Tapping the receivers opens ContactsActivity in pick mode with request
 * 11, and RESULT_OK re-copies the selection. Publishing sends the encoded title and content with
 * the manager's token and receiver JSON; success wipes the draft. Back saves a draft through
 * SaveDraftTask when there is text and wipes it otherwise.
 */
package com.prirarix.whistle.module.notice.view;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.prirarix.baselib.widget.ToastUtils;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.SwipeBackActivity;
import com.prirarix.whistle.common.entity.NoticeBean;
import com.prirarix.whistle.common.entity.NoticeContentBean;
import com.prirarix.whistle.common.entity.OrgInfoBean;
import com.prirarix.whistle.common.entity.UserBean;
import com.prirarix.whistle.common.http.ApiRequest;
import com.prirarix.whistle.common.http.HttpResponseHandler;
import com.prirarix.whistle.common.http.UserInfoHttpClient;
import com.prirarix.whistle.common.manager.ReceiverSelectManager;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.module.contact.view.ContactsActivity;

import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Writes and publishes a notice; leaving with text keeps a draft. */
public class NoticePublishActivity extends SwipeBackActivity implements View.OnClickListener {
    /**
     * Same order as receiverLists and the copy targets in showReceivers; index 4, USER, is the
     * list holding UserBean. Each list is stored under "SELECT_" + key + "_JSON", for example
     * SELECT_ORG_JSON at index 3.
     */
    private static final String[] DRAFT_KEYS = {"CUSTOM_ORG", "ADHOC", "LABEL", "ORG", "USER", "FILTER"};
    NoticeBean noticeBean;
    NoticeContentBean contentBean;
    int receiptType;
    int authoritative;
    int hideSenderInfo;
    int smsSendTimeFlag;
    int scrollOffset;
    String sendTimeText;
    String receiptOptJson;
    String smsContent;
    DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    boolean activityEnabled;
    boolean smsDefaultOpen;
    boolean smsChecked;
    boolean hasSavedSmsState;
    boolean isAuthor;
    boolean publishEnabled;
    List<String> imageFiles;
    List<String> attachFiles;
    /**
     * Created already cleared in onCreate, so any commit through it wipes the whole draft before
     * whatever was put.
     */
    SharedPreferences.Editor draftEditor;
    CheckBox smsCheckBox;
    /**
     * Application-wide and shared with ContactsActivity, which writes the picked users into it.
     */
    ReceiverSelectManager receiverSelectManager;
    /**
     * The six selected lists are local copies that showReceivers refills from the manager.
     */
    List<OrgInfoBean> selectedCustomOrgs = new ArrayList<OrgInfoBean>();
    List<OrgInfoBean> selectedAdhocs = new ArrayList<OrgInfoBean>();
    List<OrgInfoBean> selectedLabels = new ArrayList<OrgInfoBean>();
    List<OrgInfoBean> selectedOrgs = new ArrayList<OrgInfoBean>();
    List<OrgInfoBean> selectedFilters = new ArrayList<OrgInfoBean>();
    List<UserBean> selectedUsers = new ArrayList<UserBean>();
    EditText contentEdit;
    EditText titleEdit;
    EditText signatureEdit;
    EditText signatureTimeEdit;
    EditText locationEdit;
    TextView activityTimeText;
    TextView receiverText;
    View[] inputViews;
    View scrollAnchor;
    View guideView;
    View smsPanel;
    View loadingView;
    View publishButton;
    Context activityContext;
    ScrollView scrollView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityContext = this;
        setContentView(R.layout.notice_publish_layout);
        setIphoneTitle(getString(R.string.publish_title));
        titleEdit = (EditText) findViewById(R.id.et_title);
        contentEdit = (EditText) findViewById(R.id.et_content);
        // Points at the content field.
        scrollAnchor = contentEdit;
        signatureEdit = (EditText) findViewById(R.id.et_signature);
        signatureTimeEdit = (EditText) findViewById(R.id.et_signature_time);
        activityTimeText = (TextView) findViewById(R.id.et_activity_time);
        locationEdit = (EditText) findViewById(R.id.et_location);
        inputViews = new View[] {titleEdit, contentEdit, signatureEdit, signatureTimeEdit, activityTimeText, locationEdit};
        receiverText = (TextView) findViewById(R.id.tv_receivers);
        smsCheckBox = (CheckBox) findViewById(R.id.cb_sms);
        // The SMS panel is the checkbox itself, so NoticeAuthorityHandler expands and collapses
        // this checkbox view.
        smsPanel = smsCheckBox;
        loadingView = findViewById(R.id.loading);
        publishButton = findViewById(R.id.btn_publish);
        scrollView = (ScrollView) findViewById(R.id.scroll_view);
        guideView = findViewById(R.id.guide);
        // One watcher instance hears changes to title, content and receivers.
        PublishEnabledWatcher watcher = new PublishEnabledWatcher(this);
        titleEdit.addTextChangedListener(watcher);
        contentEdit.addTextChangedListener(watcher);
        receiverText.addTextChangedListener(watcher);
        receiverText.setOnClickListener(this);
        publishButton.setOnClickListener(this);

        SharedPreferences draft = getSharedPreferences("notice_draft", MODE_PRIVATE);
        // the next commit replaces the whole draft
        draftEditor = draft.edit().clear();
        // The draft notice is stored as JSON, and its content is nested JSON in msg_content, so it
        // is parsed twice. Only the first message line is restored, and an empty list gives "".
        String json = draft.getString("notice_bean", null);
        if (json != null) {
            NoticeBean notice = WhistleUtils.gson.fromJson(json, NoticeBean.class);
            NoticeContentBean content = WhistleUtils.gson.fromJson(notice.getMsg_content(), NoticeContentBean.class);
            titleEdit.setText(notice.getTitle());
            contentEdit.setText(content.getMessage().isEmpty() ? "" : content.getMessage().get(0));
        }
        // contains tells a saved false apart from nothing saved; NoticeAuthorityHandler applies
        // the server default only when nothing was saved.
        hasSavedSmsState = draft.contains("key_sms_send_check_state");
        smsChecked = draft.getBoolean("key_sms_send_check_state", false);
        smsCheckBox.setChecked(smsChecked);
        receiverSelectManager = application.getReceiverSelectManager();
        // reset runs before the draft lists are appended to the manager's lists.
        receiverSelectManager.reset();
        List[] lists = receiverLists();
        for (int i = 0; i < lists.length; i++) {
            // A missing key falls back to "[]" and adds nothing. Index 4 is parsed as UserBean[]
            // and the rest as OrgInfoBean[]; the raw List types accept either.
            lists[i].addAll(Arrays.asList(WhistleUtils.gson.fromJson(draft.getString("SELECT_" + DRAFT_KEYS[i] + "_JSON", "[]"),
                    i == 4 ? UserBean[].class : OrgInfoBean[].class)));
        }
        showReceivers();
        // Registered on the decor view so the listener sees every layout pass of the window.
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(new KeyboardLayoutListener(this));
        // Until this response arrives, the handler's loading view stands in for the publish
        // button.
        UserInfoHttpClient.getInstance(this).getNoticeAuthority(new NoticeAuthorityHandler(this));
    }

    @Override
    protected View createLeftView() {
        return generateDefaultLeftView();
    }

    private List[] receiverLists() {
        ReceiverSelectManager m = receiverSelectManager;
        // Order must match DRAFT_KEYS and the copy targets in showReceivers.
        return new List[] {m.customOrgs, m.adhocs, m.labels, m.orgs, m.users, m.filters};
    }

    private void showReceivers() {
        List[] from = receiverLists();
        List[] to = {selectedCustomOrgs, selectedAdhocs, selectedLabels, selectedOrgs, selectedUsers, selectedFilters};
        for (int i = 0; i < to.length; i++) {
            to[i].clear();
            to[i].addAll(from[i]);
        }
        StringBuilder names = new StringBuilder();
        for (UserBean user : selectedUsers) {
            // Only user names are shown, joined by "、"; users A and B read "A、B". The other
            // selected lists are copied but not listed here.
            names.append(names.length() > 0 ? "、" : "").append(user.getName());
        }
        // The receiver text has the watcher, so this assignment also triggers its change
        // callbacks.
        receiverText.setText(names);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 11 matches the request sent from onClick. ContactsActivity returns RESULT_OK only from
        // its confirm button, so backing out of it changes nothing.
        if (requestCode == 11 && resultCode == RESULT_OK) {
            showReceivers();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == receiverText) {
            startActivityForResult(new Intent(this, ContactsActivity.class).putExtra("start_for", 2), 11);
            return;
        }
        // The title is trimmed, but the content is sent untrimmed as a single-element message
        // list.
        String title = titleEdit.getText().toString().trim();
        NoticeContentBean content = new NoticeContentBean();
        content.setMessage(Arrays.asList(contentEdit.getText().toString()));
        HttpResponseHandler handler = new Published();
        handler.setFailedMessage(R.string.publish_failed);
        // The button stays disabled until the response: success finishes the screen, and failure
        // restores it to publishEnabled.
        publishButton.setEnabled(false);
        // The title is sent both raw and URL-encoded, and the content JSON is URL-encoded. The
        // timestamp is in seconds, so 1700000000123 ms becomes 1700000000.
        UserInfoHttpClient.getInstance(this).relayNotice(application.account.getUserId(), title,
                URLEncoder.encode(WhistleUtils.gson.toJson(content)), URLEncoder.encode(title),
                Long.toString(System.currentTimeMillis() / 1000), "1", receiverSelectManager.getAuthToken(),
                receiverSelectManager.getReceiverJson(), "0", "0", "", ReceiverSelectManager.getDeviceId(), handler);
    }

    @Override
    public void onBackPressed() {
        // Any text in either field counts; an empty title with 3 characters of content still saves
        // a draft.
        if (titleEdit.length() + contentEdit.length() > 0) {
            new SaveDraftTask(this).execute();
        } else {
            // Committing the cleared editor deletes the stored draft, and the screen finishes
            // without calling super.onBackPressed.
            draftEditor.commit();
            finish();
        }
    }

    void restoreScroll() {
        // A positive offset is scrolled back up by the same amount. It is then zeroed, so a second
        // call does nothing.
        if (scrollOffset > 0) {
            scrollView.smoothScrollBy(0, -scrollOffset);
        }
        scrollOffset = 0;
    }

    final class Published extends HttpResponseHandler {
        @Override
        public void onSuccess(ApiRequest request) {
            ToastUtils.show(activityContext, R.string.publish_success);
            // Commits the cleared editor, which drops the draft, and resets the shared selection
            // so the next compose starts from an empty manager.
            draftEditor.commit();
            receiverSelectManager.reset();
            finish();
        }

        @Override
        public void onFailure(ApiRequest request) {
            // Restores the button to publishEnabled rather than plain true, so a form that has
            // become incomplete stays disabled.
            publishButton.setEnabled(publishEnabled);
        }
    }
}
