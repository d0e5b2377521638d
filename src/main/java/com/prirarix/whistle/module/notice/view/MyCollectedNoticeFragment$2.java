package com.prirarix.whistle.module.notice.view;

import com.prirarix.baselib.widget.ToastUtils;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.http.ApiRequest;
import com.prirarix.whistle.common.http.HttpResponseHandler;

final class MyCollectedNoticeFragment$2 extends HttpResponseHandler {
    final MyCollectedNoticeFragment this$0;

    MyCollectedNoticeFragment$2(MyCollectedNoticeFragment this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void onSuccess(ApiRequest request) {
        this$0.relayDialog.dismiss();
        ToastUtils.show(this$0.hostContext, R.string.notice_relay_success);
    }

    @Override
    public void onFailure(ApiRequest request) {
        this$0.relayDialog.dismiss();
        ToastUtils.show(request.error);
    }
}
