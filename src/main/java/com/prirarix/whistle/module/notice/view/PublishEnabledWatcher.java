/*
 * Keeps the publish button's enabled state in step with the form. After each edit it rereads
 * title, content and receivers from the activity and ignores the Editable it is given, so one
 * watcher gives the same answer whichever field changed.
 */
package com.prirarix.whistle.module.notice.view;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

final class PublishEnabledWatcher implements TextWatcher {
    final NoticePublishActivity activity;

    PublishEnabledWatcher(NoticePublishActivity activity) {
        this.activity = activity;
    }

    /**
     * Only the final text matters, so the before and during callbacks do nothing.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable text) {
        // Publishing is allowed only when title, content and receivers are all non-blank after
        // trimming. The result is cached in publishEnabled.
        activity.publishButton.setEnabled(!TextUtils.isEmpty(activity.titleEdit.getText().toString().trim())
                && !TextUtils.isEmpty(activity.contentEdit.getText().toString().trim())
                && !TextUtils.isEmpty(activity.receiverText.getText().toString().trim()));
        activity.publishEnabled = activity.publishButton.isEnabled();
    }
}
