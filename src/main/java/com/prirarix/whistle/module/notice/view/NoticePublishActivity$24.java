package com.prirarix.whistle.module.notice.view;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

final class NoticePublishActivity$24 implements TextWatcher {
    final NoticePublishActivity this$0;

    NoticePublishActivity$24(NoticePublishActivity this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
    }

    @Override
    public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
    }

    @Override
    public void afterTextChanged(Editable text) {
        // Publishing is allowed only when title, content and receivers are all non-blank after
        // trimming. The result is cached in publishEnabled.
        this$0.publishButton.setEnabled(!TextUtils.isEmpty(this$0.titleEdit.getText().toString().trim())
                && !TextUtils.isEmpty(this$0.contentEdit.getText().toString().trim())
                && !TextUtils.isEmpty(this$0.receiverText.getText().toString().trim()));
        this$0.publishEnabled = this$0.publishButton.isEnabled();
    }
}
