/*
 * Receives the notice-authority result for NoticePublishActivity and writes it straight into that
 * activity's package-private fields and views, plus application-wide settings. It relies on the
 * views that the activity's onCreate found before starting the request. Both success and failure
 * end by showing the publish button in place of the loading view.
 */
package com.prirarix.whistle.module.notice.view;

import android.view.View;

import com.prirarix.whistle.common.entity.AuthorityListBean;
import com.prirarix.whistle.common.http.ApiRequest;
import com.prirarix.whistle.common.http.DataObject;
import com.prirarix.whistle.common.http.HttpResponseHandler;
import com.prirarix.whistle.common.utils.DensityUtils;
import com.prirarix.whistle.common.utils.DisplayUtils;
import com.prirarix.whistle.common.utils.WhistleUtils;

/**
 * Applies the authority response: authority flags, SMS permission, SMS default and template. It
 * then swaps the loading view for the publish button.
 */
final class NoticeAuthorityHandler extends HttpResponseHandler {
    final NoticePublishActivity activity;

    NoticeAuthorityHandler(NoticePublishActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(ApiRequest request) {
        // request.data must hold a DataObject; the generic type argument is not checked at
        // runtime.
        DataObject<AuthorityListBean> object = (DataObject<AuthorityListBean>) request.data;
        // 判断授权标志位
        boolean isHaveAuthority = (object.getData().getFlag()) == 1;
        activity.isAuthor = (object.getData().getIsAuthor()) == 1;
        // 短信权限
        boolean sendSimpleMessage = object.getData().canSendSMS();
        // 默认是否开启短信
        activity.smsDefaultOpen = object.getData().isSendSMSOpen();

        // A saved SMS check state takes precedence over the server default.
        if (!activity.hasSavedSmsState) {
            // With no saved state, the server default becomes both the activity's checked state
            // and the application's SMS setting.
            activity.smsChecked = object.getData().isSendSMSOpen();
            activity.application.setSmsSendOpen(activity.smsChecked);
        }

        // Runs in both cases, so a saved state survives. For example, saved true with a server
        // default of false stays checked.
        activity.smsCheckBox.setChecked(activity.smsChecked);

        activity.application.setAuthority(isHaveAuthority, activity.isAuthor, sendSimpleMessage);

        WhistleUtils.saveSmsTemplate(object.getData().getSms_template_flag(), object.getData().getSms_template_text());

        activity.application.smsUrlFlag = object.getData().getSms_url_flag();

        // The panel expands to 77dp only when gone and collapses only when visible, so a repeated
        // response does not animate again.
        if (sendSimpleMessage) {
            if (activity.smsPanel.getVisibility() == View.GONE) {
                // The target height of 77dp is converted to pixels for the screen density.
                DisplayUtils.expand(activity.smsPanel, DensityUtils.dp2px(activity.activityContext, 77.0F));
            }
        } else {
            if (activity.smsPanel.getVisibility() == View.VISIBLE) {
                DisplayUtils.collapse(activity.smsPanel);
            }
        }
        activity.loadingView.setVisibility(View.GONE);
        activity.publishButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onFailure(ApiRequest request) {
        // On failure the publish button is still shown, and authority and SMS state keep their
        // previous values.
        activity.loadingView.setVisibility(View.GONE);
        activity.publishButton.setVisibility(View.VISIBLE);
    }
}
