package com.prirarix.whistle.module.notice.view;

import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

final class MyCollectedNoticeFragment$3 extends SimpleImageLoadingListener {
    final MyCollectedNoticeFragment this$0;

    MyCollectedNoticeFragment$3(MyCollectedNoticeFragment this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        view.setVisibility(View.GONE);
    }
}
