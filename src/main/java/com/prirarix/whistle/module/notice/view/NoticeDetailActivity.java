/*
 * Shows one notice, passed as JSON in the message extra: its title, its formatted send time, and
 * its content lines joined by newlines, with a collect toggle button below. The activity is its
 * own callback for the collect requests: success flips collected and broadcasts the change, and
 * failure only restores the button. Opening the notice also stores it in noticeManager.
 */
package com.prirarix.whistle.module.notice.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prirarix.baselib.util.BroadcastUtils;
import com.prirarix.baselib.widget.ToastUtils;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.SwipeBackActivity;
import com.prirarix.whistle.common.entity.NoticeBean;
import com.prirarix.whistle.common.entity.NoticeContentBean;
import com.prirarix.whistle.common.http.LoadDataCallback;
import com.prirarix.whistle.common.http.UserInfoHttpClient;
import com.prirarix.whistle.common.utils.TimeUtils;
import com.prirarix.whistle.common.utils.WhistleUtils;

public class NoticeDetailActivity extends SwipeBackActivity implements View.OnClickListener, LoadDataCallback<String> {
    NoticeBean notice;
    boolean collected;
    Button collectButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setIphoneTitle(getString(R.string.notice));
        // The extra must hold NoticeBean JSON, and its msg_content field is itself JSON that is
        // parsed again for the text.
        notice = WhistleUtils.gson.fromJson(getIntent().getStringExtra("message"), NoticeBean.class);
        application.noticeManager.putNotice(notice);
        // Only this extra sets the starting state; opened from anywhere else, the notice counts as
        // not collected.
        collected = getIntent().getBooleanExtra("from_collect_list", false);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView textView = new TextView(this);
        // For a title T with content lines a and b, the text reads T, the time, a blank line, then
        // a and b on separate lines.
        textView.setText(notice.getTitle() + "\n" + TimeUtils.formatTime(notice.getSend_time()) + "\n\n"
                + TextUtils.join("\n", WhistleUtils.gson.fromJson(notice.getMsg_content(),
                NoticeContentBean.class).getMessage()));
        root.addView(textView);
        collectButton = new Button(this);
        collectButton.setId(R.id.btn_collect);
        collectButton.setOnClickListener(this);
        root.addView(collectButton);
        setContentView(root);
        showCollectState();
    }

    @Override
    public void onClick(View v) {
        // The button stays disabled until a callback arrives, so repeated taps cannot send a
        // second request; showCollectState re-enables it.
        collectButton.setEnabled(false);
        if (collected) {
            UserInfoHttpClient.getInstance().cancelCollectNotice(notice.getMsg_id(), this);
        } else {
            UserInfoHttpClient.getInstance().collectNotice(notice.getMsg_id(), this);
        }
    }

    @Override
    public void loadSuccess(String data, boolean hasNext) {
        // The state flips only after the server succeeds, so collected always matches the last
        // confirmed result.
        collected = !collected;
        showCollectState();
        // The action follows the new state, and the notice's msg id goes with the broadcast.
        BroadcastUtils.send(collected ? "com.prirarix.whistle.notice_collect"
                : "com.prirarix.whistle.notice_cancel_collect", notice.getMsg_id());
    }

    @Override
    public void loadFailed(Integer type, String error) {
        // On failure collected is unchanged; the button is only re-enabled with its old label.
        showCollectState();
        ToastUtils.show(error);
    }

    void showCollectState() {
        collectButton.setEnabled(true);
        collectButton.setText(collected ? R.string.notice_cancel_collect : R.string.notice_collect);
    }
}
