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
final class NoticePublishActivity$2 extends HttpResponseHandler {
    final NoticePublishActivity this$0;

    NoticePublishActivity$2(NoticePublishActivity this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void onSuccess(ApiRequest request) {
        DataObject<AuthorityListBean> object = (DataObject<AuthorityListBean>) request.data;
        // 判断授权标志位
        boolean isHaveAuthority = (object.getData().getFlag()) == 1;
        this$0.isAuthor = (object.getData().getIsAuthor()) == 1;
        // 短信权限
        boolean sendSimpleMessage = object.getData().canSendSMS();
        // 默认是否开启短信
        this$0.smsDefaultOpen = object.getData().isSendSMSOpen();

        // A saved SMS check state takes precedence over the server default.
        if (!this$0.hasSavedSmsState) {
            this$0.smsChecked = object.getData().isSendSMSOpen();
            this$0.application.setSmsSendOpen(this$0.smsChecked);
        }

        this$0.smsCheckBox.setChecked(this$0.smsChecked);

        this$0.application.setAuthority(isHaveAuthority, this$0.isAuthor, sendSimpleMessage);

        WhistleUtils.saveSmsTemplate(object.getData().getSms_template_flag(), object.getData().getSms_template_text());

        this$0.application.smsUrlFlag = object.getData().getSms_url_flag();

        // The panel expands to 77dp only when gone and collapses only when visible, so a repeated
        // response does not animate again.
        if (sendSimpleMessage) {
            if (this$0.smsPanel.getVisibility() == View.GONE) {
                DisplayUtils.expand(this$0.smsPanel, DensityUtils.dp2px(this$0.activityContext, 77.0F));
            }
        } else {
            if (this$0.smsPanel.getVisibility() == View.VISIBLE) {
                DisplayUtils.collapse(this$0.smsPanel);
            }
        }
        this$0.loadingView.setVisibility(View.GONE);
        this$0.publishButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onFailure(ApiRequest request) {
        // On failure the publish button is still shown, and authority and SMS state keep their
        // previous values.
        this$0.loadingView.setVisibility(View.GONE);
        this$0.publishButton.setVisibility(View.VISIBLE);
    }
}
