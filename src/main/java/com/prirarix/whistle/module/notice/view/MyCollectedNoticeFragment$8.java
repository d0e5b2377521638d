package com.prirarix.whistle.module.notice.view;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.prirarix.whistle.common.entity.NoticeBean;
import com.prirarix.whistle.module.contact.view.ContactsActivity;

import java.util.Map;

final class MyCollectedNoticeFragment$8 implements AdapterView.OnItemClickListener {
    final MyCollectedNoticeFragment this$0;

    MyCollectedNoticeFragment$8(MyCollectedNoticeFragment this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        this$0.noticeBean = (NoticeBean) ((Map<?, ?>) parent.getItemAtPosition(position)).get("delayNotice");
        this$0.startActivityForResult(new Intent(this$0.hostContext, ContactsActivity.class).putExtra("start_for", 2), 12);
    }
}
